/*
 * Shows the signed-in user's saved stamps or saved route shares in one list, chosen by the type
 * extra: "stamps" selects stamps and any other value selects routes. onCreate reads the user id
 * and type, binds views and builds the ShareAdapter; reloadCollections then asks DBUtils for a
 * future of the list. Success and failure callbacks hop to the UI thread through runOnUiThread
 * before touching views or the stampCollections and routeCollections lists, which feed the adapter
 * and the empty-state check. Tapping an item opens a detail screen, and the action button removes
 * the item through DBUtils, dropping it from the local list on success.
 */
package com.alvoria.dcyyapk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.ShareAdapter;
import app.storage.UserStorage;

import com.google.gson.Gson;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.utils.DBUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionsActivity extends AppCompatActivity {
    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_STAMPS = "stamps";
    public static final String TYPE_ROUTES = "routes";

    public TextView titleView;
    public FrameLayout backButton;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public View emptyView;
    public View loadingView;
    
    public ShareAdapter adapter;
    public String userId;
    public final String logTag = "MyCollectionsActivity";
    /**
     * Defaults to stamps when the launching intent has no type extra. Every branch compares only
     * against TYPE_STAMPS, so any other value takes the route path.
     */
    public String collectionType = TYPE_STAMPS;
    /**
     * Both lists start empty so updateEmptyState has something to test before the first load
     * finishes; each load result replaces the whole list.
     */
    public List<StampInfoNew> stampCollections = new ArrayList<>();
    public List<RouteShareNew> routeCollections = new ArrayList<>();

    /**
     * The type is sent as EXTRA_TYPE and read back in onCreate.
     */
    public static void start(Context context, String type) {
        Intent intent = new Intent(context, MyCollectionsActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g);

        // 获取当前用户ID
        userId = UserStorage.getUserId();
        // With no user id, no query can be made, so the screen closes. The return keeps views from
        // being bound and no load is started on a finishing activity.
        if (userId == null || userId.isEmpty()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 获取收藏类型
        Intent intent = getIntent();
        // collectionType must be settled before initViews and setupRecyclerView, since the title
        // and the adapter both branch on it.
        if (intent != null && intent.hasExtra(EXTRA_TYPE)) {
            collectionType = intent.getStringExtra(EXTRA_TYPE);
        }

        // 初始化视图
        initViews();
        
        // 初始化RecyclerView
        setupRecyclerView();
        
        // 初始状态：隐藏空状态视图和列表
        Log.d("MyCollectionsActivity", "onCreate: 初始化空状态检查");
        // Both views stay hidden until a load result decides which one to show, so the empty
        // message does not flash before data arrives.
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        
        // 加载收藏数据
        reloadCollections();
    }

    /**
     * Must run before setupRecyclerView and before any show or hide helper, because they all
     * dereference the view fields found here.
     */
    public final void initViews() {
        titleView = findViewById(R.id.l3);
        backButton = findViewById(R.id.p0);
        recyclerView = findViewById(R.id.X1);
        swipeRefresh = findViewById(R.id.s2);
        emptyView = findViewById(R.id.Q0);
        loadingView = findViewById(R.id.R0);

        // 设置返回按钮
        backButton.setOnClickListener(this::onBackClicked);

        // 设置下拉刷新
        swipeRefresh.setOnRefreshListener(this::reloadCollections);

        // 设置标题
        if (collectionType.equals(TYPE_STAMPS)) {
            titleView.setText("我的打卡收藏");
        } else {
            titleView.setText("我的游记收藏");
        }
    }

    /**
     * The listener casts each item according to collectionType, the same value given to the
     * adapter; an item of the other class would throw ClassCastException.
     */
    public final void setupRecyclerView() {
        // 创建适配器
        adapter = new ShareAdapter(this, collectionType, new ShareAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Object item) {
                // 根据类型打开详情页
                if (collectionType.equals(TYPE_STAMPS)) {
                    StampInfoNew stamp = (StampInfoNew) item;
                    Intent intent = new Intent(MyCollectionsActivity.this, StampDetailsActivity.class);
                    // A stamp is passed by its uuid alone, while a route below is serialized whole
                    // to JSON with Gson under routeShareJson.
                    intent.putExtra("stampUuid", stamp.getStampUuid());
                    startActivity(intent);
                } else {
                    RouteShareNew route = (RouteShareNew) item;
                    Intent intent = new Intent(MyCollectionsActivity.this, RouteShareDetailsActivity.class);
                    intent.putExtra("routeShareJson", new Gson().toJson(route));
                    startActivity(intent);
                }
            }

            @Override
            public void onActionClick(Object item) {
                // 取消收藏操作
                if (collectionType.equals(TYPE_STAMPS)) {
                    StampInfoNew stamp = (StampInfoNew) item;
                    // The request goes to DBUtils first; the local list changes only in
                    // onStampRemoved, once DBUtils reports success.
                    removeStampCollection(stamp);
                } else {
                    RouteShareNew route = (RouteShareNew) item;
                    removeRouteCollection(route);
                }
            }
        });
        
        // 设置RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Called both from onCreate and as the swipe-refresh listener; it picks the stamp or route
     * loader by collectionType.
     */
    public final void reloadCollections() {
        showLoading();
        
        if (collectionType.equals(TYPE_STAMPS)) {
            loadStampCollections();
        } else {
            loadRouteCollections();
        }
    }

    public final void loadStampCollections() {
        showLoading();
        
        // The future may complete off the main thread, so thenAccept only forwards the list
        // through runOnUiThread. exceptionally catches a failure of the load or of that forwarding
        // stage and returns null to satisfy its Void type.
        DBUtils.loadStampCollections(userId)
                .thenAccept(stamps -> dispatchStampCollectionsLoaded(stamps))
                .exceptionally(throwable -> handleStampLoadError(throwable));
    }

    public final void loadRouteCollections() {
        showLoading();
        
        DBUtils.loadRouteCollections(userId)
                .thenAccept(routes -> dispatchRouteCollectionsLoaded(routes))
                .exceptionally(throwable -> handleRouteLoadError(throwable));
    }

    public final void removeStampCollection(StampInfoNew stamp) {
        DBUtils.removeStampCollection(stamp.getStampUuid(), userId)
                .thenAccept(success -> dispatchStampRemoved(stamp, success))
                .exceptionally(throwable -> handleStampRemoveError(throwable));
    }

    public final void removeRouteCollection(RouteShareNew route) {
        // Follows the same pattern as stamps: the uuid and userId go to DBUtils, and the UI
        // changes only from the callbacks.
        DBUtils.removeRouteShareCollection(route.getRouteShareUuid(), userId)
                .thenAccept(success -> dispatchRouteRemoved(route, success))
                .exceptionally(throwable -> handleRouteRemoveError(throwable));
    }

    /**
     * The direct visibility change and the runOnUiThread block both take effect. On the UI thread,
     * runOnUiThread runs the block at once, and bringToFront raises emptyView above its siblings
     * so the list or loading view cannot cover it.
     */
    public final void showEmptyState() {
        Log.d("MyCollectionsActivity", "showEmpty: 显示空状态提示");
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        
        // 使用runOnUiThread确保在UI线程中执行
        runOnUiThread(() -> {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.bringToFront();
        });
    }

    public final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        // The pull-to-refresh spinner is switched off at once because loadingView acts as the
        // progress indicator during the load.
        swipeRefresh.setRefreshing(false);
    }

    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        Log.d("MyCollectionsActivity", "hideLoading: 隐藏加载状态，准备检查空状态");
        // Whether the list or the empty view appears is decided from whichever list the current
        // type selects.
        updateEmptyState();
    }
    
    public final void updateEmptyState() {
        // Uses the same TYPE_STAMPS test as the loaders, so it checks the list that the last load
        // of this type filled.
        List<?> items = collectionType.equals(TYPE_STAMPS) ? stampCollections : routeCollections;
        boolean isEmpty = items.isEmpty();
        Log.d("MyCollectionsActivity", "updateEmptyState: isEmpty = " + isEmpty);
        
        if (isEmpty) {
            showEmptyState();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    // 回调方法

    private Void handleRouteLoadError(Throwable throwable) {
        Log.e("MyCollectionsActivity", "加载路线收藏失败");
        runOnUiThread(this::onRouteCollectionsLoadFailed);
        return null;
    }

    private void dispatchStampCollectionsLoaded(List<StampInfoNew> stamps) {
        runOnUiThread(() -> onStampCollectionsLoaded(stamps));
    }

    private void onStampCollectionsLoaded(List<StampInfoNew> stamps) {
        // A null result is treated like an empty one, so stampCollections is never null when
        // updateEmptyState reads it.
        if (stamps == null) {
            stampCollections = new ArrayList<>();
            Log.d("MyCollectionsActivity", "loadStampCollections: 没有打卡收藏数据");
        } else {
            stampCollections = stamps;
            Log.d("MyCollectionsActivity", "loadStampCollections: 加载到 " + stamps.size() + " 条打卡收藏数据");
        }
        
        // The adapter gets the new list before hideLoading, so its items are already set by the
        // time updateEmptyState makes the RecyclerView visible.
        adapter.setItems(stampCollections);
        hideLoading();
        updateEmptyState();
    }
    
    private void onStampCollectionsLoadFailed() {
        Toast.makeText(MyCollectionsActivity.this, "加载打卡收藏失败", Toast.LENGTH_SHORT).show();
        // The local list is emptied on failure, so the empty view is shown. The adapter is not
        // reset and keeps whatever it was last given.
        stampCollections = new ArrayList<>();
        hideLoading();
    }
    
    private Void handleStampLoadError(Throwable throwable) {
        Log.e("MyCollectionsActivity", "加载打卡收藏失败");
        runOnUiThread(this::onStampCollectionsLoadFailed);
        return null;
    }

    private void dispatchRouteCollectionsLoaded(List<RouteShareNew> routes) {
        runOnUiThread(() -> onRouteCollectionsLoaded(routes));
    }

    private void onRouteCollectionsLoaded(List<RouteShareNew> routes) {
        if (routes == null) {
            routeCollections = new ArrayList<>();
            Log.d("MyCollectionsActivity", "loadRouteCollections: 没有游记收藏数据");
        } else {
            routeCollections = routes;
            Log.d("MyCollectionsActivity", "loadRouteCollections: 加载到 " + routes.size() + " 条游记收藏数据");
        }
        
        adapter.setItems(routeCollections);
        hideLoading();
        updateEmptyState();
    }
    
    private void onRouteCollectionsLoadFailed() {
        Toast.makeText(MyCollectionsActivity.this, "加载路线收藏失败", Toast.LENGTH_SHORT).show();
        routeCollections = new ArrayList<>();
        hideLoading();
    }

    private void dispatchStampRemoved(StampInfoNew stamp, Boolean success) {
        runOnUiThread(() -> onStampRemoved(success, stamp));
    }

    private void onStampRemoved(Boolean success, StampInfoNew stamp) {
        if (success) {
            Toast.makeText(MyCollectionsActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
            // remove matches by equals. If nothing matches, the list and adapter stay as they
            // were. The change is made in stampCollections, and notifyDataSetChanged asks the adapter
            // to redraw.
            stampCollections.remove(stamp);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            Toast.makeText(MyCollectionsActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
        }
    }
    
    private Void handleStampRemoveError(Throwable throwable) {
        // Only a stack trace and a toast follow; the item stays in the list because nothing was
        // removed locally.
        throwable.printStackTrace();
        runOnUiThread(this::showStampOperationFailed);
        return null;
    }
    
    private void showStampOperationFailed() {
        Toast.makeText(MyCollectionsActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    private void dispatchRouteRemoved(RouteShareNew route, Boolean success) {
        runOnUiThread(() -> onRouteRemoved(success, route));
    }

    private void onRouteRemoved(Boolean success, RouteShareNew route) {
        if (success) {
            Toast.makeText(MyCollectionsActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
            // Removes by equals from the list last passed to the adapter; updateEmptyState then
            // switches to the empty view if this was the last route.
            routeCollections.remove(route);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            Toast.makeText(MyCollectionsActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
        }
    }
    
    private Void handleRouteRemoveError(Throwable throwable) {
        throwable.printStackTrace();
        runOnUiThread(this::showRouteOperationFailed);
        return null;
    }
    
    private void showRouteOperationFailed() {
        Toast.makeText(MyCollectionsActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Wired to the back FrameLayout in initViews; closes the screen without setting a result.
     */
    private void onBackClicked(View view) {
        finish();
    }
}
