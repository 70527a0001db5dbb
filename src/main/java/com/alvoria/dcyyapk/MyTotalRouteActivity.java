/*
 * Shows the signed-in user's route shares as a paged list of ten per page, sorted newest-first by
 * update date or by like count. The data comes either from a serialized list in the launching
 * Intent or from a DBUtils query by user id. In each case the full list lands in allRoutes, and it
 * is sorted only when it comes from the database. sliceCurrentPage then copies the current page
 * into pageRoutes, bindList pushes that slice into the adapter, and refreshUi derives the
 * counters, button states and progress/empty/list visibility from these shared fields. Each row
 * opens a detail screen or, after a user status check and a confirmation dialog, deletes the
 * record and its cloud document.
 */
package com.alvoria.dcyyapk;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.utils.DBUtils;

import java.util.ArrayList;
import java.util.List;

import app.storage.CloudStorageUtils;
import app.storage.DateUtils;
import app.storage.UserStorage;

/**
 * 我的游迹记录页面
 * 分页显示当前用户的游迹记录，每页10条，可按时间或点赞数排序
 */
public class MyTotalRouteActivity extends AppCompatActivity {
    private static final String TAG = "MyTotalRouteActivity";

    /**
     * Overwritten in onCreate by UserStorage.getUserId(). It is the key for both database queries
     * and for the settings key built in checkUserStatus.
     */
    private String userId;

    // UI
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView txtEmpty;
    private TextView txtTotal;
    private TextView txtPageIndicator;
    private Button btnPrevPage;
    private Button btnNextPage;
    private Spinner spinnerSort;

    // 数据与状态
    private List<RouteShareNew> allRoutes = new ArrayList<>();
    /**
     * Reused rather than reassigned. It always holds the slice of allRoutes for currentPage. The
     * adapter keeps its own copy, so changes here reach the screen only through bindList.
     */
    private final List<RouteShareNew> pageRoutes = new ArrayList<>();
    /**
     * True from the start of a request until its result is handled. While it is true, refreshUi
     * shows only the progress bar.
     */
    private boolean loading = false;

    // 分页参数
    private int currentPage = 1;
    /**
     * Page size used by slicing, the page count and every hasNextPage computation. Changing it
     * changes all three consistently.
     */
    private final int pageSize = 10;
    private int totalCount = 0;
    /**
     * Drives whether the next-page button is enabled. It is recomputed whenever the page number or
     * the record count changes.
     */
    private boolean hasNextPage = true;

    // 排序键
    private String sortKey = "时间"; // 时间 / 点赞数

