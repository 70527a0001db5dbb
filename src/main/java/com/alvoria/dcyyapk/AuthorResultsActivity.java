/*
 * Finds every stamp record and route share posted by one author and shows them as a single list,
 * sorted by likes, five items to a page. onCreate binds the views and then reads the intent
 * extras, which starts the search. runSearch runs on a worker thread and starts two DBUtils
 * queries. Their handlers fill one-element holder arrays and count down a shared latch, and the
 * worker then converts, merges and sorts the results before posting onSearchDone to the UI thread.
 * Paging refills pageItems in place, because the adapter holds that same list. A tap opens a
 * details screen with the record as JSON, and collection toggling runs its blocking checks on
 * another worker thread.
 */
package com.alvoria.dcyyapk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.Gson;
import com.alvoria.dcyyapk.model.AuthorSearchResultItem;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserInfo;
import com.alvoria.dcyyapk.utils.DBUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.storage.DateUtils;


/**
 * 作者分享内容活动
 * 显示指定作者的所有分享（打卡记录和游记）
 */
public class AuthorResultsActivity extends AppCompatActivity {

    /**
     * Used only by the Log.e calls in toggleCollection; the search path and the handlers log under
     * their own tags.
     */
    public String logTag = "AuthorResultsActivity";
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyText;
    public TextView headerText;
    public TextView resultCountText;
    public LinearLayout pagerLayout;
    public TextView pageText;
    public Button prevButton;
    public Button nextButton;

    /**
     * Built over pageItems itself, so a page change works only by mutating pageItems in place
     * (clear, then addAll) and calling notifyDataSetChanged; reassigning pageItems would leave the
     * adapter on the old list.
     */
    public ResultAdapter adapter;

    /**
     * Full merged and sorted result, replaced as a whole by runSearch; getPageItems returns
     * subList views of it.
     */
    public List<AuthorSearchResultItem> allItems = new ArrayList<>();
    public List<AuthorSearchResultItem> pageItems = new ArrayList<>();

    /**
     * 1-based page index; getPageItems and both page buttons count from 1.
     */
    public int currentPage = 1;
    public int pageSize = 5;
    /**
     * Size of allItems after a search; it drives the page count and the "N条" label.
     */
    public int totalCount = 0;
    public boolean hasMore = false;

    public String authorName = "";
    public String userType = "";
    /**
     * Taken from the "recordViewLimit" extra, with 20 when the extra is absent.
     */
    public int viewLimit = 20;
    public String authorId = "";

