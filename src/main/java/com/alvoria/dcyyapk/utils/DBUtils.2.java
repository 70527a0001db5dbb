package com.alvoria.dcyyapk.utils;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import androidx.annotation.NonNull;
import com.huawei.agconnect.cloud.database.AGConnectCloudDB;
import com.huawei.agconnect.cloud.database.CloudDBZone;
import com.huawei.agconnect.cloud.database.CloudDBZoneObjectList;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery;
import com.huawei.agconnect.cloud.database.CloudDBZoneSnapshot;
import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.alvoria.dcyyapk.MyApplication;
import com.alvoria.dcyyapk.model.ReportList;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.RouteShareReport;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserInfo;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Static helper around one Cloud DB zone. All connection state and thread pools are static and
 * shared by every caller, and the single instance holds no state of its own.
 */
public class DBUtils {
    private static final DBUtils instance = new DBUtils();
    
    // 云数据库实例
    private static AGConnectCloudDB cloudDB;
    // 云数据库区域
    private static CloudDBZone cloudDBZone;
    // 初始化状态标志
    private static boolean isInitialized = false;
    // 数据库连接状态标志
    private static boolean isConnected = false;

    //线程池，用于处理异步操作
    private static ExecutorService executorService = null;
    
    // 定时调度器，用于处理超时
    private static final ScheduledExecutorService scheduledExecutorService = 
            Executors.newSingleThreadScheduledExecutor(r -> createSchedulerThread(r));
    
    /**
     * 确保云数据库区域可用，如果未初始化会尝试重新初始化
     * @throws Exception 如果无法确保数据库可用
     */
    private static synchronized void ensureCloudDBZoneOpen() throws Exception {
        try {
            // 如果数据库区域实例不存在或连接状态不正常，尝试重新初始化
            if (cloudDBZone == null || !isConnected) {
                Log.w("DBUtils", "数据库连接未初始化，尝试初始化...");
                boolean initResult = initialize();
                // Both checks are needed: initialize can report success and still leave the zone
                // null.
                if (!initResult || cloudDBZone == null) {
                    throw new Exception("数据库连接初始化失败");
                }
            }
        } catch (Exception e) {
            // 向上传递异常
            throw e;
        }
    }

    /**
     * 确保DBUtils实例已正确初始化
     * 在首次使用前调用此方法来确保executorService和其他资源已准备就绪
     */
    public static void ensureInitialized() {
        if (instance == null) {
            synchronized (DBUtils.class) {
                if (instance == null) {
                    new DBUtils();
                }
            }
        }
        
        // The pool has at least 2 threads, otherwise one per processor: 8 threads on an 8-core
        // device and 2 on a single-core one.
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        }
        
