/*
 * Shows the signed-in user's feedback records as a paged list that can be filtered by status, and
 * lets the user delete a record. onCreate binds the views, attaches the listeners, then checks
 * login. loadFeedbacks fetches records through DBUtils into allFeedbacks. applyFilters narrows
 * them by status and sorts them into filteredFeedbacks. refreshPage copies the current page's
 * slice into pageFeedbacks, which the inner adapter renders. A delete goes through a confirm
 * dialog and DBUtils.deleteFeedback's future, and a successful delete reloads everything;
 * callbacks post their view changes back with runOnUiThread.
 */
package com.alvoria.dcyyapk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.alvoria.dcyyapk.model.UserFeedback;
import com.alvoria.dcyyapk.utils.DBUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyFeedbackActivity extends AppCompatActivity {
    public static final String TAG = "MyFeedbackActivity";

    public RecyclerView recyclerView;
    public Spinner statusSpinner;
    public Button backButton;
    public Button prevButton;
    public Button nextButton;

    public LinearLayout progressLayout;
    public LinearLayout emptyLayout;
    public LinearLayout pagerLayout;
    public LinearLayout pageNumberContainer;

    public FeedbackAdapter adapter;

    public AGConnectUser currentUser;
    /**
     * Three stages of the same records: everything fetched, the status-matched and sorted subset,
     * and the slice for the current page. pageFeedbacks is cleared and refilled in place because
     * the adapter reads it directly.
     */
    public List<UserFeedback> allFeedbacks = new ArrayList<>();
    public List<UserFeedback> filteredFeedbacks = new ArrayList<>();
    public List<UserFeedback> pageFeedbacks = new ArrayList<>();

    /**
     * Holds an internal status key: "all", or a value compared directly with
     * UserFeedback.getStatus(). The spinner labels are translated into these keys.
     */
    public String statusFilter = "all";

    /**
     * currentPage is 1-based. totalPages is recomputed by applyFilters and is 0 when no record
     * matches.
     */
    public int currentPage = 1;
    public int pageSize = 10;
    public int totalPages = 1;

    public ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_feedback);

        // Views must be bound before listeners attach to them, and loading comes last because it
        // touches the adapter and layouts created in initViews.
        initViews();
        setupListeners();
        checkLoginAndLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new tasks but lets already queued ones finish.
        if (executor != null) {
            executor.shutdown();
        }
    }

    public final void initViews() {
        recyclerView = findViewById(R.id.feedbackRecyclerView);
        statusSpinner = findViewById(R.id.statusSpinner);
        backButton = findViewById(R.id.backButton);
        prevButton = findViewById(R.id.prevButton);
        nextButton = findViewById(R.id.nextButton);

        progressLayout = findViewById(R.id.progressLayout);
        emptyLayout = findViewById(R.id.emptyLayout);
        pagerLayout = findViewById(R.id.pagerLayout);
        pageNumberContainer = findViewById(R.id.pageNumberContainer);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setBackgroundColor(getResources().getColor(R.color.statusDefault));
        // The adapter holds no list of its own; it reads the activity's pageFeedbacks.
        adapter = new FeedbackAdapter();
        recyclerView.setAdapter(adapter);
    }

    public final void checkLoginAndLoad() {
        // getCurrentUser returns null when nobody is signed in; the activity then closes with a
        // toast instead of loading.
        currentUser = AGConnectAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            loadFeedbacks();
        } else {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public final void loadFeedbacks() {
        // Hides the list and the empty view during the fetch so that only the progress indicator
        // is visible.
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        DBUtils.getUserFeedbacks(currentUser.getUid(), new DBUtils.DBResultCallback<List<UserFeedback>>() {
            @Override
            public void onSuccess(List<UserFeedback> feedbacks) {
                // The fetched result replaces the previous contents wholesale. Only the view work
                // is posted to the main thread.
                allFeedbacks.clear();
                allFeedbacks.addAll(feedbacks);
                Log.d(TAG, "Feedback loaded, details:" + feedbacks);
                runOnUiThread(() -> {
                    // applyFilters resets to page 1, so a reload after a delete always lands on
                    // the first page.
                    applyFilters();
                    progressLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the previous lists are left as they were, and the list stays hidden
                // because loadFeedbacks hid it.
                runOnUiThread(() -> {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(MyFeedbackActivity.this, "加载反馈记录失败", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    public final void setupListeners() {
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps a spinner label to a status key, for example "已解决" to "resolved". A label
                // outside the four handled stays as raw text and then matches only records whose
                // status equals that text.
                statusFilter = parent.getItemAtPosition(position).toString();
                if (statusFilter.equals("全部状态")) {
                    statusFilter = "all";
                } else if (statusFilter.equals("待处理")) {
                    statusFilter = "pending";
                } else if (statusFilter.equals("已解决")) {
                    statusFilter = "resolved";
                } else if (statusFilter.equals("需更多信息")) {
                    statusFilter = "needMoreInfo";
                }
                // Every selection re-filters and returns to page 1.
                applyFilters();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        backButton.setOnClickListener(this::onBackClick);
        prevButton.setOnClickListener(this::onPrevClick);
        nextButton.setOnClickListener(this::onNextClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onPrevClick(View view) {
        // The guard keeps currentPage from dropping below 1, and the next handler keeps it from
        // exceeding totalPages.
        if (currentPage > 1) {
            currentPage--;
            refreshPage();
            updatePageButtons();
        }
    }

    private void onNextClick(View view) {
        if (currentPage < totalPages) {
            currentPage++;
            refreshPage();
            updatePageButtons();
        }
    }

    public final void applyFilters() {
        filteredFeedbacks.clear();
        filteredFeedbacks.addAll(allFeedbacks);

        // A non-"all" filter swaps filteredFeedbacks for a new list rather than removing items
        // from the copy.
        if (!statusFilter.equals("all")) {
            List<UserFeedback> temp = new ArrayList<>();
            for (UserFeedback feedback : filteredFeedbacks) {
                // Records with a null status never match a specific filter and appear only under
                // "all".
                if (feedback.getStatus() != null && feedback.getStatus().equals(statusFilter)) {
                    temp.add(feedback);
                }
            }
            filteredFeedbacks = temp;
        }

        // Newest first; entries without a date sort last
        Collections.sort(filteredFeedbacks, new Comparator<UserFeedback>() {
            @Override
            public int compare(UserFeedback f1, UserFeedback f2) {
                // A missing date is treated as the epoch, which is earlier than any real date.
                // Comparing date2 to date1 reverses the natural order.
                Date date1 = f1.getFeedbackDate() != null ? f1.getFeedbackDate() : new java.util.Date(0);
                Date date2 = f2.getFeedbackDate() != null ? f2.getFeedbackDate() : new java.util.Date(0);
                return date2.compareTo(date1);
            }
        });

        // Example: 23 records give ceil(2.3) = 3 pages; 0 records give 0 pages.
        totalPages = (int) Math.ceil((double) filteredFeedbacks.size() / pageSize);
        currentPage = 1;
        refreshPage();
    }

    private void onPageClick(int page, View v) {
        currentPage = page;
        refreshPage();
    }

    public final void refreshPage() {
        // Example for page 3 of 23 records: start is 20 and end is min(30, 23) = 23, so the slice
        // holds 3 items. The start < end check skips subList when the list is empty, as when start
        // and end are both 0.
        int start = (currentPage - 1) * pageSize;
        int end = Math.min(start + pageSize, filteredFeedbacks.size());

        pageFeedbacks.clear();
        if (start < end) {
            pageFeedbacks.addAll(filteredFeedbacks.subList(start, end));
        }

        // The whole slice may have changed, so the adapter is told to redraw every row.
        adapter.notifyDataSetChanged();
        updateEmptyState();
        updatePageButtons();
    }

    public final void updatePageButtons() {
        prevButton.setEnabled(currentPage > 1);
        nextButton.setEnabled(currentPage < totalPages);

        pageNumberContainer.removeAllViews();

        // Show at most five page buttons around the current page
        int startPage = Math.max(1, currentPage - 2);
        int endPage = Math.min(totalPages, startPage + 5 - 1);

        if ((endPage - startPage + 1) < 5) {
            startPage = Math.max(1, endPage - 5 + 1);
        }

        for (int i = startPage; i <= endPage; i++) {
            Button btnPage = new Button(this);
            btnPage.setText(String.valueOf(i));
            btnPage.setTextSize(12);
            btnPage.setPadding(8, 3, 8, 3);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(2, 0, 2, 0);
            btnPage.setLayoutParams(params);

            // Lambdas may capture only effectively final locals, and the loop variable i changes,
            // so each button gets its own copy.
            int finalI = i;
            // The current page is drawn with inverted colours: a filled background and white text.
            if (i == currentPage) {
                btnPage.setBackgroundColor(getResources().getColor(R.color.pageButton));
                btnPage.setTextColor(getResources().getColor(android.R.color.white));
            } else {
                btnPage.setBackgroundColor(getResources().getColor(android.R.color.white));
                btnPage.setTextColor(getResources().getColor(R.color.pageButton));
            }

            // onPageClick calls refreshPage, which clears and rebuilds these buttons with the new
            // highlight.
            btnPage.setOnClickListener(v -> onPageClick(finalI, v));
            pageNumberContainer.addView(btnPage);
        }
    }

    public final void updateEmptyState() {
        // An empty page hides both the list and the pager. A non-empty page shows the pager only
        // when there is more than one page to move between.
        if (pageFeedbacks.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            pagerLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            pagerLayout.setVisibility(totalPages > 1 ? View.VISIBLE : View.GONE);
        }
    }

    public final void showDeleteConfirm(UserFeedback feedback) {
        // Nothing is deleted until the positive button is pressed. The negative button has no
        // listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("确认删除")
                .setMessage("确定要删除这条反馈记录吗？删除后不可恢复。")
                .setPositiveButton("删除", (dialog, which) -> {
                    performDelete(feedback, dialog, which);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void performDelete(UserFeedback feedback, DialogInterface dialog, int which) {
        progressLayout.setVisibility(View.VISIBLE);

        // Both outcomes are routed from the future. whenCompleteAsync runs its handler off the
        // main thread. A failure propagates past it to exceptionally, which reports the error.
        DBUtils.deleteFeedback(feedback.getFeedbackId())
                .whenCompleteAsync((result, exception) -> {
                    handleDeleteResult(result, exception);
                })
                .exceptionally(throwable -> {
                    return handleDeleteError(throwable);
                });
    }

    public final String formatDate(Date date) {
        if (date == null) {
            return "未知时间";
        }
        // Formats to minute precision on a 24-hour clock. A null date is shown as a fixed
        // placeholder instead.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Maps a status key to a colour resource for the row's status badge; null and unrecognised
     * keys share the default colour.
     */
    public final int getStatusColorRes(String status) {
        if (status == null) {
            return R.color.statusDefault;
        }
        switch (status) {
            case "pending":
                return R.color.statusPending;
            case "resolved":
                return R.color.statusResolved;
            case "needMoreInfo":
                return R.color.statusNeedMoreInfo;
            default:
                return R.color.statusDefault;
        }
    }

    /**
     * The same status cases as getStatusColorRes, but returned as hex colour strings.
     */
    public final String getStatusColor(String status) {
        if (status == null) {
            return "#9E9E9E";
        }
        switch (status) {
            case "pending":
                return "#FFC107";
            case "resolved":
                return "#4CAF50";
            case "needMoreInfo":
                return "#2196F3";
            default:
                return "#9E9E9E";
        }
    }

    /**
     * Maps a status key back to the label text the spinner uses; null and unrecognised keys both
     * read as unknown.
     */
    public final String getStatusText(String status) {
        if (status == null) {
            return "未知";
        }
        switch (status) {
            case "pending":
                return "待处理";
            case "resolved":
                return "已解决";
            case "needMoreInfo":
                return "需更多信息";
            default:
                return "未知";
        }
    }

    /**
     * Inner (non-static) class, so it can read pageFeedbacks and call the activity's status and
     * date helpers.
     */
    public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.FeedbackViewHolder> {

        @NonNull
        @Override
        public FeedbackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_my_feedback, parent, false);
            return new FeedbackViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FeedbackViewHolder holder, int position) {
            // The position indexes only the current page's slice, not the full filtered list.
            UserFeedback feedback = pageFeedbacks.get(position);

            String statusText = getStatusText(feedback.getStatus());
            holder.statusText.setText(statusText);
            holder.statusText.setBackgroundColor(getResources().getColor(getStatusColorRes(feedback.getStatus())));
            holder.idText.setText("反馈ID: " + feedback.getFeedbackId());
            holder.descText.setText("反馈内容: " + feedback.getFeedbackDesc());
            holder.dateText.setText("反馈时间: " + formatDate(feedback.getFeedbackDate()));

            // Both branches set visibility because holders are recycled; otherwise a row without a
            // reply could keep an earlier row's reply text.
            if (!TextUtils.isEmpty(feedback.getAdminComment())) {
                holder.adminReplyText.setText("管理员回复：" + feedback.getAdminComment());
                holder.adminReplyText.setVisibility(View.VISIBLE);
            } else {
                holder.adminReplyText.setVisibility(View.GONE);
            }

            // Builds a fresh drawable on each bind: a 1-pixel red outline with rounded corners and
            // a transparent fill.
            GradientDrawable shape = new GradientDrawable();
            shape.setStroke(1, Color.rgb(244, 67, 54));
            shape.setCornerRadius(4);
            shape.setColor(Color.TRANSPARENT);
            holder.deleteButton.setBackground(shape);
            holder.deleteButton.setPadding(6, 2, 6, 2);

            // The listener is reattached on each bind so it captures the record currently shown in
            // this recycled row.
            holder.deleteButton.setOnClickListener(v -> onDeleteClick(feedback, v));
        }

        private void onDeleteClick(UserFeedback feedback, View v) {
            showDeleteConfirm(feedback);
        }

        @Override
        public int getItemCount() {
            return pageFeedbacks.size();
        }

        public class FeedbackViewHolder extends RecyclerView.ViewHolder {
            public TextView descText;
            public TextView dateText;
            public TextView statusText;
            public TextView adminReplyText;
            public TextView idText;
            public Button deleteButton;

            /**
             * Child views are looked up once per holder and reused on every bind.
             */
            public FeedbackViewHolder(@NonNull View itemView) {
                super(itemView);
                descText = itemView.findViewById(R.id.feedbackDescText);
                dateText = itemView.findViewById(R.id.feedbackDateText);
                statusText = itemView.findViewById(R.id.statusText);
                adminReplyText = itemView.findViewById(R.id.adminReplyText);
                idText = itemView.findViewById(R.id.feedbackIdText);
                deleteButton = itemView.findViewById(R.id.deleteButton);
                itemView.setElevation(4f);
                itemView.setTranslationZ(4f);
            }
        }
    }

    private void handleDeleteResult(Boolean result, Throwable exception) {
        // Failures are reported by handleDeleteError
        if (exception != null) {
            return;
        }
        // After a successful delete, the list is refetched rather than having the record removed
        // locally.
        runOnUiThread(() -> {
            progressLayout.setVisibility(View.GONE);
            Toast.makeText(MyFeedbackActivity.this, "反馈记录删除成功", Toast.LENGTH_SHORT).show();
            loadFeedbacks();
        });
    }

    private Boolean handleDeleteError(Throwable throwable) {
        // The throwable here comes from the propagated failure. If it is missing, the toast falls
        // back to a fixed text.
        runOnUiThread(() -> {
            progressLayout.setVisibility(View.GONE);
            Toast.makeText(MyFeedbackActivity.this, "删除失败: " + (throwable != null ? throwable.getMessage() : "删除失败"), Toast.LENGTH_SHORT).show();
        });
        // Becomes the value of the exceptionally stage; nothing in this class reads it.
        return null;
    }
}
