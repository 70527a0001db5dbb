/*
 * Shows one shared route. onCreate takes an id from the routeShareJson extra, loadRouteShare
 * fetches the record through DBUtils, and bindRouteShare fills in the title and like count, checks
 * the collection state and downloads the route's HTML, which ContentCallback styles and loads into
 * the WebView. showLoadingState, showErrorState and showWebView each leave exactly one pane
 * visible, and errorMessage feeds the error pane. The like, collect and report actions each run
 * DBUtils calls on a new thread, wait up to five seconds per call, and post the result back with
 * runOnUiThread.
 */
package com.alvoria.dcyyapk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.hms.ads.banner.BannerView;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.UserInfo;
import com.alvoria.dcyyapk.utils.AdRequestType;
import com.alvoria.dcyyapk.utils.AdsManager;
import com.alvoria.dcyyapk.utils.DBUtils;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.storage.UserStorage;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class RouteShareDetailsActivity extends AppCompatActivity {
    /**
     * Public so AdListener2 can log under the same tag.
     */
    public static final String TAG = "RouteShareDetailsActivity";

    private Button backButton, reloadButton, reportButton;
    private Button collectButton;
    private Button likeButton; // 添加点赞按钮变量

    private TextView titleView, messageView;
    private View loadingView, errorView;
    private WebView webView;

    /**
     * Assigned on a background thread in loadRouteShare before bindRouteShare is posted; the like,
     * collect and report actions refuse to act while it or its uuid is null.
     */
    private RouteShareNew routeShare = null;
    private boolean loading = true;
    private String errorMessage = "";

    // 点赞功能相关变量
    private int likeCount = 0;

    // 收藏状态
    private boolean collected = false;

    // 点赞节流：两分钟 = 120000毫秒
    private long lastLikeTime = 0;

    // 横幅广告容器
    private BannerView bannerView;
    /**
     * Starts hidden in bindViews and is shown only on a "loaded" ad status; "failed" and "closed"
     * hide it again.
     */
    private LinearLayout adContainer;

    // 内容加载完成后置为true，重新加载时重置
    private boolean darkMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before bindViews, since every findViewById there reads from
        // it.
        setContentView(R.layout.activity_route_share_details);

        // 初始化视图
        bindViews();

        // 初始化广告
        initBannerAd();

        // 获取传递过来的RouteShare数据
        Intent intent = getIntent();
        // Every path through onCreate ends in either the loading pane or the error pane.
        if (intent.hasExtra("routeShareJson") ) {
            String routeShareJson = intent.getStringExtra("routeShareJson");
            try {
                JSONObject routeShareObj = new JSONObject(routeShareJson);
                String routeShareUuid = null;
                // optString yields an empty string for a missing key, so routeShareUuid wins when
                // present and non-empty and routeShareId is the fallback; for
                // {"routeShareId":"r1"} the id becomes "r1".
                if(routeShareObj.optString("routeShareUuid") == null || "".equalsIgnoreCase(routeShareObj.optString("routeShareUuid"))){
                    routeShareUuid = routeShareObj.optString("routeShareId");
                } else {
                    routeShareUuid = routeShareObj.optString("routeShareUuid");
                }

                // With both keys absent or empty the id is empty, and the method stops here before
                // any database call.
                if (routeShareUuid == null || routeShareUuid.isEmpty()) {
                    errorMessage = "无效的游迹ID";
                    showErrorState();
                    return;
                }

                // 开始加载游迹信息
                showLoadingState();
                loadRouteShare(routeShareUuid);
            } catch (Exception e) {
                Log.e(TAG, "处理数据失败", e);
                errorMessage = "数据处理失败";
                showErrorState();
            }
        } else {
            errorMessage = "未找到游迹数据";
            showErrorState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        backButton = findViewById(R.id.btnBack);
        reloadButton = findViewById(R.id.btnReload);
        reportButton = findViewById(R.id.btnReport);
        collectButton = findViewById(R.id.btnCollect);
        likeButton = findViewById(R.id.btnLike);

        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);

        loadingView = findViewById(R.id.loadingLayout);
        errorView = findViewById(R.id.errorLayout);

        webView = findViewById(R.id.webView);

        // 初始化广告容器
        adContainer = findViewById(R.id.adContainer);
        // Hidden until the ad manager reports a loaded banner, so no empty gap shows while the ad
        // loads or when ads are disabled.
        adContainer.setVisibility(View.GONE);

        // 设置WebView属性
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 禁止访问本地文件（android_asset 资源不受影响）
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // 启用缩放支持，隐藏缩放按钮
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // 设置点击事件
        backButton.setOnClickListener(this::onBackClick);
        reloadButton.setOnClickListener(this::onReloadClick);
        reportButton.setOnClickListener(this::onReportClick);
        collectButton.setOnClickListener(this::onCollectClick);

        // 确保点赞按钮存在并设置点击事件
        if (likeButton != null) {
            likeButton.setOnClickListener(this::onLikeClick);
            // 确保按钮可点击
            likeButton.setClickable(true);
            likeButton.setFocusable(true);
        } else {
            Log.e(TAG, "找不到点赞按钮");
        }

        // The retry button sits inside the error layout and, like reload, goes through reloadPage.
        findViewById(R.id.btnRetry).setOnClickListener(this::onRetryClick);
    }

    /**
     * 初始化广告
     */
    private void initBannerAd() {
        // 使用异步方式获取AdsManager实例
        AdsManager.getAdsManagerAsync(this, adsManager -> {
            // A null manager means ads are off; the container is forced hidden so no empty slot
            // appears.
            if (adsManager != null) {
                // 显示横幅广告
                adsManager.showAd(this, adContainer, "route_share_details", AdRequestType.LOCATION_BASED, new AdListener2(RouteShareDetailsActivity.this) );
            } else {
                // 广告功能被禁用，跳过广告显示
                Log.w(TAG, "广告功能已禁用，无法加载广告");
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 处理广告状态变化
     */
    private void handleAdStatusChange(String status, Map<String, Object> params) {
        Log.d(TAG, "处理广告状态变化: " + status);
        // status is never null here because AdListener2 always passes one of its literal names;
        // "opened" and "leave" have no case and fall to the default warning.
        switch (status) {
            case "loaded":
                Log.d(TAG, "广告加载成功");
                // 显示广告容器
                if (adContainer != null) {
                    adContainer.setVisibility(View.VISIBLE);
                }
                break;
            case "clicked":
                Log.d(TAG, "广告被点击");
                break;
            case "closed":
                Log.d(TAG, "广告被关闭");
                // 隐藏广告容器
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
                break;
            case "failed":
                Log.d(TAG, "广告加载失败");
                // 隐藏广告容器
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
                break;
            case "statusChanged":
                Log.d(TAG, "广告状态变化");
                // 广告状态变化
                if (params != null) {
                    // For statusChanged the raw status from the ad params is only logged; it is
                    // null when the event carried none.
                    String newStatus = (String) params.get("status");
                    Log.d(TAG, "新状态: " + newStatus);
                }
                break;
            default:
                Log.w(TAG, "未知的广告状态: " + status);
                break;
        }
    }

    /**
     * 加载游迹信息
     */
    private void loadRouteShare(String routeShareUuid) {
        // The future may complete on a non-UI thread, so every UI step below is posted with
        // runOnUiThread.
        DBUtils.getRouteShareById(routeShareUuid)
                .thenAccept(routeShare -> {
                    if (routeShare != null) {
                        // The field is assigned before bindRouteShare is posted because
                        // bindRouteShare and the later loaders read the field rather than a
                        // parameter.
                        this.routeShare = routeShare;
                        // 在主线程显示UI
                        runOnUiThread(this::bindRouteShare);
                    } else {
                        runOnUiThread(this::showNotFoundError);
                    }
                })
                .exceptionally(throwable -> {
                    // Any failure in the lookup shows the query-failed message; returning null
                    // just ends the chain.
                    Log.e(TAG, "加载游迹信息失败: " + throwable.getMessage());
                    runOnUiThread(this::showQueryError);
                    return null;
                });
    }

    /**
     * 绑定游迹信息到UI
     */
    private void bindRouteShare() {
        titleView.setText(routeShare.getRouteTitle() != null ? routeShare.getRouteTitle() : "游迹详情");

        // 设置初始点赞状态
        likeCount = routeShare.getLikedCount() != null ? routeShare.getLikedCount() : 0;
        // A null liked count is shown as 0; a likedCount of 12 gives the label "12 喜欢".
        likeButton.setText(String.valueOf(likeCount) + " 喜欢");

        // 检查收藏状态
        checkCollectionStatus();

        // 加载内容
        loadRouteContent();
    }

    /**
     * 加载游迹内容
     */
    private void loadRouteContent() {
        // Switches to the loading pane first, so a reload hides the previous page or error while
        // the document is fetched.
        showLoadingState();

        // Without a document path the method stops here with the invalid-path error, and no
        // request is made.
        if (routeShare != null && routeShare.getRouteDocPath() != null) {
            // 在后台线程加载文档
            new Thread(() -> {
                // URL building and request setup run off the UI thread; OkHttp then queues the
                // HTTP call itself asynchronously.
                loadRouteDoc();
            }).start();
        } else {
            errorMessage = "无效的游迹路径";
            showErrorState();
        }
    }

    /**
     * 加载文档内容
     */
    private void loadRouteDoc() {
        try {
            String docUrl = buildDocUrl(routeShare.getRouteDocPath());
            // buildDocUrl returns an empty string for an empty path, which leads to the
            // invalid-link error instead of a request.
            if (docUrl == null || docUrl.isEmpty()) {
                runOnUiThread(this::showDownloadLinkError);
                return;
            }

            // 确保URL有协议
            String fullUrl = docUrl;
            if (!fullUrl.toLowerCase().startsWith("http://") && !fullUrl.toLowerCase().startsWith("https://")) {
                fullUrl = "https://" + fullUrl;
            }

            // 创建OkHttp客户端，设置超时时间
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();

            // The Accept header asks for HTML first, matching the text/html data that
            // ContentCallback hands to the WebView.
            Request request = new Request.Builder()
                    .url(fullUrl)
                    .addHeader("Content-Type", "text/html; charset=utf-8")
                    .addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                    .build();

            // enqueue returns at once; ContentCallback receives the result on an OkHttp thread and
            // posts every UI change back to the main thread.
            client.newCall(request).enqueue(new ContentCallback(RouteShareDetailsActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
            // A URL that OkHttp cannot parse makes Request.Builder.url throw
            // IllegalArgumentException, and it is reported in the same error pane as network
            // failures.
            runOnUiThread(() -> handleLoadError(e));
        }
    }

    /**
     * 显示下载链接错误
     */
    private void showDownloadLinkError() {
        errorMessage = "无效的下载链接";
        showErrorState();
    }

    /**
     * 处理加载错误
     */
    private void handleLoadError(Exception e) {
        showLoadError(e);
    }

    /**
     * 重新加载页面
     */
    private void reloadPage() {
        // Resets the per-load state, blanks the WebView so stale content is not left behind, and
        // fetches only the document again, reusing the route record from the first lookup. If that
        // record never loaded, routeShare is null and the retry ends in the invalid-path error.
        errorMessage = "";
        loading = true;
        darkMode = false;
        webView.loadUrl("about:blank");
        loadRouteContent();
    }

    /**
     * 显示加载状态
     */
    private void showLoadingState() {
        // These three pane switchers touch views, so they must run on the UI thread.
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }

    /**
     * 显示错误状态
     */
    private void showErrorState() {
        loading = false;
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        // The pane shows whatever errorMessage held just before the call, so callers assign it
        // first.
        messageView.setText(errorMessage);
    }

    /**
     * 显示WebView
     */
    private void showWebView() {
        loading = false;
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * 更新收藏按钮状态
     */
    private void updateCollectButton() {
        // Text and colour both follow collected; callers change the flag first and then call this
        // on the UI thread.
        collectButton.setText(collected ? "已收藏" : "收藏");
        collectButton.setBackgroundColor(collected ?
                getResources().getColor(R.color.collectedColor) :
                getResources().getColor(R.color.uncollectedColor));
    }

    /**
     * 检查收藏状态
     */
    private void checkCollectionStatus() {
        // Returns without feedback when the record is not loaded or the user has no id; the button
        // keeps the look it had from the layout.
        if (routeShare == null || routeShare.getRouteShareUuid() == null) {
            return;
        }

        // 在后台线程检查收藏状态
        new Thread(() -> {
            try {
                String currentUserId = getCurrentUserId();
                if (currentUserId == null || currentUserId.isEmpty()) {
                    return;
                }

                CompletableFuture<Boolean> future = DBUtils.checkRouteShareCollection(
                        routeShare.getRouteShareUuid(), currentUserId
                );

                // Blocks this worker thread for at most five seconds; a timeout or a failed future
                // both end in the catch below.
                boolean isCollected = future.get(5, TimeUnit.SECONDS);

                // 回到主线程更新UI
                runOnUiThread(() -> {
                    // collected is written only on the UI thread, as in collectRoute's result
                    // handler.
                    collected = isCollected;
                    updateCollectButton();
                });
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    Toast.makeText(this, "检查收藏状态失败", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * 构建文档URL
     */
    private String buildDocUrl(String docPath) {
        // An empty string, not null, signals "no path"; loadRouteDoc checks for both.
        if (docPath == null || docPath.isEmpty()) {
            return "";
        }

        // Paths starting with a lower-case http or https scheme pass through unchanged. Anything
        // else is appended to the bucket URL with no separator added, so "routes/a.html" becomes
        // that URL followed directly by "routes/a.html".
        if (docPath.startsWith("http://") || docPath.startsWith("https://")) {
            return docPath;
        } else {
            // 相对路径拼接到云存储桶地址
            return app.storage.CloudStorageUtils.getBucketUrl() + docPath;
        }
    }

    // ========== 点击事件处理 ==========

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onReloadClick(View v) {
        reloadPage();
    }

    private void onRetryClick(View v) {
        reloadPage();
    }

    private void onReportClick(View v) {
        showReportDialog();
    }

    private void onCollectClick(View v) {
        collectRoute();
    }

    private void onLikeClick(View v) {
        Log.d(TAG, "点赞按钮监听器被触发");
        handleLike();
    }

    // ========== 功能实现方法 ==========

    /**
     * 处理点赞功能
     * 限制：两分钟内不能重复点赞
     */
    private void handleLike() {
        // lastLikeTime starts at 0, so on the first tap the difference equals the current epoch
        // time and always passes the two-minute check.
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastLikeTime;

        // 检查是否在两分钟内重复点赞
        if (timeDiff < 120000) { // 120000毫秒 = 2分钟
            // The remaining wait is shown in whole seconds, rounded down: a tap 30500 ms after the
            // last like gives (120000 - 30500) / 1000 = 89.
            Toast.makeText(this, "请等待" + ((120000 - timeDiff) / 1000) + "秒后再次点赞", Toast.LENGTH_SHORT).show();
            return;
        }

        // 确保当前游迹信息已加载
        if (routeShare == null || routeShare.getRouteShareUuid() == null) {
            Toast.makeText(this, "无法获取游迹信息", Toast.LENGTH_SHORT).show();
            return;
        }

        // The timestamp is claimed before the request, so taps during the round trip are
        // throttled. The old value is kept so a failure can restore it and let the user try again
        // at once.
        final long previousLikeTime = lastLikeTime;
        lastLikeTime = currentTime;

        // 在后台线程执行点赞操作
        new Thread(() -> {
            try {
                // 查询当前游迹信息，获取最新的点赞数量
                java.util.concurrent.CompletableFuture<com.alvoria.dcyyapk.model.RouteShareNew> queryFuture =
                        DBUtils.getRouteShareById(routeShare.getRouteShareUuid());

                com.alvoria.dcyyapk.model.RouteShareNew currentRoute =
                        queryFuture.get(5, java.util.concurrent.TimeUnit.SECONDS);

                // If the record no longer exists, nothing is shown and the new timestamp stays in
                // place.
                if (currentRoute != null) {
                    // 增加点赞数
                    int newLikeCount = (currentRoute.getLikedCount() != null ? currentRoute.getLikedCount() : 0) + 1;

                    // 更新数据库
                    java.util.concurrent.CompletableFuture<Boolean> updateFuture =
                            DBUtils.updateRouteShareLikes(routeShare.getRouteShareUuid(), newLikeCount);

                    boolean success = updateFuture.get(5, java.util.concurrent.TimeUnit.SECONDS);

                    // 回到主线程更新UI
                    runOnUiThread(() -> {
                        if (success) {
                            likeButton.setText(String.valueOf(newLikeCount) + " 喜欢");
                            Toast.makeText(this, "点赞成功！当前点赞数：" + newLikeCount, Toast.LENGTH_SHORT).show();
                        } else {
                            lastLikeTime = previousLikeTime;
                            Toast.makeText(this, "点赞失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    lastLikeTime = previousLikeTime;
                    Toast.makeText(this, "获取游迹信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * 显示举报对话框
     */
    private void showReportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("举报");
        builder.setMessage("请输入举报原因");

        // 创建一个EditText用于输入举报原因
        final EditText input = new EditText(this);
        // Single-line plain text; the reason is trimmed before it is checked and sent.
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint("请输入举报原因");
        builder.setView(input);

        // 设置提交按钮
        builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String reportReason = input.getText().toString().trim();
                processReport(reportReason);
            }
        });

        // 设置取消按钮
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * 处理举报逻辑
     */
    private void processReport(String reportReason) {
        // A reason made only of whitespace is rejected here, before any thread is started.
        if (reportReason == null || reportReason.trim().isEmpty()) {
            Toast.makeText(this, "请输入有效的举报原因", Toast.LENGTH_SHORT).show();
            return;
        }

        // 确保当前游迹信息已加载
        if (routeShare == null || routeShare.getRouteShareUuid() == null) {
            Toast.makeText(this, "无法获取游迹信息", Toast.LENGTH_SHORT).show();
            return;
        }

        // 在后台线程执行举报操作
        new Thread(() -> {
            try {
                // 获取当前登录用户的信息
                UserInfo currentUser = UserStorage.getUserInfo(
                    (UserStorage.getUserId() != null ? UserStorage.getUserId() : "unknown") + "_settings");
                // Missing user data falls back to a placeholder name and id, so the report is
                // still sent.
                String currentUserName = currentUser != null && currentUser.getLoginName() != null ?
                    currentUser.getLoginName() : "未知用户";
                String currentUserId = currentUser != null ? currentUser.getUserId() : "unknown";

                // 调用DBUtils的addRouteShareReport方法添加举报信息
                java.util.concurrent.CompletableFuture<Boolean> reportFuture =
                        DBUtils.addRouteShareReport(routeShare, reportReason.trim(), currentUserId, currentUserName);
                // Waits up to five seconds; a timeout throws and shows the same failure toast as a
                // rejected report.
                boolean reportSuccess = reportFuture.get(5, java.util.concurrent.TimeUnit.SECONDS);

                // 回到主线程显示结果
                runOnUiThread(() -> {
                    if (reportSuccess) {
                        Toast.makeText(this, "举报已提交，感谢您的反馈", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "举报提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // 回到主线程显示错误信息
                runOnUiThread(() -> {
                    Toast.makeText(this, "举报提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * 收藏路线（添加或取消收藏）
     * 如果未收藏则添加到收藏表，如果已收藏则从收藏表中删除
     */
    private void collectRoute() {
        if (routeShare == null || routeShare.getRouteShareUuid() == null) {
            Toast.makeText(this, "无法获取游迹信息", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查用户是否已登录
        boolean isLoggedIn = UserStorage.isLoggedIn();
        String userId = getCurrentUserId();
        // Both the login flag and a non-empty stored id are required before anything is sent.
        if (!isLoggedIn || userId == null || userId.isEmpty()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // 在后台线程执行收藏/取消收藏操作
        new Thread(() -> {
            try {
                boolean result;
                // The flag read when the thread starts decides the direction: true removes the
                // entry, false adds it.
                if (collected) {
                    // 如果已收藏，则取消收藏
                    java.util.concurrent.CompletableFuture<Boolean> removeFuture =
                            DBUtils.removeRouteShareCollection(routeShare.getRouteShareUuid(), userId);
                    result = removeFuture.get(5, java.util.concurrent.TimeUnit.SECONDS);
                } else {
                    // 如果未收藏，则添加收藏
                    java.util.concurrent.CompletableFuture<Boolean> addFuture =
                            DBUtils.addRouteShareCollection(routeShare.getRouteShareUuid(), userId);
                    result = addFuture.get(5, java.util.concurrent.TimeUnit.SECONDS);
                }

                // Copied into an effectively final local so the lambda below may capture it.
                boolean finalResult = result;
                // 回到主线程更新UI
                runOnUiThread(() -> {
                    // The flag flips only after the database reports success, so a failure leaves
                    // the button as it was.
                    if (finalResult) {
                        // 更新收藏状态
                        collected = !collected;
                        // 更新UI
                        updateCollectButton();
                    } else {
                        Toast.makeText(this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    /**
     * 获取当前用户ID
     */
    private String getCurrentUserId() {
        return UserStorage.getUserId();
    }

    /**
     * 显示加载错误
     */
    private void showLoadError(Exception e) {
        // The default text is kept only when the exception has no message.
        String errorMsg = "加载游迹内容失败";
        if (e.getMessage() != null) {
            // Checks run in order and the first match wins. A message containing one of the three
            // code strings or "timeout" gets a fixed text; any other message is shown as-is, so
            // "HTTP错误: 404" becomes "HTTP错误: 404，请重试".
            if (e.getMessage().contains("17100001")) {
                errorMsg = "文件不存在或路径错误";
            } else if (e.getMessage().contains("17100002")) {
                errorMsg = "无访问权限";
            } else if (e.getMessage().contains("17100003")) {
                errorMsg = "网络连接失败";
            } else if (e.getMessage().contains("timeout")) {
                errorMsg = "网络超时，请检查网络连接";
            } else {
                errorMsg = e.getMessage();
            }
        }

        errorMessage = errorMsg + "，请重试";
        showErrorState();
    }

    /**
     * 显示未找到错误
     */
    private void showNotFoundError() {
        errorMessage = "未找到游迹信息";
        showErrorState();
    }

    /**
     * 显示查询错误
     */
    private void showQueryError() {
        errorMessage = "查询游迹信息失败";
        showErrorState();
    }

    /**
     * 检查是否为深色模式
     */
    private boolean isDarkMode() {
        // 检查系统是否为深色模式
        return (getResources().getConfiguration().uiMode &
                android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * 应用深色模式样式到HTML内容
     */
    private String applyDarkStyle(String htmlContent, boolean isDarkMode) {
        // In light mode the HTML is returned untouched; both branches below inject the same
        // stylesheet.
        if (!isDarkMode) {
            return htmlContent;
        }

        // 检查HTML内容是否包含head标签
        String lowerCaseContent = htmlContent.toLowerCase();
        // Detection looks for a bare "<head>" in lower case, so a head tag with attributes fails
        // this test and takes the prepend branch. Otherwise the (?i) pattern inserts the style
        // before every closing head tag in any case, writing the tag back in lower case.
        if (lowerCaseContent.contains("<head>")) {
            // 在head部分添加深色样式
            return htmlContent.replaceAll("(?i)</head>", 
                "<style>" +
                "    body { background-color: #121212 !important; color: #e0e0e0 !important; }" +
                "    div, p, h1, h2, h3, h4, h5, h6 {" +
                "        color: #e0e0e0 !important;" +
                "        background-color: transparent !important;" +
                "    }" +
                "    a { color: #90caf9 !important; }" +
                "    img {" +
                "        filter: brightness(0.9) contrast(1.1);" +
                "    }" +
                "    /* 确保表格在深色模式下可读 */" +
                "    table {" +
                "        border-collapse: collapse !important;" +
                "    }" +
                "    table, th, td {" +
                "        border: 1px solid #444 !important;" +
                "    }" +
                "    th, td {" +
                "        background-color: #1e1e1e !important;" +
                "        color: #e0e0e0 !important;" +
                "    }" +
                "    /* 调整卡片或容器样式 */" +
                "    .card, .container, .box {" +
                "        background-color: #1e1e1e !important;" +
                "        border-color: #444 !important;" +
                "    }" +
                "</style>" + 
                "</head>");
        } else {
            // 如果没有head标签，在内容开头添加样式
            return "<style>" +
                   "    body { background-color: #121212 !important; color: #e0e0e0 !important; }" +
                   "    div, p, h1, h2, h3, h4, h5, h6 {" +
                   "        color: #e0e0e0 !important;" +
                   "        background-color: transparent !important;" +
                   "    }" +
                   "    a { color: #90caf9 !important; }" +
                   "    img {" +
                   "        filter: brightness(0.9) contrast(1.1);" +
                   "    }" +
                   "    /* 确保表格在深色模式下可读 */" +
                   "    table {" +
                   "        border-collapse: collapse !important;" +
                   "    }" +
                   "    table, th, td {" +
                   "        border: 1px solid #444 !important;" +
                   "    }" +
                   "    th, td {" +
                   "        background-color: #1e1e1e !important;" +
                   "        color: #e0e0e0 !important;" +
                   "    }" +
                   "    /* 调整卡片或容器样式 */" +
                   "    .card, .container, .box {" +
                   "        background-color: #1e1e1e !important;" +
                   "        border-color: #444 !important;" +
                   "    }" +
                   "</style>" + htmlContent;
        }
    }

    // 供回调类访问的辅助方法
    static void callShowWebView(RouteShareDetailsActivity activity) { activity.showWebView(); }
    /**
     * These package-private static bridges let ContentCallback and AdListener2, in the same
     * package, reach this activity's private members. They do no thread switching, so callers that
     * change views must already be on the UI thread.
     */
    static WebView callGetWebView(RouteShareDetailsActivity activity) { return activity.webView; }
    /**
     * Returns the value it stores; ContentCallback ignores the return.
     */
    static boolean callSetDarkMode(RouteShareDetailsActivity activity, boolean value) { activity.darkMode = value; return value; }
    /**
     * True only when the configuration's night bits equal UI_MODE_NIGHT_YES; both "not night" and
     * "undefined" count as light.
     */
    static boolean callIsDarkMode(RouteShareDetailsActivity activity) { return activity.isDarkMode(); }
    static String callApplyDarkStyle(RouteShareDetailsActivity activity, String html, boolean dark) { return activity.applyDarkStyle(html, dark); }
    static void callShowLoadError(RouteShareDetailsActivity activity, Exception e) { activity.showLoadError(e); }
    static void callHandleAdStatusChange(RouteShareDetailsActivity activity, String status, Map<String, Object> params) { activity.handleAdStatusChange(status, params); }
}
