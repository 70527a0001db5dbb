package com.alvoria.dcyyapk.utils;

import android.content.Context;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.database.AGConnectCloudDB;
import com.huawei.agconnect.cloud.database.CloudDBZone;
import com.huawei.agconnect.cloud.database.CloudDBZoneObjectList;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery;
import com.huawei.agconnect.cloud.database.CloudDBZoneSnapshot;
import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.huawei.agconnect.function.AGConnectFunction;
import com.alvoria.dcyyapk.MyApplication;
import com.alvoria.dcyyapk.model.ObjectTypeInfoHelper;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserFeedback;
import com.alvoria.dcyyapk.model.UserInfo;
import tasks.FailureListener;
import tasks.SuccessListener;

import app.storage.UserStorage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import org.json.JSONObject;

/**
 * 数据库工具类，用于处理与AGConnect Cloud DB的交互
 */
public class DBUtils {
    private static final String TAG = "DBUtils";
    private static final int MAX_RETRY_COUNT = 3;
    private static final long RETRY_INTERVAL_MS = 1000;
    
    // 单例实例
    private static final DBUtils instance = new DBUtils();

    // 私有构造方法
    private DBUtils() {
        // 初始化线程池
        executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
    }
    /**
     * 数据库操作结果回调接口
     */
    public interface DBResultCallback<T> {
        void onSuccess(T result);
        void onFailure(Exception e);
    }

    /**
     * 统一执行带重试机制的数据库操作
     * 
     * @param operation 要执行的操作
     * @param maxRetries 最大重试次数
     * @param <T> 结果类型
     * @return CompletableFuture包装的结果
     */
    public static <T> CompletableFuture<T> executeWithRetry(Supplier<T> operation, int maxRetries) {
        CompletableFuture<T> future = new CompletableFuture<>();
        
        // executorService can still be null on first use. It is created here so that the submit
        // below has a pool to run on.
        if (executorService == null) {
            Log.w(TAG, "executorService为null，重新初始化...");
            executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        }
        
        // This returns at once without waiting. The caller's future is completed by runWithRetry
        // on a pool thread, not by this method.
        executorService.submit(() -> runWithRetry(maxRetries, operation, future));
        
        return future;
    }

    /**
     * 用于用户状态检查的回调接口
     */
    public interface UserStatusCallback {
        void onSuccess(boolean isAuthorized);
        void onFailure(String message);
    }

    /**
     * 统一执行带重试机制的异步数据库操作
     * 
     * @param operationName 操作名称
     * @param operation 按当前重试次数生成异步操作的函数
     * @return CompletableFuture包装的结果
     */
    public static <T> CompletableFuture<T> executeWithRetry(String operationName, java.util.function.Function<Integer, CompletableFuture<T>> operation) {
        CompletableFuture<T> future = new CompletableFuture<>();
        // Attempts are counted from 0, and the operation function receives the current count on
        // each try.
        executeWithRetryInternal(operationName, operation, 0, future);
        return future;
    }

    /**
     * 创建对象类型，失败时重试
     */
    private static void createObjectTypeWithRetry() {
        int retryCount = 0;
        boolean success = false;
        
        // There are at most MAX_RETRY_COUNT attempts in total, not retries after a first try. With
        // 3 attempts and 1000 ms between them, a full failure takes about 2 s of sleeping before
        // the throw.
        while (!success && retryCount < MAX_RETRY_COUNT) {
            try {
                cloudDB.createObjectType(ObjectTypeInfoHelper.getObjectTypeInfo());
                Log.d(TAG, "创建对象类型成功");
                success = true;
            } catch (Exception e) {
                retryCount++;
                Log.w(TAG, "创建对象类型失败，第" + retryCount + "次尝试: " + e.getMessage());
                // After the last failed attempt the loop throws instead of sleeping again, so the
                // caller sees the last cause wrapped in a RuntimeException.
                if (retryCount >= MAX_RETRY_COUNT) {
                    throw new RuntimeException("创建对象类型失败，已达到最大重试次数", e);
                }
                try {
                    Thread.sleep(RETRY_INTERVAL_MS);
                } catch (InterruptedException ie) {
                    // 忽略中断
                }
            }
        }
    }

    private static final String CLOUD_DB_ZONE_NAME = "dcyy";
    private static ExecutorService executorService = null;
    private static CloudDBZone cloudDBZone = null;
    private static boolean isInitialized = false;
    private static int connectionAttempts = 0;