        // initialize is called again on each use until it sets isInitialized.
        if (!isInitialized) {
            initialize();
        }
    }


    /**
     * 统一的异步操作执行方法，支持重试机制
     * @param operation 操作名称
     * @param task 实际执行的任务
     * @param retryCount 当前重试次数
     * @param future 完成的CompletableFuture
     */
    private static <T> void executeWithRetryInternal(String operation, Function<Integer, CompletableFuture<T>> task, 
                                                   int retryCount, CompletableFuture<T> future) {
        // A task runs at most three times, with retryCount 0, 1 and 2. A call with 3 or more fails
        // the future without running the task.
        if (retryCount >= 3) {
            future.completeExceptionally(new RuntimeException("操作失败: " + operation + "，已达到最大重试次数"));
            return;
        }

        try {
            task.apply(retryCount).whenComplete((result, throwable) -> {
                handleRetryResult(future, operation, retryCount, task, result, throwable);
            });
        } catch (Exception e) {
            // If task.apply throws before returning a future, the outer future fails at once and
            // there is no retry. Only failures delivered through the returned future reach
            // handleRetryResult.
            future.completeExceptionally(e);
        }
    }


    /**
     * 生成用于云数据库的UUID
     * @return 处理后的UUID字符串
     */
    private static String generateUUID() {
        // The result is 32 hex characters with the hyphens removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 获取CloudDBZone实例，如果未初始化会尝试自动初始化
     * @return CloudDBZone实例
     */
    public static CloudDBZone getCloudDBZone() {
        // The result can still be null when the application instance is missing or initialize
        // fails, so callers must check it.
        if (!isInitialized || cloudDBZone == null) {
            Log.w("DBUtils", "CloudDBZone未初始化，尝试自动初始化");
            if (MyApplication.getInstance() != null) {
                initialize();
            }
        }
        return cloudDBZone;
    }

    /**
     * 查询热门路线
     * @param keyword 查询关键词
     * @param callback 查询结果回调
     */
    public static void getHotRoutes(String keyword, RouteSearchCallback callback) {
        try {
            ensureCloudDBZoneOpen();

            // 构建查询
            CloudDBZoneQuery<RouteShareNew> query = CloudDBZoneQuery.where(RouteShareNew.class)
                    .equalTo("visible", true)
                    .orderByDesc("likedCount")
                    .limit(10);

            // 执行查询
            cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(new OnSuccessListener<CloudDBZoneSnapshot<RouteShareNew>>() {
                        @Override
                        public void onSuccess(CloudDBZoneSnapshot<RouteShareNew> cloudDBZoneSnapshot) {
                            processRouteSearchResult(cloudDBZoneSnapshot, callback);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e("DBUtils", "查询路线数据失败: " + e.getMessage(), e);
                            handleRouteSearchFailure(keyword, callback, e);
                        }
                    });
        } catch (Exception e) {
            Log.e("DBUtils", "查询路线数据时发生异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure("查询异常: " + e.getMessage());
            }
        }
    }

    /**
     * 查询热门打卡记录
     * @param keyword 查询关键词
     * @param locationInfo 位置信息（可选）
     * @param callback 查询结果回调
     */
    public static void getHotStamps(String keyword, Location locationInfo, UserInfo userInfo, StampSearchCallback callback) throws Exception {
        // 确保CloudDBZoneOpen可用，使用带重连机制的方式
        ensureCloudDBZoneOpen();

        // Errors from here on are reported through the callback. A failure to open the zone
        // happens before this try and is thrown to the caller.
        try {
            // 构建查询
            CloudDBZoneQuery query;
            
            if (locationInfo != null) {
                // 带位置参数的查询
                double currentLatitude = locationInfo.getLatitude();
                double currentLongitude = locationInfo.getLongitude();
                // Fallbacks of 5 km and 10 records apply unless userInfo supplies a positive
                // value. Zero or negative settings keep the defaults.
                double deltaDistance = 5; // 默认5km
                double deltaRecordViewLimit = 10; // 默认10个
                if (userInfo != null && userInfo.getViewAroundDistance() > 0) {
                    deltaDistance = userInfo.getViewAroundDistance();
                }
                if (userInfo != null && userInfo.getRecordViewLimit() > 0) {
                    deltaRecordViewLimit = userInfo.getRecordViewLimit();
                }
                
                // 使用经纬度范围查询，按deltaDistance公里范围筛选
                double latDelta = deltaDistance / 111.32;  // deltaDistance公里对应的纬度差
                // One degree of longitude shrinks with cos(latitude), so the same distance needs a
                // wider longitude span away from the equator. With 5 km at latitude 60°, latDelta
                // is 5 / 111.32 ≈ 0.0449° and lonDelta is 5 / 55.66 ≈ 0.0898°. Near the poles the
                // cosine nears zero and lonDelta grows without bound.
                double lonDelta = deltaDistance / (111.32 * Math.cos(Math.toRadians(currentLatitude)));  // deltaDistance公里对应的经度差
                
                // The filter is a box in degrees, not a circle, so a stamp in a corner can be up
                // to about 1.41 × deltaDistance away. Within the box, results are ordered by like
                // count only, never by distance.
                query = CloudDBZoneQuery.where(StampInfoNew.class)
                        .equalTo("visible", true)
                        .greaterThanOrEqualTo("latitude", currentLatitude - latDelta)
                        .lessThanOrEqualTo("latitude", currentLatitude + latDelta)
                        .greaterThanOrEqualTo("longitude", currentLongitude - lonDelta)
                        .lessThanOrEqualTo("longitude", currentLongitude + lonDelta)
                        .orderByDesc("like")
                        .limit((int) deltaRecordViewLimit);
            } else {
                // 不带位置参数的查询，按热度（like字段）降序获取打卡信息
                double deltaRecordViewLimit = 10; // 默认10个
                if (userInfo != null && userInfo.getRecordViewLimit() > 0) {
                    deltaRecordViewLimit = userInfo.getRecordViewLimit();
                }
                
                // Without a location there is no area filter, and the query returns the most-liked
                // visible stamps overall.
                query = CloudDBZoneQuery.where(StampInfoNew.class)
                        .equalTo("visible", true)
                        .orderByDesc("like")
                        .limit((int) deltaRecordViewLimit);
            }

            // 执行查询
            cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(new OnSuccessListener<CloudDBZoneSnapshot<StampInfoNew>>() {
                        @Override
                        public void onSuccess(CloudDBZoneSnapshot<StampInfoNew> cloudDBZoneSnapshot) {
                            processStampSearchResult(cloudDBZoneSnapshot, callback);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e("DBUtils", "查询打卡记录失败: " + e.getMessage(), e);
                            // 尝试重新初始化数据库
                            handleStampSearchFailure(keyword, callback, e);
                        }
                    });
        } catch (Exception e) {
            Log.e("DBUtils", "查询打卡记录时发生异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure("查询异常: " + e.getMessage());
            }
        }
    }

    /**
     * 异步获取华为广告状态
     * @param callback 结果回调
     */
    public static void getHuaweiAdStatus(DBResultCallback<Boolean> callback) {
        // With a null callback nothing is scheduled, because there would be no way to deliver the
        // result.
        if (callback == null) {
            Log.e("DBUtils", "回调接口不能为空");
            return;
        }
        
        // 确保线程池已初始化
        if (executorService == null) {
            // The pool is created here if it is missing, sized the same way as in
            // ensureInitialized.
            Log.w("DBUtils", "executorService未初始化，创建临时线程池");
            executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        }
        
        // 使用线程池异步执行
        executorService.execute(() -> {
            reportHuaweiAdStatus(callback);
        });
    }

    /**
     * 获取DBUtils实例
     * 实现单例模式，确保全局只有一个DBUtils实例
     * @return DBUtils单例实例
     */
    public static DBUtils getInstance() {
        return instance;
    }

    /**
     * 异步根据路线分享Id获取路线分享
     * @param routeShareId 路线分享Id
     * @return CompletableFuture<RouteShareNew> 路线分享实例
     */
    public static CompletableFuture<RouteShareNew> getRouteShareById(String routeShareId) {
        // The retry wrapper passes the current attempt number to each query call.
        return executeWithRetry("获取路线分享", retry -> queryRouteShareById(routeShareId, retry));
    }

    /**
     * 根据打卡记录ID异步获取打卡记录信息
     * @param stampId 打卡记录ID
     * @return 包含打卡记录信息的CompletableFuture
     */
    public static CompletableFuture<StampInfoNew> getStampById(String stampId) {
        CompletableFuture<StampInfoNew> future = new CompletableFuture<>();
        
        // A null or empty id fails immediately, without using the thread pool or the timeout
        // timer.
        if (stampId == null || stampId.isEmpty()) {
            Log.e("DBUtils", "stampId不能为空");
            future.completeExceptionally(new IllegalArgumentException("stampId不能为空"));
            return future;
        }

        // This relies on executorService having been created by ensureInitialized or by an earlier
        // async call in this class.
        executorService.execute(() -> queryStampById(stampId, future));

        CompletableFuture<StampInfoNew> finalFuture = new CompletableFuture<>();
        CompletableFuture<StampInfoNew>[] futures = new CompletableFuture[]{finalFuture};
        // The caller gets finalFuture, not the query future. It is completed either by the
        // 10-second timer through completeStampFuture or by propagateStampResult when the query
        // finishes. Both callbacks share the same one-element array.
        scheduledExecutorService.schedule(() -> completeStampFuture(future, futures), 10, TimeUnit.SECONDS);

        future.whenComplete((stampInfo, throwable) -> {
            propagateStampResult(futures, stampInfo, throwable);
        });

        return finalFuture;
    }

    /**
     * 根据用户ID查询用户信息
     * @param userId 用户ID
     * @param userCallback 查询结果回调
     */
    public static void getUserInfoByUserId(String userId, UserInfoCallback userCallback) {
        try {
            ensureCloudDBZoneOpen();
            CloudDBZoneQuery<UserInfo> cloudDBZoneQuery = CloudDBZoneQuery.where(UserInfo.class).equalTo("userId", userId);
            cloudDBZone.executeQuery(cloudDBZoneQuery, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(new OnSuccessListener<CloudDBZoneSnapshot<UserInfo>>() {
                        @Override
                        public void onSuccess(CloudDBZoneSnapshot<UserInfo> cloudDBZoneSnapshot) {
                            try {
                                CloudDBZoneObjectList<UserInfo> snapshotObjects = cloudDBZoneSnapshot.getSnapshotObjects();
                                // Only the first matching record is used. If nothing matches, the
                                // callback gets success with null rather than a failure.
                                if (snapshotObjects.hasNext()) {
                                    UserInfo userInfo = snapshotObjects.next();
                                    if (userInfo.getLoginName() == null || userInfo.getLoginName().trim().isEmpty()) {
                                        // The default name uses the last four characters of
                                        // userId, so userId must be at least four characters long.
                                        // For example, "abc12345" gives the suffix "2345".
                                        userInfo.setLoginName("打卡达人_" + userId.substring(userId.length() - 4));
                                    }
                                    if (userCallback != null) {
                                        userCallback.onSuccess(userInfo);
                                    }
                                } else {
                                    Log.w("DBUtils", "未找到用户记录: " + userId);
                                    if (userCallback != null) {
                                        userCallback.onSuccess(null);
                                    }
                                }
                            } catch (AGConnectCloudDBException e) {
                                Log.e("DBUtils", "处理用户信息结果失败: " + e.getMessage(), e);
                                if (userCallback != null) {
                                    userCallback.onFailure("处理结果失败: " + e.getMessage());
                                }
                            } finally {
                                // The snapshot is released on every path, after the callback has
                                // returned.
                                cloudDBZoneSnapshot.release();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e("DBUtils", "查询用户信息失败: " + e.getMessage(), e);
                            if (userCallback != null) {
                                userCallback.onFailure("查询失败: " + e.getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("DBUtils", "准备用户信息查询失败: " + e.getMessage(), e);
            if (userCallback != null) {
                userCallback.onFailure("准备查询失败: " + e.getMessage());
            }
        }
    }

    /**
     * 异步获取用户的路线收藏列表
     * @param userId 用户ID
     * @return CompletableFuture<List<String>> 含有收藏的路线ID列表的CompletableFuture
     */
    public static CompletableFuture<List<String>> getUserRouteShareCollections(String userId) {
        return executeWithRetry("获取用户路线收藏列表", retry -> queryRouteShareCollections(userId, retry));
    }

    /**
     * 异步获取用户的游记举报列表
     * @param userId 用户ID
     * @return CompletableFuture<List<RouteShareReport>> 含有游记举报记录列表的CompletableFuture
     */
    public static CompletableFuture<List<RouteShareReport>> getUserRouteShareReports(String userId) {
        return executeWithRetry("获取用户游记举报列表", retry -> queryRouteShareReports(userId, retry));
    }

    /**
     * 异步获取用户的打卡收藏列表
     * @param userId 用户ID
     * @return CompletableFuture<List<String>> 含有收藏的打卡ID列表的CompletableFuture
     */
    public static CompletableFuture<List<String>> getUserStampCollections(String userId) {
        return executeWithRetry("获取用户打卡收藏列表", retry -> queryStampCollections(userId, retry));
    }
    
    /**
     * 异步获取用户的打卡举报列表
     * @param userId 用户ID
     * @return CompletableFuture<List<ReportList>> 含有打卡举报记录列表的CompletableFuture
     */
    public static CompletableFuture<List<ReportList>> getUserStampReports(String userId) {
        return executeWithRetry("获取用户打卡举报列表", retry -> queryStampReports(userId, retry));
    }

    /**
     * 异步获取用户的打卡记录
     * @param userId 用户ID
     * @param callback 结果回调
     */
    public static void getUserStampsAsync(String userId, DBResultCallback<List<StampInfoNew>> callback) {
        // An invalid id is reported on the calling thread, before any work reaches the pool.
        if (userId == null || userId.isEmpty()) {
            Log.e("DBUtils", "用户ID不能为空");
            if (callback != null) {
                callback.onFailure(new IllegalArgumentException("用户ID不能为空"));
            }
            return;
        }
        
        // 确保线程池已初始化
        if (executorService == null) {
            Log.w("DBUtils", "executorService未初始化，创建临时线程池");
            executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        }
        
        // 使用线程池异步执行查询
        executorService.execute(() -> {
            queryUserStamps(userId, callback);
        });
    }

    /**
     * 路线查询失败后重新初始化数据库并按关键词再次查询
     * @param keyword 查询关键词
     * @param callback 查询结果回调
     * @param failure 原始异常
     */
    private static void handleRouteSearchFailure(String keyword, RouteSearchCallback callback, Exception failure) {
        try {
            Log.w("DBUtils", "路线分享查询失败，尝试重新初始化并再次查询...");
            if (!isInitialized || cloudDB == null) {
                initialize();
            }
            ensureCloudDBZoneOpen();

            // This retry is a keyword search, not a repeat of the hot-route query. It matches
            // routeTitle or routeShareUuid, puts the newest first and returns up to 20.
            // getHotRoutes itself does not use keyword.
            CloudDBZoneQuery<RouteShareNew> query = CloudDBZoneQuery.where(RouteShareNew.class)
                    .beginGroup()
                    .contains("routeTitle", keyword)
                    .or()
                    .contains("routeShareUuid", keyword)
                    .endGroup()
                    .equalTo("visible", true)
                    .orderByDesc("routeGenerateDate")
                    .limit(20);

            cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(snapshot -> onRetryRouteSearchSuccess(callback, snapshot))
                    .addOnFailureListener(e -> onRetryRouteSearchFailure(callback, e));
        } catch (Exception e) {
            Log.e("DBUtils", "处理查询失败逻辑时发生异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure("查询失败: " + e.getMessage());
            }
        }
    }

    /**
     * 打卡记录查询失败后尝试重新初始化数据库
     * @param keyword 查询关键词
     * @param callback 查询结果回调
     * @param failure 原始异常
     */
    private static void handleStampSearchFailure(String keyword, StampSearchCallback callback, Exception failure) {
        try {
            Log.w("DBUtils", "打卡记录查询失败，尝试重新初始化并再次查询...");
            if (!isInitialized || cloudDB == null) {
                // 应用上下文不可用时无法重新初始化
                if (MyApplication.getInstance() == null) {
                    Log.e("DBUtils", "重新初始化云数据库失败，上下文为空");
                    if (callback != null) {
                        callback.onFailure("数据库重连失败");
                    }
                    return;
                }
                initialize();
            }
        } catch (Exception e) {
            Log.e("DBUtils", "处理查询失败逻辑时发生异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure("查询失败: " + e.getMessage());
            }
        }
    }

    /**
     * 用户搜索失败后尝试重新初始化数据库
     * @param keyword 查询关键词
     * @param callback 查询结果回调
     * @param failure 原始异常
     */
    private static void handleUserSearchFailure(String keyword, UserSearchCallback callback, Exception failure) {
        try {
            Log.w("DBUtils", "用户搜索失败，尝试重新初始化并再次查询...");
            if (!isInitialized || cloudDB == null) {
                // 应用上下文不可用时无法重新初始化
                if (MyApplication.getInstance() == null) {
                    Log.e("DBUtils", "重新初始化云数据库失败，上下文为空");
                    if (callback != null) {
                        callback.onFailure("数据库重连失败");
                    }
                    return;
                }
                initialize();
            }
        } catch (Exception e) {
            Log.e("DBUtils", "处理查询失败逻辑时发生异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure("查询失败: " + e.getMessage());
            }
        }
    }

    /**
     * 初始化云数据库
     * @param context 上下文
     * @return 是否初始化成功
     */
    public static boolean initCloudDB(@NonNull Context context) {
        return initialize();
    }


    /**
     * 路线搜索结果回调接口
     */
    public interface RouteSearchCallback {
        void onSuccess(List<RouteShareNew> routeShareList);

        void onFailure(String errorMessage);
    }

    /**
     * 打卡记录搜索结果回调接口
     */
    public interface StampSearchCallback {
        void onSuccess(List<StampInfoNew> stampInfoList);

        void onFailure(String errorMessage);
    }


    /**
     * 通用结果回调接口
     */
    public interface DBResultCallback<T> {
        void onSuccess(T result);

        void onFailure(Exception e);
    }

    /**
     * 用户搜索结果回调接口
     */
    public interface UserSearchCallback {
        void onSuccess(List<UserInfo> userInfoList);

        void onFailure(String errorMessage);
    }

    /**
     * 用户信息回调接口
     */
    public interface UserInfoCallback {
        void onSuccess(UserInfo userInfo);

        void onFailure(String errorMessage);
    }
}
