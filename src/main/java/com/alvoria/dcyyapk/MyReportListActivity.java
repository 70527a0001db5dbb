/*
 * Shows the signed-in user's reports of two kinds, ReportList and RouteShareReport, as one
 * filtered and paged list. onCreate builds the views, wires the listeners, then loadReports
 * fetches both kinds through DBUtils futures, merges them newest first into allReports, and posts
 * a refresh to the UI thread. applyFilters rebuilds filteredReports from allReports using the two
 * spinner positions and returns to page 1. refreshPageItems then cuts one page of filteredReports
 * into pageReports, the list the adapter shows. A delete maps the tapped row back into
 * filteredReports, asks DBUtils to remove it, and on success drops it from both lists and
 * repaginates.
 */
package com.alvoria.dcyyapk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.alvoria.dcyyapk.model.ReportList;
import com.alvoria.dcyyapk.model.RouteShareReport;
import com.alvoria.dcyyapk.utils.DBUtils;

import app.adapter.ReportAdapter;
import app.storage.UserStorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletionStage;

/**
 * 我的举报列表Activity
 */
public class MyReportListActivity extends AppCompatActivity {

    public TextView titleView;
    public Spinner typeSpinner;
    public Spinner statusSpinner;
    public RecyclerView recyclerView;
    public View loadingView;
    public View emptyView;
    public View paginationView;
    public Button prevButton, nextButton;
    public TextView pageText;

    public ReportAdapter adapter;
    public List<Object> allReports = new ArrayList<>(); // 存储所有举报（打卡+游记）
    public List<Object> filteredReports = new ArrayList<>(); // 存储筛选后的举报
    /**
     * Cleared and refilled in place by refreshPageItems; it is the same list object the adapter
     * was built with, so it must not be reassigned.
     */
    public List<Object> pageReports = new ArrayList<>(); // 存储当前页的举报

    public int typeFilter = 0; // 0-全部，1-打卡，2-游记
    public int statusFilter = 0; // 0-全部，1-待处理，2-已处理，3-已拒绝
    // resolveStatus as DBUtils writes it and ReportAdapter reads it, at its statusFilter position
    private static final List<String> STATUS_KEYS = java.util.Arrays.asList("all", "pending", "resolved", "rejected");
    public int currentPage = 1;
    public int pageSize = 10; // 每页10条
    /**
     * Kept at least 1 even when nothing matches, so goToPage and the page text never see 0 pages.
     */
    public int totalPages = 1;

    /**
     * For example, page 2 of 3 gives 第2/3页.
     */
    private String getPageIndicatorText(int currentPage, int totalPages) {
        return "第" + currentPage + "/" + totalPages + "页";
    }

    /**
     * Runs applyFilters on the UI thread because it touches views, even when the load future
     * finishes on another thread.
     */
    private void postRefresh() {
        runOnUiThread(() -> {
            refreshListUi();
        });
    }

    private void setButtonAvailable(Button button) {
        // 按钮可用状态
        button.setBackgroundTintList(getResources().getColorStateList(R.color.page_button_enabled));
        button.setTextColor(getResources().getColor(R.color.page_text_enabled));
        button.setAlpha(1.0f);
    }

    private void onNextClick(View v) {
        goToPage(currentPage + 1);
    }

    private void postDeleteResult(String reportId, Boolean success) {
        runOnUiThread(() -> {
            handleDeleteResult(success, reportId);
        });
    }

    /**
     * Besides the color change, the caller's setEnabled(false) is what actually blocks clicks.
     */
    private void setButtonUnavailable(Button button) {
        // 按钮不可用状态（置灰）
        button.setBackgroundTintList(getResources().getColorStateList(R.color.page_button_disabled));
        button.setTextColor(getResources().getColor(R.color.page_text_disabled));
        button.setAlpha(0.7f); // 半透明
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_report_list);

        // Must run before loadReports, which reads the user id from UserStorage.
        UserStorage.init(this);