    // 最大连接尝试次数
    private static final int MAX_CONNECTION_ATTEMPTS = 3;

    // 连接状态
    private static boolean isConnected = false;
    private static AGConnectCloudDB cloudDB = null;
    private static AGConnectInstance agconnectInstance = null;
    
    // 定时重试使用的线程池
    private static final ScheduledExecutorService scheduledExecutorService = 
            Executors.newSingleThreadScheduledExecutor(r -> newSchedulerThread(r));

    /**
     * 添加路线收藏
     */
    public static CompletableFuture<Boolean> addRouteShareCollection(String userId, String routeId) {
        return executeWithRetry("添加路线收藏", attempts -> addRouteShareCollectionTask(userId, routeId, attempts));
    }

    /**
     * 添加路线分享举报
     */
    public static CompletableFuture<Boolean> addRouteShareReport(RouteShareNew routeShare, String userId,
                                                             String reason, String description) {
        return executeWithRetry("添加路线分享举报",
                attempts -> addRouteShareReportTask(routeShare, userId, reason, description, attempts));
    }

    /**
     * 添加打卡举报记录
     */
    public static CompletableFuture<Boolean> addStampReport(StampInfoNew stampInfo, String reportUserId, String reason, String description) {
        // Stamp reports get up to 3 attempts on the pool.
        return executeWithRetry(() -> addStampReportTask(stampInfo, reportUserId, reason, description), 3);
    }

    /**
     * 添加打卡收藏
     */
    public static CompletableFuture<Boolean> addStampCollection(String userId, String stampId) {
        // Stamp collection gets only 2 attempts.
        return executeWithRetry(() -> addStampCollectionTask(userId, stampId), 2);
    }

    /**
     * 用于云函数调用的回调接口
     */
    public interface CloudFunctionCallback {
        void onSuccess(String result);
        void onFailure(String error);
    }

    /**
     * 用于用户搜索的回调接口
     */
    public interface UserSearchCallback {
        void onSuccess(List<UserInfo> users);
        void onFailure(String error);
    }