    /**
     * While null, requestToggleCollection refuses with a login toast and starts no worker.
     */
    public UserInfo currentUser = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_author_results);
        // Must run before readIntentArgs, because that method writes headerText and its
        // startSearch call changes view visibility.
        bindViews();
        readIntentArgs();
    }

    public final void bindViews() {
        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progress_bar);
        emptyText = findViewById(R.id.empty_text);
        headerText = findViewById(R.id.header_text);
        resultCountText = findViewById(R.id.result_count_text);
        pagerLayout = findViewById(R.id.pager_layout);
        pageText = findViewById(R.id.page_text);
        prevButton = findViewById(R.id.prev_button);
        nextButton = findViewById(R.id.next_button);

        // 设置RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ResultAdapter(pageItems);
        recyclerView.setAdapter(adapter);

        // 设置分页按钮点击事件
        prevButton.setOnClickListener(v -> prevPage());
        nextButton.setOnClickListener(v -> nextPage());
    }

    /**
     * Missing string extras become "", so an absent authorId still reaches both queries as an
     * empty string instead of null.
     */
    public final void readIntentArgs() {
        Intent intent = getIntent();
        authorName = intent.getStringExtra("authorName") != null ? intent.getStringExtra("authorName") : "";
        userType = intent.getStringExtra("userType") != null ? intent.getStringExtra("userType") : "";
        viewLimit = intent.getIntExtra("recordViewLimit", 20);
        authorId = intent.getStringExtra("authorId") != null ? intent.getStringExtra("authorId") : "";

        // 设置标题
        headerText.setText(authorName + "的分享");

        // Every onCreate, including one after the activity is recreated, runs a fresh query.
        startSearch();
    }

    /**
     * Hides every content view and shows only the progress bar, then moves the work off the UI
     * thread, because runSearch can block for up to 10 seconds on the latch.
     */
    public final void startSearch() {
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        pagerLayout.setVisibility(View.GONE);

        new Thread(this::runSearch).start();
    }

    /**
     * 执行搜索
     */
    private void runSearch() {
        // Any exception while waiting, converting or paging reaches the outer catch, and
        // onSearchFailed is posted to the UI thread.
        try {
            // 并行搜索打卡记录和游记
            CountDownLatch latch = new CountDownLatch(2);

            // A one-element array lets the callback swap in its own list. Starting with an empty
            // list means a failed or empty query still leaves something to iterate.
            List<StampInfoNew>[] stampHolder = new List[]{new ArrayList<StampInfoNew>()};
            DBUtils.searchStampsByUserId(authorId, new StampSearchHandler(AuthorResultsActivity.this, stampHolder, latch));

            List<RouteShareNew>[] routeHolder = new List[]{new ArrayList<RouteShareNew>()};
            DBUtils.searchRoutesByUserId(authorId, new RouteSearchHandler(AuthorResultsActivity.this, routeHolder, latch));

            try {
                // 等待查询结果（最多等待10秒）
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.e("CountDownLatch", "等待查询结果时线程被中断", e);
                // The interrupt flag is restored, yet conversion still goes on with the current
                // holder contents.
                Thread.currentThread().interrupt(); // 恢复中断状态
            }

            // 转换打卡记录
            List<AuthorSearchResultItem> stampItems = new ArrayList<>();
            // Each stamp gets defaults for null fields. The cover is the bucket URL plus the image
            // path, or "" when there is no path, and "" later hides the ImageView. A missing date
            // becomes the current time.
            for (StampInfoNew stamp : stampHolder[0]) {
                AuthorSearchResultItem item = new AuthorSearchResultItem();
                item.setId(stamp.getStampUuid() != null ? stamp.getStampUuid() : "");
                item.setType("stamp");
                item.setData(stamp);
                item.setLikes(stamp.getLike() != null ? stamp.getLike().intValue() : 0);
                item.setAuthorName(stamp.getLoginName() != null ? stamp.getLoginName() : "匿名用户");
                item.setTitle(stamp.getDescription() != null ? stamp.getDescription() : "打卡记录");
                item.setCoverImage(stamp.getStampImagePath() != null ?
                        app.storage.CloudStorageUtils.getBucketUrl() + stamp.getStampImagePath() : "");
                item.setCreateTime(stamp.getStampDate() != null ? stamp.getStampDate() : new Date());
                stampItems.add(item);
            }

            // 转换游记
            List<AuthorSearchResultItem> routeItems = new ArrayList<>();
            // Same mapping for routes, except that likes come from likedCount and the author from
            // lastUpdatedBy.
            for (RouteShareNew route : routeHolder[0]) {
                AuthorSearchResultItem item = new AuthorSearchResultItem();
                item.setId(route.getRouteShareUuid() != null ? route.getRouteShareUuid() : "");
                item.setType("route");
                item.setData(route);
                item.setLikes(route.getLikedCount() != null ? route.getLikedCount().intValue() : 0);
                item.setAuthorName(route.getLastUpdatedBy() != null ? route.getLastUpdatedBy() : "匿名用户");
                item.setTitle(route.getRouteTitle() != null ? route.getRouteTitle() : "游记分享");
                item.setCoverImage(route.getLeadingImagePath() != null ?
                        app.storage.CloudStorageUtils.getBucketUrl() + route.getLeadingImagePath() : "");
                item.setCreateTime(route.getRouteGenerateDate() != null ? route.getRouteGenerateDate() : new Date());
                routeItems.add(item);
            }

            // 合并结果并排序
            List<AuthorSearchResultItem> merged = new ArrayList<>();
            merged.addAll(stampItems);
            merged.addAll(routeItems);

            // 按点赞数降序排序
            Collections.sort(merged, (a, b) -> b.getLikes() - a.getLikes());

            // 保存所有结果
            allItems = merged;
            totalCount = merged.size();

            // 设置第一页数据
            currentPage = 1;
            // Page 1 is loaded here, before the UI is notified, so onSearchDone only has to
            // refresh the views.
            pageItems.clear();
            pageItems.addAll(getPageItems());

            // 判断是否有更多
            hasMore = pageItems.size() < totalCount;

            // merged is passed on only so that onSearchDone can tell an empty result apart and
            // show the not-found toast.
            runOnUiThread(() -> onSearchDone(merged));

        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> onSearchFailed());
        }
    }

    private void onSearchDone(List<AuthorSearchResultItem> merged) {
        adapter.notifyDataSetChanged();
        updatePager();
        // Shows the total for all pages, not the count on the current page.
        resultCountText.setText(totalCount + "条");
        progressBar.setVisibility(View.GONE);
        // Runs after the progress bar is hidden and decides between the empty text and the list
        // plus pager.
        updateUI();

        if (merged.isEmpty()) {
            Toast.makeText(this, "未找到作者\"" + authorName + "\"的相关内容", Toast.LENGTH_SHORT).show();
        }
    }

    public final void updateUI() {
        // An empty page hides the pager as well, so the "第 1/0 页" text for zero results is never
        // shown.
        if (pageItems.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            pagerLayout.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            pagerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the progress bar is hidden; the empty text, list and pager stay hidden as startSearch
     * left them.
     */
    private void onSearchFailed() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, "搜索失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取当前页的数据
     */
    public final List<AuthorSearchResultItem> getPageItems() {
        // Page 3 of 12 items: start = 10, end = min(15, 12) = 12, giving items 10 and 11. With no
        // items, page 1 gives start 0 and end 0, an empty view. The returned list is backed by
        // allItems, and callers copy it into pageItems.
        int start = (currentPage - 1) * pageSize;
        int end = Math.min(start + pageSize, allItems.size());
        return allItems.subList(start, end);
    }

    /**
     * 更新分页显示
     */
    public final void updatePager() {
        // Rounds up: 12 items at 5 per page give 3 pages, and 0 items give 0.
        int totalPages = (int) Math.ceil(totalCount / (double) pageSize);
        pageText.setText("第 " + currentPage + "/" + totalPages + " 页");

        // 更新按钮状态
        prevButton.setEnabled(currentPage > 1);
        // Next is enabled from hasMore, which is recomputed here for the current page.
        hasMore = currentPage < totalPages;
        nextButton.setEnabled(hasMore);
    }

    /**
     * 上一页
     */
    public final void prevPage() {
        // The guard keeps currentPage at 1 or above even if the button is somehow clicked while
        // disabled.
        if (currentPage > 1) {
            currentPage--;
            pageItems.clear();
            pageItems.addAll(getPageItems());
            adapter.notifyDataSetChanged();
            updatePager();
        }
    }

    /**
     * 下一页
     */
    public final void nextPage() {
        // totalPages is recomputed here rather than read from hasMore, so the upper bound holds
        // whatever the button state.
        int totalPages = (int) Math.ceil(totalCount / (double) pageSize);
        if (currentPage < totalPages) {
            currentPage++;
            pageItems.clear();
            pageItems.addAll(getPageItems());
            adapter.notifyDataSetChanged();
            updatePager();
        }
    }

    /**
     * 打开详情页面
     */
    public final void openDetails(AuthorSearchResultItem item) {
        // Any type other than "stamp" is sent to the route details screen. If serialization
        // throws, a toast is shown and no activity starts.
        Gson gson = new Gson();
        if ("stamp".equals(item.getType())) {
            Intent intent = new Intent(this, StampDetailsActivity.class);
            try {
                String json = gson.toJson(item.getData());
                intent.putExtra("stampInfoJson", json);
                // Stamp ids default to "" when the record has no uuid, so in that case only the
                // JSON extra is sent.
                if (item.getId() != null && !item.getId().isEmpty()) {
                    intent.putExtra("stampUuid", item.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "打卡数据处理失败", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, RouteShareDetailsActivity.class);
            try {
                String json = gson.toJson(item.getData());
                intent.putExtra("routeShareJson", json);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "游记数据处理失败", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(intent);
        }
    }

    /**
     * 收藏结果提示
     */
    private void showCollectResult(boolean success, String message) {
        // On failure the message argument is ignored and a fixed text is shown.
        if (success) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 操作失败显示
     */
    private void showOperationFailed() {
        Toast.makeText(this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * 处理收藏/取消收藏
     */
    private void toggleCollection(AuthorSearchResultItem item) {
        // Called on a worker thread, because every future.get blocks for up to 5 seconds. A check
        // followed by an add or remove can take up to 10 seconds. The outer catch receives, for
        // example, a ClassCastException from the data casts, which lie outside the inner try
        // blocks.
        try {
            boolean[] resultHolder = {false};
            String[] messageHolder = {""};

            if ("stamp".equals(item.getType())) {
                StampInfoNew stamp = (StampInfoNew) item.getData();

                try {
                    // Whether the item is collected decides between removal and addition. Any
                    // timeout or exception in either step is turned by the inner catch into a
                    // failure result.
                    boolean isCollected = DBUtils.checkStampCollection(
                                    stamp.getStampUuid(), currentUser.getUserId())
                            .get(5, TimeUnit.SECONDS);

                    if (isCollected) {
                        // If the future gives null, unboxing throws, and the catch below reports a
                        // failure.
                        boolean success = DBUtils.removeStampCollection(
                                        stamp.getStampUuid(), currentUser.getUserId())
                                .get(5, TimeUnit.SECONDS);
                        resultHolder[0] = success;
                        messageHolder[0] = "取消收藏成功";
                    } else {
                        boolean success = DBUtils.addStampCollection(
                                        stamp.getStampUuid(), currentUser.getUserId())
                                .get(5, TimeUnit.SECONDS);
                        resultHolder[0] = success;
                        messageHolder[0] = "收藏成功";
                    }
                } catch (Exception e) {
                    Log.e(logTag, "操作失败: " + e.getMessage());
                    resultHolder[0] = false;
                    messageHolder[0] = "操作失败，请稍后重试";
                }
            } else {
                RouteShareNew route = (RouteShareNew) item.getData();

                try {
                    boolean isCollected = DBUtils.checkRouteShareCollection(
                                    route.getRouteShareUuid(), currentUser.getUserId())
                            .get(5, TimeUnit.SECONDS);

                    if (isCollected) {
                        boolean success = DBUtils.removeRouteShareCollection(
                                        route.getRouteShareUuid(), currentUser.getUserId())
                                .get(5, TimeUnit.SECONDS);
                        resultHolder[0] = success;
                        messageHolder[0] = "取消收藏成功";
                    } else {
                        boolean success = DBUtils.addRouteShareCollection(
                                        route.getRouteShareUuid(), currentUser.getUserId())
                                .get(5, TimeUnit.SECONDS);
                        resultHolder[0] = success;
                        messageHolder[0] = "收藏成功";
                    }
                } catch (Exception e) {
                    Log.e(logTag, "操作失败: " + e.getMessage());
                    resultHolder[0] = false;
                    messageHolder[0] = "操作失败，请稍后重试";
                }
            }

            // The holder values are copied into locals so the posted lambda captures fixed values.
            boolean success = resultHolder[0];
            String message = messageHolder[0];

            runOnUiThread(() -> showCollectResult(success, message));

        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> showOperationFailed());
        }
    }

    /**
     * 请求切换收藏状态
     */
    public final void requestToggleCollection(AuthorSearchResultItem item) {
        // This check runs on the UI thread before any worker starts, so toggleCollection is only
        // reached with a user set.
        if (currentUser == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(() -> toggleCollection(item)).start();
    }

    /**
     * 结果适配器
     */
    public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {
        /**
         * This is the activity's pageItems list itself, so item positions always refer to the
         * current page.
         */
        public List<AuthorSearchResultItem> items;

        public ResultAdapter(List<AuthorSearchResultItem> items) {
            this.items = items;
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_author_result, parent, false);
            return new ResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            AuthorSearchResultItem item = items.get(position);

            // 设置标题和信息
            holder.titleText.setText(item.getTitle());
            holder.authorText.setText(item.getAuthorName());
            holder.timeText.setText(DateUtils.formatDate(item.getCreateTime()));
            // Any type other than "stamp" is labelled as a route, which matches the branching in
            // openDetails.
            holder.typeText.setText("stamp".equals(item.getType()) ? "打卡" : "游记");
            holder.likesText.setText("点赞 " + item.getLikes());

            // 加载封面图
            if (item.getCoverImage() != null && !item.getCoverImage().isEmpty()) {
                holder.coverImage.setVisibility(View.VISIBLE);
                ((RequestBuilder) Glide.with(AuthorResultsActivity.this)
                        .load(item.getCoverImage())
                        .placeholder(R.drawable.default_cover))
                        .into(holder.coverImage);
            } else {
                holder.coverImage.setVisibility(View.GONE);
            }

            // The listener is set again on each bind with the item for this position, so a
            // recycled row opens its current item.
            holder.itemView.setOnClickListener(v -> openDetails(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the row's child views once, when the row is inflated, so binding does no
         * findViewById calls.
         */
        public class ResultViewHolder extends RecyclerView.ViewHolder {
            public ImageView coverImage;
            public TextView titleText;
            public TextView authorText;
            public TextView timeText;
            public TextView typeText;
            public TextView likesText;

            public ResultViewHolder(View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.cover_image);
                titleText = itemView.findViewById(R.id.title_text);
                authorText = itemView.findViewById(R.id.author_text);
                timeText = itemView.findViewById(R.id.time_text);
                typeText = itemView.findViewById(R.id.type_text);
                likesText = itemView.findViewById(R.id.likes_text);
            }
        }
    }
}