    // 绑定引用，用于原地更新
    private RouteAdapter boundAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_total_route);
        userId = getIntent().getStringExtra("userId");

        bindViews();
        // Replaces the value read from the Intent extra above, so the stored user id is the one
        // actually used.
        userId = UserStorage.getUserId();

        // 从Intent中获取routeShareNew列表
        if (getIntent().hasExtra("routeShareList")) {
            @SuppressWarnings("unchecked")
            List<RouteShareNew> routeShareList = (List<RouteShareNew>) getIntent()
                    .getSerializableExtra("routeShareList");
            // A missing or null extra becomes an empty list, which falls through to a database
            // load. This keeps allRoutes non-null.
            allRoutes = routeShareList != null ? routeShareList : new ArrayList<>();
            if (allRoutes.isEmpty()) {
                loadRoutes();
            } else {
                // An Intent-supplied list is shown in the order given and is not re-sorted by
                // sortKey. currentPage keeps its initial value of 1.
                totalCount = allRoutes.size();
                hasNextPage = totalCount > pageSize;
                sliceCurrentPage();
                bindList();
                refreshUi();
            }
        } else {
            loadRoutes();  //兜底：没顺利获取到的时候重新加载
        }

        btnPrevPage.setOnClickListener(v -> goToPreviousPage());
        btnNextPage.setOnClickListener(v -> goToNextPage());
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progress_bar);
        txtEmpty = findViewById(R.id.txt_empty);
        txtTotal = findViewById(R.id.txt_total);
        txtPageIndicator = findViewById(R.id.txt_page_indicator);
        btnPrevPage = findViewById(R.id.btn_prev_page);
        btnNextPage = findViewById(R.id.btn_next_page);
        spinnerSort = findViewById(R.id.spinner_sort);
        initSortSpinner();
    }

    private void initSortSpinner() {
        // These labels are also the sortKey values compared in the load callbacks, so they must
        // match those string literals exactly.
        String[] sortOptions = new String[]{"时间", "点赞数"};
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, sortOptions);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(spinnerAdapter);
        // 初始选择时间
        spinnerSort.setSelection(0);
        spinnerSort.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                String selected = (String) parent.getItemAtPosition(position);
                // The spinner reports its initial selection once it is laid out. Position 0 equals
                // the default sortKey, so this check keeps that first report from triggering a
                // reload, and only a real change reloads.
                if (!sortKey.equals(selected)) {
                    sortKey = selected;
                    // 排序切换后重新加载并从第一页开始
                    reloadRoutes();
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
                // 默认按时间排序
                sortKey = "时间";
            }
        });
    }

    /**
     * Used on first open when no usable list was passed. Results are handled on the main thread.
     */
    private void loadRoutes() {
        loading = true;
        refreshUi();

        // 根据 userId 搜索 RouteShare，结果在主线程处理
        DBUtils.searchRoutesByUserId(userId, new DBUtils.RouteSearchCallback() {
            @Override
            public void onSuccess(List<RouteShareNew> routes) {
                // The callback's thread is not known here, so the sorting, field updates and view
                // changes are all moved to the UI thread.
                runOnUiThread(() -> showRoutes(routes));
            }

            @Override
            public void onFailure(String errorMessage) {
                runOnUiThread(() -> showLoadFailure(errorMessage));
            }

            private void showRoutes(List<RouteShareNew> routes) {
                // 排序
                if (sortKey.equals("时间")) {
                    // Newest first. Routes without a date sort after all dated ones.
                    routes.sort((a, b) -> {
                        if (a.getRouteUpdateDate() == null || b.getRouteUpdateDate() == null) return Boolean.compare(a.getRouteUpdateDate() == null, b.getRouteUpdateDate() == null);
                        return b.getRouteUpdateDate().compareTo(a.getRouteUpdateDate());
                    });
                } else if (sortKey.equals("点赞数")) {
                    // Sorts by likes descending, with a null count treated as 0. For example,
                    // counts 5, null and 12 come out as 12, 5, null.
                    routes.sort((a, b) -> {
                        int la = a.getLikedCount() == null ? 0 : a.getLikedCount();
                        int lb = b.getLikedCount() == null ? 0 : b.getLikedCount();
                        return Integer.valueOf(lb).compareTo(la);
                    });
                }

                // The contents are replaced and the page reset together so that allRoutes,
                // totalCount, currentPage and hasNextPage agree. For example, 23 routes give
                // hasNextPage true, and page 1 covers indices 0–9.
                allRoutes.clear();
                allRoutes.addAll(routes);
                totalCount = allRoutes.size();
                currentPage = 1;
                hasNextPage = totalCount > pageSize;
                sliceCurrentPage();
                bindList();
                loading = false;
                refreshUi();

                if (allRoutes.isEmpty()) {
                    Toast.makeText(MyTotalRouteActivity.this, "暂无游迹记录", Toast.LENGTH_SHORT).show();
                }
            }

            // A failure leaves the empty state, so refreshUi shows the empty text with a count of
            // 0. currentPage is not reset here.
            private void showLoadFailure(String errorMessage) {
                Log.e(TAG, "获取游迹记录失败: " + errorMessage);
                Toast.makeText(MyTotalRouteActivity.this, "获取游迹记录失败，请重试", Toast.LENGTH_SHORT).show();
                allRoutes.clear();
                pageRoutes.clear();
                totalCount = 0;
                hasNextPage = false;
                loading = false;
                refreshUi();
            }
        });
    }

    /**
     * Shows the progress bar before the query starts. The worker thread later clears loading.
     */
    private void reloadRoutes() {
        loading = true;
        refreshUi();
        loadRoutesInBackground();
    }


    /**
     * Each call creates its own single-thread executor. Its worker blocks on a latch until the
     * DBUtils callback fires or ten seconds pass, then posts the outcome to the main looper.
     */
    private void loadRoutesInBackground() {
        // 在后台执行查询，避免阻塞UI线程
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            try {
                // 使用CountDownLatch来同步异步操作
                java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
                // The array is a mutable holder that the anonymous callback can write into. It
                // starts as an empty list, so a failure or timeout leaves an empty result.
                final List<RouteShareNew>[] result = new List[]{new ArrayList<>()};

                // 根据 userId 搜索 RouteShare
                DBUtils.searchRoutesByUserId(userId, new DBUtils.RouteSearchCallback() {
                    @Override
                    public void onSuccess(List<RouteShareNew> routes) {
                        // 排序
                        if (sortKey.equals("时间")) {
                            routes.sort((a, b) -> {
                                if (a.getRouteUpdateDate() == null || b.getRouteUpdateDate() == null) return Boolean.compare(a.getRouteUpdateDate() == null, b.getRouteUpdateDate() == null);
                                return b.getRouteUpdateDate().compareTo(a.getRouteUpdateDate());
                            });
                        } else if (sortKey.equals("点赞数")) {
                            routes.sort((a, b) -> {
                                int la = a.getLikedCount() == null ? 0 : a.getLikedCount();
                                int lb = b.getLikedCount() == null ? 0 : b.getLikedCount();
                                return Integer.valueOf(lb).compareTo(la);
                            });
                        }

                        result[0] = routes;
                        latch.countDown();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        Log.e(TAG, "获取游迹记录失败: " + errorMessage);
                        mainHandler.post(() -> Toast.makeText(MyTotalRouteActivity.this, "获取游迹记录失败，请重试", Toast.LENGTH_SHORT).show());
                        latch.countDown();
                    }
                });

                // 等待查询完成
                if (!latch.await(10, java.util.concurrent.TimeUnit.SECONDS)) {
                    mainHandler.post(() -> Toast.makeText(MyTotalRouteActivity.this, "获取游迹记录失败，请重试", Toast.LENGTH_SHORT).show());
                }

                // 在主线程更新UI
                final List<RouteShareNew> finalResult = result[0];
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;

                        // A null or empty result is treated the same as "no records": the lists
                        // are cleared and the page returns to 1.
                        if (finalResult != null && !finalResult.isEmpty()) {
                            // 更新数据
                            allRoutes.clear();
                            allRoutes.addAll(finalResult);
                            totalCount = allRoutes.size();
                            currentPage = 1;
                            hasNextPage = totalCount > pageSize;
                            sliceCurrentPage();
                            bindList();
                        } else {
                            // 显示空状态
                            allRoutes.clear();
                            pageRoutes.clear();
                            totalCount = 0;
                            currentPage = 1;
                            hasNextPage = false;
                        }

                        refreshUi();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // 在主线程重置为空状态
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        allRoutes.clear();
                        pageRoutes.clear();
                        totalCount = 0;
                        hasNextPage = false;
                        refreshUi();
                    }
                });
            }
            // The executor's only task is this one, so its thread ends once the task returns.
            executor.shutdown();
        });
    }

    private void goToNextPage() {
        // For example, totalCount 23 gives ceil(2.3) = 3 pages. Moving from page 2 to page 3 sets
        // hasNextPage to false.
        int totalPages = (int) Math.ceil(totalCount / (double) pageSize);
        if (currentPage < totalPages) {
            currentPage++;
            hasNextPage = currentPage < totalPages;
            sliceCurrentPage();
            bindList();
            refreshUi();
        }
    }

    private void goToPreviousPage() {
        if (currentPage > 1) {
            currentPage--;
            // hasNextPage is recomputed because stepping back from the last page re-enables the
            // next button. For example, with 3 pages, going from 3 to 2 gives true.
            int totalPages = (int) Math.ceil(totalCount / (double) pageSize);
            hasNextPage = currentPage < totalPages;
            sliceCurrentPage();
            bindList();
            refreshUi();
        }
    }

    /**
     * For example, page 3 of 23 records takes fromIndex 20 and toIndex min(30, 23) = 23, which is
     * 3 items. When fromIndex is not below toIndex, for instance with an empty list, the slice
     * stays empty and subList is never called. The slice relies on totalCount equalling
     * allRoutes.size().
     */
    private void sliceCurrentPage() {
        pageRoutes.clear();
        int fromIndex = (currentPage - 1) * pageSize;
        int toIndex = Math.min(fromIndex + pageSize, totalCount);
        if (fromIndex < toIndex) {
            pageRoutes.addAll(allRoutes.subList(fromIndex, toIndex));
        }
    }

    /**
     * The first call sets the layout manager and creates the adapter. Later calls swap the rows in
     * place, so the same adapter stays attached.
     */
    private void bindList() {
        // 确保使用垂直线性布局管理器
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        if (boundAdapter == null) {
            boundAdapter = new RouteAdapter(pageRoutes);
            recyclerView.setAdapter(boundAdapter);
        } else {
            boundAdapter.replaceItems(pageRoutes);
        }
    }

    /**
     * Reads only the shared fields, so it must run after any change to them. Empty versus list
     * visibility depends on allRoutes, not on the current page slice.
     */
    private void refreshUi() {
        // 刷新指示文本
        txtTotal.setText(totalCount + " 条记录");
        int totalPages = (int) Math.ceil(totalCount / (double) pageSize);
        txtPageIndicator.setText(currentPage + "/" + totalPages);

        // 按钮状态
        btnPrevPage.setEnabled(currentPage > 1);
        btnNextPage.setEnabled(hasNextPage);

        // 视图显示
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.GONE);
        } else {
            if (allRoutes.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                txtEmpty.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                txtEmpty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The detail screen receives the whole record as Gson JSON plus its uuid. A record without a
     * uuid only shows a toast.
     */
    private void openRouteDetails(RouteShareNew routeShare) {
        Intent intent = new Intent(this, RouteShareDetailsActivity.class);
        if (routeShare != null && routeShare.getRouteShareUuid() != null) {
            // 使用Gson序列化routeShare对象传给详情页
            com.google.gson.Gson gson = new com.google.gson.Gson();
            String routeShareJson = gson.toJson(routeShare);
            intent.putExtra("routeShareJson", routeShareJson);

            if (routeShare.getRouteShareUuid() != null) {
                intent.putExtra("routeShareUuid", routeShare.getRouteShareUuid());
            }

            startActivity(intent);
        } else {
            Toast.makeText(this, "游记信息不完整，无法查看详情", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps its own copy of the rows, taken in the constructor and in replaceItems, so later
     * changes to pageRoutes are invisible until replaceItems runs.
     */
    private class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder> {
        private List<RouteShareNew> items = new ArrayList<>();

        RouteAdapter(List<RouteShareNew> initialData) {
            if (initialData != null) {
                this.items.addAll(initialData);
            }
        }

        @Override
        public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            android.view.View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_my_route, parent, false);
            return new RouteViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RouteViewHolder holder, int position) {
            RouteShareNew rs = items.get(position);

            // 加载封面图
            if (rs != null && rs.getLeadingImagePath() != null && !rs.getLeadingImagePath().isEmpty()) {
                String prefix = CloudStorageUtils.getBucketUrl();
                String imageUrl = prefix + rs.getLeadingImagePath();
                Glide.with(MyTotalRouteActivity.this)
                        .load(imageUrl)
                        .placeholder(R.drawable.ic_route_placeholder) // 占位图
                        .error(R.drawable.ic_route_placeholder) // 错误图
                        .into(holder.coverImage);
            } else {
                holder.coverImage.setImageResource(R.drawable.ic_route_placeholder);
            }

            // 现有的标题文本
            String titleText = "未命名打卡";
            String shareIdText = "未知ID";
            String updateTimeText = "更新时间: 未知";
            int likesCount = 0;

            if (rs != null) {
                if (rs.getRouteTitle() != null) {
                    titleText = rs.getRouteTitle();
                }
                // 标题
                holder.titleText.setText(titleText);

                // 分享ID
                if (rs.getRouteShareUuid() != null) {
                    shareIdText = rs.getRouteShareUuid();
                }
                holder.shareIdText.setText("分享ID: " + shareIdText);

                // 更新时间文本
                if (rs.getRouteUpdateDate() != null) {
                    // If formatting throws, the "unknown" text set above remains.
                    try {
                        updateTimeText = "更新时间: " + DateUtils.formatDate(rs.getRouteUpdateDate());
                    } catch (Exception e) {
                        // 日期格式化失败，保持默认值
                    }
                }
                holder.updateTimeText.setText(updateTimeText);

                // 点赞数
                if (rs.getLikedCount() != null) {
                    likesCount = rs.getLikedCount();
                }
                holder.likeCountText.setText(likesCount + " 喜欢");
            } else {
                // 处理null对象的情况
                holder.titleText.setText("未命名打卡");
                holder.shareIdText.setText("分享ID: 未知");
                holder.updateTimeText.setText("更新时间: 未知");
                holder.likeCountText.setText("0 喜欢");
            }

            // 点击整项进入详情
            holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    openRouteDetails(rs);
                }
            });

            // 删除按钮点击
            holder.deleteButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    confirmDelete(rs);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        void replaceItems(List<RouteShareNew> newItems) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
            // There is no diffing, so every visible row is rebound.
            notifyDataSetChanged();
        }

        class RouteViewHolder extends RecyclerView.ViewHolder {
            android.widget.ImageView coverImage;
            TextView titleText;
            TextView shareIdText;
            TextView updateTimeText;
            TextView likeCountText;
            TextView deleteButton;

            RouteViewHolder(android.view.View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.img_cover);
                titleText = itemView.findViewById(R.id.txt_title);
                shareIdText = itemView.findViewById(R.id.txt_share_id);
                updateTimeText = itemView.findViewById(R.id.txt_update_time);
                likeCountText = itemView.findViewById(R.id.txt_like_count);
                deleteButton = itemView.findViewById(R.id.btn_delete);
            }
        }
    }

    /**
     * Deletion is gated on the user status check. The database delete runs only when the dialog's
     * confirm button is pressed.
     */
    private void confirmDelete(RouteShareNew routeShare) {
        // 检查用户状态
        if (!checkUserStatus()) {
            Toast.makeText(this, "用户状态异常，请联系管理员", Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("确认删除")
                .setMessage("确定要删除游迹\"" + (routeShare.getRouteTitle() != null ? routeShare.getRouteTitle() : "未命名游迹")
                        + "\"吗？此操作不可恢复。")
                .setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRouteShare(routeShare);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Reads the stored user info under the key userId + "_settings". It returns true only when the
     * status is exactly "active", and any exception yields false.
     */
    private boolean checkUserStatus() {
        try {
            String settingsKey = userId + "_settings";
            com.alvoria.dcyyapk.model.UserInfo userInfo = UserStorage.getUserInfo(settingsKey);
            return userInfo != null && "active".equals(userInfo.getStatus());
        } catch (Exception e) {
            Log.e(TAG, "检查用户状态失败: " + e.getMessage());
            return false;
        }
    }

    private void deleteRouteShare(RouteShareNew routeShare) {
        // 显示加载状态
        loading = true;
        refreshUi();

        // 从数据库删除游记信息
        DBUtils.deleteRouteShare(routeShare.getRouteShareUuid(), new DBUtils.DBResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // 删除云存储文档
                if (Boolean.TRUE.equals(result) && routeShare.getRouteDocPath() != null && !routeShare.getRouteDocPath().isEmpty()) {
                    new Thread(() -> deleteCloudDocument(routeShare)).start();
                }
                runOnUiThread(() -> showDeleteResult(result, routeShare));
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> showDeleteFailure(e));
            }

            private void showDeleteResult(Boolean result, RouteShareNew routeShare) {
                loading = false;
                refreshUi();

                // The list is updated locally instead of being reloaded. The record is found by
                // matching uuid. If no match is found, the list is left unchanged and no toast
                // appears.
                if (result) {
                    Log.i(TAG, "成功删除数据库游迹记录: " + routeShare.getRouteShareUuid());

                    // 从当前列表中移除
                    int indexToRemove = -1;
                    for (int i = 0; i < allRoutes.size(); i++) {
                        if (routeShare.getRouteShareUuid() != null && routeShare.getRouteShareUuid().equals(allRoutes.get(i).getRouteShareUuid())) {
                            indexToRemove = i;
                            break;
                        }
                    }

                    if (indexToRemove != -1) {
                        allRoutes.remove(indexToRemove);
                        totalCount = allRoutes.size();
                        // The view returns to page 1 even when the deleted record was on a later
                        // page.
                        currentPage = 1;
                        hasNextPage = totalCount > pageSize;
                        sliceCurrentPage();

                        // 刷新列表与分页信息
                        bindList();
                        refreshUi();

                        Toast.makeText(MyTotalRouteActivity.this, "游迹记录已删除", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MyTotalRouteActivity.this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            // A failed delete leaves the list unchanged and only reports the error.
            private void showDeleteFailure(Exception e) {
                loading = false;
                refreshUi();
                Log.e(TAG, "删除游迹失败: " + e.getMessage());
                Toast.makeText(MyTotalRouteActivity.this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 静态方法：删除云存储游记文件
    public static void deleteCloudDocument(RouteShareNew routeShare) {
        // 删除云存储文档
        try {
            // Errors are caught and logged, so this worker thread ends quietly when the storage
            // call fails.
            String documentPath = routeShare.getRouteDocPath();
            CloudStorageUtils.deleteFile(documentPath);
            android.util.Log.i(TAG, "尝试删除云存储游记文件: " + documentPath);
        } catch (Exception e) {
            android.util.Log.e(TAG, "删除云存储游记文件失败: " + e.getMessage());
        }
    }
}