    /**
     * 检查并重新初始化CloudDBZone
     */
    public static boolean checkAndReinitializeCloudDBZone() {
        try {
            // Only a null zone triggers a rebuild. A non-null zone returns true even if
            // isConnected is false.
            if (cloudDBZone == null) {
                Log.w(TAG, "CloudDBZone未初始化，尝试重新打开");
                resetDBState();
                
                // 尝试重新初始化
                if (MyApplication.getInstance() != null) {
                    boolean result = initialize();
                    Log.i(TAG, "数据库重新初始化结果: " + result);
                    return result;
                }
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "重新初始化CloudDBZone失败: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 检查数据库连接是否可用，不可用时清除连接状态
     */
    private static boolean checkConnectionHealth() {
        try {
            if (isConnected && cloudDBZone != null) {
                // This is a one-row probe read from the cloud. True here only means the query was
                // issued without throwing; the query result is not awaited.
                CloudDBZoneQuery<UserInfo> query = CloudDBZoneQuery.where(UserInfo.class).limit(1);
                cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY);
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "数据库连接健康检查失败: " + e.getMessage());
            // A failed probe clears both fields, so the next checkAndReinitializeCloudDBZone call
            // reopens the zone.
            isConnected = false;
            cloudDBZone = null;
            return false;
        }
    }

    /**
     * 调用云函数
     * @param functionName 函数名称
     * @param params 参数JSON对象
     * @param callback 回调接口
     */
    private static void callCloudFunction(String functionName, JSONObject params, CloudFunctionCallback callback) {
        try {
            AGConnectFunction function = AGConnectFunction.getInstance();
            // A null params makes this throw. The catch below then reports it through the callback
            // instead of propagating it.
            Map<String, String> paramMap = jsonStringToMap(params.toString());
            // 云函数版本号
            String functionVersion = functionName + "-$latest";
            
            // 使用最新版本
            Log.i(TAG, "开始调用云函数: " + functionVersion + ", 参数: " + params.toString());
            // The "-$latest" suffix on functionName selects the latest deployed version. The
            // result is handled asynchronously by handleCloudFunctionResult.
            function.wrap(functionVersion)
                    .call(paramMap)
                    .addOnCompleteListener(task1 -> handleCloudFunctionResult(functionName, callback, task1));
        } catch (Exception e) {
            Log.e(TAG, "云函数调用异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure("云函数调用异常: " + e.getMessage());
            }
        }
    }

    /**
     * 检查路线收藏状态
     * @param userId 用户ID
     * @param routeId 路线ID
     * @return CompletableFuture<Boolean> 是否已收藏
     */
    public static CompletableFuture<Boolean> checkRouteShareCollection(String userId, String routeId) {
        return executeWithRetry("检查路线收藏", attempts -> checkRouteShareCollectionTask(userId, routeId, attempts));
    }

    /**
     * 检查用户状态是否为active
     * @param userId 用户ID
     * @param callback 结果回调
     */
    public static void checkUserStatus(String userId, UserStatusCallback callback) {
        try {
            ensureCloudDBZoneOpen();
            CloudDBZoneQuery<UserInfo> query = CloudDBZoneQuery.where(UserInfo.class).equalTo("userId", userId);
            cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(new SuccessListener<CloudDBZoneSnapshot<UserInfo>>() {
                        @Override
                        public void onSuccess(CloudDBZoneSnapshot<UserInfo> snapshot) {
                            try {
                                CloudDBZoneObjectList<UserInfo> snapshotObjects = snapshot.getSnapshotObjects();
                                // Only the first matching record is used. The status must equal
                                // "active" exactly, so a null or differently cased status yields
                                // false.
                                if (snapshotObjects.hasNext()) {
                                    boolean isActive = "active".equals(snapshotObjects.next().getStatus());
                                    if (callback != null) {
                                        callback.onSuccess(isActive);
                                    }
                                } else {
                                    // A missing user is reported as success with false, not as a
                                    // failure.
                                    Log.w(TAG, "未找到用户记录: " + userId);
                                    if (callback != null) {
                                        callback.onSuccess(false);
                                    }
                                }
                            } catch (AGConnectCloudDBException e) {
                                Log.e(TAG, "处理用户状态结果失败: " + e.getMessage(), e);
                                if (callback != null) {
                                    callback.onFailure("处理结果失败: " + e.getMessage());
                                }
                            } finally {
                                // The snapshot is released on every path, including when reading
                                // objects throws.
                                snapshot.release();
                            }
                        }
                    }).addOnFailureListener(new FailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "查询用户状态失败: " + e.getMessage(), e);
                            if (callback != null) {
                                callback.onFailure("查询失败: " + e.getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "准备用户状态查询失败: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure("准备查询失败: " + e.getMessage());
            }
        }
    }

    /**
     * 关闭数据库连接并重置状态
     */
    public static void closeCloudDB() {
        try {
            if (cloudDBZone != null) {
                // References are only dropped here, and isInitialized is reset so that initialize
                // can run again.
                cloudDBZone = null;
                Log.d(TAG, "CloudDBZone已关闭");
            }
            if (cloudDB != null) {
                cloudDB = null;
                Log.d(TAG, "AGConnectCloudDB资源已释放");
            }
            isConnected = false;
            isInitialized = false;
        } catch (Exception e) {
            Log.e(TAG, "关闭数据库连接时出错: " + e.getMessage(), e);
        }
    }

    /**
     * 创建默认用户信息并写入用户信息表
     * @param userId 用户ID
     * @return 新建的用户信息
     */
    public static UserInfo createDefaultUserInfo(String userId) throws AGConnectCloudDBException {
        try {
            ensureCloudDBZoneOpen();
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(userId);
            userInfo.setUserType("registered");
            userInfo.setVisibility(5);
            // 默认昵称使用用户ID的后四位
            userInfo.setLoginName("打卡达人_" + userId.substring(userId.length() - 4));
            Calendar calendar = Calendar.getInstance();
            // Only the date fields are set, so the time of day stays at the current clock time.
            calendar.set(1970, Calendar.JANUARY, 1);
            userInfo.setBirthDate(calendar.getTime());
            cloudDBZone.executeUpsert(userInfo);
            Log.d(TAG, "成功向用户信息表中插入用户记录: " + userId);
            return userInfo;
        } catch (AGConnectCloudDBException e) {
            // Cloud DB exceptions are rethrown unchanged so the caller keeps their original error
            // code.
            throw e;
        } catch (Exception e) {
            throw new AGConnectCloudDBException("创建默认用户信息失败: " + e.getMessage(), 1002);
        }
    }
    
    /**
     * 添加用户反馈
     */
    public static CompletableFuture<Boolean> addUserFeedback(String userId, String feedbackText, String type) {
        return executeWithRetry(() -> addUserFeedbackTask(userId, feedbackText, type), 3);
    }
    
    /**
     * 计算两个坐标点之间的距离(米)
     */
    private static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        // 使用半正矢公式计算两点间的距离
        double earthRadius = 6371; // 地球半径，单位为千米
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        // This is the haversine formula. One degree of latitude gives dLat ≈ 0.017453 rad, c ≈
        // 0.017453 and 6371 × c × 1000 ≈ 111195 m.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // The atan2 form stays accurate for very short distances, where a is close to 0.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return earthRadius * c * 1000; // 转换为米
    }

    /**
     * 获取用户反馈列表
     * 从CloudDB同步查询指定用户的反馈列表
     * @param userId 用户ID
     * @return 反馈列表，失败时为空列表
     */
    public static List<UserFeedback> getUserFeedbacks(String userId) {
        List<UserFeedback> result = new ArrayList<>();
        try {
            // 获取CloudDBZone
            CloudDBZone cloudDBZone = getCloudDBZone();
            
            // Failures return an empty list rather than null, so callers cannot tell "no feedback"
            // from an error.
            if (cloudDBZone == null) {
                Log.e(TAG, "获取反馈记录失败：CloudDBZone为空");
                return result;
            }
            
            // 执行查询
            CloudDBZoneQuery<UserFeedback> query = CloudDBZoneQuery.where(UserFeedback.class).equalTo("userId", userId);
            // The query is read synchronously through getResult, so this method must not be called
            // on the main thread.
            CloudDBZoneSnapshot<UserFeedback> snapshot = cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY).getResult();
            
            CloudDBZoneObjectList<UserFeedback> snapshotObjects = snapshot.getSnapshotObjects();
            
            try {
                while (snapshotObjects.hasNext()) {
                    UserFeedback feedback = snapshotObjects.next();
                    result.add(feedback);
                }
            } finally {
                // The snapshot is released only after every object has been copied into result.
                snapshot.release();
            }
        } catch (Exception e) {
            Log.e(TAG, "获取用户反馈记录失败: " + e.getMessage());
        }
        return result;
    }
    
    /**
     * 删除反馈记录
     * @param feedbackId 反馈记录ID
     * @return CompletableFuture<Boolean> 操作结果
     */
    public static CompletableFuture<Boolean> deleteFeedback(String feedbackId) {
        return executeWithRetry(() -> deleteFeedbackTask(feedbackId), 3);
    }
    
    /**
     * 检查打卡记录是否已收藏
     */
    public static CompletableFuture<Boolean> checkStampCollection(String userId, String stampId) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        // The returned future of executeWithRetry is ignored. The result reaches the caller only
        // through the future that the task itself completes.
        executeWithRetry(() -> checkStampCollectionTask(userId, stampId, future), 2);
        
        return future;
    }