        initUI();
        setListeners();
        // Runs last so the adapter and spinner listeners exist before any data arrives.
        loadReports();
    }

    public final void initUI() {
        titleView = findViewById(R.id.tv_title);
        typeSpinner = findViewById(R.id.spinner_type);
        statusSpinner = findViewById(R.id.spinner_status);
        recyclerView = findViewById(R.id.recycler_view);
        loadingView = findViewById(R.id.layout_loading);
        emptyView = findViewById(R.id.layout_empty);
        paginationView = findViewById(R.id.layout_pagination);
        prevButton = findViewById(R.id.btn_prev);
        nextButton = findViewById(R.id.btn_next);
        pageText = findViewById(R.id.tv_page_info);

        titleView.setText("我的举报");

        // 初始化类型筛选下拉框
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, getTypeOptions());
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

        // 初始化状态筛选下拉框
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, getStatusOptions());
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);

        // 初始化列表
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // pageReports starts empty; it is filled only after the load and filter steps finish.
        adapter = new ReportAdapter(MyReportListActivity.this, pageReports);
        recyclerView.setAdapter(adapter);

        // 分页按钮点击事件
        prevButton.setOnClickListener(this::onPrevClick);
        nextButton.setOnClickListener(this::onNextClick);
    }

    private void onPrevClick(View v) {
        goToPage(currentPage - 1);
    }

    public final void setListeners() {
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is the filter code directly, so getTypeOptions order must
                // match 0 all, 1 stamp, 2 route share.
                typeFilter = position;
                applyFilters();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                statusFilter = position;
                applyFilters();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Clicks are routed by runtime type: a stamp report opens its stamp by uuid, while a route
        // share report is passed whole as Gson JSON.
        adapter.setListener(new ReportAdapter.ReportListener() {
            @Override
            public void onReportClick(Object item) {
                if (item instanceof ReportList) {
                    ReportList report = (ReportList) item;
                    Intent intent = new Intent(MyReportListActivity.this, StampDetailsActivity.class);
                    intent.putExtra("stampUuid", report.getStampUuid());
                    startActivity(intent);
                } else if (item instanceof RouteShareReport) {
                    RouteShareReport report = (RouteShareReport) item;
                    Intent intent = new Intent(MyReportListActivity.this, RouteShareDetailsActivity.class);
                    intent.putExtra("routeShareJson", new Gson().toJson(report));
                    startActivity(intent);
                }
            }

            // position is relative to the current page, so the item is looked up again in
            // filteredReports by equals. If nothing matches, nothing is deleted.
            @Override
            public void onRemoveClick(int position) {
                // 点击删除按钮
                Object item = pageReports.get(position);
                int globalPosition = -1;
                for (int i = 0; i < filteredReports.size(); i++) {
                    if (filteredReports.get(i).equals(item)) {
                        globalPosition = i;
                        break;
                    }
                }
                if (globalPosition != -1) {
                    deleteReportAt(globalPosition);
                }
            }
        });
    }

    public final void loadReports() {
        // The loading view stays visible until refreshListUi or the error path hides it.
        showLoadingState();

        String userId = UserStorage.getUserId();
        // With no user id the load is skipped and the empty state is shown right away.
        if (userId == null || userId.isEmpty()) {
            Toast.makeText(this, "用户未登录", Toast.LENGTH_SHORT).show();
            hideLoading();
            showEmptyState();
            return;
        }

        // 异步加载
        DBUtils.getUserStampReports(userId)
                .thenCompose(stampReports -> loadRouteShareAndMerge(userId, stampReports))
                .thenRun(() -> {
                    postRefresh();
                })
                .exceptionally(throwable -> {
                    throwable.printStackTrace();
                    runOnUiThread(() -> {
                        Toast.makeText(
                                MyReportListActivity.this,
                                "加载举报记录失败，请重试",
                                Toast.LENGTH_SHORT
                        ).show();
                        hideLoading();
                        showEmptyState();
                    });
                    return null;
                });
    }

    /**
     * 加载游记举报并合并数据
     *
     * @param userId       用户ID
     * @param stampReports 打卡举报列表
     */
    private CompletionStage<Object> loadRouteShareAndMerge(String userId, List stampReports) {
        // The route share fetch starts only after the stamp fetch completes, so the two requests
        // run one after the other.
        return DBUtils.getUserRouteShareReports(userId)
                .thenApply(routeShareReports -> mergeReports(stampReports, routeShareReports));
    }

    /**
     * 合并举报记录（按时间倒序）
     *
     * @param stampReports      打卡举报列表
     * @param routeShareReports 游记举报列表
     */
    private Object mergeReports(List stampReports, List routeShareReports) {
        // Null or empty inputs are skipped, so a missing side yields a list of just the other
        // kind.
        List<Object> merged = new ArrayList<>();

        // 添加打卡举报
        if (stampReports != null && !stampReports.isEmpty()) {
            merged.addAll(stampReports);
        }

        // 添加游记举报
        if (routeShareReports != null && !routeShareReports.isEmpty()) {
            merged.addAll(routeShareReports);
        }

        // 按举报时间倒序排序
        merged.sort((o1, o2) -> compareByReportDate(o1, o2));
        // The swap into allReports is queued on the UI thread before postRefresh is called, so
        // applyFilters sees the merged data. The null return only marks completion.
        runOnUiThread(() -> {
            allReports.clear();
            allReports.addAll(merged);
        });

        return null;
    }

    /**
     * 按举报时间比较函数，保证倒序返回负数/0/正数
     * o1、o2 可以是 ReportList 或 RouteShareReport
     */
    public static int compareByReportDate(Object o1, Object o2) {
        // An item with a null date, or of another type, counts as time 0 and so sorts after every
        // dated item.
        long time1 = 0, time2 = 0;

        if (o1 instanceof ReportList) {
            Date date = ((ReportList) o1).getReportDate();
            if (date != null) time1 = date.getTime();
        } else if (o1 instanceof RouteShareReport) {
            Date date = ((RouteShareReport) o1).getReportDate();
            if (date != null) time1 = date.getTime();
        }

        if (o2 instanceof ReportList) {
            Date date = ((ReportList) o2).getReportDate();
            if (date != null) time2 = date.getTime();
        } else if (o2 instanceof RouteShareReport) {
            Date date = ((RouteShareReport) o2).getReportDate();
            if (date != null) time2 = date.getTime();
        }

        // 倒序：时间大的排前面
        return Long.compare(time2, time1);
    }

    /**
     * 应用筛选条件
     */
    public final void applyFilters() {
        // filteredReports is rebuilt from scratch from allReports on every spinner change and
        // after every load.
        filteredReports.clear();

        for (Object item : allReports) {
            // An item must pass both tests. An object of neither model type passes only when both
            // filters are 0.
            boolean typeMatch = false;
            boolean statusMatch = false;

            // 类型筛选
            if (typeFilter == 0) { // 全部
                typeMatch = true;
            } else if (typeFilter == 1 && item instanceof ReportList) { // 打卡举报
                typeMatch = true;
            } else if (typeFilter == 2 && item instanceof RouteShareReport) { // 游记举报
                typeMatch = true;
            }

            // 状态筛选
            if (statusFilter == 0) { // 全部
                statusMatch = true;
            } else if (item instanceof ReportList) {
                try {
                    // The status string's index in STATUS_KEYS is compared with the spinner
                    // position. For example, "resolved" gives 2, which matches filter 2 (已处理). An
                    // unknown string gives -1 and matches no filter except 0.
                    int status = STATUS_KEYS.indexOf(((ReportList) item).getResolveStatus());
                    statusMatch = (status == statusFilter);
                } catch (NumberFormatException e) {
                    statusMatch = false;
                }
            } else if (item instanceof RouteShareReport) {
                try {
                    int status = STATUS_KEYS.indexOf(((RouteShareReport) item).getResolveStatus());
                    statusMatch = (status == statusFilter);
                } catch (NumberFormatException e) {
                    statusMatch = false;
                }
            }

            if (typeMatch && statusMatch) {
                filteredReports.add(item);
            }
        }

        // 计算分页
        totalPages = (int) Math.ceil((double) filteredReports.size() / pageSize);
        if (totalPages < 1) totalPages = 1;
        // Any filter change returns to the first page, so a stale page number never points past
        // the new list.
        currentPage = 1;

        refreshPageItems();

        if (filteredReports.isEmpty()) {
            showEmptyState();
        } else {
            // Pagination controls appear only when there is more than one page.
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (totalPages > 1) {
                paginationView.setVisibility(View.VISIBLE);
                updatePageButtons();
            } else {
                paginationView.setVisibility(View.GONE);
            }
        }
    }

    private void refreshListUi() {
        applyFilters();
        // Called only after a load, so the loading view is hidden once the filtered list is in
        // place.
        hideLoading();
    }

    /**
     * 移动到指定页
     */
    public final void goToPage(int page) {
        // Out-of-range pages are ignored. For example, prev on page 1 asks for page 0 and nothing
        // changes.
        if (page >= 1 && page <= totalPages) {
            currentPage = page;
            refreshPageItems();
        }
    }

    /**
     * 刷新分页数据
     */
    public final void refreshPageItems() {
        pageReports.clear();
        // For example, page 3 of 23 items gives startIndex 20 and endIndex min(30, 23) = 23, so 3
        // items.
        int startIndex = (currentPage - 1) * pageSize;
        int endIndex = Math.min(startIndex + pageSize, filteredReports.size());

        if (startIndex < endIndex) {
            pageReports.addAll(filteredReports.subList(startIndex, endIndex));
        }

        // pageReports is passed again after each refill so the adapter picks up the new contents.
        adapter.setItems(pageReports);

        // With a single page the buttons are left as they are, because the pagination bar is
        // hidden.
        if (totalPages > 1) {
            updatePageButtons();
        }
    }

    /**
     * 更新分页按钮
     */
    public final void updatePageButtons() {
        // 更新页码文本
        String pageInfo = getPageIndicatorText(currentPage, totalPages); // 调用方法获取字符串
        pageText.setText(pageInfo); // 设置文本

        // 上一页按钮状态
        boolean canPrev = currentPage > 1;
        prevButton.setEnabled(canPrev);
        if (canPrev) {
            setButtonAvailable(prevButton);
        } else {
            setButtonUnavailable(prevButton);
        }

        // 下一页按钮状态
        boolean canNext = currentPage < totalPages;
        nextButton.setEnabled(canNext);
        if (canNext) {
            setButtonAvailable(nextButton);
        } else {
            setButtonUnavailable(nextButton);
        }
    }

    public final void showLoadingState() {
        // Hides the list and empty view but leaves the pagination bar as it was.
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public final void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        paginationView.setVisibility(View.GONE);
    }

    /**
     * 删除指定位置的举报记录
     *
     * @param position 举报在filteredReports中的位置
     */
    public final void deleteReportAt(int position) {
        // A stale or -1 position does nothing, so the caller need not check it first.
        if (position < 0 || position >= filteredReports.size()) {
            return;
        }

        Object reportObj = filteredReports.get(position);
        // Stays empty for an object of neither model type, and that empty id is then used when
        // matching the result.
        String reportId = "";

        if (reportObj instanceof ReportList) {
            reportId = ((ReportList) reportObj).getReportId();
        } else if (reportObj instanceof RouteShareReport) {
            reportId = ((RouteShareReport) reportObj).getReportId();
        }

        // 确保reportId为final或effectively final，以便在lambda中使用
        String finalReportId = reportId;
        // When the result comes back, the entry is removed from filteredReports by its report id.
        DBUtils.deleteReport(reportObj)
                .thenAccept(success -> postDeleteResult(finalReportId, success))
                .exceptionally(this::onDeleteFailure);
    }

    /**
     * Returns null so the exceptionally stage completes normally after the error toast is queued
     * on the UI thread.
     */
    private Void onDeleteFailure(Throwable throwable) {
        throwable.printStackTrace();
        runOnUiThread(() -> showDeleteError(throwable));
        return null;
    }

    private void showDeleteError(Throwable throwable) {
        Toast.makeText(MyReportListActivity.this, "删除失败: " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * 处理删除结果（在UI线程执行）
     */
    private void handleDeleteResult(Boolean success, String reportId) {
        // On failure the local lists are untouched and only a toast is shown.
        if (success) {
            // 删除成功，从本地列表移除
            filteredReports.removeIf(obj -> (obj instanceof ReportList
                    && reportId.equals(((ReportList) obj).getReportId()))
                    || (obj instanceof RouteShareReport
                    && reportId.equals(((RouteShareReport) obj).getReportId())));

            // 从allReports中移除对应记录
            for (int i = 0; i < allReports.size(); i++) {
                Object obj = allReports.get(i);
                boolean isTarget = false;

                if (obj instanceof com.alvoria.dcyyapk.model.ReportList &&
                        ((com.alvoria.dcyyapk.model.ReportList) obj).getReportId().equals(reportId)) {
                    isTarget = true;
                } else if (obj instanceof com.alvoria.dcyyapk.model.RouteShareReport &&
                        ((com.alvoria.dcyyapk.model.RouteShareReport) obj).getReportId().equals(reportId)) {
                    isTarget = true;
                }

                if (isTarget) {
                    allReports.remove(i);
                    break;
                }
            }

            // 重新计算分页
            totalPages = (int) Math.ceil((double) filteredReports.size() / pageSize);
            if (totalPages < 1) totalPages = 1;

            // 调整当前页码
            if (currentPage > totalPages) {
                currentPage = totalPages;
            }

            // 刷新显示
            refreshPageItems();

            Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();

            // 如果列表为空，显示空状态
            if (filteredReports.isEmpty()) {
                showEmptyState();
                paginationView.setVisibility(View.GONE);
            } else if (totalPages <= 1) {
                paginationView.setVisibility(View.GONE);
            } else {
                paginationView.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The list index is the typeFilter code that applyFilters tests.
     */
    public final List<String> getTypeOptions() {
        List<String> data = new ArrayList<>();
        data.add("全部类型");
        data.add("打卡举报");
        data.add("游记举报");
        return data;
    }

    /**
     * Positions map to resolveStatus values 1 = pending, 2 = resolved, 3 = rejected. Position 0
     * means no status filter.
     */
    public final List<String> getStatusOptions() {
        // Order must match STATUS_KEYS, since the selected position is compared with the index
        // found there.
        List<String> data = new ArrayList<>();
        data.add("全部状态");
        data.add("待处理");
        data.add("已处理");
        data.add("已拒绝");
        return data;
    }
}
