/*
 * Shows HMS Ads banner ads per placement key, but only when a remote on/off flag allows it; that
 * flag is cached in default SharedPreferences for five minutes. Callers get the shared instance
 * through getAdsManagerAsync, which runs checkAdStatus and returns null when ads are off. After
 * that, showAd enforces a four-hour gap since the last successful load and a 90-second gap since
 * the last request before loadBanner builds a BannerView, attaches it to the container and
 * requests an ad. Per-placement maps hold request times, shown times, retry counts and live views.
 * Failed loads are retried on the main-thread handler up to two times, and release tears all of
 * this down.
 */
package com.alvoria.dcyyapk.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.banner.BannerView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.storage.UserStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告管理工具类
 * 
 * 功能：提供广告加载、展示、销毁等全生命周期管理
 *
 * 特点：
 * 1. 单例实例，通过异步方法获取
 * 2. 请求间隔控制（1分30秒），避免频繁请求
 * 3. 展示间隔控制（4小时），避免重复展示
 * 4. 失败重试机制（最多重试2次）
 * 5. 集成地理位置优化，提高广告精准度
 * 6. 支持不同广告类型和加载策略
 * 7. 提供广告生命周期事件回调机制，便于开发者跟踪广告状态
 */
public class AdsManager {
    public static final String logTag = "AdsManagement"; // 日志TAG
    
    /**
     * 广告事件回调接口
     */
    public interface AdCallback {
        /**
         * 广告事件回调
         * @param event 事件类型
         * @param data 事件数据
         */
        void onEvent(String event, Map<String, Object> data);
    }
    
    /**
     * AdsManager实例获取回调接口
     */
    public interface AdManagerCallback {
        /**
         * AdsManager实例准备完成回调
         * @param adsManager AdsManager实例，如果广告功能已被禁用或检查失败则为null
         */
        void onInstanceReady(AdsManager adsManager);
    }

    /**
     * Holds the application context taken in the constructor, so the manager does not keep an
     * Activity alive; the Activity context for a load is passed to showAd and loadBanner
     * separately.
     */
    public Context context; // 上下文对象
    /**
     * Filled by initBannerIds during construction with the keys stamp_details and
     * route_share_details; each value comes from getAdId and may be a real ID, "" or "Not
     * Configured", and is reread only when initBannerIds runs again.
     */
    public Map<String, String> adIds; // 广告ID映射表：posId -> adId
    
    /**
     * Written by loadBanner at the start of each load attempt, including retries and attempts that
     * stop for a missing ID, and compared by showAd against REQUEST_INTERVAL_MS; a missing key
     * reads as 0, so a first request is not throttled.
     */
    public Map<String, Long> lastRequestTimes; // 最后请求时间映射表：posId -> timestamp

    /**
     * Set in onAdLoaded, not on click or open, and compared by showAd against SHOW_INTERVAL_MS; it
     * lives only in this in-memory map, so a new instance starts with no shown times.
     */
    public Map<String, Long> lastShownTimes; // 最后展示时间映射表：posId -> timestamp
    /**
     * Runs the delayed retries posted by scheduleRetry; release clears its queue and then sets it
     * to null.
     */
    public Handler handler; // 主线程Handler，用于执行定时任务
    /**
     * 90,000 ms; showAd logs the remaining wait in whole seconds, e.g. a request made 30 s ago
     * gives (90000 - 30000) / 1000 = 60.
     */
    public static final long REQUEST_INTERVAL_MS = 90 * 1000; // 请求最小间隔：1分30秒
    /**
     * 14,400,000 ms, computed in int arithmetic, which stays below Integer.MAX_VALUE before
     * widening to long.
     */
    public static final long SHOW_INTERVAL_MS = 4 * 60 * 60 * 1000; // 展示最小间隔：4小时（避免重复展示）
    public static final long CACHE_EXPIRY_MS = 5 * 60 * 1000;

    /**
     * volatile so that the unsynchronized first null check in getAdsManagerAsync sees a fully
     * built object published inside the synchronized block.
     */
    public static volatile AdsManager instance; // 单例实例

    public static AdsManager getInstance() {
        // Returns null before the first enabled getAdsManagerAsync call and after release, unless
        // setInstance has stored something.
        return instance;
    }
    
    public static AdsManager setInstance(AdsManager instance) {
        // Overwrites the shared reference directly without releasing any previous instance, and
        // returns its argument so a caller can assign and use it in one expression.
        AdsManager.instance = instance;
        return instance;
    }