    /**
     * 异步检查打卡记录是否已收藏
     * 这是一个非阻塞版本，适合在主线程调用
     */
    public static CompletableFuture<Boolean> checkStampCollectionAsync(String userId, String stampId) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        executorService.execute(() -> checkStampCollectionAsyncTask(userId, stampId, future));
        return future;
    }

    /**
     * 删除打卡记录
     * 
     * @param userId 用户ID
     * @param stampUuid 打卡记录UUID
     * @param callback 结果回调
     */
    public static void deleteStamp(String userId, String stampUuid, DBResultCallback<Boolean> callback) {
        // Arguments are validated before any work is queued. Invalid input is reported through the
        // callback, not thrown.
        if (userId == null || userId.isEmpty() || stampUuid == null || stampUuid.isEmpty()) {
            Log.e(TAG, "用户ID和打卡记录UUID不能为空");
            if (callback != null) {
                callback.onFailure(new IllegalArgumentException("用户ID和打卡记录UUID不能为空"));
            }
            return;
        }
        
        // Up to 3 attempts run on the pool. The callback is invoked from the pool thread, not the
        // caller's thread.
        executeWithRetry(() -> deleteStampTask(userId, stampUuid), 3)
        .thenAccept(result -> onDeleteStampResult(callback, result))
        .exceptionally(ex -> onDeleteStampError(callback, ex));
    }

    /**
     * 异步删除打卡记录
     * 这是一个非阻塞版本，适合在主线程调用
     * 
     * @param userId 用户ID
     * @param stampUuid 打卡记录UUID
     * @param callback 结果回调
     */
    public static void deleteStampAsync(String userId, String stampUuid, DBResultCallback<Boolean> callback) {
        if (userId == null || userId.isEmpty() || stampUuid == null || stampUuid.isEmpty()) {
            Log.e(TAG, "用户ID和打卡记录UUID不能为空");
            if (callback != null) {
                callback.onFailure(new IllegalArgumentException("用户ID和打卡记录UUID不能为空"));
            }
            return;
        }
        
        // 委托给deleteStamp方法处理
        deleteStamp(userId, stampUuid, callback);
    }

    /**
     * 删除路线分享记录
     * @param routeShareId 路线分享ID
     * @param callback 结果回调
     */
    public static void deleteRouteShare(String routeShareId, DBResultCallback<Boolean> callback) {
        if (routeShareId == null || routeShareId.isEmpty()) {
            Log.e(TAG, "游迹分享ID不能为空");
            if (callback != null) {
                callback.onFailure(new IllegalArgumentException("游迹分享ID不能为空"));
            }
            return;
        }
        
        // Route share deletion also gets up to 3 attempts, with the callback invoked off the
        // caller's thread.
        executeWithRetry(() -> deleteRouteShareTask(routeShareId), 3)
        .thenAccept(result -> onDeleteRouteShareResult(callback, result))
        .exceptionally(ex -> onDeleteRouteShareError(callback, ex));
    }

    /**
     * 删除举报记录
     * @param reportId 举报ID
     * @return CompletableFuture，成功为true
     */
    public static CompletableFuture<Boolean> deleteReport(Object reportId) {
        return executeWithRetry("删除举报记录", attempts -> deleteReportTask(reportId, attempts));
    }

    /**
     * 搜索用户
     */
    public static void searchUsersByKeyword(String keyword, UserSearchCallback callback) {
        // An empty or null keyword succeeds with an empty list and runs no query.
        if (keyword == null || keyword.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(new ArrayList<>());
            }
            return;
        }
        
        executorService.execute(() -> searchUsersTask(keyword, callback));
    }

    /**
     * 从数据库搜索用户
     * @param keyword 关键词
     * @return 匹配的用户列表
     */
    public List<UserInfo> searchUsersByKeyword(String keyword) {
        // A one-element array lets the anonymous callback replace the result. On failure or
        // timeout the initial empty list is returned.
        final List<UserInfo>[] results = new List[]{new ArrayList<>()};
        final CountDownLatch latch = new CountDownLatch(1);
        
        searchUsersByKeyword(keyword, new UserSearchCallback() {
            @Override
            public void onSuccess(List<UserInfo> users) {
                results[0] = users;
                latch.countDown();
            }
            
            @Override
            public void onFailure(String error) {
                Log.e(TAG, "从数据库搜索用户失败: " + error);
                latch.countDown();
            }
        });
        
        try {
            // 等待查询完成，设置超时时间为5秒
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "查询用户时线程被中断", e);
            // The interrupt flag is restored so code further up the stack still sees the
            // interruption.
            Thread.currentThread().interrupt();
        }
        
        return results[0];
    }
    
    /**
     * 获取当前用户的UserInfo对象
     * @return UserInfo 当前用户信息
     */
    public static UserInfo getCurrentUser() {
        try {
            // 从本地存储获取已保存的用户信息
            UserInfo userInfo = UserStorage.getUserInfo(UserStorage.getUserId() + "_settings");
            
            Log.i(TAG, "Retrieved user from preference, details:" + userInfo);
            return userInfo;
        } catch (Exception e) {
            Log.e(TAG, "获取用户信息失败", e);
            return null;
        }
    }
    
    /**
     * 获取当前用户ID（异步方法）
     * @param context 应用上下文
     * @return CompletableFuture<String> 当前用户ID
     */
    public static CompletableFuture<String> getCurrentUser(Context context) {
        CompletableFuture<String> future = new CompletableFuture<>();
        String userId = UserStorage.getUserId();
        // The future is already complete when returned, and no database access takes place.
        future.complete(userId);
        return future;
    }
    
    /**
     * 异步方式获取用户反馈列表
     * @param userId 用户ID
     * @param callback 结果回调
     */
    public static void getUserFeedbacks(String userId, DBResultCallback<List<UserFeedback>> callback) {
        // Without a callback the result could not be delivered, so no work is queued.
        if (callback == null) {
            Log.e(TAG, "回调接口不能为空");
            return;
        }
        
        // 确保executorService已初始化
        if (executorService == null) {
            Log.w(TAG, "executorService未初始化，创建临时线程池");
            executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        }
        
        executorService.execute(() -> loadUserFeedbacks(callback, userId));
    }
}
