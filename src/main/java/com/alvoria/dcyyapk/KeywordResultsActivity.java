/*
 * Shows keyword search results for stamps, routes and, when a user ID is known, authors as one
 * date-sorted list with a type filter and pages of pageSize items. onCreate reads the intent,
 * resolves the user and builds the views. It then either loads cached hot content on the UI thread
 * or starts a worker thread that runs the database searches, waits on a CountDownLatch for their
 * collectors, turns each record into a KeywordSearchResultItem and posts the UI update. Results
 * flow from allItems through applyFilter into filteredItems, then through paginate into pageItems
 * and the adapter. currentPage and hasNextPage drive the page buttons and the label.
 */
package com.alvoria.dcyyapk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.alvoria.dcyyapk.model.KeywordSearchResultItem;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserInfo;
import com.alvoria.dcyyapk.utils.DBUtils;
import app.adapter.SearchAdapter;
import app.storage.StampRouteCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class KeywordResultsActivity extends AppCompatActivity {

    public static final String TAG = "KeywordResultsActivity"; // TAG for debugging purposes

    // UI components
    public Button allButton; //全部过滤按钮
    public Button stampButton; //邮戳过滤按钮
    public Button routeButton; //路线过滤按钮
    public Button authorButton; //作者过滤按钮
    public ListView resultList; //搜索结果列表
    public TextView pageLabel; //页码标签
    public Button prevButton; //上一页按钮
    public Button nextButton; //下一页按钮
    public View loadingView; //加载中布局
    public TextView emptyView; //空数据提示

    public SearchAdapter resultAdapter;  // 自定义适配器

    //热门内容显示加载标志
    public boolean hotContentSearch = false ;

    // 分页相关变量
    public List<KeywordSearchResultItem> pageItems = new ArrayList<>();  // 当前页数据
    public List<KeywordSearchResultItem> filteredItems = new ArrayList<>();  // 过滤后数据
    public int totalCount = 0;  // 总结果数
    /**
     * 1-based page index; paginate turns it into a start offset, and applyFilter resets it to 1.
     */
    public int currentPage = 1;
    /**
     * True when a page after currentPage exists; it enables the next button and guards
     * showNextPage.
     */
    public boolean hasNextPage = true;
    public UserInfo currentUser;
    public String searchKeyword = "";
    /**
     * Page length used by paginate and getPageCount; with 5, twelve results give pages of 5, 5 and
     * 2.
     */
    public int pageSize = 5; // 每页显示5项
    public String currentFilter = "all"; // 当前过滤类型：all, stamp, route, author
    /**
     * Full sorted result set from the last search or hot load; applyFilter rebuilds filteredItems
     * from it on every filter change.
     */
    public List<KeywordSearchResultItem> allItems = new ArrayList<>(); // 所有搜索结果

    /**
     * 全局过滤按钮点击
     */
    private void onAllFilterClick(View view) {
        selectFilter("all");
    }

    /**
     * 邮戳过滤按钮点击
     */
    private void onStampFilterClick(View view) {
        selectFilter("stamp");
    }

    /**
     * 路线过滤按钮点击
     */
    private void onRouteFilterClick(View view) {
        selectFilter("route");
    }

    /**
     * 作者过滤按钮点击
     */
    private void onAuthorFilterClick(View view) {
        selectFilter("author");
    }

    /**
     * 分页翻上一页按钮点击
     */
    private void onPrevButtonClick(View view) {
        showPreviousPage();
    }

    /**
     * 分页翻下一页按钮点击
     */
    private void onNextButtonClick(View view) {
        showNextPage();
    }

    /**
     * 日期降序比较函数
     */
    public static int compareByDateDescending(KeywordSearchResultItem a, KeywordSearchResultItem b) {
        // Newest first. Items whose date string does not parse, including the "" that formatDate
        // returns for a null date, sort after all dated items and equal to each other.
        // A new formatter on each call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Each side becomes epoch milliseconds, or Long.MIN_VALUE when its string does not parse.
        long timeA = parseTimeOrOldest(dateFormat, a.getDate());
        long timeB = parseTimeOrOldest(dateFormat, b.getDate());
        // Arguments are reversed for descending order: timeA=1000 and timeB=2000 give
        // Long.compare(2000, 1000)=1, so b sorts first. Long.compare, unlike subtraction, does not
        // overflow when one side is Long.MIN_VALUE.
        return Long.compare(timeB, timeA);
    }

    /**
     * Parses one date string with the caller's formatter; Long.MIN_VALUE is the smallest long, so
     * an unparseable date ranks as the oldest.
     */
    private static long parseTimeOrOldest(SimpleDateFormat dateFormat, String date) {
        try {
            return dateFormat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return Long.MIN_VALUE;
        }
    }

    /**
     * 显示搜索结果，隐藏加载中布局
     */
    private void showSearchResults() {
        // 初始显示所有结果
        applyFilter();
        // Reached on the UI thread through runOnUiThread after applyFilter has refreshed
        // pageItems; when the page is empty the list stays hidden as startSearch left it.
        loadingView.setVisibility(View.GONE);
        if (pageItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            resultList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示数据库搜索失败提示
     */
    private void showSearchError() {
        // Only the loading view is hidden here, so after a failure neither the list nor the empty
        // hint is visible.
        Toast.makeText(this, "搜索失败，请稍后重试", Toast.LENGTH_SHORT).show();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 运行数据库远程搜索
     */
    private void runRemoteSearch() {
        // Runs on the worker thread that startSearch creates and blocks it while waiting for the
        // database callbacks; an exception in querying or conversion ends in showSearchError on
        // the UI thread.
        try {
            // 使用CountDownLatch实现同步
            int taskCount = 2; // 基础任务数：邮戳、路线
            // The latch count has to equal the number of searches started below. The same user
            // condition guards the author search, so the count is 3 with a user ID and 2 without.
            if (currentUser != null && currentUser.getUserId() != null) {
                taskCount++; // 如果有当前用户ID，增加用户搜索任务
            }
            // Each collector counts this latch down once, on success or failure. The one-element
            // arrays let a callback hand back a replacement list, which this method reads after
            // the wait.
            CountDownLatch latch = new CountDownLatch(taskCount);

            // 邮戳查询结果列表
            final List[] stampResult = {new ArrayList<StampInfoNew>()};
            // 查询邮戳，使用提供的关键词
            DBUtils.searchStampsByKeyword(searchKeyword, new StampSearchResultCollector(this, stampResult, latch));

            // 路线查询结果列表
            final List[] routeResult = {new ArrayList<RouteShareNew>()};
            // 查询路线，使用提供的关键词
            DBUtils.searchRoutesByKeyword(searchKeyword, new RouteSearchResultCollector(this, routeResult, latch));

            // 作者查询结果列表
            final List[] authorResult = {null};
            // 如果有当前用户ID，查询作者
            if (currentUser != null && currentUser.getUserId() != null) {
                // The author search runs only with a user ID; otherwise authorResult stays null
                // and the author block below is skipped.
                DBUtils.searchUsersByKeyword(searchKeyword, new UserSearchResultCollector(this, authorResult, latch));
            }

            // 等待所有查询完成
            try {
                // Waits at most 10 seconds, and the returned boolean is not checked. After a
                // timeout the method goes on with whatever the collectors have stored by then: the
                // empty defaults for stamps and routes, or null for authors.
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.e("CountDownLatch", "等待查询结果时线程被中断", e);
                // Restores the interrupt flag and continues with the results gathered so far.
                Thread.currentThread().interrupt();
            }

            // 处理搜索结果
            List<KeywordSearchResultItem> allItems = new ArrayList<>();

            // 添加邮戳搜索结果
            List<StampInfoNew> stamps = stampResult[0];
            // stampResult starts as an empty list, so this loop does nothing when no stamps came
            // back.
            for (StampInfoNew stamp : stamps) {
                KeywordSearchResultItem item = new KeywordSearchResultItem();
                item.setId(stamp.getStampUuid());
                item.setType("stamp");
                // The title is the description's first 5 characters. A 12-character description
                // gives min(5, 12)=5 characters, and a 3-character one is kept whole.
                item.setTitle(stamp.getDescription() != null ? stamp.getDescription().substring(0, Math.min(5, stamp.getDescription().length())) : "未命名打卡");
                item.setContent(stamp.getDescription() != null ? stamp.getDescription() : "无描述");
                item.setAuthor(stamp.getLoginName() != null ? stamp.getLoginName() : "匿名用户");
                item.setDate(formatDate(stamp.getStampDate()));
                item.setLikes(stamp.getLike() != null ? stamp.getLike().intValue() : 0);
                // 构建完整的图片URL
                if (stamp.getStampImagePath() != null) {
                    // The stored image path is relative and is appended to the bucket URL.
                    String imageUrl = app.storage.CloudStorageUtils.getBucketUrl() + stamp.getStampImagePath();
                    item.setImageUrl(imageUrl);
                } else {
                    // Without a path, the drawable's resource id is stored as decimal text where
                    // the URL would go.
                    item.setImageUrl(String.valueOf(R.drawable.default_image)); // 设置默认图片
                }
                // openItemDetail casts this back to StampInfoNew to read the stamp UUID.
                item.setOriginalData(stamp); // 存储原始数据用于后续处理
                allItems.add(item);
            }

            // 添加路线搜索结果
            List<RouteShareNew> routes = routeResult[0];
            for (RouteShareNew route : routes) {
                KeywordSearchResultItem item = new KeywordSearchResultItem();
                item.setId(route.getRouteShareUuid());
                item.setType("route");
                // Route titles are cut to 10 characters, and the content here is the full route
                // title.
                item.setTitle(route.getRouteTitle() != null ? route.getRouteTitle().substring(0, Math.min(10, route.getRouteTitle().length())) : "未命名路线");
                item.setContent(route.getRouteTitle() != null ? route.getRouteTitle() : "无描述");
                item.setAuthor(route.getLastUpdatedBy() != null ? route.getLastUpdatedBy() : "匿名用户");
                item.setDate(formatDate(route.getRouteGenerateDate()));
                item.setLikes(route.getLikedCount() != null ? route.getLikedCount().intValue() : 0);

                // 使用leading_image_path构建完整的图片URL
                if (route.getLeadingImagePath() != null) {
                    String imageUrl = app.storage.CloudStorageUtils.getBucketUrl() + route.getLeadingImagePath();
                    item.setImageUrl(imageUrl);
                } else {
                    item.setImageUrl(String.valueOf(R.drawable.default_image)); // 设置默认图片
                }
                // openItemDetail casts this back to RouteShareNew and sends it as JSON.
                item.setOriginalData(route); // 存储原始数据用于后续处理
                allItems.add(item);
            }

            // 添加作者搜索结果
            if (authorResult[0] != null) {
                List<UserInfo> authors = authorResult[0];
                for (UserInfo author : authors) {
                    KeywordSearchResultItem item = new KeywordSearchResultItem();
                    item.setId(author.getUserId() != null ? author.getUserId() : "");
                    item.setType("author");
                    item.setTitle(author.getLoginName() != null ? author.getLoginName() : "未知用户");
                    item.setContent("查看" + (author.getLoginName() != null ? author.getLoginName() : "该用户") + "的所有打卡和游记");
                    item.setAuthor(author.getLoginName() != null ? author.getLoginName() : "匿名用户");
                    // Authors have no date of their own. The current time's Date.toString text
                    // goes through formatDateString's fallbacks, and an empty result sorts after
                    // all dated items.
                    item.setDate(formatDateString((new java.util.Date()).toString())); // 使用当前时间
                    item.setLikes(0); // 作者没有点赞数
                    // 构建完整的图片URL
                    if (author.getAvatarImagePath() != null && !author.getAvatarImagePath().equals("default")) {
                        String imageUrl = app.storage.CloudStorageUtils.getBucketUrl() + author.getAvatarImagePath();
                        item.setImageUrl(imageUrl);
                    } else {
                        item.setImageUrl(String.valueOf(R.drawable.default_image)); // 设置默认图片
                    }
                    item.setOriginalData(author); // 存储原始数据用于后续处理
                    allItems.add(item);
                }
            }

            // 使用Collections.sort进行降序排序
            Collections.sort(allItems, new DateDescendingComparator(this));
            // Counts every type before any filter is applied.
            totalCount = allItems.size();

            // 保存所有结果
            this.allItems = allItems;

            //更新搜索完后的UI
            runOnUiThread(() -> showSearchResults());
        } catch (Exception e) {
            // Any failure above lands here, and the error toast has to be shown from the UI
            // thread.
            e.printStackTrace();
            runOnUiThread(() -> showSearchError());
        }
    }

    /**
     * 应用过滤
     */
    public final void applyFilter() {
        // Starts as a copy of all results, which serves the all filter. Any other filter clears it
        // and keeps only items whose type equals the filter, still in date order.
        List<KeywordSearchResultItem> filteredItems = new ArrayList<>(allItems);
        if (!currentFilter.equals("all")) {
            filteredItems.clear();
            for (KeywordSearchResultItem item : allItems) {
                if (item.getType().equals(currentFilter)) {
                    filteredItems.add(item);
                }
            }
        }
        this.filteredItems = filteredItems;
        // Every filter change goes back to page 1.
        currentPage = 1;
        pageItems = paginate(filteredItems);
        // A next page exists when page 1 holds fewer than all filtered items: 12 items give 5 <
        // 12, which is true, and 4 items give 4 < 4, which is false.
        hasNextPage = pageItems.size() < filteredItems.size();
        //更新页码按钮的状态
        updatePageButtons();
        //绘制页码标签
        updatePageLabel();
        // Touches views and the adapter, so callers must be on the UI thread.
        resultAdapter.replaceItems(pageItems);
    }

    /**
     * 选择过滤
     *
     * @param filterType all, stamp, route, author
     */
    public final void selectFilter(String filterType) {
        // Stored before applyFilter reads it at the end of this method.
        currentFilter = filterType;

        // 更新按钮状态
        allButton.setBackgroundColor(filterType.equals("all") ?
                getResources().getColor(R.color.accent) :
                getResources().getColor(R.color.tab_unselected));
        allButton.setTextColor(filterType.equals("all") ?
                getResources().getColor(android.R.color.white) :
                getResources().getColor(android.R.color.black));

        stampButton.setBackgroundColor(filterType.equals("stamp") ?
                getResources().getColor(R.color.accent) :
                getResources().getColor(R.color.tab_unselected));
        stampButton.setTextColor(filterType.equals("stamp") ?
                getResources().getColor(android.R.color.white) :
                getResources().getColor(android.R.color.black));

        routeButton.setBackgroundColor(filterType.equals("route") ?
                getResources().getColor(R.color.accent) :
                getResources().getColor(R.color.tab_unselected));
        routeButton.setTextColor(filterType.equals("route") ?
                getResources().getColor(android.R.color.white) :
                getResources().getColor(android.R.color.black));

        authorButton.setBackgroundColor(filterType.equals("author") ?
                getResources().getColor(R.color.accent) :
                getResources().getColor(R.color.tab_unselected));
        authorButton.setTextColor(filterType.equals("author") ?
                getResources().getColor(android.R.color.white) :
                getResources().getColor(android.R.color.black));

        // 热门搜索不需要作者检索
        if (hotContentSearch) {
            // In hot mode the author button stays hidden after the restyling above, since hot
            // content builds no author items.
            authorButton.setVisibility(View.GONE);
        }

        // 应用过滤
        applyFilter();
    }

    /**
     * 将日期字符串格式化为 yyyy-MM-dd，无法解析时返回空字符串
     */
    public final String formatDateString(String dateString) {
        // Null gives an empty string, which compareByDateDescending ranks as the oldest.
        if (dateString == null) return "";
        // Three parse attempts run in order: an ISO timestamp with milliseconds and a literal Z,
        // then plain yyyy-MM-dd, then the Date(String) constructor. The first one that succeeds is
        // reformatted as yyyy-MM-dd, and if all three fail the result is an empty string.
        try {
            // 尝试解析标准ISO 8601格式
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // The Z is matched as a literal character, so the time is read in the device's default
            // time zone rather than as UTC.
            Date date = isoFormat.parse(dateString);
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
            return outputFormat.format(date);
        } catch (Exception e) {
            // 如果解析失败，尝试直接格式化日期
            try {
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = inputFormat.parse(dateString);
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                return outputFormat.format(date);
            } catch (Exception ex) {
                // 如果还是失败，尝试直接使用Date类解析
                try {
                    Date date = new Date(dateString);
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    return outputFormat.format(date);
                } catch (Exception exc) {
                    return "";
                }
            }
        }
    }

    /**
     * 日期格式化
     */
    public final String formatDate(Date date) {
        // A null date gives "". Sorting then places that item after all dated ones.
        if (date == null) return "";
        try {
            // Formats in the default time zone, so the day shown is the local day of the instant.
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
            return outputFormat.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 分页逻辑
     *
     * @return 当前页显示的项
     */
    public final List<KeywordSearchResultItem> paginate(List<KeywordSearchResultItem> items) {
        // Example: page 3 with pageSize 5 over 12 items gives start 10 and end min(15, 12)=12, so
        // 2 items. start must not exceed items.size(), or subList throws. An empty list on page 1
        // gives start 0, end 0 and an empty page.
        int start = (currentPage - 1) * pageSize;
        int end = Math.min(start + pageSize, items.size());
        // Copied into a new ArrayList, so the page does not follow later structural changes to the
        // source list.
        return new ArrayList<>(items.subList(start, end));
    }

    /**
     * 获取当前用户信息
     */
    public final UserInfo resolveCurrentUser(String userId) {
        // Never returns null. A user from DBUtils is kept only when its ID is non-empty; otherwise
        // a new UserInfo gets the intent's ID or a fixed ID, and an exception yields one with
        // another fixed ID.
        try {
            // 尝试获取当前用户信息
            UserInfo user = DBUtils.getCurrentUser();
            Log.d(TAG, "Successfully retrieved user information, details are:" + user);
            if (user != null && user.getUserId() != null && !user.getUserId().isEmpty()) {
                return user;
            } else {
                UserInfo fallbackUser = new UserInfo();
                fallbackUser.setUserId(userId != null ? userId : "current_user_id");
                fallbackUser.setLoginName("当前用户");
                return fallbackUser;
            }
        } catch (Exception e) {
            Log.e(TAG, "获取用户信息失败", e);
            // 返回一个默认用户对象
            UserInfo fallbackUser = new UserInfo();
            fallbackUser.setUserId("default_user");
            fallbackUser.setLoginName("默认用户");
            return fallbackUser;
        }
    }

    /**
     * 计算总页数
     */
    public final int getPageCount() {
        // Rounds up: 12 items with pageSize 5 give ceil(2.4)=3, and an empty list gives 0.
        return (int) Math.ceil((double) filteredItems.size() / pageSize);
    }

    /**
     * 初始化视图
     */
    public final void initViews() {
        // Needs setContentView to have run first. onCreate calls this before any search, so the
        // views exist when results arrive.
        allButton = findViewById(R.id.btn_filter_all); // 全部过滤按钮
        stampButton = findViewById(R.id.btn_filter_stamp);//邮戳过滤按钮
        routeButton = findViewById(R.id.btn_filter_route);//路线过滤按钮
        authorButton = findViewById(R.id.btn_filter_author); // 作者过滤按钮
        resultList = findViewById(R.id.list_results);  //列表
        pageLabel = findViewById(R.id.tv_page_info); //页码标签
        prevButton = findViewById(R.id.btn_prev_page); //上一页按钮
        nextButton = findViewById(R.id.btn_next_page); //下一页按钮
        loadingView = findViewById(R.id.layout_loading); //加载中布局
        View emptyViewContainer = findViewById(R.id.layout_empty);

        // 无数据提示页需要特殊处理
        emptyView = emptyViewContainer.findViewById(android.R.id.text1); // 获取空视图文本控件
        // When the empty layout has no android.R.id.text1 child, a TextView with the no-content
        // text is created and appended to that layout.
        if (emptyView == null) {
            TextView textView = new TextView(this);
            textView.setText("暂无相关内容");
            textView.setTextSize(16);
            textView.setTextColor(getResources().getColor(R.color.empty_text));
            ViewGroup parent = findViewById(R.id.layout_empty);
            parent.addView(textView);
            emptyView = textView;
        }

        allButton.setOnClickListener(view -> onAllFilterClick(view));
        stampButton.setOnClickListener(view -> onStampFilterClick(view));
        routeButton.setOnClickListener(view -> onRouteFilterClick(view));
        authorButton.setOnClickListener(view -> onAuthorFilterClick(view));
        prevButton.setOnClickListener(view -> onPrevButtonClick(view));
        nextButton.setOnClickListener(view -> onNextButtonClick(view));

        // 初始化适配器
        resultAdapter = new SearchAdapter(this, pageItems, this::openItemDetail);
        // The adapter starts with the pageItems list and calls openItemDetail when an item is
        // tapped; later pages reach it through replaceItems.
        resultList.setAdapter(resultAdapter);

        // 如果是热门内容搜索，隐藏作者检索框
        if (hotContentSearch) {
            // hotContentSearch must already be read from the intent, which onCreate does before
            // calling this.
            authorButton.setVisibility(View.GONE);
        }
    }

    /**
     * 热门内容搜索，使用StampRouteCache中的数据
     */
    public final void loadHotContent() {
        // Runs synchronously on the UI thread, unlike startSearch, because the data comes from
        // StampRouteCache instead of database queries.
        loadingView.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // Resets list and paging state the same way startSearch does.
        pageItems.clear();
        allItems.clear();
        totalCount = 0;
        currentPage = 1;
        hasNextPage = true;

        try {
            // 直接使用StampRouteCache中的数据，不进行数据库搜索
            List<StampInfoNew> stamps = StampRouteCache.getStampList();
            List<RouteShareNew> routes = StampRouteCache.getRouteList();
            
            // 处理搜索结果
            List<KeywordSearchResultItem> allItems = new ArrayList<>();
            
            // 添加邮戳结果
            for (StampInfoNew stamp : stamps) {
                KeywordSearchResultItem item = new KeywordSearchResultItem();
                item.setId(stamp.getStampUuid());
                item.setType("stamp");
                item.setTitle(stamp.getDescription() != null ? stamp.getDescription().substring(0, Math.min(5, stamp.getDescription().length())) : "未命名打卡");
                item.setContent(stamp.getDescription() != null ? stamp.getDescription() : "无描述");
                item.setAuthor(stamp.getLoginName() != null ? stamp.getLoginName() : "匿名用户");
                item.setDate(formatDate(stamp.getStampDate()));
                item.setLikes(stamp.getLike() != null ? stamp.getLike().intValue() : 0);
                // 构建完整的图片URL
                if (stamp.getStampImagePath() != null) {
                    String imageUrl = app.storage.CloudStorageUtils.getBucketUrl() + stamp.getStampImagePath();
                    item.setImageUrl(imageUrl);
                } else {
                    item.setImageUrl(String.valueOf(R.drawable.default_image)); // 设置默认图片
                }
                item.setOriginalData(stamp); // 存储原始数据用于后续处理
                allItems.add(item);
            }
                
            // 添加路线结果
            for (RouteShareNew route : routes) {
                KeywordSearchResultItem item = new KeywordSearchResultItem();
                item.setId(route.getRouteShareUuid());
                item.setType("route");
                item.setTitle(route.getRouteTitle() != null ? route.getRouteTitle().substring(0, Math.min(10, route.getRouteTitle().length())) : "未命名路线");
                // Unlike runRemoteSearch, the route content here is the route description.
                item.setContent(route.getRouteDescription() != null ? route.getRouteDescription() : "无描述");
                item.setAuthor(route.getLastUpdatedBy() != null ? route.getLastUpdatedBy() : "匿名用户");
                item.setDate(formatDate(route.getRouteGenerateDate()));
                item.setLikes(route.getLikedCount() != null ? route.getLikedCount().intValue() : 0);
                // 构建完整的图片URL
                if (route.getLeadingImagePath() != null) {
                    String imageUrl = app.storage.CloudStorageUtils.getBucketUrl() + route.getLeadingImagePath();
                    item.setImageUrl(imageUrl);
                } else {
                    item.setImageUrl(String.valueOf(R.drawable.default_image)); // 设置默认图片
                }
                item.setOriginalData(route); // 存储原始数据用于后续处理
                allItems.add(item);
            }
            
            // 使用Collections.sort进行降序排序
            Collections.sort(allItems, KeywordResultsActivity::compareByDateDescending);
            // Sorted with the same static comparator that the remote path reaches through
            // DateDescendingComparator.
            totalCount = allItems.size();
            
            // 保存所有结果
            this.allItems = allItems;
            
            // 应用过滤
            applyFilter();
            
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "加载热门内容失败", Toast.LENGTH_SHORT).show();
        } finally {
            // The finally block always ends loading. If an exception struck before applyFilter,
            // pageItems is still the cleared list, so the empty hint shows.
            loadingView.setVisibility(View.GONE);
            if (pageItems.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                resultList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示下一页
     */
    public final void showNextPage() {
        // Does nothing on the last page.
        if (hasNextPage) {
            currentPage++;
            pageItems = paginate(filteredItems);
            // Recomputed from the page count: with 12 items, moving to page 2 gives 2 < 3, which
            // is true, and moving to page 3 gives 3 < 3, which is false.
            hasNextPage = currentPage < getPageCount();
            //更新页码按钮的状态
            updatePageButtons();
            //绘制页码标签
            updatePageLabel();
            resultAdapter.replaceItems(pageItems);
        }
    }

    /**
     * 显示上一页
     */
    public final void showPreviousPage() {
        // Does nothing on page 1.
        if (currentPage > 1) {
            currentPage--;
            pageItems = paginate(filteredItems);
            // Moving back from the last page makes this true again, which re-enables the next
            // button.
            hasNextPage = currentPage < getPageCount();
            //更新页码按钮的状态
            updatePageButtons();
            //绘制页码标签
            updatePageLabel();
            resultAdapter.replaceItems(pageItems);
        }
    }

    /**
     * 搜索请求
     */
    public final void startSearch() {
        // Resets paging state and shows the loading view on the UI thread, then moves the blocking
        // search onto a new thread so the latch wait does not freeze the UI.
        loadingView.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        pageItems.clear();
        allItems.clear();
        totalCount = 0;
        currentPage = 1;
        hasNextPage = true;

        new Thread(this::runRemoteSearch).start(); // 运行数据库搜索
    }

    /**
     * 页码按钮展示
     */
    public final void updatePageButtons() {
        // Previous is enabled from page 2 on, next follows hasNextPage, and disabled buttons take
        // the disabled color.
        prevButton.setEnabled(currentPage > 1);
        prevButton.setBackgroundColor(currentPage > 1 ?
                getResources().getColor(R.color.accent) :
                getResources().getColor(R.color.button_disabled));
        nextButton.setEnabled(hasNextPage);
        nextButton.setBackgroundColor(hasNextPage ?
                getResources().getColor(R.color.accent) :
                getResources().getColor(R.color.button_disabled));
    }

    /**
     * 页码标签展示
     */
    public final void updatePageLabel() {
        // Shows the current page over getPageCount(); page 2 of 12 items reads 第 2/3 页.
        pageLabel.setText("第 " + currentPage + "/" + getPageCount() + " 页");
    }

    /**
     * 绘制条目点击打开详细页面
     */
    public final void openItemDetail(KeywordSearchResultItem item) {
        Intent intent = new Intent();
        // The type picks the target screen. The casts rely on originalData having been set to the
        // matching record type when the item was built.
        if (item.getType().equals("stamp")) {
            // 跳转到邮戳详情页面
            intent.putExtra("stampUuid", ((StampInfoNew) item.getOriginalData()).getStampUuid());
            intent.setClass(this, StampDetailsActivity.class);
        } else if (item.getType().equals("route")) {
            // 跳转到路线详情页面
            RouteShareNew route = (RouteShareNew) item.getOriginalData();
            // The whole route object is sent as Gson JSON, not just its ID.
            Gson gson = new Gson();
            String routeJson = gson.toJson(route);
            intent.putExtra("routeShareJson", routeJson);
            intent.setClass(this, RouteShareDetailsActivity.class);
        } else if (item.getType().equals("author")) {
            // 跳转到作者结果页面
            intent.putExtra("authorName", item.getAuthor());
            intent.putExtra("userType", "user");
            // The author screen gets a fixed user type and a view limit of 20, together with the
            // author's ID.
            intent.putExtra("recordViewLimit", 20);
            // 传递作者ID，用于查询作者的打卡和路线
            intent.putExtra("authorId", item.getId());
            intent.setClass(this, AuthorResultsActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: extras are read first because hotContentSearch affects initViews, and
        // initViews must run before loadHotContent or startSearch touch the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyword_results);

        // 获取意图参数
        Intent intent = getIntent();
        // A missing keyword becomes an empty string before it is passed to the searches.
        searchKeyword = intent.getStringExtra("searchKeyword") != null
                ? intent.getStringExtra("searchKeyword") : "";
        hotContentSearch = intent.getBooleanExtra("isHotContentSearch", false);

        String currentUserId = intent.getStringExtra("currentUserId");

        // 初始化用户信息
        currentUser = resolveCurrentUser(currentUserId);
        initViews();  // 初始化视图

        // 根据是否为热门搜索决定行为
        if (hotContentSearch) {
            // 热门搜索内容，直接加载热门内容
            loadHotContent();
        } else {
            // 普通搜索
            startSearch();
        }
    }
}
