/*
 * Wraps all access to one AGConnect Cloud DB zone behind static methods. The connection state
 * (cloudDB, cloudDBZone, isConnected, isInitialized, connectionAttempts) and one fixed thread pool
 * live in static fields that every method shares. Most public entry points check their input, hand
 * the work to executorService, and report back through a CompletableFuture or one of the nested
 * callback interfaces; several of these post the result to the main looper. Workers call
 * ensureCloudDBZoneOpen first, which runs initialize when needed to register the object types and
 * open the zone. Two retry helpers wrap operations: one runs a blocking Supplier with exponential
 * pauses, the other chains asynchronous attempts keyed by attempt index. Report and feedback
 * writes also mail the user through a cloud function.
 */
package com.alvoria.dcyyapk.utils;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import androidx.annotation.NonNull;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.database.AGConnectCloudDB;
import com.huawei.agconnect.cloud.database.CloudDBZone;
import com.huawei.agconnect.cloud.database.CloudDBZoneConfig;
import com.huawei.agconnect.cloud.database.CloudDBZoneObjectList;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery;
import com.huawei.agconnect.cloud.database.CloudDBZoneSnapshot;
import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.huawei.agconnect.function.AGConnectFunction;
import com.huawei.agconnect.function.AGCFunctionException;
import com.huawei.agconnect.function.FunctionResult;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.alvoria.dcyyapk.MyApplication;
import com.alvoria.dcyyapk.model.AdControl;
import com.alvoria.dcyyapk.model.ObjectTypeInfoHelper;
import com.alvoria.dcyyapk.model.ReportList;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.RouteShareReport;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserFeedback;
import com.alvoria.dcyyapk.model.UserInfo;
import com.alvoria.dcyyapk.model.UserRouteCollection;
import com.alvoria.dcyyapk.model.UserStampCollection;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

import app.storage.UserStorage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;

import org.json.JSONObject;

/**
 * 数据库工具类，用于处理与AGConnect Cloud DB的交互
 */
public class DBUtils {
    private static final String TAG = "DBUtils";
    /**
     * Read only by createObjectTypeWithRetry, which gives up and throws after this many
     * registration failures; the other retry paths use their own counts.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Fixed pause between object-type registration attempts. executeWithRetryAttempts and
     * handleRetryResult compute their own delays instead of using this value.
     */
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
        /**
         * Delete, query and status helpers report through these two methods. Some post them to the
         * main looper (getUserFeedbacks, updateStampVisibilityAsync), while others call them
         * directly on a pool or listener thread, so callers that touch UI must check which path
         * they use.
         */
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
        // The future is returned before anything runs. executeWithRetryAttempts runs the supplier
        // up to maxRetries + 1 times, so passing 3 allows four tries, and it completes the future
        // from a pool thread.
        CompletableFuture<T> future = new CompletableFuture<>();
        
        // The field can be null, for example after shutdown has cleared it, so the pool is created
        // here on demand before the task is submitted.
        if (executorService == null) {
            Log.w(TAG, "executorService为null，重新初始化...");
            executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        }
        
        // This returns at once without waiting. The caller's future is completed by
        // executeWithRetryAttempts on a pool thread, not by this method.
        executorService.submit(() -> executeWithRetryAttempts(maxRetries, operation, future));
        