    /**
     * 检查广告功能开关状态
     * 从本地状态存储和数据库获取广告开关状态
     *
     * @param context 上下文对象
     * @param callback 检查结果回调
     */
    public static void checkAdStatus(Context context, DBUtils.DBResultCallback<Boolean> callback) {
        // Answers through callback.onSuccess on every path here: from the cached flag while the
        // last check is under five minutes old, from the database result otherwise, from the cache
        // again if that query fails, and false if this method throws before the query is issued.
        // The cached value is a string, and only "true" (in any case) counts as enabled, so a key
        // that was never written reads as disabled.
        try {
            // 直接从本地状态存储获取广告状态
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // 检查上次更新广告状态的时间
            long lastCheck = prefs.getLong(KEY_LAST_AD_STATE_CHECK_TIME, 0);
            // Captured before the query so that the stored check time marks when the check began,
            // not when the database answered.
            long now = System.currentTimeMillis();

            // 如果距离上次检查广告状态的时间不足阈值，则直接使用本地存储的状态
            if (now - lastCheck < AD_STATE_CHECK_INTERVAL_MS) {
                // Example: a check 3 minutes ago is 180,000 ms, under 300,000, so this cached
                // branch runs without touching the database; on first use lastCheck is 0, so the
                // database is queried.
                String adState = prefs.getString(KEY_AD_STATE, "false");
                boolean isEnabled = "true".equalsIgnoreCase(adState);
                Log.i(logTag, "从本地状态存储中获取的广告状态: " + adState);
                if (callback != null) {
                    callback.onSuccess(isEnabled);
                }
                return;
            }
            
            // 如果超过检查间隔，则从数据库获取最新广告状态
            Log.i(logTag, "距离上次检查广告状态间隔超过阈值，现在查询数据库获取最新状态");
            DBUtils.getHuaweiAdStatus(new DBUtils.DBResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean dbValue) {
                    // 更新本地存储
                    SharedPreferences.Editor editor = prefs.edit();
                    // Stores the flag as a string together with the check time, which opens a new
                    // five-minute window in which calls skip the database.
                    editor.putString(KEY_AD_STATE, dbValue ? "true" : "false");
                    editor.putLong(KEY_LAST_AD_STATE_CHECK_TIME, now);
                    editor.apply();
                    
                    Log.i(logTag, "从数据库获取到的广告状态: " + dbValue);
                    if (callback != null) {
                        callback.onSuccess(dbValue);
                    }
                }
                
                @Override
                public void onFailure(Exception e) {
                    // A failure leaves the check time unchanged, so the next call queries the
                    // database again instead of waiting five minutes.
                    Log.e(logTag, "查询广告状态失败: " + e.getMessage(), e);
                    
                    // 如果数据库查询失败，使用本地存储的值
                    String adState = prefs.getString(KEY_AD_STATE, "false");
                    boolean isEnabled = "true".equalsIgnoreCase(adState);
                    Log.i(logTag, "查询失败，使用本地存储的广告状态: " + adState);
                    if (callback != null) {
                        callback.onSuccess(isEnabled);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(logTag, "检查广告状态时发生异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onSuccess(false); // 发生异常时视为功能关闭
            }
        }
    }

    /**
     * 异步获取AdsManager实例
     * 
     * @param context 上下文对象
     * @param callback 获取结果回调
     */
    public static void getAdsManagerAsync(Context context, AdManagerCallback callback) {
        // The readiness callback is required because every outcome is delivered through it; with
        // null nothing runs, not even the status check.
        if (callback == null) {
            Log.e(logTag, "回调接口不能为空");
            return;
        }
        
        // 检查广告功能是否启用
        checkAdStatus(context, new DBUtils.DBResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isAdEnabled) {
                // All three outcomes are posted to the main looper, so onInstanceReady runs on the
                // UI thread even if the status answer arrives on another thread; null means ads
                // are disabled.
                if (!isAdEnabled) {
                    Log.i(logTag, "广告功能已被禁用");
                    // 确保在主线程上调用回调
                    new Handler(Looper.getMainLooper()).post(() -> {
                        callback.onInstanceReady(null); // 功能关闭，返回null
                    });
                    return;
                }
                
                // 功能启用，获取AdsManager实例
                if (AdsManager.getInstance() == null) {
                    // Double-checked locking on the class object: the outer check skips the lock
                    // once an instance exists, and the inner check stops two concurrent answers
                    // from each building an instance and initialising the ads SDK twice.
                    synchronized (AdsManager.class) {
                        if (AdsManager.getInstance() == null) {
                            // The constructor receives whatever context the caller passed but
                            // keeps only its application context.
                            AdsManager.setInstance(new AdsManager(context));
                        }
                    }
                }
                
                Log.i(logTag, "广告功能已启用，返回AdsManagement实例");
                // 确保在主线程上调用回调
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Reads the shared field when the posted task runs rather than capturing the
                    // object now, so a release in between delivers null.
                    callback.onInstanceReady(AdsManager.getInstance());
                });
            }
            
            @Override
            public void onFailure(Exception e) {
                // Reached only if the status check reports failure; the caller gets the same null
                // as for a disabled flag.
                Log.e(logTag, "检查广告状态失败: " + e.getMessage(), e);
                // 确保在主线程上调用回调
                new Handler(Looper.getMainLooper()).post(() -> {
                    callback.onInstanceReady(null); // 检查失败，返回null
                });
            }
        });
    }

    /**
     * Chosen when the retry count read before incrementing is 1, which is the second retry.
     */
    public static final long RETRY_DELAY_SHORT_MS = 60 * 1000; // 短重试延迟：1分钟

    /**
     * Used for the first retry, when the count read before incrementing is 0; see scheduleRetry.
     */
    public static final long RETRY_DELAY_LONG_MS = 120 * 1000; // 长重试延迟：2分钟

    /**
     * Caps retries per placement. The count is cleared by removeRetryCount, which onAdLoaded
     * calls, or by release, so a placement that has used both retries gets no further automatic
     * retries until a later load succeeds.
     */
    public static final int MAX_RETRY_COUNT = 2; // 最多重试次数
    public static final int REQUEST_CODE = 1001;
    public static final float LOCATION_ACCURACY_LIMIT = 100.0f;
    /**
     * The value is written as the string "true" or "false", not as a boolean, so it must be read
     * with getString.
     */
    public static final String KEY_AD_STATE = "adState"; // 广告状态存储键
    public static final String KEY_LAST_AD_STATE_CHECK_TIME = "lastAdStateCheckTime"; // 广告状态检查时间存储键
    /**
     * Maximum age of the cached flag in checkAdStatus: 300,000 ms.
     */
    public static final long AD_STATE_CHECK_INTERVAL_MS = 5 * 60 * 1000; // 广告状态检查间隔：5分钟
    /**
     * Holds one live view per placement; loadBanner destroys any existing view for the key before
     * storing a new one, and destroyBanner removes the entry.
     */
    public Map<String, BannerView> bannerViews; // 横幅广告视图映射表：posId -> BannerView
    public Map<String, Integer> retryCounts; // 重试计数映射表：posId -> retryCount

    public AdsManager(Context context) {
        // Initialising the SDK here means it runs once per instance, ahead of any BannerView this
        // instance creates.
        HwAds.init(context.getApplicationContext()); // 初始化华为广告SDK
        this.context = context.getApplicationContext(); // 保存应用上下文
        adIds = new HashMap<>(); // 初始化广告ID映射表
        lastRequestTimes = new HashMap<>(); // 初始化请求时间映射表
        lastShownTimes = new HashMap<>(); // 初始化展示时间映射表
        retryCounts = new HashMap<>(); // 初始化重试计数映射表
        bannerViews = new HashMap<>(); // 初始化横幅广告视图映射表
        handler = new Handler(Looper.getMainLooper()); // 初始化主线程Handler
        // Must run after adIds is created; it reads the platform configuration at this moment, so
        // IDs stored later are not seen by this instance unless initBannerIds is called again.
        initBannerIds(); // 初始化广告ID表
    }
    
    /**
     * 重新加载指定广告位的广告
     * 用于广告加载失败后的重试
     * 
     * @param posId 广告位ID
     * @param context 上下文对象
     * @param bannerContainer 广告容器视图
     * @param requestType 广告请求类型
     * @param callback 广告事件回调，用于接收广告生命周期事件
     */
    private void reloadAd(String posId, Context context, ViewGroup bannerContainer, AdRequestType requestType, AdCallback callback) {
        // Called only from scheduleRetry's delayed task. It skips showAd's interval checks, so a
        // retry still runs when it falls inside the 90-second request gap; the 60-second second
        // retry can do exactly that.
        destroyBanner(posId); // 先销毁旧的广告实例
        loadBanner(context, bannerContainer, posId, requestType, callback); // 重新加载广告
    }
    
    /**
     * 移除指定广告位的重试计数
     * 用于广告加载成功后重置重试次数
     * 
     * @param posId 广告位ID
     */
    public final void removeRetryCount(String posId) {
        // Called from onAdLoaded so that a later failure starts a new cycle with the two-minute
        // first retry.
        retryCounts.remove(posId); // 从重试计数映射表中移除
    }

    /**
     * 展示广告到指定容器
     * 
     * @param context 上下文对象（Activity Context）
     * @param adContainer 广告容器视图（ViewGroup类型）
     * @param adPlacementId 广告位ID（如："stamp_details"、"route_share_details"）
     * @param adRequestType 广告请求类型（LOCATION_BASED/AUDIENCE_BASED/CONTEXT_BASED等）
     * @param callback 广告事件回调，用于接收广告生命周期事件
     */
    public void showAd(Context context, ViewGroup adContainer, String adPlacementId, AdRequestType adRequestType, AdCallback callback) {
        // 参数校验
        if (context == null || adContainer == null || adPlacementId == null || adRequestType == null) {
            // Any null argument hides the container, if there is one, and returns before
            // loadBanner, so no request time is recorded and no throttle state changes.
            Log.e(logTag, "参数无效：context、adContainer、adPlacementId或adRequestType为null");
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
            return;
        }
        
        // 隐藏广告容器（等待广告加载）
        adContainer.setVisibility(View.GONE);
        
        // 检查是否需要显示广告（基于展示间隔）
        long lastShownTime = getLastShownTime(adPlacementId);
        // The container was just hidden, so returning from either check below leaves it GONE;
        // within this class it becomes visible only in onAdLoaded.
        long currentTime = System.currentTimeMillis();
        long timeSinceLastShown = currentTime - lastShownTime;
        
        // Example: an ad that loaded 3 hours ago leaves 3,600,000 ms, logged as 3600 seconds, and
        // nothing is requested; a placement that has never loaded reads 0 and passes.
        if (timeSinceLastShown < SHOW_INTERVAL_MS) {
            // 展示间隔未到，跳过显示
            Log.d(logTag, "广告" + adPlacementId + "在" + (SHOW_INTERVAL_MS - timeSinceLastShown) / 1000 + "秒内已展示，暂不重复展示");
            return;
        }
        
        // 检查请求时间间隔（避免频繁请求）
        long lastRequestTime = getLastRequestTime(adPlacementId);
        long timeSinceLastRequest = currentTime - lastRequestTime;
        
        // Checked after the shown gap, so a placement blocked by both logs only the shown-gap
        // message; request times also include failed attempts and attempts without an ID.
        if (timeSinceLastRequest < REQUEST_INTERVAL_MS) {
            // 请求间隔未到，跳过请求
            Log.d(logTag, "广告" + adPlacementId + "请求过于频繁，请在" + (REQUEST_INTERVAL_MS - timeSinceLastRequest) / 1000 + "秒后再试");
            return;
        }
        
        // 加载广告
        loadBanner(context, adContainer, adPlacementId, adRequestType, callback);
    }

    /**
     * 销毁所有广告实例
     */
    public void destroyAllBanners(Context context) {
        // Iterates a copy because destroyBanner removes each key from bannerViews, and removing
        // from a HashMap while iterating its live key set throws ConcurrentModificationException.
        Map<String, BannerView> bannerViewsCopy = new HashMap<>(bannerViews); // 创建副本，避免并发修改
        for (String posId : bannerViewsCopy.keySet()) {
            destroyBanner(posId); // 逐个销毁广告实例
        }
    }

    /**
     * 销毁指定广告实例
     * 
     * @param posId 广告位ID
     */
    public final void destroyBanner(String posId) {
        // A key with no stored view does nothing, so this can be called for an unknown or already
        // destroyed placement.
        BannerView bannerView = bannerViews.get(posId); // 获取指定广告实例
        if (bannerView != null) {
            try {
                Log.d(logTag, "销毁广告实例：" + posId);
                // 从父容器中移除广告视图，防止内存泄漏
                ViewGroup parent = (ViewGroup) bannerView.getParent();
                // After loadBanner the parent is the banner container; the view is detached from
                // it before destroy() is called.
                if (parent != null) {
                    parent.removeView(bannerView);
                }
                bannerView.destroy(); // 销毁广告实例
            } catch (Exception e) {
                Log.e(logTag, "销毁广告实例时出错：" + e.getMessage());
            } finally {
                // In finally so the map entry is dropped even if removeView or destroy() throws;
                // otherwise a dead view would stay registered under the key.
                removeBannerView(posId); // 移除广告实例引用
            }
        }
    }

    /**
     * 获取广告位ID
     * 
     * @param idPlatformName 平台名称，如"HuaWeiAd"
     * @param adName 广告名称，如"adName1"
     * @return 广告位ID；平台未配置时返回"Not Configured"，其他失败情况返回空字符串
     */
    public String getAdId(String idPlatformName, String adName) {
        // 参数校验
        if (idPlatformName == null || adName == null) {
            // Null arguments return "", which loadBanner treats like a missing ID.
            Log.e(logTag, "getAdId参数不能为空：idPlatformName=" + idPlatformName + ", adName=" + adName);
            return "";
        }
        
        // The stored value for the platform name is expected to be a JSON object. An empty value
        // returns the distinct marker "Not Configured", while a parse failure or missing keys
        // return "".
        String posId = UserStorage.getPrefString(idPlatformName, ""); // 获取平台广告配置（JSON字符串）
        if ("".equalsIgnoreCase(posId)) {
            Log.i(logTag, "Didn't get ad configuration for given platform name: " + idPlatformName);
            return "Not Configured";
        }
        
        Log.d(logTag, "开始获取广告ID：平台=" + idPlatformName + ", 广告=" + adName);
        Log.d(logTag, "获取到的配置字符串: " + posId);
        
        try {
            // A string that is not a JSON object throws JSONException here, which is caught below
            // and ends with "".
            JSONObject configJson = new JSONObject(posId);
            Log.d(logTag, "JSON解析成功，包含的键: " + configJson.keys());
            
            // 打印所有键值，便于调试
            StringBuilder keysAndValues = new StringBuilder("JSON内容: ");
            Iterator<String> keys = configJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                keysAndValues.append(key).append("=").append(configJson.optString(key)).append(", ");
            }
            Log.d(logTag, keysAndValues.toString());
            
            // 测试环境和生产环境的键名
            String testKey = adName + "Test";
            // Example: adName "adName1" looks up "adName1Prod" and then "adName1Test"; with
            // {"adName1Prod":"","adName1Test":"t1"}, the empty production value is skipped and
            // "t1" is returned.
            String prodKey = adName + "Prod";
            
            Log.d(logTag, "查找的键 - prod: " + prodKey + ", test: " + testKey);
            Log.d(logTag, "JSON是否包含" + prodKey + ": " + configJson.has(prodKey));
            Log.d(logTag, "JSON是否包含" + testKey + ": " + configJson.has(testKey));
            
            // 优先使用生产环境ID，其次测试环境ID
            if (configJson.has(prodKey)) {
                String prodValue = configJson.optString(prodKey);
                Log.d(logTag, "找到" + prodKey + "的值: " + prodValue);
                // optString can turn a JSON null into the text "null", so that text is rejected
                // along with the empty string.
                if (prodValue != null && !"".equalsIgnoreCase(prodValue) && !"null".equalsIgnoreCase(prodValue)) {
                    Log.i(logTag, "找到生产环境ID，使用ID: " + prodValue);
                    return prodValue;
                } else {
                    Log.w(logTag, prodKey + "为空或null，跳过");
                }
            } else {
                Log.d(logTag, "JSON中不包含" + prodKey);
            }
            
            // 使用测试环境ID
            if (configJson.has(testKey)) {
                String testValue = configJson.optString(testKey);
                Log.d(logTag, "找到" + testKey + "的值: " + testValue);
                if (testValue != null && !"".equalsIgnoreCase(testValue) && !"null".equalsIgnoreCase(testValue)) {
                    Log.i(logTag, "找到测试环境ID，使用ID: " + testValue);
                    return testValue;
                } else {
                    Log.w(logTag, testKey + "为空或null，跳过");
                }
            } else {
                Log.d(logTag, "JSON中不包含" + testKey);
            }
            
            Log.i(logTag, "未找到" + prodKey + "或" + testKey + "，请检查配置");
            return "";
        } catch (JSONException e) {
            Log.e(logTag, "JSON解析异常: " + e.getMessage() + ", 原始数据: " + posId, e);
        } catch (Exception e) {
            Log.e(logTag, "获取广告ID时发生异常: " + e.getMessage(), e);
        }
        
        // Reached only after an exception, and returns the same "" as missing keys.
        return "";
    }

    /**
     * 查找最优位置信息
     * 依次尝试GPS、网络和被动模式获取最精确的位置
     * 
     * @param context 上下文对象
     * @return 最优位置对象，如果无法获取位置则返回null
     */
    public final Location findBestLocation(Context context) {
        // Returns null without throwing when the context is null, no location permission is held,
        // location services are off or no provider has a cached fix. It reads only last-known
        // fixes and never asks for a new one.
        if (context == null) {
            Log.e(logTag, "获取位置失败：context为null");
            return null;
        }

        // 检查是否有位置权限
        if (!hasLocationPermission(context)) {
            Log.w(logTag, "获取位置失败：未授予位置权限");
            return null;
        }

        // 检查位置服务是否启用
        if (!isLocationServiceEnabled(context)) {
            Log.w(logTag, "获取位置失败：位置服务未启用");
            return null;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            Log.e(logTag, "获取位置失败：无法获取LocationManager");
            return null;
        }

        Location bestLocation = null;
        // Accuracy is a radius in metres, so a smaller value is better; starting at
        // Float.MAX_VALUE lets the first fix with any accuracy win.
        float bestAccuracy = Float.MAX_VALUE; // 初始化为最大值，寻找最小精确度值（即最精确的位置）

        try {
            // 尝试GPS定位
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Each of GPS and network is read only if enabled. GPS is tried first, and because
                // the comparison is strictly less-than, a tie keeps the earlier provider.
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gpsLocation != null) {
                    float accuracy = gpsLocation.getAccuracy();
                    if (accuracy < bestAccuracy) {
                        bestAccuracy = accuracy;
                        bestLocation = gpsLocation;
                    }
                    Log.d(logTag, "GPS位置可用，精确度：" + accuracy);
                }
            }

            // 尝试网络定位
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (networkLocation != null) {
                    float accuracy = networkLocation.getAccuracy();
                    // Example: GPS at 25 m followed by network at 40 m keeps GPS, since 40 is not
                    // below 25.
                    if (accuracy < bestAccuracy) {
                        bestAccuracy = accuracy;
                        bestLocation = networkLocation;
                    }
                    Log.d(logTag, "网络位置可用，精确度：" + accuracy);
                }
            }

            // 尝试被动定位
            Location passiveLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (passiveLocation != null) {
                float accuracy = passiveLocation.getAccuracy();
                if (accuracy < bestAccuracy) {
                    // 使用被动位置
                    bestLocation = passiveLocation;
                }
                Log.d(logTag, "被动位置可用，精确度：" + accuracy);
            }

            // 验证位置信息的有效性
            if (bestLocation != null) {
                // 检查位置信息是否过旧（单位：分钟）
                long locationTime = bestLocation.getTime();
                long currentTime = System.currentTimeMillis();
                // Integer division into whole minutes: a fix 45 min 30 s old gives 45, which is
                // above 30 and logs a warning; the fix is returned either way.
                long locationAge = (currentTime - locationTime) / 60000;
                
                // 如果位置信息超过30分钟，记录警告
                if (locationAge > 30) {
                    Log.w(logTag, "位置信息过于陈旧：" + locationAge + "分钟前");
                }
            }
        } catch (SecurityException e) {
            // getLastKnownLocation can throw SecurityException if permission is revoked after the
            // check; any exception returns whichever fix was chosen before it.
            Log.e(logTag, "获取位置时发生SecurityException：" + e.getMessage());
        } catch (Exception e) {
            Log.e(logTag, "获取位置时发生异常：" + e.getMessage());
        }

        return bestLocation;
    }

    /**
     * 获取最后请求时间
     * 
     * @param posId 广告位ID
     * @return 最后请求时间戳
     */
    public final long getLastRequestTime(String posId) {
        // Returns 0 for a placement never requested, which makes the request-gap check pass.
        return lastRequestTimes.getOrDefault(posId, 0L); // 从请求时间映射表中获取最后请求时间
    }
    
    /**
     * 获取最后展示时间
     * 
     * @param posId 广告位ID
     * @return 最后展示时间戳
     */
    public final long getLastShownTime(String posId) {
        return lastShownTimes.getOrDefault(posId, 0L); // 从展示时间映射表中获取最后展示时间
    }
    
    /**
     * 获取重试次数
     * 
     * @param posId 广告位ID
     * @return 重试次数
     */
    public final int getRetryCount(String posId) {
        // 0 when no retry has been scheduled since the last successful load or release.
        return retryCounts.getOrDefault(posId, 0); // 从重试计数映射表中获取重试次数
    }
    
    /**
     * 调度广告重试
     * 根据重试次数选择不同的延迟策略
     * 
     * @param context 上下文对象
     * @param bannerContainer 广告容器视图
     * @param posId 广告位ID
     * @param requestType 广告请求类型
     * @param callback 广告事件回调
     */
    public final void scheduleRetry(Context context, ViewGroup bannerContainer, String posId, AdRequestType requestType, AdCallback callback) {
        // The count is read before incrementing and drives both the cap and the delay. A first
        // failure reads 0, stores 1 and waits 120 s; the next reads 1, stores 2 and waits 60 s; a
        // third reads 2 and stops.
        int retryCount = getRetryCount(posId);
        if (retryCount >= MAX_RETRY_COUNT) {
            Log.e(logTag, "广告" + posId + "已达到最大重试次数，停止重试");
            return;
        }
        
        // Counted when the retry is scheduled rather than when it runs, so several failures
        // reported before a retry runs still cannot exceed the cap.
        incrementRetryCount(posId); // 增加重试计数
        
        // 根据重试次数选择延迟时间
        // 已重试1次：短延迟（1分钟）
        // 其他情况：长延迟（2分钟）
        long delay;
        if (retryCount == 1) {
            delay = RETRY_DELAY_SHORT_MS; // 短延迟重试
        } else {
            // 长延迟重试
            delay = RETRY_DELAY_LONG_MS;
        }

        Log.d(logTag, "广告" + posId + "将在" + delay / 1000 + "秒后重试，第" + retryCount + "次重试，类型：" + requestType.name());
        
        // Runs on the main looper after the delay; the lambda holds the container and callback
        // until then, and release drops pending runs with removeCallbacksAndMessages(null).
        handler.postDelayed(() -> {
            // 重试时传递callback参数
            reloadAd(posId, context, bannerContainer, requestType, callback);
        }, delay);
    }
    
    /**
     * 增加重试计数
     * 
     * @param posId 广告位ID
     */
    public final void incrementRetryCount(String posId) {
        // Starts from 0 for an absent key, so the first call stores 1.
        retryCounts.put(posId, getRetryCount(posId) + 1); // 增加重试计数
    }

    /**
     * 初始化广告ID表
     */
    public final void initBannerIds() {
        // 两个广告位统一使用基础横幅广告adName1
        adIds.put("stamp_details", getAdId("HuaWeiAd", "adName1")); // 邮票详情页广告位
        // Both placements resolve the same adName1 entry, so they share one ad unit ID, and each
        // call parses the configuration again; a placement key not added here makes loadBanner
        // stop with a missing-ID log.
        adIds.put("route_share_details", getAdId("HuaWeiAd", "adName1")); // 路线分享详情页广告位
    }

    /**
     * 检查是否有地理位置权限
     * 
     * @param context 上下文对象
     * @return true表示有任一位置权限，false表示没有任何位置权限
     */
    public final boolean hasLocationPermission(Context context) {
        // 检查精确位置权限（ACCESS_FINE_LOCATION）
        int fineLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // 检查粗略位置权限（ACCESS_COARSE_LOCATION）
        int coarseLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // 检查结果：任一权限被授予即返回true
        return fineLocationPermission == PackageManager.PERMISSION_GRANTED ||
            coarseLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查Android系统位置服务是否可用
     * 
     * @param context 上下文对象
     * @return true表示位置服务可用，false表示不可用
     */
    public final boolean isLocationServiceEnabled(Context context) {
        // On API 28 and above, location counts as on when GPS or network is enabled; below that,
        // the secure LOCATION_MODE setting is read with OFF as the default. Any exception reports
        // false.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // Android 9.0+使用LocationManager
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                return locationManager != null &&
                    (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            } else {
                // 兼容低版本Android系统
                int locationMode = android.provider.Settings.Secure.getInt(
                    context.getContentResolver(),
                    android.provider.Settings.Secure.LOCATION_MODE,
                    android.provider.Settings.Secure.LOCATION_MODE_OFF
                );
                return locationMode != android.provider.Settings.Secure.LOCATION_MODE_OFF;
            }
        } catch (Exception e) {
            Log.e(logTag, "检查位置服务状态时出错：" + e.getMessage());
            return false;
        }
    }

    /**
     * 加载并配置横幅广告
     * 
     * @param context 上下文对象
     * @param bannerContainer 广告容器视图
     * @param posId 广告位ID
     * @param adRequestType 广告请求类型
     * @param callback 广告事件回调
     */
    public final void loadBanner(Context context, ViewGroup bannerContainer, String posId, AdRequestType adRequestType, AdCallback callback) {
        // Runs in a fixed order: destroy any old view for the key, record the request time,
        // resolve the ID, build and attach the view with its listener, then build the request and
        // call loadAd, so the listener is in place before any load event.
        Log.d(logTag, "开始加载广告：" + posId + "，请求类型：" + adRequestType.name());

        // 先销毁可能存在的广告实例，防止内存泄漏
        destroyBanner(posId);
        // Recorded before the ID check, so even a load that stops for a missing ID blocks showAd
        // for the next 90 seconds.
        recordRequestTime(posId); // 记录请求时间

        String adId = adIds.get(posId); // 获取广告位ID
        // A null, empty or "Not Configured" ID stops the load. adIds has just the two keys set in
        // initBannerIds, and their values may be "" or "Not Configured" from getAdId.
        if (adId == null || adId.isEmpty() || "Not Configured".equals(adId)) {
            Log.e(logTag, "未找到广告位ID：" + posId);
            return; // 广告位ID不存在时直接返回
        }

        // 创建并配置广告视图
        BannerView mAdView = new BannerView(context); // 创建横幅广告视图
        mAdView.setAdId(adId); // 设置广告ID
        // Both known placements get the same 360x57 size; any other key gets no explicit size
        // here.
        if (posId.equals("stamp_details")) {
            mAdView.setBannerAdSize(BannerAdSize.BANNER_SIZE_360_57); // 设置邮票详情页广告尺寸
        } else if (posId.equals("route_share_details")) {
            mAdView.setBannerAdSize(BannerAdSize.BANNER_SIZE_360_57); // 设置路线分享详情页广告尺寸
        }

        // 使用接口回调机制监听广告生命周期事件
        mAdView.setAdListener(new AdListener() {
            /**
             * 广告关闭时的回调
             */
            @Override
            public void onAdClosed() {
                Log.d(logTag, "广告关闭：" + posId);
                // The listener captures this call's container and callback, so events from this
                // view act on the container it was loaded into.
                bannerContainer.setVisibility(View.GONE); // 设置广告容器不可见
                // Closing drops the view from the map but keeps the shown time, so showAd will not
                // reload this placement for four hours.
                destroyBanner(posId); // 销毁广告
                if (callback != null) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("status", "closed");
                    callback.onEvent("广告被关闭", data);
                }
            }

            /**
             * 广告点击时的回调
             */
            @Override
            public void onAdClicked() {
                Log.d(logTag, "广告点击：" + posId);
                if (callback != null) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("status", "clicked");
                    callback.onEvent("广告被点击", data);
                }
            }

            /**
             * 广告加载失败的回调
             * 
             * @param errorCode 错误码
             */
            @Override
            public void onAdFailed(int errorCode) {
                Log.e(logTag, "广告加载失败：" + posId + "，错误码：" + errorCode);
                bannerContainer.setVisibility(View.GONE); // 设置广告容器不可见
                // This removes the failed view from the container, destroys it and drops the map
                // entry.
                destroyBanner(posId); // 销毁并移除广告实例
                Map<String, Object> data = new HashMap<>();
                data.put("status", "failed");
                data.put("errorCode", errorCode);
                if (callback != null) {
                    callback.onEvent("广告加载失败", data);
                }
                // Scheduled after the view is destroyed, so the retry starts with an empty slot;
                // scheduleRetry enforces the two-retry cap itself.
                scheduleRetry(context, bannerContainer, posId, adRequestType, callback); // 安排重试
            }

            /**
             * 用户离开应用时的回调
             */
            @Override
            public void onAdLeave() {
                Log.d(logTag, "广告离开应用：" + posId);
                if (callback != null) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("status", "leave");
                    callback.onEvent("用户离开应用", data);
                }
            }

            /**
             * 广告加载完成时的回调
             */
            @Override
            public void onAdLoaded() {
                Log.d(logTag, "广告加载成功：" + posId);
                // The four-hour shown gap starts at load success, and clearing the retry count
                // lets a later failure begin a fresh retry cycle.
                recordShownTime(posId); // 记录展示时间
                removeRetryCount(posId); // 移除重试计数
                // The only place in this class where the container is made visible.
                bannerContainer.setVisibility(View.VISIBLE); // 设置广告容器可见
                if (callback != null) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("status", "loaded");
                    callback.onEvent("广告加载成功", data);
                }
            }

            /**
             * 广告被打开的回调
             */
            @Override
            public void onAdOpened() {
                Log.d(logTag, "广告打开：" + posId);
                if (callback != null) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("status", "opened");
                    callback.onEvent("广告被打开", data);
                }
            }
        });

        // 保存广告视图引用并添加到容器
        bannerViews.put(posId, mAdView);
        // The view is stored in the map before it is attached, and the container's other children
        // are removed, so the container holds only this banner.
        bannerContainer.removeAllViews(); // 清除容器中的所有视图
        bannerContainer.addView(mAdView); // 添加广告视图到容器

        // 构建广告请求
        AdParam.Builder builder = new AdParam.Builder();
        // Only LOCATION_BASED changes the request, by attaching the best last-known fix when one
        // exists; the other cases only log, so they send the same default AdParam.
        switch (adRequestType) {
            case LOCATION_BASED: {
                Log.d(logTag, "基于地理位置请求广告"); // 基于地理位置请求广告
                Log.d(logTag, "基于地理位置请求广告");
                Location location = findBestLocation(context);
                if (location != null) {
                    Log.d(logTag, "获取到位置信息：纬度=" + location.getLatitude() + ", 经度=" + location.getLongitude());
                    builder.setLocation(location);
                    // 记录位置精确度
                    float accuracy = location.getAccuracy();
                    // A Location without an accuracy value reports 0, so only positive values are
                    // logged.
                    if (accuracy > 0) {
                        Log.d(logTag, "位置精确度：" + accuracy + "米");
                    }
                    Log.d(logTag, "位置提供者：" + location.getProvider());
                } else {
                    Log.w(logTag, "无法获取位置信息，使用默认广告请求");
                }
                // 即使无法获取位置信息，也继续加载广告（使用默认方式）
                break;
            }
            case AUDIENCE_BASED: {
                Log.d(logTag, "基于受众人群请求广告"); // 基于受众人群请求广告
                break;
            }
            case CONTEXT_BASED: {
                Log.d(logTag, "基于上下文信息请求广告"); // 基于上下文信息请求广告
                break;
            }
            default: {
                Log.d(logTag, "默认非定制广告请求");
                // 非定制广告请求
            }
        }

        // 加载广告
        mAdView.loadAd(builder.build()); // 使用配置好的参数加载广告
    }

    /**
     * 释放广告资源
     * 销毁所有广告实例并清理相关资源
     */
    public void release() {
        // 清理Handler引用，避免内存泄漏
        if (handler != null) {
            // Pending retries are cancelled before the views are destroyed, so none can rebuild a
            // banner afterwards.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // 销毁所有广告实例
        Map<String, BannerView> bannerViewsCopy = new HashMap<>(bannerViews); // 创建副本，避免并发修改
        // Iterates a copy again because destroyBanner removes entries from bannerViews.
        for (String posId : bannerViewsCopy.keySet()) {
            destroyBanner(posId); // 逐个销毁广告实例
        }

        // 清空所有集合引用，防止内存泄漏
        adIds.clear();
        lastRequestTimes.clear();
        lastShownTimes.clear();
        retryCounts.clear();
        // After the maps are cleared the static instance is reset, so the next getAdsManagerAsync
        // builds a new manager and rereads the ad IDs.
        bannerViews.clear();

        // 清除静态实例引用
        instance = null;
    }

    /**
     * 记录请求时间
     * 
     * @param posId 广告位ID
     */
    public final void recordRequestTime(String posId) {
        // Uses wall-clock time; if the clock moves backwards, the elapsed value goes negative and
        // the request-gap check keeps blocking.
        lastRequestTimes.put(posId, System.currentTimeMillis()); // 将当前时间戳存入映射表
    }
    
    /**
     * 记录展示时间
     * 
     * @param posId 广告位ID
     */
    public final void recordShownTime(String posId) {
        // Called from onAdLoaded, so the shown gap runs from load success.
        lastShownTimes.put(posId, System.currentTimeMillis()); // 将当前时间戳存入映射表
    }

    /**
     * 移除广告视图引用
     * 
     * @param posId 广告位ID
     */
    public final void removeBannerView(String posId) {
        // Called from destroyBanner's finally block, after the view has been detached and
        // destroyed.
        bannerViews.remove(posId); // 从映射表中移除指定广告视图
    }
}