        return future;
    }

    /**
     * 用于用户状态检查的回调接口
     */
    public interface UserStatusCallback {
        /**
         * isAuthorized is true only when the first UserInfo row for the id has status exactly
         * "active". A missing row is reported as onSuccess(false), not as a failure.
         */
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
        // Attempt 0 starts on the calling thread through executeWithRetryInternal. Each later
        // attempt starts from whichever thread completed the previous attempt's future, after
        // handleRetryResult has slept there.
        CompletableFuture<T> future = new CompletableFuture<>();
        // The Integer given to operation is the zero-based attempt index. executeWithRetryInternal
        // refuses index 3, so at most three attempts run: indices 0, 1 and 2.
        executeWithRetryInternal(operationName, operation, 0, future);
        return future;
    }

    /**
     * 创建对象类型，失败时重试
     */
    private static void createObjectTypeWithRetry() {
        int retryCount = 0;
        boolean success = false;
        
        // The loop ends on the first successful registration. With MAX_RETRY_COUNT 3, the third
        // failure throws instead of sleeping, so there are at most two one-second pauses, after
        // the first and second failures.
        while (!success && retryCount < MAX_RETRY_COUNT) {
            try {
                cloudDB.createObjectType(ObjectTypeInfoHelper.getObjectTypeInfo());
                Log.d(TAG, "创建对象类型成功");
                success = true;
            } catch (Exception e) {
                retryCount++;
                Log.w(TAG, "创建对象类型失败，第" + retryCount + "次尝试: " + e.getMessage());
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
    /**
     * Shared pool for all background work. Every field below is static, so all callers share one
     * pool and one zone. shutdown sets this field to null, which is why most entry points check it
     * and create a new pool first.
     */
    private static ExecutorService executorService = null;
    /**
     * The single zone that every query and write uses. initialize or openCloudDBZone sets it.
     * closeCloudDB, resetDBState, checkConnectionHealth and the failure branches of initialize
     * clear it.
     */
    private static CloudDBZone cloudDBZone = null;
    /**
     * initialize sets this to true on every run, including failed ones, so it means an attempt has
     * been made rather than that the zone is open. Only closeCloudDB and resetDBState clear it
     * again.
     */
    private static boolean isInitialized = false;
    /**
     * Counts initialize runs since the last success. It goes up before each try and only a
     * successful open resets it to 0. When it reaches MAX_CONNECTION_ATTEMPTS, initialize returns
     * false without trying again.
     */
    private static int connectionAttempts = 0;

    // 最大连接尝试次数
    private static final int MAX_CONNECTION_ATTEMPTS = 3;

    // 连接状态
    private static boolean isConnected = false;
    /**
     * Set by initialize and used to open and close the zone. closeCloudDB sets it to null, and the
     * search failure handlers treat a null value as a reason to call initialize again.
     */
    private static AGConnectCloudDB cloudDB = null;
    /**
     * Only setAgconnectInstance writes this field. While it is null, initialize calls
     * AGConnectInstance.initialize on every run.
     */
    private static AGConnectInstance agconnectInstance = null;
    
    // 定时重试使用的线程池
    private static final ScheduledExecutorService scheduledExecutorService = 
            Executors.newSingleThreadScheduledExecutor(r -> createDaemonThread(r));

    /**
     * 添加路线收藏
     */
    public static CompletableFuture<Boolean> addRouteShareCollection(String routeId, String userId) {
        // Each attempt writes a new collection row. addRouteShareCollectionAsync turns every
        // failure into a normal false, so executeWithRetryInternal sees a completed attempt and no
        // second attempt runs.
        return executeWithRetry("添加路线收藏", attempts -> startAddRouteShareCollection(routeId, userId, attempts));
    }

    /**
     * 添加路线分享举报
     */
    public static CompletableFuture<Boolean> addRouteShareReport(RouteShareNew routeShare, String reason,
                                                             String userId, String userName) {
        // Validation and the write happen in startAddRouteShareReport. Failures complete with
        // false rather than exceptionally, so, as with collections, a false result ends the chain
        // after one attempt.
        return executeWithRetry("添加路线分享举报",
                attempts -> startAddRouteShareReport(routeShare, reason, userId, userName, attempts));
    }

    /**
     * 添加打卡举报记录
     */
    public static CompletableFuture<Boolean> addStampReport(StampInfoNew stampInfo, String reason, String reportUserId, String reportUserName) {
        // Stamp reports get up to 3 retries (4 attempts) on the pool.
        return executeWithRetry(() -> addStampReportSync(stampInfo, reason, reportUserId, reportUserName), 3);
    }

    /**
     * 添加打卡收藏
     */
    public static CompletableFuture<Boolean> addStampCollection(String stampId, String userId) {
        // Stamp collection gets only 2 retries (3 attempts).
        return executeWithRetry(() -> addStampCollectionSync(stampId, userId), 2);
    }

    /**
     * 用于云函数调用的回调接口
     */
    public interface CloudFunctionCallback {
        /**
         * onSuccess receives the string from FunctionResult.getValue unchanged. onFailure receives
         * the exception message, or a fixed text when the failed task carries no exception.
         */
        void onSuccess(String result);
        void onFailure(String error);
    }

    /**
     * 用于用户搜索的回调接口
     */
    public interface UserSearchCallback {
        /**
         * An empty keyword, and a read error part-way through a result, both arrive as onSuccess.
         * onFailure is used only when the query fails or the search cannot be set up.
         */
        void onSuccess(List<UserInfo> users);
        void onFailure(String error);
    }

    /**
     * 检查并重新初始化CloudDBZone
     */
    public static boolean checkAndReinitializeCloudDBZone() {
        // Returns true without checking the connection whenever a zone reference exists. Only a
        // null zone leads to resetDBState and a fresh initialize.
        try {
            if (cloudDBZone == null) {
                Log.w(TAG, "CloudDBZone未初始化，尝试重新打开");
                // resetDBState clears isInitialized so the flags match the missing zone before
                // reconnecting. initialize can still return false here if connectionAttempts has
                // already reached its cap.
                resetDBState();
                
                // 尝试重新初始化
                if (MyApplication.getInstance() != null) {
                    boolean result = initialize();
                    Log.i(TAG, "数据库重新初始化结果: " + result);
                    return result;
                }
                // Without an application instance initialize has no context to work with, so
                // failure is reported without trying.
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
        // The probe query is only started, not awaited, so the method returns true as soon as
        // executeQuery returns. Only an exception while building or submitting the query marks the
        // connection as dead.
        try {
            if (isConnected && cloudDBZone != null) {
                CloudDBZoneQuery<UserInfo> query = CloudDBZoneQuery.where(UserInfo.class).limit(1);
                cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY);
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "数据库连接健康检查失败: " + e.getMessage());
            // Clearing both fields makes the next ensureCloudDBZoneOpen call, or initialize, open
            // the zone again.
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
        // Converts params to a flat string map and starts the call asynchronously. The callback
        // fires later from handleCloudFunctionTask, or at once with onFailure if setting up the
        // call throws.
        try {
            AGConnectFunction function = AGConnectFunction.getInstance();
            // Nested values become their toString text. For example {"n":1,"tags":["a"]} becomes n
            // -> "1" and tags -> "[\"a\"]".
            Map<String, String> paramMap = jsonStringToMap(params.toString());
            // 云函数版本号
            String functionVersion = functionName + "-$latest";
            
            // 使用最新版本
            Log.i(TAG, "开始调用云函数: " + functionVersion + ", 参数: " + params.toString());
            // The "-$latest" suffix on functionName selects the latest deployed version. The
            // result is handled asynchronously by handleCloudFunctionTask.
            function.wrap(functionVersion)
                    .call(paramMap)
                    .addOnCompleteListener(task1 -> handleCloudFunctionTask(functionName, callback, task1));
        } catch (Exception e) {
            Log.e(TAG, "云函数调用异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure("云函数调用异常: " + e.getMessage());
            }
        }
    }

    /**
     * 检查路线收藏状态
     * @param routeId 路线ID
     * @param userId 用户ID
     * @return CompletableFuture<Boolean> 是否已收藏
     */
    public static CompletableFuture<Boolean> checkRouteShareCollection(String routeId, String userId) {
        // Query errors complete the attempt with false, so the retry chain only ever sees success.
        // A false result therefore means either not collected or that the check could not be made.
        return executeWithRetry("检查路线收藏", attempts -> startCheckRouteShareCollection(routeId, userId, attempts));
    }

    /**
     * 检查用户状态是否为active
     * @param userId 用户ID
     * @param callback 结果回调
     */
    public static void checkUserStatus(String userId, UserStatusCallback callback) {
        // Everything up to submitting the query runs on the caller's thread, including any
        // initialize done by ensureCloudDBZoneOpen, so this can block. The callback then fires
        // from the query listener.
        try {
            ensureCloudDBZoneOpen();
            CloudDBZoneQuery<UserInfo> query = CloudDBZoneQuery.where(UserInfo.class).equalTo("userId", userId);
            cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(new OnSuccessListener<CloudDBZoneSnapshot<UserInfo>>() {
                        @Override
                        public void onSuccess(CloudDBZoneSnapshot<UserInfo> snapshot) {
                            try {
                                CloudDBZoneObjectList<UserInfo> snapshotObjects = snapshot.getSnapshotObjects();
                                if (snapshotObjects.hasNext()) {
                                    // Only the first row is read. The status must equal "active"
                                    // exactly, so null, "Active" or any other value gives false.
                                    boolean isActive = "active".equals(snapshotObjects.next().getStatus());
                                    if (callback != null) {
                                        callback.onSuccess(isActive);
                                    }
                                } else {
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
                                // Released in finally so the snapshot is freed both after a normal
                                // read and after an AGConnectCloudDBException while reading.
                                snapshot.release();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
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
                // The zone is closed and the references dropped, and isInitialized is reset so
                // that initialize can run again.
                if (cloudDB != null) {
                    cloudDB.closeCloudDBZone(cloudDBZone);
                }
                cloudDBZone = null;
                Log.d(TAG, "CloudDBZone已关闭");
            }
            if (cloudDB != null) {
                cloudDB = null;
                Log.d(TAG, "AGConnectCloudDB资源已释放");
            }
            // Both flags are cleared even when no zone was open, so the next initialize does a
            // full connect. connectionAttempts keeps its value.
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
        // The upsert Task is started but not awaited, and the object is returned at once. A write
        // that fails later is not reported to the caller of this method.
        try {
            ensureCloudDBZoneOpen();
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(userId);
            userInfo.setUserType("registered");
            userInfo.setVisibility(5);
            // 默认昵称使用用户ID的后四位
            userInfo.setLoginName("打卡达人_" + userId.substring(userId.length() - 4));
            Calendar calendar = Calendar.getInstance();
            // Calendar.set replaces only year, month and day, so the stored birth date keeps the
            // hour and minute at which the record was created, in the default time zone.
            calendar.set(1970, Calendar.JANUARY, 1);
            userInfo.setBirthDate(calendar.getTime());
            cloudDBZone.executeUpsert(userInfo);
            Log.d(TAG, "成功向用户信息表中插入用户记录: " + userId);
            return userInfo;
        } catch (AGConnectCloudDBException e) {
            // Cloud DB errors pass through unchanged. Any other failure, such as a failed connect
            // in ensureCloudDBZoneOpen or the substring error above, becomes a new exception with
            // code 1002.
            throw e;
        } catch (Exception e) {
            throw new AGConnectCloudDBException("创建默认用户信息失败: " + e.getMessage(), 1002);
        }
    }
    
    /**
     * 添加用户反馈
     */
    public static CompletableFuture<Boolean> addUserFeedback(String userId, String feedbackText, String type) {
        // The third parameter, named type here, becomes addUserFeedbackSync's contact argument and
        // is stored as userContact. addUserFeedbackSync returns false instead of throwing, so a
        // failed save completes the future with false without a retry.
        return executeWithRetry(() -> addUserFeedbackSync(userId, feedbackText, type), 3);
    }
    
    /**
     * 计算两个坐标点之间的距离(米)
     */
    private static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        // 使用半正矢公式计算两点间的距离
        double earthRadius = 6371; // 地球半径，单位为千米
        // Haversine formula: a is the squared half-chord length and c the central angle in
        // radians. For example, two points 0.01 degrees of latitude apart on the same meridian
        // give c ≈ 0.0001745 and a result of about 1112 m.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // The radius is in kilometres, so the product is multiplied by 1000 to return metres, the
        // unit queryNearbyStamps compares against.
        return earthRadius * c * 1000; // 转换为米
    }

    /**
     * 获取用户反馈列表
     * 从CloudDB同步查询指定用户的反馈列表
     * @param userId 用户ID
     * @return 反馈列表，失败时为空列表
     */
    public static List<UserFeedback> getUserFeedbacks(String userId) {
        // Every failure, including a null zone or an interrupted wait, is logged and returns an
        // empty or partly filled list, so an empty result cannot be told apart from an error.
        List<UserFeedback> result = new ArrayList<>();
        try {
            // 获取CloudDBZone
            CloudDBZone cloudDBZone = getCloudDBZone();
            
            // The local variable hides the static field of the same name. getCloudDBZone may
            // already have run initialize on this thread, and can still return null.
            if (cloudDBZone == null) {
                Log.e(TAG, "获取反馈记录失败：CloudDBZone为空");
                return result;
            }
            
            // 执行查询
            CloudDBZoneQuery<UserFeedback> query = CloudDBZoneQuery.where(UserFeedback.class).equalTo("userId", userId);
            // The query is awaited synchronously, so this method must not be called
            // on the main thread.
            CloudDBZoneSnapshot<UserFeedback> snapshot = Tasks.await(cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY));
            
            CloudDBZoneObjectList<UserFeedback> snapshotObjects = snapshot.getSnapshotObjects();
            
            try {
                while (snapshotObjects.hasNext()) {
                    UserFeedback feedback = snapshotObjects.next();
                    result.add(feedback);
                }
            } finally {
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
        // deleteFeedbackById waits up to five seconds and returns false rather than throwing, so
        // the retry loop completes with that value on the first attempt.
        return executeWithRetry(() -> deleteFeedbackById(feedbackId), 3);
    }
    
    /**
     * 检查打卡记录是否已收藏
     */
    public static CompletableFuture<Boolean> checkStampCollection(String stampId, String userId) {
        // Two futures are involved. executeWithRetry's own future completes with null once the
        // query has been submitted, while the future returned here is completed by the query
        // listeners with true, or with false on any error.
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        executeWithRetry(() -> queryStampCollection(stampId, userId, future), 2);
        
        return future;
    }

    /**
     * 异步检查打卡记录是否已收藏
     * 这是一个非阻塞版本，适合在主线程调用
     */
    public static CompletableFuture<Boolean> checkStampCollectionAsync(String stampId, String userId) {
        // A pool thread blocks for up to five seconds waiting on checkStampCollection. The
        // returned future then holds that answer, or false after a timeout or error.
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        executorService.execute(() -> checkStampCollectionAsync(stampId, userId, future));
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
        // Invalid input is reported at once on the caller's thread. Valid input is reported later,
        // from whichever thread completes the retry future.
        if (userId == null || userId.isEmpty() || stampUuid == null || stampUuid.isEmpty()) {
            Log.e(TAG, "用户ID和打卡记录UUID不能为空");
            if (callback != null) {
                callback.onFailure(new IllegalArgumentException("用户ID和打卡记录UUID不能为空"));
            }
            return;
        }
        
        // deleteStampRecord returns false when no row matched or its wait timed out, and that
        // false reaches onSuccess. onFailure runs only when the future completes exceptionally, or
        // when the onSuccess callback itself throws, because exceptionally follows thenAccept.
        executeWithRetry(() -> deleteStampRecord(userId, stampUuid), 3)
        .thenAccept(result -> notifyStampDeleted(callback, result))
        .exceptionally(ex -> handleStampDeleteError(callback, ex));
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
        // Repeats deleteStamp's checks, so invalid input is reported here and never reaches
        // deleteStamp. The delete itself already returns without waiting.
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
        // Same flow as deleteStamp: a false from deleteRouteShareById means nothing matched or the
        // five-second wait ran out, and it arrives through onSuccess.
        if (routeShareId == null || routeShareId.isEmpty()) {
            Log.e(TAG, "游迹分享ID不能为空");
            if (callback != null) {
                callback.onFailure(new IllegalArgumentException("游迹分享ID不能为空"));
            }
            return;
        }
        
        executeWithRetry(() -> deleteRouteShareById(routeShareId), 3)
        .thenAccept(result -> notifyRouteShareDeleted(callback, result))
        .exceptionally(ex -> handleRouteShareDeleteError(callback, ex));
    }

    /**
     * 删除举报记录
     * @param reportId 举报ID
     * @return CompletableFuture，成功为true
     */
    public static CompletableFuture<Boolean> deleteReport(Object reportId) {
        // The argument must be the ReportList or RouteShareReport object itself, not an id string.
        // Any other type completes with false, and so does a null argument.
        return executeWithRetry("删除举报记录", attempts -> deleteReportAsync(reportId, attempts));
    }

    /**
     * 搜索用户
     */
    public static void searchUsersByKeyword(String keyword, UserSearchCallback callback) {
        // An empty keyword returns an empty list on the caller's thread. Otherwise the query runs
        // on the pool and the callback fires from the query listener thread.
        if (keyword == null || keyword.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(new ArrayList<>());
            }
            return;
        }
        
        executorService.execute(() -> runUserSearch(keyword, callback));
    }

    /**
     * 从数据库搜索用户
     * @param keyword 关键词
     * @return 匹配的用户列表
     */
    public List<UserInfo> searchUsersByKeyword(String keyword) {
        // Blocks the caller for up to five seconds. The result is the list given to onSuccess, or
        // the empty starting list after a failure or timeout. An empty keyword completes before
        // the wait, so it returns at once.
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
            // Setting the interrupt flag again lets the caller's thread still see the interruption
            // after this method returns the empty list.
            Thread.currentThread().interrupt();
        }
        
        return results[0];
    }
    
    /**
     * 获取当前用户的UserInfo对象
     * @return UserInfo 当前用户信息
     */
    public static UserInfo getCurrentUser() {
        // Reads a UserInfo stored locally under the key userId + "_settings", the same key
        // updateUserInfo writes. No Cloud DB query is made.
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
        // The context argument is not read. The future is already complete when returned and holds
        // whatever UserStorage.getUserId returns.
        CompletableFuture<String> future = new CompletableFuture<>();
        String userId = UserStorage.getUserId();
        future.complete(userId);
        return future;
    }
    
    /**
     * 异步方式获取用户反馈列表
     * @param userId 用户ID
     * @param callback 结果回调
     */
    public static void getUserFeedbacks(String userId, DBResultCallback<List<UserFeedback>> callback) {
        // A null callback ends the call without queuing work, since every outcome of
        // loadFeedbackRecords is reported through it.
        if (callback == null) {
            Log.e(TAG, "回调接口不能为空");
            return;
        }
        
        // 确保executorService已初始化
        if (executorService == null) {
            Log.w(TAG, "executorService未初始化，创建临时线程池");
            executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        }
        
        executorService.execute(() -> loadFeedbackRecords(callback, userId));
    }
    
    /**
     * 确保云数据库区域可用，如果未初始化会尝试重新初始化
     * @throws Exception 如果无法确保数据库可用
     */
    private static synchronized void ensureCloudDBZoneOpen() throws Exception {
        // Synchronized on the class, as is initialize, so two workers cannot both run the connect
        // sequence. The lock is held for the whole initialize call, so other callers wait behind a
        // slow connect.
        try {
            // 如果数据库区域实例不存在或连接状态不正常，尝试重新初始化
            if (cloudDBZone == null || !isConnected) {
                Log.w("DBUtils", "数据库连接未初始化，尝试初始化...");
                boolean initResult = initialize();
                // Both checks matter: initialize returns false once connectionAttempts reaches
                // three, and callers use cloudDBZone right after this returns.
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
        
        // Creates the pool when needed, then runs initialize only if no attempt has been made
        // since the last close or reset. A failed earlier attempt also leaves isInitialized true,
        // so it is not repeated here.
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        }
        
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
        // retryCount is the number of attempts already made. Indices 0, 1 and 2 run the task;
        // index 3 fails the caller's future with a max-retries error.
        if (retryCount >= 3) {
            future.completeExceptionally(new RuntimeException("操作失败: " + operation + "，已达到最大重试次数"));
            return;
        }

        try {
            task.apply(retryCount).whenComplete((result, throwable) -> {
                handleRetryResult(future, operation, retryCount, task, result, throwable);
            });
        } catch (Exception e) {
            // A synchronous throw from task.apply is not checked by shouldRetryOperation; it fails
            // the caller's future at once.
            future.completeExceptionally(e);
        }
    }


    /**
     * 生成用于云数据库的UUID
     * @return 处理后的UUID字符串
     */
    private static String generateUUID() {
        // Removes the four hyphens, leaving a 32-character hex string. It is used as the id for
        // collections, reports and feedback, and as the default stamp uuid.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 获取CloudDBZone实例，如果未初始化会尝试自动初始化
     * @return CloudDBZone实例
     */
    public static CloudDBZone getCloudDBZone() {
        // Unlike ensureCloudDBZoneOpen this never throws and may return null, so callers must
        // check. It tries initialize only when an application instance exists, and initialize's
        // attempt cap still applies.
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
        // The first query ignores keyword and returns the ten visible routes with the highest
        // likedCount. keyword is used only by the keyword search that handleRouteSearchFailure
        // runs if this query fails.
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
                            // A failed query leads to a second, different query:
                            // handleRouteSearchFailure reconnects and searches by keyword, so the
                            // callback may receive keyword matches instead of the top-liked
                            // routes.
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

        // ensureCloudDBZoneOpen runs before this try, so a connection failure is thrown to the
        // caller instead of going to callback.onFailure.
        try {
            // 构建查询
            CloudDBZoneQuery query;
            
            // With a location the query is a box around the user. Its size comes from the user's
            // viewAroundDistance in km (default 5) and the row cap from recordViewLimit (default
            // 10); values of zero or below keep the defaults.
            if (locationInfo != null) {
                // 带位置参数的查询
                double currentLatitude = locationInfo.getLatitude();
                double currentLongitude = locationInfo.getLongitude();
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
                // One degree of latitude is about 111.32 km, and a degree of longitude shrinks by
                // cos(latitude). For example, 5 km at latitude 60 gives latDelta ≈ 0.0449 and
                // lonDelta ≈ 0.0898 degrees.
                double lonDelta = deltaDistance / (111.32 * Math.cos(Math.toRadians(currentLatitude)));  // deltaDistance公里对应的经度差
                
                // Rows are not filtered by true distance afterwards, as queryNearbyStamps does, so
                // stamps in the box corners, up to about 1.41 times deltaDistance away, are
                // included. Results are ordered by like, highest first.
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
                // Without a location only the row cap applies, so all visible stamps compete on
                // like count.
                if (userInfo != null && userInfo.getRecordViewLimit() > 0) {
                    deltaRecordViewLimit = userInfo.getRecordViewLimit();
                }
                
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
                            // handleStampSearchFailure may reconnect but does not run the query
                            // again. It always ends in onFailure when a callback is given.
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
        // Returns at once; a pool worker runs queryHuaweiAdStatus, which posts every outcome to
        // the main looper and also caches the ad settings as JSON in UserStorage.
        if (callback == null) {
            Log.e("DBUtils", "回调接口不能为空");
            return;
        }
        
        // 确保线程池已初始化
        if (executorService == null) {
            Log.w("DBUtils", "executorService未初始化，创建临时线程池");
            executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        }
        
        // 使用线程池异步执行
        executorService.execute(() -> {
            queryHuaweiAdStatus(callback);
        });
    }

    /**
     * 获取DBUtils实例
     * 实现单例模式，确保全局只有一个DBUtils实例
     * @return DBUtils单例实例
     */
    public static DBUtils getInstance() {
        // Only three members need the instance: searchUsersByKeyword(String), addStampInfo and
        // getUserRouteShares. Everything else is static.
        return instance;
    }

    /**
     * 异步根据路线分享Id获取路线分享
     * @param routeShareId 路线分享Id
     * @return CompletableFuture<RouteShareNew> 路线分享实例
     */
    public static CompletableFuture<RouteShareNew> getRouteShareById(String routeShareId) {
        // startRouteShareQuery completes with null for an empty id, a missing or hidden row, or
        // any error, and never completes exceptionally. So this always finishes after one attempt,
        // and null means not found or failed.
        return executeWithRetry("获取路线分享", retry -> (CompletableFuture) startRouteShareQuery(routeShareId, retry));
    }

    /**
     * 根据打卡记录ID异步获取打卡记录信息
     * @param stampId 打卡记录ID
     * @return 包含打卡记录信息的CompletableFuture
     */
    public static CompletableFuture<StampInfoNew> getStampById(String stampId) {
        CompletableFuture<StampInfoNew> future = new CompletableFuture<>();
        
        if (stampId == null || stampId.isEmpty()) {
            Log.e("DBUtils", "stampId不能为空");
            future.completeExceptionally(new IllegalArgumentException("stampId不能为空"));
            return future;
        }

        executorService.execute(() -> runStampQuery(stampId, future));

        // A missing row gives an empty StampInfoNew rather than null, and a timeout gives one too,
        // so callers cannot use null to detect a missing stamp.
        CompletableFuture<StampInfoNew> finalFuture = new CompletableFuture<>();
        CompletableFuture<StampInfoNew>[] futures = new CompletableFuture[]{finalFuture};
        // The caller gets finalFuture, not the query future. It is completed either by the
        // 10-second timer through completeStampOnTimeout or by forwardStampResult when the query
        // finishes. Both callbacks share the same one-element array.
        scheduledExecutorService.schedule(() -> completeStampOnTimeout(future, (CompletableFuture[]) futures), 10, TimeUnit.SECONDS);

        // Errors are passed on even when the timer has already filled finalFuture;
        // completeExceptionally has no effect on an already completed future, so the timeout value
        // stands.
        future.whenComplete((stampInfo, throwable) -> {
            forwardStampResult((CompletableFuture[]) futures, stampInfo, throwable);
        });

        return finalFuture;
    }

    /**
     * 根据用户ID查询用户信息
     * @param userId 用户ID
     * @param userCallback 查询结果回调
     */
    public static void getUserInfoByUserId(String userId, UserInfoCallback userCallback) {
        // onSuccess(null) means no row; onFailure is only for query or setup errors. The returned
        // object may carry a generated login name that is not written back to the database.
        try {
            ensureCloudDBZoneOpen();
            CloudDBZoneQuery<UserInfo> cloudDBZoneQuery = CloudDBZoneQuery.where(UserInfo.class).equalTo("userId", userId);
            cloudDBZone.executeQuery(cloudDBZoneQuery, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(new OnSuccessListener<CloudDBZoneSnapshot<UserInfo>>() {
                        @Override
                        public void onSuccess(CloudDBZoneSnapshot<UserInfo> cloudDBZoneSnapshot) {
                            try {
                                CloudDBZoneObjectList<UserInfo> snapshotObjects = cloudDBZoneSnapshot.getSnapshotObjects();
                                if (snapshotObjects.hasNext()) {
                                    UserInfo userInfo = snapshotObjects.next();
                                    if (userInfo.getLoginName() == null || userInfo.getLoginName().trim().isEmpty()) {
                                        // A blank login name is filled in memory with the same
                                        // prefix and last four characters of the id that
                                        // createDefaultUserInfo uses. The stored row keeps its
                                        // blank name unless the caller saves the object.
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
        // The Object-typed future is cast to the list type. startRouteShareCollectionsQuery only
        // ever completes it with a list of route ids, empty on any failure, so the cast matches.
        return executeWithRetry("获取用户路线收藏列表", retry -> (CompletableFuture) startRouteShareCollectionsQuery(userId, retry));
    }

    /**
     * 异步获取用户的游记举报列表
     * @param userId 用户ID
     * @return CompletableFuture<List<RouteShareReport>> 含有游记举报记录列表的CompletableFuture
     */
    public static CompletableFuture<List<RouteShareReport>> getUserRouteShareReports(String userId) {
        // startRouteShareReportsQuery always completes with a list of RouteShareReport rows, empty
        // on any failure, so this chain never completes exceptionally.
        return executeWithRetry("获取用户游记举报列表", retry -> (CompletableFuture) startRouteShareReportsQuery(userId, retry));
    }

    /**
     * 异步获取用户的打卡收藏列表
     * @param userId 用户ID
     * @return CompletableFuture<List<String>> 含有收藏的打卡ID列表的CompletableFuture
     */
    public static CompletableFuture<List<String>> getUserStampCollections(String userId) {
        // Completes with the collected stamp uuids, newest first. Every failure gives an empty
        // list, so this chain also never retries.
        return executeWithRetry("获取用户打卡收藏列表", retry -> (CompletableFuture) startStampCollectionsQuery(userId, retry));
    }
    
    /**
     * 异步获取用户的打卡举报列表
     * @param userId 用户ID
     * @return CompletableFuture<List<ReportList>> 含有打卡举报记录列表的CompletableFuture
     */
    public static CompletableFuture<List<ReportList>> getUserStampReports(String userId) {
        // fetchUserStampReports is already typed, so no cast is needed. Errors give an empty list
        // rather than an exceptional future.
        return executeWithRetry("获取用户打卡举报列表", retry -> fetchUserStampReports(userId, retry));
    }

    /**
     * 异步获取用户的打卡记录
     * @param userId 用户ID
     * @param callback 结果回调
     */
    public static void getUserStampsAsync(String userId, DBResultCallback<List<StampInfoNew>> callback) {
        // Validation failures call back at once on the caller's thread. Query results call back
        // from the query listener thread, not the main looper.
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
            queryUserStampsAsync(userId, callback);
        });
    }

    /**
     * 路线查询失败后重新初始化数据库并按关键词再次查询
     * @param keyword 查询关键词
     * @param callback 查询结果回调
     * @param failure 原始异常
     */
    private static void handleRouteSearchFailure(String keyword, RouteSearchCallback callback, Exception failure) {
        // failure was already logged by the caller. This method reconnects if needed and then runs
        // the keyword search: the 20 newest visible routes whose title or uuid contains keyword.
        try {
            Log.w("DBUtils", "路线分享查询失败，尝试重新初始化并再次查询...");
            // initialize is skipped when an attempt has already run and cloudDB exists;
            // ensureCloudDBZoneOpen then reopens only if the zone is null or marked disconnected.
            if (!isInitialized || cloudDB == null) {
                initialize();
            }
            ensureCloudDBZoneOpen();

            // A second failure goes to onRouteSearchRetryFailure instead of back here, so each
            // original query is retried at most once.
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
                    .addOnSuccessListener(snapshot -> onRouteSearchRetrySuccess(callback, snapshot))
                    .addOnFailureListener(e -> onRouteSearchRetryFailure(callback, e));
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
        // keyword is not read. The method only tries to restore the connection for later calls and
        // then reports the original failure.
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
                // The result of initialize is ignored; the callback reports the original error
                // either way.
                initialize();
            }
            if (callback != null) {
                callback.onFailure("查询失败: " + failure.getMessage());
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
        // No second search runs. The caller gets the original failure message after an optional
        // reconnect, or a reconnect failure when there is no application instance.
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
            if (callback != null) {
                callback.onFailure("搜索失败: " + failure.getMessage());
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
        // context is not read; initialize gets its context from MyApplication.getInstance().
        return initialize();
    }


    /**
     * 路线搜索结果回调接口
     */
    public interface RouteSearchCallback {
        /**
         * onSuccess may receive an empty list, both when nothing matched and when the search term
         * was null or empty.
         */
        void onSuccess(List<RouteShareNew> routeShareList);

        void onFailure(String errorMessage);
    }

    /**
     * 用户信息回调接口
     */
    public interface UserInfoCallback {
        /**
         * onSuccess(null) means the query ran and found no row for the id.
         */
        void onSuccess(UserInfo userInfo);

        void onFailure(String errorMessage);
    }

    /**
     * 初始化数据库连接
     */
    public static synchronized boolean initialize() {
        // Only one thread runs the connect sequence at a time. The steps are: pool setup, early
        // exit if already connected, attempt cap, context check, AGConnect setup, Cloud DB setup,
        // object-type registration, then opening the zone.
        try {
            // 初始化线程池
            if (executorService == null) {
                executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
                Log.i(TAG, "线程池初始化成功");
            }

            // 如果已经连接，直接返回
            if (isConnected && cloudDBZone != null) {
                // Calls made while already connected return here and do not count toward
                // connectionAttempts.
                isInitialized = true;
                return true;
            }

            // 控制重试次数
            if (connectionAttempts >= MAX_CONNECTION_ATTEMPTS) {
                Log.e(TAG, "数据库连接尝试次数过多");
                // isInitialized is set although nothing was opened. Since only a successful open
                // resets connectionAttempts, every later call returns false here once three
                // attempts have failed.
                isInitialized = true;
                return false;
            }

            // Counted before trying, so an exception part-way through still uses up one try. For
            // example, three failed opens leave the counter at 3.
            connectionAttempts++;
            Log.i(TAG, "数据库连接初始化 (尝试 " + connectionAttempts + "/3)...");

            // 获取Application实例
            MyApplication application = MyApplication.getInstance();
            // Without an application no Cloud DB call can be made; this attempt still counts
            // toward the cap.
            if (application == null) {
                Log.e(TAG, "无法获取应用上下文");
                isInitialized = true;
                return false;
            }

            // 初始化AGC
            if (agconnectInstance == null) {
                // A failure here is only logged; the Cloud DB steps below run anyway and decide
                // the result.
                try {
                    AGConnectInstance.initialize(application);
                    Log.i(TAG, "AGConnect初始化成功");
                } catch (Exception e) {
                    Log.e(TAG, "AGConnect初始化失败，但将继续尝试其他初始化步骤: " + e.getMessage());
                }
            }

            // The zone uses cloud-cache sync and public access. Unlike openCloudDBZone, this
            // config does not call setPersistenceEnabled.
            try {
                // 创建CloudDBZone配置
                CloudDBZoneConfig config = new CloudDBZoneConfig(
                        "dcyy",
                        CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE,
                        CloudDBZoneConfig.CloudDBZoneAccessProperty.CLOUDDBZONE_PUBLIC);

                // 初始化CloudDB
                AGConnectCloudDB.initialize(application);
                cloudDB = AGConnectCloudDB.getInstance();

                // 注册对象类型
                cloudDB.createObjectType(ObjectTypeInfoHelper.getObjectTypeInfo());
                Log.i(TAG, "对象类型注册成功");

                // 打开CloudDB Zone
                cloudDBZone = cloudDB.openCloudDBZone(config, true);
                // The success path is the only place that sets isConnected and resets
                // connectionAttempts to 0.
                isConnected = true;
                isInitialized = true;
                connectionAttempts = 0;

                Log.i(TAG, "数据库连接初始化成功");
                return true;

            } catch (Exception e) {
                // cloudDB stays set after this failure, so handlers that check cloudDB == null
                // will not call initialize again. ensureCloudDBZoneOpen will, because the zone is
                // null.
                Log.e(TAG, "云数据库初始化失败: " + e.getMessage(), e);
                isInitialized = true;
                isConnected = false;
                cloudDBZone = null;
                return false;
            }

        } catch (Exception e) {
            // Catches failures outside the Cloud DB block, such as creating the pool, and leaves
            // the same cleared state.
            Log.e(TAG, "数据库连接初始化过程发生意外异常: " + e.getMessage(), e);
            isInitialized = true;
            isConnected = false;
            cloudDBZone = null;
            return false;
        }
    }

    /**
     * 插入轨迹分享记录
     */
    public static void insertRouteShareRecord(Map<String, Object> params) {
        // Runs on the caller's thread and throws a RuntimeException on any failure, including a
        // missing zone. Each value is cast to the type its setter expects, so a value of another
        // type also ends in that wrapped exception.
        Log.i(TAG, "开始插入游记记录: " + params.get("routeTitle"));

        try {
            // 获取CloudDBZone
            CloudDBZone dbZone = getCloudDBZone();
            if (dbZone == null) {
                Log.e(TAG, "CloudDBZone未初始化，无法插入游记记录");
                throw new Exception("CloudDBZone未初始化");
            }

            // 创建RouteShareNew对象
            RouteShareNew travelNote = new RouteShareNew();

            // 从参数设置值
            travelNote.setUserId((String) params.get("userId"));
            travelNote.setRouteDocPath((String) params.get("routeDocPath"));
            // likedCount must be stored as an Integer and visible as a Boolean; for example a Long
            // or a String under these keys fails the cast.
            travelNote.setLikedCount((Integer) params.get("likedCount"));
            travelNote.setRouteTitle((String) params.get("routeTitle"));
            travelNote.setRouteGenerateDate((Date) params.get("routeGenerateDate"));
            travelNote.setRouteUpdateDate((Date) params.get("routeUpdateDate"));
            travelNote.setLastUpdatedBy((String) params.get("lastUpdatedBy"));

            // 如果有leadingImagePath，设置它
            if (params.containsKey("leadingImagePath")) {
                // leadingImagePath is the only key checked with containsKey. Every other key is
                // read regardless, and a missing one passes null to its setter.
                travelNote.setLeadingImagePath((String) params.get("leadingImagePath"));
            }

            // 设置 routeShareUuid
            travelNote.setRouteShareUuid((String) params.get("routeShareUuid"));

            travelNote.setVisible((Boolean) params.get("visible"));

            // 执行upsert操作
            dbZone.executeUpsert(travelNote);

            // executeUpsert returns a Task that is not awaited, so a normal return means the write
            // was submitted, not that it reached the cloud.
            Log.i(TAG, "游记记录插入成功，UUID: " + travelNote.getRouteShareUuid());

        } catch (Exception e) {
            Log.e(TAG, "插入游记记录失败: " + e.getMessage(), e);
            throw new RuntimeException("插入游记记录失败", e);
        }
    }

    /**
     * 将JSON字符串转换为Map
     */
    public static Map<String, String> jsonStringToMap(String jsonString) {
        // Parse errors are printed and swallowed, so a bad string gives an empty map. Every value
        // becomes text; for example {"a":true,"b":[1]} gives a -> "true" and b -> "[1]".
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.get(key).toString();
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 在线程池中写入路线收藏记录
     */
    private static void addRouteShareCollectionAsync(String uuid, String userId, CompletableFuture<Boolean> future) {
        // Any failure completes the future with false, never exceptionally, so the retry wrapper
        // treats it as a finished attempt.
        try {
            ensureCloudDBZoneOpen();

            UserRouteCollection collection = new UserRouteCollection();
            // A new collectionId on every call means repeated adds for the same user and route
            // create separate rows; runToggleCollection checks the current state before adding.
            collection.setCollectionId(generateUUID());
            collection.setRouteshareUuid(uuid);
            collection.setUserId(userId);
            collection.setCollectDate(new Date());

            cloudDBZone.executeUpsert(collection);
            Log.i(TAG, "添加路线收藏成功: 用户ID=" + userId + ", 路线ID=" + uuid);
            future.complete(true);
        } catch (Exception e) {
            Log.e(TAG, "添加路线收藏失败: " + e.getMessage(), e);
            future.complete(false);
        }
    }

    /**
     * 异步添加路线收藏，参数为空时直接返回false
     */
    private static CompletableFuture<Boolean> startAddRouteShareCollection(String uuid, String userId, Integer attempt) {
        // Null arguments complete with false before any pool work is queued.
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        if (uuid == null || userId == null) {
            future.complete(false);
            return future;
        }

        // 在线程池中执行数据库操作
        executorService.execute(() -> addRouteShareCollectionAsync(uuid, userId, future));
        return future;
    }

    /**
     * 在线程池中写入路线举报记录并发送通知邮件
     */
    private static void addRouteShareReportAsync(RouteShareNew routeShareNew, String reportDescription,
            String reportedByUid, String reporterName, CompletableFuture<Boolean> future) {
        // Writes a report with resolveStatus "pending" and then mails the reporter. Any failure,
        // including in the mail setup, completes the future with false.
        try {
            ensureCloudDBZoneOpen();

            RouteShareReport report = new RouteShareReport();
            String reportId = generateUUID();

            report.setReportId(reportId);
            report.setRouteShareId(routeShareNew.getRouteShareUuid());
            report.setReportReason(reportDescription);
            // The reporter's uid is stored in userId and reporterName is stored in reportedBy.
            report.setUserId(reportedByUid);
            report.setReportedBy(reporterName);
            report.setReportDate(new Date());
            report.setResolveStatus("pending");

            // The mail is sent only after the upsert call returns without throwing. Errors in
            // sending are handled inside sendReportNotificationEmail and do not change the result.
            cloudDBZone.executeUpsert(report);
            Log.i(TAG, "路线分享举报提交成功");

            // 发送通知邮件
            sendReportNotificationEmail(reportId, "route", routeShareNew.getRouteShareUuid(),
                    reportDescription, reportedByUid);

            future.complete(true);
        } catch (Exception e) {
            Log.e(TAG, "路线分享举报提交失败: " + e.getMessage(), e);
            future.complete(false);
        }
    }

    /**
     * 异步添加路线举报，参数为空时直接返回false
     */
    private static CompletableFuture<Boolean> startAddRouteShareReport(RouteShareNew routeShareNew,
            String reportDescription, String reportedByUid, String reporterName, Integer attempt) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        // A null routeShareNew throws here, on the thread that started the attempt;
        // executeWithRetryInternal turns that into an exceptional future without a retry.
        if (routeShareNew.getRouteShareUuid() == null || reportDescription == null || reportedByUid == null
                || reporterName == null) {
            future.complete(false);
            return future;
        }

        executorService.execute(
                () -> addRouteShareReportAsync(routeShareNew, reportDescription, reportedByUid, reporterName, future));
        return future;
    }

    /**
     * 写入打卡收藏记录
     */
    private static Boolean addStampCollectionSync(String stampUuid, String userId) {
        // Does not open the zone itself; executeWithRetryAttempts calls ensureCloudDBZoneOpen just
        // before this supplier. Exceptions are not caught, so the retry loop decides whether to
        // try again.
        UserStampCollection collection = new UserStampCollection();
        collection.setCollectionId(generateUUID());
        collection.setStampUuid(stampUuid);
        collection.setUserId(userId);
        collection.setCollectDate(new Date(System.currentTimeMillis()));

        cloudDBZone.executeUpsert(collection);
        return true;
    }

    /**
     * 在线程池中写入打卡记录，补全缺省字段
     */
    private static void addStampInfoAsync(StampInfoNew stampInfoNew, CompletableFuture<Boolean> future) {
        // Changes the caller's object before writing: a missing uuid, date, like count or visible
        // flag gets a new uuid, the current time, 0 and true.
        try {
            ensureCloudDBZoneOpen();

            // 确保必要字段不为空
            if (stampInfoNew.getStampUuid() == null || stampInfoNew.getStampUuid().isEmpty()) {
                // An empty uuid counts as missing and is replaced as well.
                stampInfoNew.setStampUuid(generateUUID());
            }
            if (stampInfoNew.getStampDate() == null) {
                stampInfoNew.setStampDate(new Date());
            }
            if (stampInfoNew.getLike() == null) {
                stampInfoNew.setLike(0);
            }
            if (stampInfoNew.getVisible() == null) {
                stampInfoNew.setVisible(true);
            }

            cloudDBZone.executeUpsert(stampInfoNew);
            Log.i(TAG, "打卡记录添加成功: " + stampInfoNew.getStampUuid());
            future.complete(true);
        } catch (Exception e) {
            Log.e(TAG, "添加打卡记录失败: " + e.getMessage(), e);
            future.complete(false);
        }
    }

    /**
     * 异步添加打卡记录，参数为空时直接返回false
     */
    private static CompletableFuture<Boolean> startAddStampInfo(StampInfoNew stampInfoNew, Integer attempt) {
        // A null stamp completes with false before any pool work is queued.
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        if (stampInfoNew == null) {
            future.complete(false);
            return future;
        }

        executorService.execute(() -> addStampInfoAsync(stampInfoNew, future));
        return future;
    }

    /**
     * 写入打卡举报记录并发送通知邮件
     */
    private static Boolean addStampReportSync(StampInfoNew stampInfo, String reportDesc, String userId,
            String reportedBy) {
        // Returns false without touching the database when stampInfo, reportDesc or userId is
        // null. reportedBy may be null and is stored as it is.
        if (stampInfo != null && reportDesc != null && userId != null) {
            try {
                ensureCloudDBZoneOpen();

                // 创建举报记录
                ReportList report = new ReportList();
                String reportId = generateUUID();
                report.setReportId(reportId);
                report.setStampUuid(stampInfo.getStampUuid());
                report.setReportReason(reportDesc);
                report.setUserId(userId);
                report.setReportedBy(reportedBy);
                report.setReportDate(new Date());
                report.setResolveStatus("pending");

                // 保存到数据库
                cloudDBZone.executeUpsert(report);
                Log.i(TAG, "打卡举报提交成功");

                // 发送邮件通知
                sendReportNotificationEmail(reportId, "stamp", stampInfo.getStampUuid(), reportDesc, userId);

                return true;

            } catch (Exception e) {
                // Exceptions are caught here, so the retry loop receives a normal false and never
                // retries a stamp report.
                Log.e(TAG, "打卡举报提交失败: " + e.getMessage(), e);
                return false;
            }
        }
        return false;
    }

    /**
     * 保存用户反馈并发送通知邮件
     */
    private static Boolean addUserFeedbackSync(String userId, String description, String contact) {
        // Does not open the zone itself; executeWithRetryAttempts opens it right before invoking
        // this supplier.
        try {
            // 创建用户反馈对象
            UserFeedback feedback = new UserFeedback();
            String feedbackId = generateUUID();

            feedback.setFeedbackId(feedbackId);
            feedback.setUserId(userId);
            feedback.setFeedbackDesc(description);
            feedback.setUserContact(contact);
            feedback.setStatus("pending");
            feedback.setFeedbackDate(new Date());
            feedback.setAdminComment("");

            // 保存到数据库
            cloudDBZone.executeUpsert(feedback);
            // The mail is sent only after the upsert call returned without throwing. Mail errors
            // stay inside sendFeedbackNotificationEmail, so the method still returns true.
            Log.i(TAG, "用户反馈保存成功，ID: " + feedback.getFeedbackId());

            // 发送邮件通知
            sendFeedbackNotificationEmail(feedbackId, userId, description, contact);

            return true;

        } catch (Exception e) {
            Log.e(TAG, "用户反馈保存失败: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 处理云函数调用结果
     */
    private static void handleCloudFunctionTask(String functionName, CloudFunctionCallback callback,
            Task<FunctionResult> task) {
        // The string from FunctionResult.getValue is passed to the callback unchanged.
        if (task.isSuccessful()) {
            String result = task.getResult().getValue();
            Log.d(TAG, "云函数调用成功: " + functionName + ", 结果: " + result);
            if (callback != null) {
                callback.onSuccess(result);
            }
        } else {
            Throwable exception = task.getException();
            String errorMessage;
            if (exception != null) {
                errorMessage = exception.getMessage();
                Log.e(TAG, "云函数调用失败: " + functionName, exception);

                // 处理具体的错误码
                if (exception instanceof AGCFunctionException) {
                    // The codes 404, 401 and 500 only add a log line. Every failure, whatever its
                    // code, reaches the callback with the exception message.
                    int code = ((AGCFunctionException) exception).getCode();
                    switch (code) {
                        case 404:
                            Log.e(TAG, "云函数不存在或未部署，请检查函数名: " + functionName);
                            break;
                        case 401:
                            Log.e(TAG, "云函数调用认证失败，请检查AGC配置和认证信息");
                            break;
                        case 500:
                            Log.e(TAG, "云函数执行内部错误");
                            break;
                    }
                }
            } else {
                // With no exception attached, a fixed message is used for onFailure.
                errorMessage = "云函数调用失败";
            }

            if (callback != null) {
                callback.onFailure(errorMessage);
            }
        }
    }

    /**
     * Only existence is tested, so hasNext answers the question and no row is read.
     */
    private static void handleRouteShareCollectionSnapshot(String userId, String routeShareUuid, CompletableFuture<Boolean> future,
            CloudDBZoneSnapshot snapshot) {
        try {
            boolean isCollected = snapshot.getSnapshotObjects().hasNext();
            Log.i(TAG, "检查路线收藏状态: 用户ID=" + userId + ", 路线ID=" + routeShareUuid + ", 已收藏=" + isCollected);
            future.complete(isCollected);
        } finally {
            snapshot.release();
        }
    }

    /**
     * Query errors become false, so the caller sees not collected instead of an error.
     */
    private static void handleRouteShareCollectionError(CompletableFuture<Boolean> future, Exception e) {
        Log.e(TAG, "检查路线收藏状态失败: " + e.getMessage(), e);
        future.complete(false);
    }

    /**
     * 查询用户是否已收藏该路线
     */
    private static void queryRouteShareCollection(String routeShareUuid, String userId, CompletableFuture<Boolean> future) {
        // Uses POLICY_QUERY_DEFAULT rather than the cloud-only policy most other queries in this
        // class use.
        try {
            ensureCloudDBZoneOpen();

            // routeShareUuid is matched against routeshareUuid. limit(1) is enough because only
            // existence is tested.
            CloudDBZoneQuery<UserRouteCollection> query = CloudDBZoneQuery.where(UserRouteCollection.class)
                    .equalTo("routeshareUuid", routeShareUuid)
                    .equalTo("userId", userId)
                    .limit(1);

            cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_DEFAULT)
                    .addOnSuccessListener(snapshot -> handleRouteShareCollectionSnapshot(userId, routeShareUuid, future, snapshot))
                    .addOnFailureListener(e -> handleRouteShareCollectionError(future, e));

        } catch (Exception e) {
            Log.e(TAG, "检查路线收藏状态失败: " + e.getMessage(), e);
            future.complete(false);
        }
    }

    /**
     * 异步检查路线收藏状态，参数为空时直接返回false
     */
    private static CompletableFuture<Boolean> startCheckRouteShareCollection(String routeShareUuid, String userId,
            Integer attempt) {
        // Null arguments complete with false before any pool work is queued.
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        if (routeShareUuid == null || userId == null) {
            future.complete(false);
            return future;
        }

        executorService.execute(() -> queryRouteShareCollection(routeShareUuid, userId, future));
        return future;
    }

    /**
     * Copies the matching rows only to test whether there are any. Any exception while reading
     * becomes false, and the snapshot is released in every case.
     */
    private static void handleStampCollectionSnapshot(CompletableFuture<Boolean> future,
            CloudDBZoneSnapshot snapshot) {
        try {
            List<UserStampCollection> collections = new ArrayList<>();
            CloudDBZoneObjectList objectList = snapshot.getSnapshotObjects();

            while (objectList.hasNext()) {
                collections.add((UserStampCollection) objectList.next());
            }

            future.complete(!collections.isEmpty());
        } catch (Exception e) {
            future.complete(false);
        } finally {
            snapshot.release();
        }
    }

    /**
     * Query failures also read as not collected.
     */
    private static void handleStampCollectionError(CompletableFuture<Boolean> future, Exception e) {
        Log.e(TAG, "查询打卡收藏状态失败: " + e.getMessage());
        future.complete(false);
    }

    /**
     * 从云端查询打卡收藏记录，结果写入future
     */
    private static Object queryStampCollection(String stampUuid, String userId, CompletableFuture<Boolean> future) {
        // Does not open the zone itself; executeWithRetryAttempts runs ensureCloudDBZoneOpen right
        // before this supplier, so cloudDBZone is set when the query is built.
        CloudDBZoneQuery<UserStampCollection> query = CloudDBZoneQuery.where(UserStampCollection.class)
                .equalTo("stampUuid", stampUuid)
                .equalTo("userId", userId);

        cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                .addOnSuccessListener(snapshot -> handleStampCollectionSnapshot(future, snapshot))
                .addOnFailureListener(e -> handleStampCollectionError(future, e));
        return null;
    }

    /**
     * A timeout, an interruption or a failure gives false, the same value as not collected.
     */
    private static void checkStampCollectionAsync(String stampUuid, String userId, CompletableFuture<Boolean> future) {
        try {
            Boolean isCollected = checkStampCollection(stampUuid, userId).get(5, TimeUnit.SECONDS);
            future.complete(isCollected);
        } catch (Exception e) {
            Log.e(TAG, "异步检查打卡收藏状态失败", e);
            future.complete(false);
        }
    }

    /**
     * Blocks its pool thread for up to five seconds waiting for the query listener. The delete is
     * started in the listener and not awaited, so true means a delete was submitted for at least
     * one row.
     */
    private static Boolean deleteFeedbackById(String feedbackId) {
        if (feedbackId == null || feedbackId.isEmpty()) {
            Log.e("DBUtils", "反馈ID为空");
            return false;
        }

        try {
            ensureCloudDBZoneOpen();

            // 按feedbackId查询
            CloudDBZoneQuery<UserFeedback> query = CloudDBZoneQuery.where(UserFeedback.class)
                    .equalTo("feedbackId", feedbackId);

            Task<CloudDBZoneSnapshot<UserFeedback>> task = cloudDBZone.executeQuery(query,
                    CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY);

            // The one-element array lets the listener lambda set the value this thread reads once
            // the latch opens.
            final CountDownLatch latch = new CountDownLatch(1);
            final boolean[] result = {false};

            task.addOnSuccessListener(snapshot -> {
                try {
                    List<UserFeedback> feedbacks = new ArrayList<>();
                    CloudDBZoneObjectList<UserFeedback> feedbackList = snapshot.getSnapshotObjects();

                    while (feedbackList.hasNext()) {
                        UserFeedback feedback = feedbackList.next();
                        feedbacks.add(feedback);
                    }

                    snapshot.release();

                    if (!feedbacks.isEmpty()) {
                        cloudDBZone.executeDelete(feedbacks);
                        Log.i("DBUtils", "删除反馈记录成功: " + feedbackId);
                        result[0] = true;
                    } else {
                        Log.w("DBUtils", "未找到要删除的反馈记录: " + feedbackId);
                    }
                } catch (Exception e) {
                    Log.e("DBUtils", "处理删除反馈记录时出错: " + e.getMessage());
                } finally {
                    latch.countDown();
                }
            }).addOnFailureListener(e -> {
                Log.e("DBUtils", "查询反馈记录失败: " + e.getMessage());
                latch.countDown();
            });

            // If five seconds pass first, await returns and result[0] is read as it stands,
            // normally still false.
            latch.await(5, TimeUnit.SECONDS);

            return result[0];
        } catch (Exception e) {
            Log.e("DBUtils", "删除反馈记录失败: " + e.getMessage(), e);
            return false;
        }
    }

    // 删除打卡举报或游记举报
    private static CompletableFuture deleteReportAsync(Object report,Integer attempt) {
        // The raw CompletableFuture return type fits executeWithRetry's Function. The future
        // always completes with true or false, never exceptionally, so one attempt is always
        // enough for the wrapper.
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        if (report == null) {
            future.complete(false);
            return future;
        }

        executorService.execute(() -> {
            try {

                ensureCloudDBZoneOpen();

                // The runtime type picks the table: ReportList rows are stamp reports and
                // RouteShareReport rows are route reports. Each is deleted as a one-item list.
                if (report instanceof ReportList) {

                    List<ReportList> reportList = new ArrayList<>();
                    reportList.add((ReportList) report);

                    cloudDBZone.executeDelete(reportList)
                            .addOnSuccessListener(deleteCount -> {
                                Log.i("DBUtils", "删除打卡举报成功: 举报ID=" + ((ReportList) report).getReportId());
                                future.complete(true);
                            })
                            .addOnFailureListener(e -> {
                                Log.e("DBUtils", "删除打卡举报失败: " + e.getMessage(), e);
                                future.complete(false);
                            });

                } else if (report instanceof RouteShareReport) {

                    List<RouteShareReport> reportList = new ArrayList<>();
                    reportList.add((RouteShareReport) report);


                    cloudDBZone.executeDelete(reportList)
                            .addOnSuccessListener(deleteCount -> {
                                Log.i("DBUtils", "删除游记举报成功: 举报ID=" + ((RouteShareReport) report).getReportId());
                                future.complete(true);
                            })
                            .addOnFailureListener(e -> {
                                Log.e("DBUtils", "删除游记举报失败: " + e.getMessage(), e);
                                future.complete(false);
                            });
                } else {
                    Log.e("DBUtils", "不支持的举报类型");
                    future.complete(false);
                }

            } catch (Exception e) {
                Log.e("DBUtils", "执行删除举报操作时发生错误: " + e.getMessage(), e);
                future.complete(false);
            }
        });

        return future;
    }

    /**
     * Deletes every row whose routeShareUuid matches, after the same five-second wait as
     * deleteFeedbackById; true only confirms that a delete was submitted.
     */
    private static Boolean deleteRouteShareById(String routeShareId) {
        try {
            ensureCloudDBZoneOpen();

            CloudDBZoneQuery<RouteShareNew> query = CloudDBZoneQuery.where(RouteShareNew.class)
                    .equalTo("routeShareUuid", routeShareId);

            Task<CloudDBZoneSnapshot<RouteShareNew>> task = cloudDBZone.executeQuery(query,
                    CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY);

            final CountDownLatch latch = new CountDownLatch(1);
            final boolean[] result = {false};

            task.addOnSuccessListener(snapshot -> {
                try {
                    List<RouteShareNew> routeShares = new ArrayList<>();
                    CloudDBZoneObjectList<RouteShareNew> routeShareList = snapshot.getSnapshotObjects();

                    while (routeShareList.hasNext()) {
                        RouteShareNew routeShare = routeShareList.next();
                        routeShares.add(routeShare);
                    }

                    snapshot.release();

                    if (!routeShares.isEmpty()) {
                        cloudDBZone.executeDelete(routeShares);
                        Log.i("DBUtils", "删除游迹分享成功: routeShareId=" + routeShareId);
                        result[0] = true;
                    } else {
                        Log.w("DBUtils", "未找到要删除的游迹分享: routeShareId=" + routeShareId);
                    }
                } catch (Exception e) {
                    Log.e("DBUtils", "处理删除游迹分享时出错: " + e.getMessage());
                } finally {
                    latch.countDown();
                }
            }).addOnFailureListener(e -> {
                Log.e("DBUtils", "查询游迹分享失败: " + e.getMessage());
                latch.countDown();
            });

            latch.await(5, TimeUnit.SECONDS);

            return result[0];
        } catch (Exception e) {
            Log.e("DBUtils", "删除游迹分享失败: " + e.getMessage(), e);
            return false;
        }
    }

    private static void notifyRouteShareDeleted(DBResultCallback<Boolean> callback, Boolean deleted) {
        if (callback != null) {
            callback.onSuccess(deleted);
        }
    }

    /**
     * Used in exceptionally: other throwables are wrapped in an Exception because
     * DBResultCallback.onFailure takes an Exception. It returns null because the stage's value
     * type is Void.
     */
    private static Void handleRouteShareDeleteError(DBResultCallback<Boolean> callback, Throwable throwable) {
        Log.e("DBUtils", "处理删除游迹分享结果时发生异常: " + throwable.getMessage(), throwable);
        if (callback != null) {
            callback.onFailure(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
        }
        return null;
    }

    /**
     * Both userId and stampUuid must match, so a stamp stored under another userId is not deleted.
     * The wait and the result follow the same rules as deleteFeedbackById.
     */
    private static Boolean deleteStampRecord(String userId, String id) {
        try {
            ensureCloudDBZoneOpen();

            CloudDBZoneQuery<StampInfoNew> query = CloudDBZoneQuery.where(StampInfoNew.class)
                    .equalTo("userId", userId)
                    .equalTo("stampUuid", id);

            Task<CloudDBZoneSnapshot<StampInfoNew>> task = cloudDBZone.executeQuery(query,
                    CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY);

            final CountDownLatch latch = new CountDownLatch(1);
            final boolean[] result = {false};

            task.addOnSuccessListener(snapshot -> {
                try {
                    List<StampInfoNew> stampList = new ArrayList<>();
                    CloudDBZoneObjectList<StampInfoNew> stampInfos = snapshot.getSnapshotObjects();

                    while (stampInfos.hasNext()) {
                        StampInfoNew stampInfo = stampInfos.next();
                        stampList.add(stampInfo);
                    }

                    snapshot.release();

                    if (!stampList.isEmpty()) {
                        cloudDBZone.executeDelete(stampList);
                        Log.i("DBUtils", "删除打卡记录成功: userId=" + userId + ", stampUuid=" + id);
                        result[0] = true;
                    } else {
                        Log.w("DBUtils", "未找到要删除的打卡记录: userId=" + userId + ", stampUuid=" + id);
                    }
                } catch (Exception e) {
                    Log.e("DBUtils", "处理删除打卡记录时出错: " + e.getMessage());
                } finally {
                    latch.countDown();
                }
            }).addOnFailureListener(e -> {
                Log.e("DBUtils", "查询打卡记录失败: " + e.getMessage());
                latch.countDown();
            });

            latch.await(5, TimeUnit.SECONDS);

            return result[0];
        } catch (Exception e) {
            Log.e("DBUtils", "删除打卡记录失败: " + e.getMessage(), e);
            return false;
        }
    }

    private static void notifyStampDeleted(DBResultCallback<Boolean> callback, Boolean deleted) {
        if (callback != null) {
            callback.onSuccess(deleted);
        }
    }

    private static Void handleStampDeleteError(DBResultCallback<Boolean> callback, Throwable throwable) {
        Log.e("DBUtils", "处理删除结果时发生异常: " + throwable.getMessage(), throwable);
        if (callback != null) {
            callback.onFailure(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
        }
        return null;
    }

    /**
     * Runs on a pool thread. Attempt 0 runs at once; each retry i ≥ 1 first checks the connection,
     * may reinitialize, and sleeps 2^i × 100 ms. With maxRetries 3 the waits are 200, 400 and 800
     * ms before attempts 1, 2 and 3.
     */
    private static void executeWithRetryAttempts(int maxRetries, Supplier supplier, CompletableFuture future) {
        Exception lastException = null;
        for (int i = 0; i <= maxRetries; i++) {
            try {

                if (i > 0) {
                    Log.i("DBUtils", "数据库操作重试 (" + i + "/" + maxRetries + ")...");

                    // 检查连接是否健康，如果不健康则尝试重新初始化
                    if (!checkConnectionHealth()) {
                        initialize();
                    }
                    // 指数退避延迟
                    Thread.sleep((long) Math.pow(2, i) * 100);
                }

                // 执行操作
                ensureCloudDBZoneOpen();
                // Whatever the supplier returns, including null or false, completes the future
                // normally; only thrown exceptions lead to another attempt.
                Object result = supplier.get();
                future.complete(result);
                return;

            } catch (Exception e) {
                lastException = e;
                Log.e("DBUtils", "数据库操作失败 (" + i + "/" + maxRetries + "): " + e.getMessage());

                // After the last attempt the last exception is passed to the future as it is.
                if (i == maxRetries) {
                    // 最后一次重试也失败了
                    future.completeExceptionally(lastException);
                    return;
                }

                // 检查异常类型，某些异常不需要重试
                if (!shouldRetryOperation(e)) {
                    // Errors whose message has none of the retryable keywords end the loop at
                    // once. For example, the exception ensureCloudDBZoneOpen throws when
                    // initialize fails matches no keyword, so it is not retried.
                    future.completeExceptionally(lastException);
                    return;
                }
            }
        }
    }

    // 单次操作完成后的处理：成功则完成future，可重试的失败在退避后再次执行
    private static void handleRetryResult(CompletableFuture future, String operationName, int retryCount,
            Function operation, Object result, Throwable throwable) {
        // Runs on the thread that completed the attempt's future and sleeps there before starting
        // the next attempt. The pause grows linearly: 1 s before attempt 1, 2 s before attempt 2,
        // and 3 s before executeWithRetryInternal gives up at index 3.
        if (throwable == null) {
            // 操作成功
            future.complete(result);
        } else if (shouldRetryOperation((Exception) throwable)) {
            String message = throwable.getMessage();
            int nextRetryCount = retryCount + 1;
            Log.w("DBUtils", "操作失败，准备重试: " + operationName + ", 错误: " + message + ", 重试次数: " + nextRetryCount);
            // 计算退避时间
            long backoffTime = nextRetryCount * 1000L;

            try {
                Thread.sleep(backoffTime);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                future.completeExceptionally(new RuntimeException("操作被中断", e));
                return;
            }

            // 递归调用
            executeWithRetryInternal(operationName, operation, nextRetryCount, future);
        } else {
            future.completeExceptionally(throwable);
        }
    }

    /**
     * Every outcome is posted to the main looper through a new Handler, so the callback may update
     * UI; this holds for connection failures too.
     */
    private static void queryHuaweiAdStatus(final DBResultCallback<Boolean> callback) {


        try {
            // 确保连接到数据库
            try {

                // Only AGConnectCloudDBException is caught here. The plain Exception that
                // ensureCloudDBZoneOpen throws after a failed initialize goes to the outer catch,
                // which reports it the same way.
                ensureCloudDBZoneOpen();
            } catch (com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException e) {
                Log.e("DBUtils", "数据库连接失败: " + e.getMessage(), e);
                // 如果需要回调，确保在主线程中执行
                if (callback != null) {
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onFailure(e));
                }
                return; // 如果连接失败，直接返回，不执行后续查询
            }

            // 检查 CloudDB 是否已初始化
            if (cloudDBZone == null) {
                Log.e("DBUtils", "数据库连接失败: cloudDBZone为null");
                if (callback != null) {
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onFailure(new Exception("数据库连接失败: cloudDBZone为null")));
                }
                return;
            }

            // 构建查询条件
            com.huawei.agconnect.cloud.database.CloudDBZoneQuery<AdControl> query =
                    com.huawei.agconnect.cloud.database.CloudDBZoneQuery.where(AdControl.class)
                            .equalTo("adType", "HuaWeiAd");

            // 执行查询
            cloudDBZone.executeQuery(query,
                            com.huawei.agconnect.cloud.database.CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(snapshot -> {
                        try {
                            boolean result = false;
                            com.huawei.agconnect.cloud.database.CloudDBZoneObjectList<AdControl> adList =
                                    snapshot.getSnapshotObjects();
                            AdControl huaweiAd = null;

                            // Only the first matching row is read. Its enable text decides the
                            // result: it is trimmed and compared without case, so " TRUE " counts
                            // as true.
                            if (adList.hasNext()) {
                                huaweiAd = adList.next();
                            }


                            snapshot.release();

                            // 检查查询结果
                            if (huaweiAd != null && huaweiAd.getEnable() != null) {
                                // 检查enable字段是否为true
                                result = huaweiAd.getEnable().trim().toLowerCase().equals("true");

                                Log.i("DBUtils", "查询到HuaWeiAd状态: " + huaweiAd.getEnable());

                                // 构造JSON字符串
                                org.json.JSONObject adJson = new JSONObject();
                                adJson.put("adType", huaweiAd.getAdType());
                                adJson.put("enable", huaweiAd.getEnable());
                                adJson.put("adName1Test", huaweiAd.getAdName1Test());
                                adJson.put("adName1Prod", huaweiAd.getAdName1Prod());
                                adJson.put("adName2Test", huaweiAd.getAdName2Test());
                                adJson.put("adName2Prod", huaweiAd.getAdName2Prod());
                                adJson.put("adName3Test", huaweiAd.getAdName3Test());
                                adJson.put("adName3Prod", huaweiAd.getAdName3Prod());
                                adJson.put("adName4Test", huaweiAd.getAdName4Test());
                                adJson.put("adName4Prod", huaweiAd.getAdName4Prod());
                                // The JSON is cached only when a row with a non-null enable
                                // exists, so a missing row leaves any earlier cached value in
                                // place.
                                UserStorage.putPrefString("HuaWeiAd", adJson.toString());
                                Log.i("DBUtils", "Huawei Ad configuration from db is:" + adJson);

                            } else {
                                Log.i("DBUtils", "未找到HuaWeiAd记录或enable字段为空，默认返回禁用状态");

                            }

                            // 如果需要回调，确保在主线程中执行
                            if (callback != null) {
                                boolean finalResult = result;
                                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onSuccess(finalResult));
                            }

                        } catch (Exception e) {
                            Log.e("DBUtils", "处理查询结果时出错: " + e.getMessage(), e);
                            if (callback != null) {
                                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onFailure(e));
                            }
                        }
                    })
                    .addOnFailureListener(e -> {
                        Log.e("DBUtils", "查询HuaWeiAd状态失败: " + e.getMessage(), e);
                        if (callback != null) {
                            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onFailure(e));
                        }
                    });

        } catch (Exception e) {
            Log.e("DBUtils", "准备查询HuaWeiAd状态时发生异常: " + e.getMessage(), e);
            if (callback != null) {
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onFailure(e));
            }
        }
    }

    /**
     * Returns CompletableFuture<Object>, so callers cast it. The value is the first visible row
     * with this uuid, or null for an empty id, no match, a hidden row or any error.
     */
    private static CompletableFuture<Object> startRouteShareQuery(String routeShareUuid,Integer attempt) {
        // 根据路线UUID查询路线分享信息，返回CompletableFuture异步操作对象
        CompletableFuture<Object> routeShareFuture = new CompletableFuture<>();

        if (routeShareUuid == null || routeShareUuid.isEmpty()) {
            routeShareFuture.complete(null);
            return routeShareFuture;
        }

        executorService.execute(() -> {
            try {
                ensureCloudDBZoneOpen();

                CloudDBZoneQuery<RouteShareNew> routeQuery = CloudDBZoneQuery.where(RouteShareNew.class)
                        .equalTo("routeShareUuid", routeShareUuid)
                        .equalTo("visible", true);

                // 使用异步方式执行查询
                Task<CloudDBZoneSnapshot<RouteShareNew>> routeTask = cloudDBZone.executeQuery(routeQuery,
                        CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY);

                routeTask.addOnSuccessListener(routeSnapshot -> {
                    try {
                        // safeExecuteWithResourceRelease releases the snapshot and turns the
                        // wrapped AGConnectCloudDBException into the default value null.
                        RouteShareNew routeShare = safeExecuteWithResourceRelease(routeSnapshot,
                                cloudDBZoneSnapshot -> {
                                    CloudDBZoneObjectList<RouteShareNew> snapshotObjects = cloudDBZoneSnapshot.getSnapshotObjects();
                                    RouteShareNew result = null;
                                    try {
                                        if (snapshotObjects.hasNext()) {
                                            result = snapshotObjects.next();
                                        }
                                    } catch (AGConnectCloudDBException e) {
                                        throw new RuntimeException(e);
                                    }
                                    return result;
                                }, null);
                        routeShareFuture.complete(routeShare);
                    } catch (Exception e) {
                        Log.e(TAG, "处理查询结果时发生错误: " + e.getMessage(), e);
                        routeShareFuture.complete(null);
                    }
                }).addOnFailureListener(e -> {
                    Log.e(TAG, "查询路线分享失败: " + e.getMessage(), e);
                    routeShareFuture.complete(null);
                });
            } catch (Exception e) {
                Log.e(TAG, "执行路线分享查询时发生错误: " + e.getMessage(), e);
                routeShareFuture.complete(null);
            }
        });

        return routeShareFuture;
    }

    /**
     * A missing row completes with an empty StampInfoNew, while errors complete exceptionally;
     * getStampById passes both on to its caller's future.
     */
    private static void runStampQuery(String stampUuid, CompletableFuture<StampInfoNew> stampFuture) {
        try {
            ensureCloudDBZoneOpen();

            // 构建查询条件
            CloudDBZoneQuery<StampInfoNew> stampQuery = CloudDBZoneQuery.where(StampInfoNew.class)
                    .equalTo("stampUuid", stampUuid);

            // 执行云端查询操作
            cloudDBZone.executeQuery(stampQuery, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(snapshot -> {
                        try {
                            // 获取查询到的打卡信息
                            CloudDBZoneObjectList<StampInfoNew> snapshotObjects = snapshot.getSnapshotObjects();
                            if (snapshotObjects != null && snapshotObjects.hasNext()) {
                                stampFuture.complete(snapshotObjects.next());
                            } else {
                                stampFuture.complete(new StampInfoNew());
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "处理查询结果失败: " + e.getMessage(), e);
                            stampFuture.completeExceptionally(e);
                        } finally {
                            // 释放游标和快照
                            if (snapshot != null) {
                                try {
                                    snapshot.release();
                                } catch (Exception e) {
                                    Log.w(TAG, "释放snapshot资源失败: " + e.getMessage());
                                }
                            }
                        }
                    })
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "查询打卡详情失败: " + e.getMessage(), e);
                        stampFuture.completeExceptionally(e);
                    });
        } catch (Exception e) {
            Log.e(TAG, "获取打卡详情失败: " + e.getMessage(), e);
            stampFuture.completeExceptionally(e);
        }
    }

    /**
     * Run by the scheduler after ten seconds. If the query is still pending, the caller's future
     * gets an empty StampInfoNew, and a later normal result is ignored because forwardStampResult
     * checks isDone.
     */
    private static void completeStampOnTimeout(CompletableFuture<StampInfoNew> stampFuture, CompletableFuture<Object>[] queries) {
        if (!stampFuture.isDone()) {
            Log.e(TAG, "获取打卡详情超时");
            queries[0].complete(new StampInfoNew());
        }
    }

    /**
     * queries holds the single future returned by getStampById. A normal result is copied only if
     * the timeout has not filled it first.
     */
    private static void forwardStampResult(CompletableFuture<Object>[] queries, StampInfoNew stampInfo, Throwable e) {
        if (e != null) {
            queries[0].completeExceptionally(e);
        } else if (!queries[0].isDone()) {
            queries[0].complete(stampInfo);
        }
    }

    /**
     * 加载反馈记录列表
     *
     * @param userId 用户ID
     */
    private static void loadFeedbackRecords(DBResultCallback<List<UserFeedback>> callback, String userId) {
        try {
            try {
                // Only AGConnectCloudDBException is caught here; a plain Exception from a failed
                // initialize goes to the outer catch, which also posts onFailure to the main
                // looper.
                ensureCloudDBZoneOpen();
            } catch (AGConnectCloudDBException e) {
                Log.e(TAG, "数据库连接失败: " + e.getMessage(), e);
                // 在主线程中回调错误信息
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(e));
                }
                return;
            }

            if (cloudDBZone == null) {
                Log.e(TAG, "数据库连接失败");
                // 在主线程中回调错误信息
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(() ->
                            callback.onFailure(new Exception("数据库连接失败")));
                }
                return;
            }

            CloudDBZoneQuery<UserFeedback> query = CloudDBZoneQuery.where(UserFeedback.class)
                    .equalTo("userId", userId);

            // 在子线程中执行查询
            Task<CloudDBZoneSnapshot<UserFeedback>> queryTask = cloudDBZone.executeQuery(query,
                    CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY);

            // 处理查询结果，使用Task的addOnSuccessListener回调，它会在任务完成后自动被触发
            queryTask.addOnSuccessListener(new OnSuccessListener<CloudDBZoneSnapshot<UserFeedback>>() {
                @Override
                public void onSuccess(CloudDBZoneSnapshot<UserFeedback> snapshot) {
                    List<UserFeedback> feedbackList = new ArrayList<>();
                    CloudDBZoneObjectList<UserFeedback> snapshotObjects = snapshot.getSnapshotObjects();
                    try {
                        while (snapshotObjects.hasNext()) {
                            feedbackList.add(snapshotObjects.next());
                        }
                    } catch (AGConnectCloudDBException ex) {
                        Log.e(TAG, "遍历反馈记录异常: " + ex.getMessage(), ex);
                        if (callback != null) {
                            new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(ex));
                        }
                    } finally {
                        snapshot.release();
                    }

                    // 在主线程中回调查询结果
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(feedbackList));
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, "查询反馈记录失败: " + e.getMessage());
                    // 在主线程中回调错误信息
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(e));
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "加载反馈时发生异常: " + e.getMessage());
            // 在主线程中回调错误信息
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(e));
            }
        }
    }

    /**
     * Lists the route ids the user collected, newest collectDate first. Every failure path,
     * including a null or empty userId, completes with an empty list.
     */
    private static CompletableFuture<Object> startRouteShareCollectionsQuery(String userId,Integer attempt) {
        CompletableFuture<Object> routeShareCollectionFuture = new CompletableFuture<>();
        if (userId == null || userId.isEmpty()) {
            routeShareCollectionFuture.complete(new ArrayList<String>());
            return routeShareCollectionFuture;
        }
        executorService.execute(() -> {
            try {
                ensureCloudDBZoneOpen();
                CloudDBZoneQuery<UserRouteCollection> query = CloudDBZoneQuery.where(UserRouteCollection.class)
                        .equalTo("userId", userId)
                        .orderByDesc("collectDate");

                // 在子线程中执行查询
                Task<CloudDBZoneSnapshot<UserRouteCollection>> queryTask = cloudDBZone.executeQuery(query,
                        CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_DEFAULT);

                // 添加成功监听器处理查询结果 - 在子线程中直接处理数据
                queryTask.addOnSuccessListener(snapshot -> {
                    try {
                        List<String> collectionUuids = new ArrayList<>();
                        CloudDBZoneObjectList<UserRouteCollection> snapshotObjects = snapshot.getSnapshotObjects();
                        while (snapshotObjects.hasNext()) {
                            UserRouteCollection collection = snapshotObjects.next();
                            collectionUuids.add(collection.getRouteshareUuid());
                        }
                        routeShareCollectionFuture.complete(collectionUuids);
                    } catch (AGConnectCloudDBException e) {
                        Log.e(TAG, "获取用户路线收藏UUID列表失败: " + e.getMessage(), e);
                        routeShareCollectionFuture.complete(new ArrayList<>());
                    } finally {
                        snapshot.release();
                    }
                }).addOnFailureListener(e -> {
                    Log.e(TAG, "查询用户路线收藏失败: " + e.getMessage(), e);
                    routeShareCollectionFuture.complete(new ArrayList<>());
                });
            } catch (Exception e) {
                Log.e(TAG, "执行用户路线收藏查询时发生错误: " + e.getMessage(), e);
                routeShareCollectionFuture.complete(new ArrayList<>());
            }
        });
        return routeShareCollectionFuture;
    }

    /**
     * 异步查询用户的游记举报列表，按举报时间倒序
     *
     * @param userId 用户ID
     */
    private static CompletableFuture<Object> startRouteShareReportsQuery(String userId, Integer attempt) {
        // Lists the route reports stored with this userId, which addRouteShareReportAsync fills
        // with the reporter's id, newest reportDate first. Failures also give an empty list.
        CompletableFuture<Object> routeShareReportsFuture = new CompletableFuture<>();

        if (userId == null || userId.isEmpty()) {
            routeShareReportsFuture.complete(new ArrayList<RouteShareReport>());
            return routeShareReportsFuture;
        }

        // 确保线程池已初始化
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
            Log.i(TAG, "线程池在getUserRouteShareReports中被初始化");
        }

        executorService.execute(() -> {
            try {
                ensureCloudDBZoneOpen();

                CloudDBZoneQuery<RouteShareReport> query = CloudDBZoneQuery.where(RouteShareReport.class)
                        .equalTo("userId", userId)
                        .orderByDesc("reportDate");

                // 使用CloudDBZoneSnapshot处理结果
                Task<CloudDBZoneSnapshot<RouteShareReport>> queryTask = cloudDBZone.executeQuery(query,
                        CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY);

                queryTask.addOnSuccessListener(snapshot -> {
                    try {
                        List<RouteShareReport> reportList = new ArrayList<>();
                        CloudDBZoneObjectList<RouteShareReport> snapshotObjects = snapshot.getSnapshotObjects();

                        // 遍历所有报告
                        while (snapshotObjects.hasNext()) {
                            RouteShareReport report = snapshotObjects.next();
                            reportList.add(report);
                        }

                        routeShareReportsFuture.complete(reportList);
                    } catch (Exception e) {
                        Log.e(TAG, "处理游记举报查询结果失败: " + e.getMessage(), e);
                        routeShareReportsFuture.complete(new ArrayList<>());
                    } finally {
                        snapshot.release();
                    }
                }).addOnFailureListener(e -> {
                    Log.e(TAG, "查询游记举报失败: " + e.getMessage(), e);
                    routeShareReportsFuture.complete(new ArrayList<>());
                });
            } catch (Exception e) {
                Log.e(TAG, "执行游记举报查询时发生错误: " + e.getMessage(), e);
                routeShareReportsFuture.complete(new ArrayList<>());
            }
        });

        return routeShareReportsFuture;
    }

    /**
     * 异步查询用户游记列表 - 只获取可见的游记
     *
     * @param sortField 排序方式："点赞数"按点赞数排序，其他按更新时间排序
     */
    private static CompletableFuture<Object> startUserRouteSharesQuery(String userId, String sortField, Integer attempt) {
        // sortField "点赞数" orders by likedCount; any other value, including null, orders by
        // routeUpdateDate. Either way at most 50 visible routes are returned.
        CompletableFuture<Object> userRouteSharesFuture = new CompletableFuture<>();

        if (userId == null || userId.isEmpty()) {
            userRouteSharesFuture.complete(new ArrayList<RouteShareNew>());
            return userRouteSharesFuture;
        }

        executorService.execute(() -> {
            try {
                ensureCloudDBZoneOpen();

                // 查询条件：当前用户的所有游记且可见的游记
                CloudDBZoneQuery<RouteShareNew> query = CloudDBZoneQuery.where(RouteShareNew.class)
                        .equalTo("userId", userId)
                        .equalTo("visible", true); // 只查询可见的游记

                // 根据排序参数选择排序方式
                if ("点赞数".equals(sortField)) {
                    query = query.orderByDesc("likedCount");
                } else { // 默认按更新时间排序
                    query = query.orderByDesc("routeUpdateDate");
                }

                // 添加分页限制
                query = query.limit(50);  // 限制查询数量

                // 执行云端查询操作
                Task<CloudDBZoneSnapshot<RouteShareNew>> queryTask = cloudDBZone.executeQuery(query,
                        CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY);

                // 获取查询快照
                CloudDBZoneSnapshot<RouteShareNew> snapshot = queryTask.getResult();
                // 使用工具方法安全执行查询结果处理
                List<RouteShareNew> routeShares = safeExecuteWithResourceRelease(
                        snapshot,
                        cloudDBZoneSnapshot -> {
                            // Read errors are rethrown as RuntimeException so
                            // safeExecuteWithResourceRelease can catch them and return the empty
                            // default list.
                            List<RouteShareNew> results = new ArrayList<>();
                            CloudDBZoneObjectList<RouteShareNew> snapshotObjects = cloudDBZoneSnapshot.getSnapshotObjects();
                            while (snapshotObjects.hasNext()) {
                                try {
                                    RouteShareNew routeShare = snapshotObjects.next();
                                    results.add(routeShare);
                                } catch (AGConnectCloudDBException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                            return results;
                        },
                        new ArrayList<>()
                );

                // 将查询结果添加到CompletableFuture
                userRouteSharesFuture.complete(routeShares);
            } catch (Exception e) {
                Log.e(TAG, "获取用户路线分享列表失败: " + e.getMessage(), e);
                userRouteSharesFuture.complete(new ArrayList<RouteShareNew>());
            }
        });

        return userRouteSharesFuture;
    }

    /**
     * Lists the stamp uuids the user collected, newest collectDate first, or an empty list on any
     * failure.
     */
    private static CompletableFuture<Object> startStampCollectionsQuery(String userId,Integer attempt) {
        CompletableFuture<Object> stampCollectionFuture = new CompletableFuture<>();

        if (userId == null || userId.isEmpty()) {
            stampCollectionFuture.complete(new ArrayList<String>());
            return stampCollectionFuture;
        }

        executorService.execute(() -> {
            try {
                ensureCloudDBZoneOpen();

                CloudDBZoneQuery<UserStampCollection> query = CloudDBZoneQuery.where(UserStampCollection.class)
                        .equalTo("userId", userId)
                        .orderByDesc("collectDate");

                Task<CloudDBZoneSnapshot<UserStampCollection>> queryTask = cloudDBZone.executeQuery(query,
                        CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_DEFAULT);

                // 添加成功监听器处理查询结果 - 在子线程中直接处理数据
                queryTask.addOnSuccessListener(snapshot -> {
                    try {
                        List<String> collectionUuids = new ArrayList<>();
                        CloudDBZoneObjectList<UserStampCollection> snapshotObjects = snapshot.getSnapshotObjects();
                        while (snapshotObjects.hasNext()) {
                            UserStampCollection collection = snapshotObjects.next();
                            collectionUuids.add(collection.getStampUuid());
                        }
                        stampCollectionFuture.complete(collectionUuids);
                    } catch (AGConnectCloudDBException e) {
                        Log.e(TAG, "获取用户打卡收藏UUID列表失败: " + e.getMessage(), e);
                        stampCollectionFuture.complete(new ArrayList<>());
                    } finally {
                        snapshot.release();
                    }
                }).addOnFailureListener(e -> {
                    Log.e(TAG, "查询用户打卡收藏失败: " + e.getMessage(), e);
                    stampCollectionFuture.complete(new ArrayList<>());
                });
            } catch (Exception e) {
                Log.e(TAG, "执行用户打卡收藏查询时发生错误: " + e.getMessage(), e);
                stampCollectionFuture.complete(new ArrayList<>());
            }
        });

        return stampCollectionFuture;
    }

    /**
     * Unlike the Object-typed starters this returns a typed future: the stamp reports stored with
     * this userId, newest first, or an empty list on any failure.
     */
    private static CompletableFuture<List<ReportList>> fetchUserStampReports(String userId, Integer attempt) {
        CompletableFuture<List<ReportList>> future = new CompletableFuture<>();
        if (userId == null || userId.isEmpty()) {
            future.complete(new ArrayList<>());
            return future;
        }
        if (executorService == null) {
            int corenum = Math.max(2, Runtime.getRuntime().availableProcessors());
            executorService = Executors.newFixedThreadPool(corenum);
            Log.i("DBUtils", "\u7ebf\u7a0b\u6c60\u5728getUserStampReports\u4e2d\u88ab\u521d\u59cb\u5316");
        }
        executorService.execute(() -> {
            try {
                ensureCloudDBZoneOpen();
                CloudDBZoneQuery<ReportList> query = CloudDBZoneQuery.where(ReportList.class)
                        .equalTo("userId", userId)
                        .orderByDesc("reportDate"); // 按日期降序排列
                cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                        .addOnSuccessListener(snapshot -> {
                            try {
                                List<ReportList> reportList = new ArrayList<>();
                                CloudDBZoneObjectList<ReportList> cloudDBZoneObjectList = snapshot.getSnapshotObjects();
                                while (cloudDBZoneObjectList.hasNext()) {
                                    reportList.add(cloudDBZoneObjectList.next());
                                }
                                future.complete(reportList);
                            } catch (Exception e) {
                                Log.e("DBUtils", "\u5904\u7406\u6253\u5361\u4e3e\u62a5\u67e5\u8be2\u7ed3\u679c\u5931\u8d25: " + e.getMessage(), e);
                                future.complete(new ArrayList<>());
                            } finally {
                                snapshot.release();
                            }
                        })
                        .addOnFailureListener(e -> {
                            Log.e("DBUtils", "\u67e5\u8be2\u6253\u5361\u4e3e\u62a5\u5931\u8d25: " + e.getMessage(), e);
                            future.complete(new ArrayList<>());
                        });
            } catch (Exception e) {
                Log.e("DBUtils", "\u6267\u884c\u6253\u5361\u4e3e\u62a5\u67e5\u8be2\u65f6\u53d1\u751f\u9519\u8bef: " + e.getMessage(), e);
                future.complete(new ArrayList<>());
            }
        });
        return future;
    }

    /**
     * Returns all of the user's stamps, visible or not, newest stampDate first, with no row limit.
     */
    private static void queryUserStampsAsync(String userId, DBResultCallback<List<StampInfoNew>> callback) {
        try {
            ensureCloudDBZoneOpen();

            CloudDBZoneQuery<StampInfoNew> query = CloudDBZoneQuery.where(StampInfoNew.class)
                    .equalTo("userId", userId)
                    .orderByDesc("stampDate");

            cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(snapshot -> {
                        processStampQueryResult(snapshot, callback);
                    })
                    .addOnFailureListener(e -> {
                        Log.e("DBUtils", "\u83b7\u53d6\u7528\u6237\u6253\u5361\u8bb0\u5f55\u5931\u8d25: " + e.getMessage(), e);
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    });
        } catch (Exception e) {
            Log.e("DBUtils", "\u83b7\u53d6\u7528\u6237\u6253\u5361\u8bb0\u5f55\u5f02\u5e38: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    private static void onRouteSearchRetrySuccess(RouteSearchCallback callback, CloudDBZoneSnapshot<RouteShareNew> snapshot) {
        processRouteSearchResult(snapshot, callback);
    }

    /**
     * The last step of the route recovery path: onFailure is called and no further query runs.
     */
    private static void onRouteSearchRetryFailure(RouteSearchCallback callback, Exception e) {
        Log.e("DBUtils", "\u91cd\u65b0\u67e5\u8be2\u8def\u7ebf\u5206\u4eab\u5931\u8d25: " + e.getMessage(), e);
        if (callback != null) {
            callback.onFailure("\u91cd\u8fde\u540e\u67e5\u8be2\u4ecd\u5931\u8d25: " + e.getMessage());
        }
    }

    /**
     * Two stages: first the user's collection rows, newest first, then getRouteShareById for each
     * id in parallel. Routes that are gone or hidden come back null and are dropped.
     */
    private static CompletableFuture<List<RouteShareNew>> fetchRouteCollections(String userId, Integer attempt) {
        CompletableFuture<List<RouteShareNew>> future = new CompletableFuture<>();
        if (userId == null || userId.isEmpty()) {
            future.complete(new ArrayList<>());
            return future;
        }
        // 使用线程池执行耗时的查询操作
        if (executorService == null) {
            int corenum = Math.max(2, Runtime.getRuntime().availableProcessors());
            executorService = Executors.newFixedThreadPool(corenum);
            Log.i("DBUtils", "\u7ebf\u7a0b\u6c60\u5728loadRouteCollections\u4e2d\u88ab\u521d\u59cb\u5316");
        }
        executorService.execute(() -> {
            try {
                ensureCloudDBZoneOpen();
                // 首先查询用户的收藏列表
                CloudDBZoneQuery<UserRouteCollection> query = CloudDBZoneQuery.where(UserRouteCollection.class)
                        .equalTo("userId", userId)
                        .orderByDesc("collectDate"); // 按收藏日期降序排列

                cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_DEFAULT)
                        .addOnSuccessListener(snapshot -> {
                            try {
                                // 获取所有收藏的路线ID
                                List<String> routeShareIds = new ArrayList<>();
                                CloudDBZoneObjectList<UserRouteCollection> cloudDBZoneObjectList = snapshot.getSnapshotObjects();
                                while (cloudDBZoneObjectList.hasNext()) {
                                    UserRouteCollection collection = cloudDBZoneObjectList.next();
                                    routeShareIds.add(collection.getRouteshareUuid());
                                }
                                snapshot.release();

                                // An empty collection list completes with an empty result without
                                // starting any route lookups.
                                if (routeShareIds.isEmpty()) {
                                    future.complete(new ArrayList<>());
                                    return;
                                }

                                // 查询所有收藏路线的详细信息
                                List<CompletableFuture<RouteShareNew>> routeFutures = new ArrayList<>();
                                for (String routeId : routeShareIds) {
                                    routeFutures.add(getRouteShareById(routeId));
                                }

                                // 等待所有路线信息查询完成
                                CompletableFuture.allOf(routeFutures.toArray(new CompletableFuture[0]))
                                        .thenApply(v -> {
                                            // This runs after allOf, so each get returns at once.
                                            // The list keeps the collectDate order because the
                                            // futures were added in that order.
                                            List<RouteShareNew> routeList = new ArrayList<>();
                                            for (CompletableFuture<RouteShareNew> routeFuture : routeFutures) {
                                                try {
                                                    RouteShareNew route = routeFuture.get();
                                                    if (route != null) {
                                                        routeList.add(route);
                                                    }
                                                } catch (Exception e) {
                                                    Log.e("DBUtils", "\u83b7\u53d6\u8def\u7ebf\u8be6\u60c5\u5931\u8d25: " + e.getMessage(), e);
                                                }
                                            }
                                            return routeList;
                                        })
                                        .thenAccept(future::complete)
                                        .exceptionally(ex -> {
                                            Log.e("DBUtils", "\u5904\u7406\u6536\u85cf\u5217\u8868\u5931\u8d25: " + ex.getMessage(), ex);
                                            future.complete(new ArrayList<>());
                                            return null;
                                        });

                            } catch (Exception e) {
                                Log.e("DBUtils", "\u5904\u7406\u6536\u85cf\u5217\u8868\u5931\u8d25: " + e.getMessage(), e);
                                future.complete(new ArrayList<>());
                            }
                        })
                        .addOnFailureListener(e -> {
                            Log.e("DBUtils", "\u67e5\u8be2\u7528\u6237\u8def\u7ebf\u6536\u85cf\u5931\u8d25: " + e.getMessage(), e);
                            future.complete(new ArrayList<>());
                        });
            } catch (Exception e) {
                Log.e("DBUtils", "\u6267\u884c\u7528\u6237\u8def\u7ebf\u6536\u85cf\u67e5\u8be2\u65f6\u53d1\u751f\u9519\u8bef: " + e.getMessage(), e);
                future.complete(new ArrayList<>());
            }
        });
        return future;
    }

    /**
     * The same two stages as fetchRouteCollections, but through getStampById. Missing or timed-out
     * stamps arrive as empty StampInfoNew objects rather than null, so they stay in the list.
     */
    private static CompletableFuture<List<StampInfoNew>> fetchStampCollections(String userId, Integer attempt) {
        CompletableFuture<List<StampInfoNew>> future = new CompletableFuture<>();

        if (userId == null || userId.isEmpty()) {
            future.complete(new ArrayList<>());
            return future;
        }

        // 使用线程池执行耗时的查询操作
        if (executorService == null) {
            int corenum = Math.max(2, Runtime.getRuntime().availableProcessors());
            executorService = Executors.newFixedThreadPool(corenum);
            Log.i("DBUtils", "\u7ebf\u7a0b\u6c60\u5728loadStampCollections\u4e2d\u88ab\u521d\u59cb\u5316");
        }
        executorService.execute(() -> {
            try {
                ensureCloudDBZoneOpen();
                // 首先查询用户的收藏列表
                CloudDBZoneQuery<UserStampCollection> query = CloudDBZoneQuery.where(UserStampCollection.class)
                        .equalTo("userId", userId)
                        .orderByDesc("collectDate"); // 按收藏日期降序排列

                cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_DEFAULT)
                        .addOnSuccessListener(snapshot -> {
                            try {
                                // 获取所有收藏的打卡ID
                                List<String> userStampIds = new ArrayList<>();
                                CloudDBZoneObjectList<UserStampCollection> cloudDBZoneObjectList = snapshot.getSnapshotObjects();
                                while (cloudDBZoneObjectList.hasNext()) {
                                    UserStampCollection collection = cloudDBZoneObjectList.next();
                                    userStampIds.add(collection.getStampUuid());
                                }
                                snapshot.release();

                                if (userStampIds.isEmpty()) {
                                    future.complete(new ArrayList<>());
                                    return;
                                }

                                // 查询所有收藏打卡的详细信息
                                List<CompletableFuture<StampInfoNew>> stampFutures = new ArrayList<>();
                                for (String stampId : userStampIds) {
                                    stampFutures.add(getStampById(stampId));
                                }

                                // 等待所有打卡信息查询完成
                                CompletableFuture.allOf(stampFutures.toArray(new CompletableFuture[0]))
                                        .thenApply(v -> {
                                            List<StampInfoNew> stampList = new ArrayList<>();
                                            for (CompletableFuture<StampInfoNew> stampFuture : stampFutures) {
                                                try {
                                                    StampInfoNew stamp = stampFuture.get();
                                                    if (stamp != null) {
                                                        stampList.add(stamp);
                                                    }
                                                } catch (Exception e) {
                                                    Log.e("DBUtils", "\u83b7\u53d6\u6253\u5361\u8be6\u60c5\u5931\u8d25: " + e.getMessage(), e);
                                                }
                                            }
                                            return stampList;
                                        })
                                        .thenAccept(future::complete)
                                        .exceptionally(ex -> {
                                            Log.e("DBUtils", "\u5904\u7406\u6536\u85cf\u5217\u8868\u5931\u8d25: " + ex.getMessage(), ex);
                                            future.complete(new ArrayList<>());
                                            return null;
                                        });

                            } catch (Exception e) {
                                Log.e("DBUtils", "\u5904\u7406\u6536\u85cf\u5217\u8868\u5931\u8d25: " + e.getMessage(), e);
                                future.complete(new ArrayList<>());
                            }
                        })
                        .addOnFailureListener(e -> {
                            Log.e("DBUtils", "\u67e5\u8be2\u7528\u6237\u6253\u5361\u6536\u85cf\u5931\u8d25: " + e.getMessage(), e);
                            future.complete(new ArrayList<>());
                        });
            } catch (Exception e) {
                Log.e("DBUtils", "\u6267\u884c\u7528\u6237\u6253\u5361\u6536\u85cf\u67e5\u8be2\u65f6\u53d1\u751f\u9519\u8bef: " + e.getMessage(), e);
                future.complete(new ArrayList<>());
            }
        });
        return future;
    }

    /**
     * Blocks its pool thread until the query listener completes the future, with no timeout. true
     * means a delete was submitted for at least one matching row; false means none matched or an
     * error occurred.
     */
    private static Boolean removeStampCollectionBlocking(String stampUuid, String userId) {
        CloudDBZoneQuery<UserStampCollection> query = CloudDBZoneQuery.where(UserStampCollection.class)
                .equalTo("stampUuid", stampUuid)
                .equalTo("userId", userId);

        CompletableFuture<Boolean> future = new CompletableFuture<>();

        cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                .addOnSuccessListener(snapshot -> {
                    try {
                        List<UserStampCollection> collectionsToDelete = new ArrayList<>();
                        CloudDBZoneObjectList<UserStampCollection> cloudDBZoneObjectList = snapshot.getSnapshotObjects();
                        while (cloudDBZoneObjectList.hasNext()) {
                            collectionsToDelete.add(cloudDBZoneObjectList.next());
                        }
                        snapshot.release();

                        if (!collectionsToDelete.isEmpty()) {
                            cloudDBZone.executeDelete(collectionsToDelete);
                            future.complete(true);
                        } else {
                            future.complete(false);
                        }
                    } catch (Exception e) {
                        future.complete(false);
                    }
                })
                .addOnFailureListener(e -> {
                    future.complete(false);
                });

        try {
            return future.get(); // 阻塞等待异步操作完成
        } catch (ExecutionException | InterruptedException e) {
            Log.e("DBUtils", "\u83b7\u53d6\u5f02\u6b65\u64cd\u4f5c\u7ed3\u679c\u5931\u8d25: " + e.getMessage());
            return false;
        }
    }

    /**
     * 异步查询路线分享
     *
     * @param keyword  搜索关键字
     * @param callback 查询结果回调接口
     */
    private static void queryRoutesByKeyword(String keyword, RouteSearchCallback callback) {
        // Substring search on title or uuid, returning the 20 newest visible routes. On failure
        // handleRouteSearchFailure runs the same query once more after reconnecting.
        try {
            ensureCloudDBZoneOpen();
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
                    .addOnSuccessListener(snapshot -> {
                        processRouteSearchResult(snapshot, callback);
                    })
                    .addOnFailureListener(e -> {
                        Log.e("DBUtils", "\u67e5\u8be2\u8def\u7ebf\u5206\u4eab\u5931\u8d25: " + e.getMessage(), e);
                        handleRouteSearchFailure(keyword, callback, e);
                    });
        } catch (Exception e) {
            Log.e("DBUtils", "\u67e5\u8be2\u8def\u7ebf\u5206\u4eab\u65f6\u53d1\u751f\u5f02\u5e38: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure("\u67e5\u8be2\u5f02\u5e38: " + e.getMessage());
            }
        }
    }

    /**
     * Deletes only the first matching collection row. If none exists the result is still true, so
     * a route that is already removed counts as success.
     */
    private static CompletableFuture<Boolean> startRouteShareCollectionRemoval(String routeShareUuid, String userId, Integer attempt) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        if (routeShareUuid == null || userId == null) {
            future.complete(false);
            return future;
        }

        executorService.execute(() -> {
            try {
                ensureCloudDBZoneOpen();

                CloudDBZoneQuery<UserRouteCollection> query = CloudDBZoneQuery
                        .where(UserRouteCollection.class)
                        .equalTo("routeshareUuid", routeShareUuid)
                        .equalTo("userId", userId);

                cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_DEFAULT)
                        .addOnSuccessListener(snapshot -> {
                            try {
                                CloudDBZoneObjectList<UserRouteCollection> objects = snapshot.getSnapshotObjects();
                                if (objects.hasNext()) {
                                    UserRouteCollection collectionToDelete = objects.next();
                                    // The future waits for the delete Task, so true here confirms
                                    // the delete finished.
                                    cloudDBZone.executeDelete(collectionToDelete)
                                            .addOnSuccessListener(result -> {
                                                Log.i("DBUtils", "\u79fb\u9664\u8def\u7ebf\u6536\u85cf\u6210\u529f: \u7528\u6237ID=" + userId + ", \u8def\u7ebfID=" + routeShareUuid);
                                                future.complete(true);
                                            })
                                            .addOnFailureListener(e -> {
                                                Log.e("DBUtils", "\u79fb\u9664\u8def\u7ebf\u6536\u85cf\u5931\u8d25: " + e.getMessage(), e);
                                                future.complete(false);
                                            });
                                } else {
                                    // 如果没有找到收藏记录，也返回成功
                                    Log.i("DBUtils", "\u672a\u627e\u5230\u8def\u7ebf\u6536\u85cf\u8bb0\u5f55: \u7528\u6237ID=" + userId + ", \u8def\u7ebfID=" + routeShareUuid);
                                    future.complete(true);
                                }
                            } catch (AGConnectCloudDBException e) {
                                throw new RuntimeException(e);
                            } finally {
                                snapshot.release();
                            }
                        })
                        .addOnFailureListener(e -> {
                            Log.e("DBUtils", "\u67e5\u8be2\u8def\u7ebf\u6536\u85cf\u8bb0\u5f55\u5931\u8d25: " + e.getMessage(), e);
                            future.complete(false);
                        });
            } catch (Exception e) {
                Log.e("DBUtils", "\u79fb\u9664\u8def\u7ebf\u6536\u85cf\u5931\u8d25: " + e.getMessage(), e);
                future.complete(false);
            }
        });

        return future;
    }
    /**
     * The daemon flag keeps the scheduler's single thread from holding the process open;
     * getStampById's ten-second timeouts run on it.
     */
    private static Thread createDaemonThread(Runnable command) {
        Thread thread = new Thread(command, "DBScheduledThread");
        thread.setDaemon(true);
        return thread;
    }

    /**
     * 切换收藏状态
     */
    private static void runToggleCollection(String targetUuid, String userId, String type, CompletableFuture<CollectionResult> future) {
        // Reads the current state, then adds or removes; each step waits up to five seconds. A
        // timeout throws and becomes a CollectionResult with success and collected both false.
        try {
            if (userId == null || targetUuid == null || type == null) {
                future.complete(new CollectionResult(false, false, "参数不能为空"));
                return;
            }

            // type is matched exactly against "stamp" and "route".
            if ("stamp".equals(type)) {
                // 检查打卡收藏状态
                boolean isCollected = checkStampCollection(targetUuid, userId)
                        .get(5, TimeUnit.SECONDS);

                if (isCollected) {
                    // 已收藏，取消收藏
                    boolean success = removeStampCollection(targetUuid, userId)
                            .get(5, TimeUnit.SECONDS);
                    // collected holds the state the action aimed for: false after a removal and
                    // true after an add, whether or not the write succeeded.
                    future.complete(new CollectionResult(success, false,
                            success ? "取消收藏成功" : "取消收藏失败"));
                } else {
                    // 未收藏，添加收藏
                    boolean success = addStampCollection(targetUuid, userId)
                            .get(5, TimeUnit.SECONDS);
                    future.complete(new CollectionResult(success, true,
                            success ? "收藏成功" : "收藏失败"));
                }
            } else if ("route".equals(type)) {
                // 检查路线收藏状态
                boolean isCollected = checkRouteShareCollection(targetUuid, userId)
                        .get(5, TimeUnit.SECONDS);

                if (isCollected) {
                    // 已收藏，取消收藏
                    boolean success = removeRouteShareCollection(targetUuid, userId)
                            .get(5, TimeUnit.SECONDS);
                    future.complete(new CollectionResult(success, false,
                            success ? "取消收藏成功" : "取消收藏失败"));
                } else {
                    // 未收藏，添加收藏
                    boolean success = addRouteShareCollection(targetUuid, userId)
                            .get(5, TimeUnit.SECONDS);
                    future.complete(new CollectionResult(success, true,
                            success ? "收藏成功" : "收藏失败"));
                }
            }

        } catch (Exception e) {
            Log.e("DBUtils", "切换收藏状态失败", e);
            future.complete(new CollectionResult(false, false, "操作失败：" + e.getMessage()));
        }
    }
    // 辅助方法
    private static void onRouteSearchSnapshot(RouteSearchCallback callback, CloudDBZoneSnapshot<RouteShareNew> snapshot) {
        processRouteSearchResult(snapshot, callback);
    }

    /**
     * Recovery after a failed user query calls handleRouteSearchFailure with the userId as its
     * keyword, so the second query is a title or uuid text search.
     */
    private static void onRouteSearchError(String userId, RouteSearchCallback callback, Exception e) {
        Log.e("DBUtils", "查询打卡记录失败: " + e.getMessage(), e);
        handleRouteSearchFailure(userId, callback, e);
    }

    // 按用户查询可见的路线分享，必要时先初始化数据库连接
    private static void runRouteSearchByUserId(RouteSearchCallback callback, String userId) {
        // Checks only for a null zone and calls initialize directly instead of
        // ensureCloudDBZoneOpen, so a zone whose isConnected flag is false is still used.
        try {
            if (cloudDBZone == null) {
                Log.i("DBUtils", "cloudDBZone为null，尝试初始化数据库连接");
                if (!initialize() || cloudDBZone == null) {
                    Log.e("DBUtils", "数据库连接初始化失败，无法查询数据");
                    if (callback != null) {
                        // String.valueOf sends the exception's toString text, class name included,
                        // to onFailure.
                        callback.onFailure(String.valueOf(new AGConnectCloudDBException("数据库连接未初始化", -1)));
                    }
                    return;
                }
            }
            // No order is set; up to 20 visible routes of the user come back in the order the
            // database returns them.
            CloudDBZoneQuery<RouteShareNew> query = CloudDBZoneQuery.where(RouteShareNew.class)
                    .equalTo("userId", userId)
                    .equalTo("visible", true)
                    .limit(20);

            cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(snapshot -> onRouteSearchSnapshot(callback, snapshot))
                    .addOnFailureListener(e -> onRouteSearchError(userId, callback, e));
        } catch (Exception e) {
            Log.e("DBUtils", "查询打卡记录时发生异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure("查询异常: " + e.getMessage());
            }
        }
    }

    private static void onStampKeywordSearchSnapshot(StampSearchCallback callback, CloudDBZoneSnapshot<StampInfoNew> snapshot) {
        processStampSearchResult(snapshot, callback);
    }

    private static void onStampKeywordSearchError(String keyword, StampSearchCallback callback, Exception e) {
        Log.e("DBUtils", "查询打卡记录失败: " + e.getMessage(), e);
        handleStampSearchFailure(keyword, callback, e);
    }

    // 按编号或描述关键字查询可见的打卡记录
    private static void runStampKeywordSearch(String keyword, StampSearchCallback callback) {
        // Substring match on stampUuid or description, visible rows only, at most 20 rows in no
        // set order.
        try {
            ensureCloudDBZoneOpen();
            CloudDBZoneQuery<StampInfoNew> query = CloudDBZoneQuery.where(StampInfoNew.class)
                    .beginGroup()
                    .contains("stampUuid", keyword)
                    .or()
                    .contains("description", keyword)
                    .endGroup()
                    .equalTo("visible", true)
                    .limit(20);

            cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(snapshot -> onStampKeywordSearchSnapshot(callback, snapshot))
                    .addOnFailureListener(e -> onStampKeywordSearchError(keyword, callback, e));
        } catch (Exception e) {
            Log.e("DBUtils", "查询打卡记录时发生异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure("查询异常: " + e.getMessage());
            }
        }
    }

    private static void onStampUserSearchSnapshot(StampSearchCallback callback, CloudDBZoneSnapshot<StampInfoNew> snapshot) {
        processStampSearchResult(snapshot, callback);
    }

    private static void onStampUserSearchError(String userId, StampSearchCallback callback, Exception e) {
        Log.e("DBUtils", "查询打卡记录失败: " + e.getMessage(), e);
        handleStampSearchFailure(userId, callback, e);
    }

    // 按用户查询可见的打卡记录
    private static void runStampUserSearch(String userId, StampSearchCallback callback) {
        // At most 20 visible stamps of the user; getUserStampsAsync returns all of them, hidden
        // ones included.
        try {
            ensureCloudDBZoneOpen();
            CloudDBZoneQuery<StampInfoNew> query = CloudDBZoneQuery.where(StampInfoNew.class)
                    .equalTo("userId", userId)
                    .equalTo("visible", true)
                    .limit(20);

            cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(snapshot -> onStampUserSearchSnapshot(callback, snapshot))
                    .addOnFailureListener(e -> onStampUserSearchError(userId, callback, e));
        } catch (Exception e) {
            Log.e("DBUtils", "查询打卡记录时发生异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure("查询异常: " + e.getMessage());
            }
        }
    }

    // 读取用户搜索结果并释放快照；读取失败时返回已读到的部分
    private static void onUserSearchSnapshot(UserSearchCallback callback, CloudDBZoneSnapshot<UserInfo> snapshot) {
        // This always ends in onSuccess, even when reading failed part-way, so onFailure is never
        // called from here.
        List<UserInfo> userList = new ArrayList<>();
        try {
            CloudDBZoneObjectList<UserInfo> snapshotObjects = snapshot.getSnapshotObjects();
            while (snapshotObjects.hasNext()) {
                userList.add(snapshotObjects.next());
            }
        } catch (Exception e) {
            Log.e("DBUtils", "处理用户搜索结果失败: " + e.getMessage(), e);
        } finally {
            if (snapshot != null) {
                try {
                    snapshot.release();
                } catch (Exception e) {
                    Log.w("DBUtils", "释放资源时出错: " + e.getMessage(), e);
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(userList);
        }
    }

    private static void onUserSearchError(String keyword, UserSearchCallback callback, Exception e) {
        Log.e("DBUtils", "搜索用户失败: " + e.getMessage(), e);
        handleUserSearchFailure(keyword, callback, e);
    }

    // 按登录名关键字搜索用户
    private static void runUserSearch(String keyword, UserSearchCallback callback) {
        // Substring match on loginName only, limited to 20 users.
        try {
            ensureCloudDBZoneOpen();
            CloudDBZoneQuery<UserInfo> query = CloudDBZoneQuery.where(UserInfo.class)
                    .contains("loginName", keyword)
                    .limit(20);

            cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(snapshot -> onUserSearchSnapshot(callback, snapshot))
                    .addOnFailureListener(e -> onUserSearchError(keyword, callback, e));
        } catch (Exception e) {
            Log.e("DBUtils", "搜索用户过程中发生异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure("搜索失败: " + e.getMessage());
            }
        }
    }

    /**
     * Wraps the checked AGConnectCloudDBException so the method can be used as a Function;
     * safeExecuteWithResourceRelease then turns it into the default value.
     */
    private static RouteShareNew extractRouteShare(CloudDBZoneSnapshot<RouteShareNew> snapshot) {
        CloudDBZoneObjectList<RouteShareNew> snapshotObjects = snapshot.getSnapshotObjects();
        try {
            return snapshotObjects.hasNext() ? snapshotObjects.next() : null;
        } catch (AGConnectCloudDBException e) {
            throw new RuntimeException(e);
        }
    }
    private static void onRouteLikesUpdated(String routeShareUuid, int newLikesCount, CompletableFuture<Boolean> future, Integer result) {
        Log.i("DBUtils", "路线分享点赞数更新成功: " + routeShareUuid + ", 新点赞数: " + newLikesCount);
        future.complete(true);
    }
    private static void onRouteLikesUpdateError(CompletableFuture<Boolean> future, Exception e) {
        Log.e("DBUtils", "执行更新操作失败: " + e.getMessage(), e);
        future.complete(false);
    }

    // 辅助方法
    private static void onRouteShareQueried(int newLikesCount, String routeShareUuid, CompletableFuture<Boolean> future, CloudDBZoneSnapshot<RouteShareNew> snapshot) {
        // Sets likedCount to the given absolute value, not an increment, and sets routeUpdateDate
        // to now. The future waits for the upsert Task.
        try {
            // 使用 safeExecuteWithResourceRelease 确保资源正确释放
            RouteShareNew targetRoute = safeExecuteWithResourceRelease(snapshot, DBUtils::extractRouteShare, null);

            if (targetRoute != null) {
                targetRoute.setLikedCount(newLikesCount);
                targetRoute.setRouteUpdateDate(new Date());

                cloudDBZone.executeUpsert(targetRoute)
                        .addOnSuccessListener(result -> onRouteLikesUpdated(routeShareUuid, newLikesCount, future, result))
                        .addOnFailureListener(e -> onRouteLikesUpdateError(future, e));
            } else {
                Log.w("DBUtils", "未找到路线分享: " + routeShareUuid);
                future.complete(false);
            }

        } catch (Exception e) {
            Log.e("DBUtils", "处理查询结果时发生错误: " + e.getMessage(), e);
            future.complete(false);
        }
    }

    private static void onRouteShareQueryError(CompletableFuture<Boolean> future, Exception e) {
        Log.e("DBUtils", "查询路线分享失败: " + e.getMessage(), e);
        future.complete(false);
    }
    private static void runRouteLikesUpdate(String routeShareUuid, int newLikesCount, CompletableFuture<Boolean> future) {
        try {
            ensureCloudDBZoneOpen();
            CloudDBZoneQuery<RouteShareNew> query = CloudDBZoneQuery.where(RouteShareNew.class)
                    .equalTo("routeShareUuid", routeShareUuid);

            cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(snapshot -> onRouteShareQueried(newLikesCount, routeShareUuid, future, snapshot))
                    .addOnFailureListener(e -> onRouteShareQueryError(future, e));
        } catch (Exception e) {
            Log.e("DBUtils", "更新路线分享点赞数失败: " + e.getMessage(), e);
            future.complete(false);
        }
    }

    /**
     * An empty uuid completes with false without pool work. All errors complete with false, so the
     * retry wrapper never makes a second attempt.
     */
    private static CompletableFuture<Boolean> startRouteLikesUpdate(String routeShareUuid, int newLikesCount, Integer attempt) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        if (routeShareUuid == null || routeShareUuid.isEmpty()) {
            future.complete(false);
            return future;
        }

        executorService.execute(() ->
                runRouteLikesUpdate(routeShareUuid, newLikesCount, future)
        );
        return future;
    }



    private static StampInfoNew extractStamp(CloudDBZoneSnapshot<StampInfoNew> snapshot) {
        CloudDBZoneObjectList<StampInfoNew> snapshotObjects = snapshot.getSnapshotObjects();
        try {
            return snapshotObjects.hasNext() ? snapshotObjects.next() : null;
        } catch (AGConnectCloudDBException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * The upsert Task is not awaited here, unlike the route version, so true means it was
     * submitted. like is replaced with newLikesCount and no date field changes.
     */
    private static void onStampQueried(int newLikesCount, String stampUuid, CompletableFuture<Boolean> future, CloudDBZoneSnapshot<StampInfoNew> snapshot) {
        try {
            StampInfoNew targetStamp = safeExecuteWithResourceRelease(snapshot, DBUtils::extractStamp, null);

            if (targetStamp != null) {
                targetStamp.setLike(newLikesCount);
                cloudDBZone.executeUpsert(targetStamp);
                Log.i("DBUtils", "打卡点赞数更新成功: " + stampUuid + ", 新点赞数: " + newLikesCount);
                future.complete(true);
            } else {
                Log.w("DBUtils", "未找到打卡记录: " + stampUuid);
                future.complete(false);
            }
        } catch (Exception e) {
            Log.e("DBUtils", "处理查询结果时发生错误: " + e.getMessage(), e);
            future.complete(false);
        }
    }

    private static void onStampQueryError(CompletableFuture<Boolean> future, Exception e) {
        Log.e("DBUtils", "查询打卡记录失败: " + e.getMessage(), e);
        future.complete(false);
    }


    private static CompletableFuture<Boolean> startStampLikesUpdate(String stampUuid, int newLikesCount, Integer attempt) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        if (stampUuid == null || stampUuid.isEmpty()) {
            future.complete(false);
            return future;
        }

        executorService.execute(() ->
                runStampLikesUpdate(stampUuid, newLikesCount, future)
        );
        return future;
    }

    private static void runStampLikesUpdate(String stampUuid, int newLikesCount, CompletableFuture<Boolean> future) {
        try {
            ensureCloudDBZoneOpen();
            CloudDBZoneQuery<StampInfoNew> query = CloudDBZoneQuery.where(StampInfoNew.class)
                    .equalTo("stampUuid", stampUuid);

            cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(snapshot -> onStampQueried(newLikesCount, stampUuid, future, snapshot))
                    .addOnFailureListener(e -> onStampQueryError(future, e));
        } catch (Exception e) {
            Log.e("DBUtils", "更新打卡点赞数失败: " + e.getMessage(), e);
            future.complete(false);
        }
    }

    /**
     * No null check here; the caller checks callback before posting this to the main looper.
     */
    private static void notifyFailure(DBResultCallback callback, Exception e) {
        callback.onFailure(e);
    }

    private static void notifyFailureMessage(DBResultCallback callback, String message) {
        callback.onFailure(new Exception(message));
    }

    private static void onStampVisibilityError(DBResultCallback callback, Exception e) {
        Log.e("DBUtils", "查询打卡记录失败: " + e.getMessage(), e);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> deliverStampQueryFailure(callback, e)
            );
        }
    }

    // 打卡信息查询回调接口
    public interface StampSearchCallback {
        /**
         * 查询成功回调
         * @param stampInfoList 查询到的打卡信息列表
         */
        void onSuccess(List<StampInfoNew> stampInfoList);

        /**
         * 查询失败回调
         * @param error 错误信息
         */
        void onFailure(String error);
    }

    // 头像更新回调接口
    public interface AvatarUpdateCallback {
        /**
         * Validation errors arrive on the caller's thread; later results arrive on the pool thread
         * that ran the update, not the main looper.
         */
        void onSuccess();
        void onFailure(String error);
    }

    /**
     * 查询打卡记录并更新其可见性
     *
     * @param userId 用户ID
     * @param stampUuid 打卡记录ID
     * @param isVisible 新的可见性值
     * @param callback 操作结果回调
     */
    private static void queryStampForVisibilityUpdate(String userId, String stampUuid, boolean isVisible, DBResultCallback callback) {
        // All outcomes are posted to the main looper. The stamp must be stored under userId, or
        // the update fails as not found.
        try {
            ensureCloudDBZoneOpen();

            // 构建查询条件
            CloudDBZoneQuery<StampInfoNew> query = CloudDBZoneQuery.where(StampInfoNew.class)
                    .equalTo("userId", userId)
                    .equalTo("stampUuid", stampUuid);

            // 执行查询
            cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(snapshot -> onStampVisibilityQueryResult(isVisible, stampUuid, callback, snapshot))
                    .addOnFailureListener(e -> onStampVisibilityError(callback, e));

        } catch (Exception e) {
            Log.e("DBUtils", "准备查询打卡记录时发生异常: " + e.getMessage(), e);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> notifyFailure(callback, e));
            }
        }
    }

    private static void deliverStampFailureMessage(DBResultCallback callback, String error) {
        callback.onFailure(new Exception(error));
    }

    private static void deliverStampVisibilitySuccess(DBResultCallback callback) {
        callback.onSuccess(true);
    }

    private static void onStampVisibilityUpserted(String stampUuid, boolean isVisible, DBResultCallback callback, Integer result) {
        Log.i("DBUtils", "打卡记录可见性更新成功: " + stampUuid + ", 可见性: " + isVisible);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> deliverStampVisibilitySuccess(callback));
        }
    }

    private static void deliverStampUpsertFailure(DBResultCallback callback, Exception e) {
        callback.onFailure(e);
    }

    private static void onStampVisibilityUpsertFailed(DBResultCallback callback, Exception e) {
        Log.e("DBUtils", "打卡记录可见性更新失败: " + e.getMessage(), e);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> deliverStampUpsertFailure(callback, e));
        }
    }

    private static void deliverStampResultFailure(DBResultCallback callback, Exception e) {
        callback.onFailure(e);
    }

    // 取出查询到的打卡记录，修改可见性后写回数据库
    private static void onStampVisibilityQueryResult(boolean isVisible, String stampUuid, DBResultCallback callback,
            CloudDBZoneSnapshot<StampInfoNew> snapshot) {
        // The not-found case is thrown and caught below, so it reaches the callback through the
        // same main-looper failure path as other errors.
        try {
            StampInfoNew targetStamp = null;
            CloudDBZoneObjectList<StampInfoNew> snapshotObjects = snapshot.getSnapshotObjects();

            if (snapshotObjects.hasNext()) {
                targetStamp = snapshotObjects.next();
            }

            // Released before the upsert; targetStamp has already been taken from the list.
            snapshot.release();

            if (targetStamp == null) {
                throw new Exception("未找到对应的打卡记录");
            }

            // 更新可见性
            targetStamp.setVisible(isVisible);

            // 更新到数据库
            cloudDBZone.executeUpsert(targetStamp)
                    .addOnSuccessListener(result -> onStampVisibilityUpserted(stampUuid, isVisible, callback, result))
                    .addOnFailureListener(e -> onStampVisibilityUpsertFailed(callback, e));

        } catch (Exception e) {
            Log.e("DBUtils", "处理打卡记录查询结果时出错: " + e.getMessage(), e);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> deliverStampResultFailure(callback, e));
            }
        }
    }

    private static void deliverStampQueryFailure(DBResultCallback callback, Exception e) {
        callback.onFailure(e);
    }

    /**
     * 更新数据库中的用户头像路径
     *
     * @param userId 用户ID
     * @param callback 更新结果回调
     * @param avatarPath 头像路径
     */
    private static void runUserAvatarUpdate(String userId, AvatarUpdateCallback callback, String avatarPath) {
        // Turns the callback-based getUserInfoByUserId into a blocking call on this pool thread
        // with no timeout, then saves through updateUserInfo, which blocks again on its own retry
        // future.
        try {
            // 获取用户信息
            final UserInfo[] userInfoHolder = new UserInfo[1];
            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicReference<String> errorHolder = new AtomicReference<>();

            getUserInfoByUserId(userId, new UserInfoCallback() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    userInfoHolder[0] = userInfo;
                    latch.countDown();
                }

                @Override
                public void onFailure(String error) {
                    errorHolder.set(error);
                    latch.countDown();
                }
            });

            // 等待异步操作完成
            latch.await();

            String error = errorHolder.get();
            if (error != null) {
                if (callback != null) {
                    callback.onFailure("获取用户信息失败: " + error);
                }
                return;
            }

            UserInfo userInfo = userInfoHolder[0];
            if (userInfo == null) {
                if (callback != null) {
                    callback.onFailure("未找到用户信息，无法更新头像路径");
                }
                return;
            }

            // 更新头像路径
            userInfo.setAvatarImagePath(avatarPath);
            // updateUserInfo also resets viewAroundDistance, recordViewLimit, status and platform,
            // so an avatar change rewrites those fields too.
            boolean success = updateUserInfo(userInfo);

            if (callback != null) {
                if (success) {
                    Log.i("DBUtils", "用户头像路径更新成功，用户ID: " + userId);
                    // The local cache key is the userId followed directly by "userAvatarPath",
                    // with no separator.
                    UserStorage.putPrefString(userId + "userAvatarPath", avatarPath);
                    callback.onSuccess();
                } else {
                    Log.e("DBUtils", "用户头像路径更新失败，用户ID: " + userId);
                    callback.onFailure("头像更新失败，请稍后重试");
                }
            }
        } catch (Exception e) {
            Log.e("DBUtils", "更新用户头像时发生异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure("更新头像时发生异常: " + e.getMessage());
            }
        }
    }

    private static void onUserInfoUpserted(UserInfo userInfo, CompletableFuture<Boolean> future, Integer result) {
        Log.i("DBUtils", "用户信息更新成功: " + userInfo.getUserId());
        future.complete(true);
    }

    /**
     * Completing exceptionally lets executeWithRetryInternal examine the error and retry when
     * shouldRetryOperation matches its message.
     */
    private static void onUserInfoUpsertFailed(CompletableFuture<Boolean> future, Exception e) {
        Log.e("DBUtils", "用户信息更新失败: " + e.getMessage(), e);
        future.completeExceptionally(e);
    }

    // 单次尝试写入用户信息
    private static CompletableFuture<Boolean> upsertUserInfoAttempt(UserInfo userInfo, Integer retryCount) {
        // Runs on the thread that starts the attempt: ensureCloudDBZoneOpen and submitting the
        // upsert happen synchronously, and only the outcome arrives later.
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        try {
            ensureCloudDBZoneOpen();

            cloudDBZone.executeUpsert(userInfo)
                    .addOnSuccessListener(result -> onUserInfoUpserted(userInfo, future, result))
                    .addOnFailureListener(e -> onUserInfoUpsertFailed(future, e));
        } catch (Exception e) {
            Log.e("DBUtils", "更新用户信息时发生异常: " + e.getMessage(), e);
            future.completeExceptionally(e);
        }

        return future;
    }

    /**
     * 异步加载用户的路线收藏列表
     * @param currentUserId 当前用户ID
     * @return 路线分享列表的CompletableFuture
     */
    public static CompletableFuture<List<RouteShareNew>> loadRouteCollections(String currentUserId) {
        // fetchRouteCollections completes normally on every path, so the retry wrapper finishes
        // after one attempt.
        return executeWithRetry("获取用户路线收藏列表", retryCount -> fetchRouteCollections(currentUserId, retryCount));
    }

    /**
     * 异步加载用户的打卡收藏列表
     * @param currentUserId 当前用户ID
     * @return 打卡记录列表的CompletableFuture
     */
    public static CompletableFuture<List<StampInfoNew>> loadStampCollections(String currentUserId) {
        // fetchStampCollections completes normally on every path, so no second attempt is made.
        return executeWithRetry("获取用户打卡收藏列表", retryCount -> fetchStampCollections(currentUserId, retryCount));
    }

    /**
     * Needs cloudDB to be set. Unlike initialize it turns on persistence and does not set
     * isConnected, so a later ensureCloudDBZoneOpen would still call initialize.
     */
    private static void openCloudDBZone() throws AGConnectCloudDBException {
        if (cloudDBZone == null) {  // 只在未初始化时创建
            CloudDBZoneConfig config = new CloudDBZoneConfig("dcyy",
                    CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE,
                    CloudDBZoneConfig.CloudDBZoneAccessProperty.CLOUDDBZONE_PUBLIC);
            config.setPersistenceEnabled(true);
            cloudDBZone = cloudDB.openCloudDBZone(config, true);
            Log.d("DBUtils", "CloudDBZone打开成功: dcyy");
        }
    }
    /**
     * 处理路线分享查询结果
     * @param snapshot 查询结果快照
     * @param callback 回调接口
     */
    private static void processRouteSearchResult(
            com.huawei.agconnect.cloud.database.CloudDBZoneSnapshot<RouteShareNew> snapshot,
            RouteSearchCallback callback) {
        
        // Reads the whole snapshot into a list, calls back once, and releases the snapshot in
        // finally, even if the callback throws.
        List<RouteShareNew> routeList = new ArrayList<>();
        
        try {
            CloudDBZoneObjectList<RouteShareNew> snapshotObjects = snapshot.getSnapshotObjects();
            while (snapshotObjects != null && snapshotObjects.hasNext()) {
                RouteShareNew route = snapshotObjects.next();
                routeList.add(route);
            }
            
            if (callback != null) {
                callback.onSuccess(routeList);
            }
        } catch (AGConnectCloudDBException e) {
            Log.e("DBUtils", "处理路线分享查询结果异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure("处理结果异常");
            }
        } finally {
            // 确保释放snapshot资源
            if (snapshot != null) {
                try {
                    snapshot.release();
                } catch (Exception e) {
                    Log.w("DBUtils", "释放资源时出错: " + e.getMessage());
                }
            }
        }
    }

    /**
     * 处理打卡记录查询结果
     * @param snapshot 查询结果快照
     * @param callback 回调接口
     */
    private static void processStampQueryResult(
            CloudDBZoneSnapshot<StampInfoNew> snapshot,
            DBResultCallback<List<StampInfoNew>> callback) {
        
        // A null snapshot still ends in onSuccess with an empty list. The callback runs on the
        // query listener thread.
        List<StampInfoNew> stampList = new ArrayList<>();
        
        try {
            if (snapshot != null) {
                CloudDBZoneObjectList<StampInfoNew> snapshotObjects = snapshot.getSnapshotObjects();
                if (snapshotObjects != null) {
                    while (snapshotObjects.hasNext()) {
                        StampInfoNew stamp = snapshotObjects.next();
                        
                        stampList.add(stamp);
                    }
                }
                Log.d("DBUtils", "获取用户打卡记录成功，共" + stampList.size() + "条记录");
            } else {
                Log.w("DBUtils", "查询返回的snapshot为null");
            }
            
            if (callback != null) {
                callback.onSuccess(stampList);
            }
        } catch (Exception e) {
            Log.e("DBUtils", "处理打卡记录查询结果异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure(e);
            }
        } finally {
            // 确保释放snapshot资源
            if (snapshot != null) {
                try {
                    snapshot.release();
                } catch (Exception e) {
                    Log.w("DBUtils", "释放资源时出错: " + e.getMessage());
                }
            }
        }
    }

    /**
     * 处理打卡信息查询结果
     * @param snapshot 查询结果快照
     * @param callback 回调接口
     */
    private static void processStampSearchResult(
            com.huawei.agconnect.cloud.database.CloudDBZoneSnapshot<StampInfoNew> snapshot,
            StampSearchCallback callback) {
        
        // Only AGConnectCloudDBException is caught, so other exceptions, including ones thrown by
        // callback.onSuccess, leave this method after the snapshot has been released.
        List<StampInfoNew> stampList = new ArrayList<>();
        
        try {
            CloudDBZoneObjectList<StampInfoNew> snapshotObjects = snapshot.getSnapshotObjects();
            while (snapshotObjects != null && snapshotObjects.hasNext()) {
                StampInfoNew stamp = snapshotObjects.next();
                
                stampList.add(stamp);
            }
            
            if (callback != null) {
                callback.onSuccess(stampList);
            }
        } catch (AGConnectCloudDBException e) {
            Log.e("DBUtils", "处理打卡记录查询结果异常: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure("处理结果异常");
            }
        } finally {
            // 确保释放snapshot资源
            if (snapshot != null) {
                try {
                    snapshot.release();
                } catch (Exception e) {
                    Log.w("DBUtils", "释放资源时出错: " + e.getMessage());
                }
            }
        }
    }

    /**
     * 查询指定坐标位置附近指定半径内、指定时间之后的打卡信息
     * @param latitude 纬度
     * @param longitude 经度
     * @param radiusMeters 查询半径（米）
     * @param fromTime 指定时间，只返回该时间之后的打卡点
     * @param callback 查询结果回调
     */
    public static void queryNearbyStamps(double latitude, double longitude, int radiusMeters, UserInfo userInfo, Date fromTime, StampSearchCallback callback) {
        // Two filters: the cloud query keeps visible stamps after fromTime inside a latitude and
        // longitude box, then an exact distance check removes the corners of the box.
        try {
            ensureCloudDBZoneOpen();
            // 计算经纬度的大致范围（1度约等于111公里）
            double latDelta = radiusMeters / 111000.0; // 纬度差
            // Uses 111 km per degree. For example, a 1000 m radius at latitude 0 gives latDelta ≈
            // 0.009009, and the same lngDelta because cos 0 is 1.
            double lngDelta = radiusMeters / (111000.0 * Math.cos(Math.toRadians(latitude))); // 经度差

            // 计算经纬度边界
            double minLat = latitude - latDelta;
            double maxLat = latitude + latDelta;
            double minLng = longitude - lngDelta;
            double maxLng = longitude + lngDelta;

            // 构建查询条件：查询指定经纬度范围内的打卡记录，并且可见性为true，并且过滤指定时间之后的打卡点
            CloudDBZoneQuery<StampInfoNew> query = CloudDBZoneQuery.where(StampInfoNew.class)
                    .greaterThan("latitude", minLat)
                    .lessThan("latitude", maxLat)
                    .greaterThan("longitude", minLng)
                    .lessThan("longitude", maxLng)
                    .equalTo("visible", true)
                    .greaterThan("stampDate", fromTime)  // 添加时间过滤条件
                    .equalTo("visible", true)
                    .orderByDesc("stampDate");  // 按打卡时间降序排序，最新的排在前面

            cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(new OnSuccessListener<CloudDBZoneSnapshot<StampInfoNew>>() {
                        @Override
                        public void onSuccess(CloudDBZoneSnapshot<StampInfoNew> snapshot) {
                            try {
                                List<StampInfoNew> stampList = new ArrayList<>();
                                CloudDBZoneObjectList<StampInfoNew> snapshotObjects = snapshot.getSnapshotObjects();
                                
                                // 过滤并收集符合距离要求的打卡点
                                while (snapshotObjects.hasNext()) {
                                    StampInfoNew stamp = snapshotObjects.next();

                                    double stampLat = stamp.getLatitude();
                                    double stampLng = stamp.getLongitude();
                                    // For example, with radiusMeters 1000, a stamp 900 m north and
                                    // 900 m east is inside the box but about 1273 m away, so it is
                                    // dropped.
                                    double distance = calculateDistance(latitude, longitude, stampLat, stampLng);
                                    
                                    if (distance <= radiusMeters) {
                                        stampList.add(stamp);
                                    }
                                }
                                
                                if (callback != null) {
                                    callback.onSuccess(stampList);
                                }
                            } catch (AGConnectCloudDBException e) {
                                Log.e("DBUtils", "处理查询结果失败: " + e.getMessage(), e);
                                if (callback != null) {
                                    callback.onFailure("处理结果失败");
                                }
                            } finally {
                                // 确保snapshot被释放
                                snapshot.release();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e("DBUtils", "查询附近打卡点失败: " + e.getMessage(), e);
                            if (callback != null) {
                                callback.onFailure("查询失败");
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("DBUtils", "准备附近打卡点查询失败: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure("准备查询失败");
            }
        }
    }

    // 移除路线收藏
    public static CompletableFuture<Boolean> removeRouteShareCollection(String targetRouteId, String currentUserId) {
        // Always completes normally with true or false; a missing collection row already counts as
        // true.
        return executeWithRetry("移除路线收藏", retryCount -> startRouteShareCollectionRemoval(targetRouteId, currentUserId, retryCount));
    }

    // 移除打卡收藏
    public static CompletableFuture<Boolean> removeStampCollection(String targetStampUuid, String currentUserId) {
        // removeStampCollectionBlocking turns its own errors into false, so a failed removal ends
        // the retry loop at once instead of using the two retries.
        return executeWithRetry(() -> removeStampCollectionBlocking(targetStampUuid, currentUserId), 2);
    }

        /**
         * Drops the zone reference without closing it and clears isInitialized; isConnected and
         * cloudDB keep their values.
         */
        private static void resetDBState() {
                try {
                        if (cloudDBZone != null) {
                                cloudDBZone = null;
                        }
                } catch (Exception e) {
                        Log.w(TAG, "关闭CloudDBZone时出错: " + e.getMessage(), e);
                }

                // 重置初始化标志
                isInitialized = false;
        }

        // 执行操作并在finally块中安全释放快照资源的工具方法
        private static <T, R> R safeExecuteWithResourceRelease(T resource,
                                                                          Function<T, R> operation, R defaultValue) {
                // The snapshot is released in finally after operation has read it, so operation
                // must copy out what it needs. A null resource returns defaultValue without
                // calling operation.
                try {
                        if (resource == null) return defaultValue;
                        return operation.apply(resource);
                } catch (Exception e) {
                        Log.e(TAG, "执行数据库操作时出错: " + e.getMessage(), e);
                        return defaultValue;
                } finally {
                        try {
                                if (resource instanceof CloudDBZoneSnapshot) {
                                        ((CloudDBZoneSnapshot) resource).release();
                                }
                        } catch (Exception e) {
                                Log.w(TAG, "释放资源时出错: " + e.getMessage(), e);
                        }
                }
        }

        /**
         * An empty keyword is answered at once with an empty list. Otherwise the result comes
         * later from the query listener thread.
         */
        public static void searchRoutesByKeyword(String keyword, RouteSearchCallback callback) {
                if (keyword == null || keyword.isEmpty()) {
                        if (callback != null) callback.onSuccess(new ArrayList<>());
                        return;
                }

                // 确保线程池已初始化
                if (executorService == null) {
                        Log.w(TAG, "executorService未初始化，创建临时线程池");
                        executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
                }

                executorService.execute(() -> queryRoutesByKeyword(keyword, callback));
        }

        /**
         * Same flow as searchRoutesByKeyword; the query itself runs in runRouteSearchByUserId.
         */
        public static void searchRoutesByUserId(String userId, RouteSearchCallback callback) {
                if (userId == null || userId.isEmpty()) {
                        if (callback != null) callback.onSuccess(new ArrayList<>());
                        return;
                }

                if (executorService == null) {
                        executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
                        Log.i(TAG, "线程池在searchRoutesByUserId方法中初始化");
                }

                executorService.execute(() -> runRouteSearchByUserId(callback, userId));
        }

        /**
         * An empty keyword is answered at once; otherwise runStampKeywordSearch calls back from
         * the query listener thread.
         */
        public static void searchStampsByKeyword(String keyword, StampSearchCallback callback) {
                if (keyword == null || keyword.isEmpty()) {
                        if (callback != null) callback.onSuccess(new ArrayList<>());
                        return;
                }

                // 确保线程池已初始化
                if (executorService == null) {
                        Log.w(TAG, "executorService未初始化，创建临时线程池");
                        executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
                }

                executorService.execute(() -> runStampKeywordSearch(keyword, callback));
        }

        /**
         * An empty id is answered at once with an empty list; otherwise the query runs on the
         * pool.
         */
        public static void searchStampsByUserId(String userId, StampSearchCallback callback) {
                if (userId == null || userId.isEmpty()) {
                        if (callback != null) callback.onSuccess(new ArrayList<>());
                        return;
                }

                // 确保线程池已初始化
                if (executorService == null) {
                        Log.w(TAG, "executorService未初始化，创建临时线程池");
                        executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
                }

                executorService.execute(() -> runStampUserSearch(userId, callback));
        }

        /**
         * The mail goes to the user who gave the feedback, using the email in their locally stored
         * UserInfo. Nothing is sent for guest ids or when that email is blank.
         */
        private static void sendFeedbackNotificationEmail(String feedbackId, String userId, String message, String email) {
                try {
                        // 不向游客发送邮件
                        if (userId == null || userId.equals("unknown") || userId.equals("游客")) {
                                Log.i(TAG, "游客反馈，不发送邮件通知");
                                return;
                        }

                        // 从本地偏好设置获取用户邮箱
                        UserInfo userHW = UserStorage.getUserInfo(userId + "_settings");
                        Log.i(TAG,"User Info from preference is:" + userHW);
                        if (userHW == null || userHW.getEmail() == null || userHW.getEmail().trim().isEmpty()) {
                                Log.i(TAG, "用户没有有效的邮箱地址，不发送邮件通知");
                                return;
                        }

                        // 邮件内容
                        java.lang.StringBuilder content = new StringBuilder();
                        content.append("感谢您的反馈，您的建议和意见对我们非常重要！\n\n")
                                .append("我们已经收到您的反馈信息，下面是您的反馈详情：\n\n")
                                .append("反馈ID: ").append(feedbackId).append("(联系我们时可以提供这个ID号)\n\n")
                                .append("反馈内容: ").append(message).append("\n\n")
                                .append("联系信息: ").append(email != null && !email.trim().isEmpty() ? email : "未提供").append("\n\n")
                                .append("反馈时间: ").append(new java.util.Date().toLocaleString()).append("\n\n")
                                .append("我们会认真对待每一条反馈，努力为您提供更好的服务体验。如有需要，我们会尽快与您联系。");

                        // 替换换行符为HTML格式
                        String formattedContent = content.toString().replaceAll("\\n", "<br>");

                        // 构建请求参数
                        org.json.JSONObject requestData = new org.json.JSONObject();
                        // Newlines were turned into <br> so the text reads as HTML. The email
                        // parameter is the feedback contact, shown in the body but not used as the
                        // recipient.
                        requestData.put("to", userHW.getEmail());
                        requestData.put("subject", "[反馈已收到] 感谢您的宝贵建议 #" + feedbackId);
                        requestData.put("content", formattedContent);

                        // 调用云函数
                        callCloudFunction("generateemailalert", requestData, new CloudFunctionCallback() {
                                @Override
                                public void onSuccess(String response) {
                                        Log.i(TAG, "反馈通知邮件发送成功: " + feedbackId);
                                }

                                @Override
                                public void onFailure(String error) {
                                        Log.w(TAG, "反馈通知邮件发送失败: " + feedbackId + ", 错误: " + error);
                                }
                        });

                } catch (Exception e) {
                        Log.e(TAG, "发送反馈通知邮件失败", e);
                }
        }

        /**
         * Same recipient rules as the feedback mail: the reporter's locally stored email.
         * reportType "stamp" labels the item as a stamp; any other value labels it as a route
         * share.
         */
        private static void sendReportNotificationEmail(String reportId, String reportType, String reportedId,
                                                        String reason, String userId) {
                try {
                        // 不向游客发送邮件
                        if (userId == null || userId.equals("unknown") || userId.equals("游客")) {
                                Log.i(TAG, "游客举报，不发送邮件通知");
                                return;
                        }

                        // 从本地偏好设置获取用户邮箱
                        UserInfo userHW = UserStorage.getUserInfo(userId + "_settings");
                        if (userHW == null || userHW.getEmail() == null || userHW.getEmail().trim().isEmpty()) {
                                Log.i(TAG, "用户没有有效的邮箱地址，不发送邮件通知");
                                return;
                        }

                        // 邮件内容
                        java.lang.StringBuilder content = new StringBuilder();
                        content.append("感谢您的举报， 文明健康的网络环境需要你我的共同努力。 我们会有专人跟进您的举报信息， 下面是您的举报详情：\n\n")
                                .append("举报类型: ").append(reportType.equals("stamp") ? "打卡" : "路线分享").append("\n\n")
                                .append("举报ID: ").append(reportId).append("(联系我们时可以提供这个ID号)\n\n")
                                .append("被举报项目UUID: ").append(reportedId).append("\n\n")
                                .append("您的用户ID: ").append(userId).append("\n\n")
                                .append("您的联系邮箱: ").append(userHW.getEmail()).append("\n\n")
                                .append("举报详情: ").append(reason).append("\n\n")
                                .append("举报时间: ").append(new java.util.Date().toLocaleString());

                        // 替换换行符为HTML格式
                        String formattedContent = content.toString().replaceAll("\\n", "<br>");

                        // 构建请求参数
                        org.json.JSONObject requestData = new org.json.JSONObject();
                        requestData.put("to", userHW.getEmail());
                        requestData.put("subject", "[举报通知] " + (reportType.equals("stamp") ? "打卡" : "路线分享") + "举报 #" + reportId);
                        requestData.put("content", formattedContent);

                        // 调用云函数
                        callCloudFunction("generateemailalert", requestData, new CloudFunctionCallback() {
                                @Override
                                public void onSuccess(String response) {
                                        Log.i(TAG, "举报通知邮件发送成功: " + reportId);
                                }

                                @Override
                                public void onFailure(String error) {
                                        Log.w(TAG, "举报通知邮件发送失败: " + reportId + ", 错误: " + error);
                                }
                        });

                } catch (Exception e) {
                        Log.e(TAG, "发送举报通知邮件失败", e);
                }
        }

        /**
         * A non-null value makes initialize skip AGConnectInstance.initialize.
         */
        public static void setAgconnectInstance(AGConnectInstance agconnectInstance) {
                DBUtils.agconnectInstance = agconnectInstance;
            }

        /**
         * Decides from the message text only. Messages containing socket or timeout in any case,
         * or one of three fixed phrases, are retried. For example "Read timeout" is retried, while
         * a null message becomes empty text and is not.
         */
        private static boolean shouldRetryOperation(Exception e) {
                String errorMsg = e.getMessage() != null ? e.getMessage() : "";

                // 网络相关错误或服务器临时错误应该重试
                return errorMsg.contains("网络错误") ||
                               errorMsg.contains("连接超时") ||
                               errorMsg.contains("服务器暂时不可用") ||
                               errorMsg.toLowerCase().contains("socket") ||
                               errorMsg.toLowerCase().contains("timeout");
        }

        // 关闭线程池的方法
        public static void shutdown() {
                try {
                        if (executorService != null && !executorService.isShutdown()) {
                                // Waits up to 5 seconds for queued tasks, then interrupts them.
                                // The field and the zone are cleared, so the next start (initialize)
                                // makes a new pool and opens the zone again.
                                executorService.shutdown();
                                if (!executorService.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS)) {
                                        executorService.shutdownNow();
                                }
                                executorService = null;
                                Log.d(TAG, "线程池已关闭");
                        }
                        // closeCloudDB runs even when the pool was already null, so the zone is
                        // released either way.
                        closeCloudDB();
                } catch (Exception e) {
                        Log.e(TAG, "关闭线程池时出错: " + e.getMessage(), e);
                }
        }

        /**
         * Unlike the other entry points, this one does not create the pool when it is null.
         * Another method must have created executorService before this is called. The returned
         * future is completed only by runToggleCollection.
         */
        public static CompletableFuture<CollectionResult> toggleCollection(String itemId, String userId, String itemType) {
                CompletableFuture<CollectionResult> future = new CompletableFuture<>();

                executorService.execute(() -> runToggleCollection(itemId, userId, itemType, future));

                return future;
        }

        /**
         * The boolean is stored unchanged as the stamp's visible field, so passing true sets
         * visible to true.
         */
        public static void updateStampVisibilityAsync(String userId, String stampId, boolean isPrivate, DBResultCallback<Boolean> callback) {
        // 参数校验
        if (userId == null || userId.isEmpty()) {
                // Validation errors are also posted to the main looper, the same as the query
                // path.
                Log.e(TAG, "用户ID不能为空");
                if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(() ->
                                notifyFailureMessage(callback, "用户ID不能为空")
                        );
                }
                return;
        }

        if (stampId == null || stampId.isEmpty()) {
                Log.e(TAG, "打卡记录ID不能为空");
                if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(() ->
                                deliverStampFailureMessage(callback, "打卡记录ID不能为空")
                        );
                }
                return;
        }

        Log.i(TAG, "开始更新打卡记录可见性，用户ID: " + userId + ", 打卡ID: " + stampId + ", 可见性: " + isPrivate);

        if (executorService == null) {
                executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
                Log.i(TAG, "线程池在updateStampVisibilityAsync中被初始化");
        }

        executorService.execute(() -> queryStampForVisibilityUpdate(userId, stampId, isPrivate, callback));
}

        /**
         * Validation errors call back at once on the caller's thread. The update itself runs on
         * the pool through runUserAvatarUpdate.
         */
        public static void updateUserAvatarInDatabase(String userId, String avatarPath, AvatarUpdateCallback callback) {
                // 参数校验
                if (userId == null || userId.isEmpty()) {
                        Log.e(TAG, "用户ID不能为空");
                        if (callback != null) {
                                callback.onFailure("用户ID不能为空");
                        }
                        return;
                }

                if (avatarPath == null) {
                        Log.e(TAG, "头像路径不能为空");
                        if (callback != null) {
                                callback.onFailure("头像路径不能为空");
                        }
                        return;
                }

                Log.i(TAG, "开始更新用户头像路径到数据库，用户ID: " + userId + ", 头像路径: " + avatarPath);

                if (executorService == null) {
                        executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
                        Log.i(TAG, "线程池在getUserStampReports中被初始化");
                }

                executorService.execute(() -> runUserAvatarUpdate(userId, callback, avatarPath));
        }

        /**
         * Blocks the calling thread until the retry chain finishes. A null userInfo throws inside
         * the try and is returned as false.
         */
        public static boolean updateUserInfo(UserInfo userInfo) {
                try {
                        if (userInfo.getUserId() == null || userInfo.getUserId().isEmpty()) {
                                Log.e(TAG, "用户ID不能为空");
                                return false;
                        }

                        // 按用户类型设置周边查看距离和记录查看上限
                        if ("vip".equals(userInfo.getUserType())) {
                                // These tiers replace whatever the caller set. For example, a
                                // "vip" user gets viewAroundDistance 10 and recordViewLimit 100,
                                // and any type other than vip or admin, null included, gets 2 and
                                // 10.
                                userInfo.setViewAroundDistance(10);
                                userInfo.setRecordViewLimit(100);
                        } else if ("admin".equals(userInfo.getUserType())) {
                                userInfo.setViewAroundDistance(100);
                                userInfo.setRecordViewLimit(10000);
                        } else {
                                userInfo.setViewAroundDistance(2);
                                userInfo.setRecordViewLimit(10);
                        }
                        if (userInfo.getStatus() == null) {
                                userInfo.setStatus("active");
                        }
                        // The platform field is set to Android on every save.
                        userInfo.setPlatform("Android");

                        // The local copy is saved only after the cloud upsert reports success, so
                        // a failed save leaves the cached settings unchanged.
                        if (executeWithRetry("更新用户信息",
                                attempt -> upsertUserInfoAttempt(userInfo, attempt)).get()) {
                                // 同步保存到本地
                                String key = userInfo.getUserId() + "_settings";
                                UserStorage.saveUserInfo(key, userInfo);
                                Log.i(TAG, "用户信息已保存到本地: " + key);
                                return true;
                        }
                        return false;
                } catch (Exception e) {
                        Log.e(TAG, "更新用户信息时发生异常: " + e.getMessage(), e);
                        return false;
                }
        }

        /**
         * Instance method. The future completes with false for a null stamp or any write error,
         * and with true once the upsert has been submitted.
         */
        public CompletableFuture<Boolean> addStampInfo(StampInfoNew stampInfo) {
                return executeWithRetry("添加打卡记录", attempt -> startAddStampInfo(stampInfo, attempt));
        }

        /**
         * filter becomes startUserRouteSharesQuery's sortField; the future always completes with a
         * list, empty on failure.
         */
        public CompletableFuture<List<RouteShareNew>> getUserRouteShares(String userId, String filter) {
                return executeWithRetry("获取用户路线分享列表", attempt -> (CompletableFuture) startUserRouteSharesQuery(userId, filter, attempt));
        }

        /**
         * Sets the count to newLikesCount rather than adding to it; the result is false when the
         * route is missing or any step fails.
         */
        public static CompletableFuture<Boolean> updateRouteShareLikes(String routeShareUuid, int newLikesCount) {
                return executeWithRetry("更新路线分享点赞数", attempt -> startRouteLikesUpdate(routeShareUuid, newLikesCount, attempt));
                }

        /**
         * Sets like to newLikesCount; false means the stamp was not found or a step failed.
         */
        public static CompletableFuture<Boolean> updateStampLikes(String stampUuid, int newLikesCount) {
                return executeWithRetry("更新打卡点赞数", attempt -> startStampLikesUpdate(stampUuid, newLikesCount, attempt));
        }

        /**
         * Holder returned by toggleCollection: success says whether the add or remove worked,
         * collected is the state the action aimed for, and message is text for the user.
         */
        public static class CollectionResult {
                public boolean success;
                public boolean collected;
                public String message;

                public CollectionResult(boolean success, boolean collected, String message) {
                        this.success = success;
                        this.collected = collected;
                        this.message = message;
                }

                public boolean getSuccess() { return success; }
                public boolean getCollected() { return collected; }
                public String getMessage() { return message; }
        }
}
