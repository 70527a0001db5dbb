package com.alvoria.dcyyapk.utils;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.database.AGConnectCloudDB;
import com.huawei.agconnect.cloud.database.CloudDBZone;
import com.huawei.agconnect.cloud.database.CloudDBZoneConfig;
import com.huawei.agconnect.cloud.database.CloudDBZoneObjectList;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery;
import com.huawei.agconnect.cloud.database.CloudDBZoneSnapshot;
import com.huawei.agconnect.function.AGCFunctionException;
import com.huawei.agconnect.function.FunctionResult;
import com.huawei.hmf.tasks.Task;
import com.alvoria.dcyyapk.MyApplication;
import com.alvoria.dcyyapk.model.ObjectTypeInfoHelper;
import com.alvoria.dcyyapk.model.ReportList;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.RouteShareReport;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserFeedback;
import com.alvoria.dcyyapk.model.UserRouteCollection;
import com.alvoria.dcyyapk.model.UserStampCollection;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 数据库工具类
 * 提供与AGC CloudDB交互的通用方法
 */
public class DBUtils {
    private static final String TAG = "DBUtils";

    // AGC相关变量
    private static AGConnectInstance agconnectInstance = null;
    private static AGConnectCloudDB cloudDB;
    /**
     * Null until openCloudDBZone succeeds, and set back to null when initialization fails.
     */
    private static CloudDBZone cloudDBZone;
    private static ExecutorService executorService = null;

    // 初始化状态管理
    private static boolean isInitialized = false;
    /**
     * Counts consecutive failed connection attempts. It is capped at 3 and reset to 0 after a
     * successful open.
     */
    private static int connectionAttempts = 0;
    private static boolean isConnected = false;

    /**
     * 初始化数据库连接
     */
    public static synchronized boolean initialize() {
        try {
            // 初始化线程池
            if (executorService == null) {
                // The pool has at least two threads and is created once, even when the connection
                // attempt below fails. Every start method submits to it, so initialize() must run
                // before any of them.
                executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
                Log.i(TAG, "线程池初始化成功");
            }

            // 如果已经连接，直接返回
            if (isConnected && cloudDBZone != null) {
                isInitialized = true;
                return true;
            }

            // 控制重试次数
            if (connectionAttempts >= 3) {
                Log.e(TAG, "数据库连接尝试次数过多");
                isInitialized = true;
                return false;
            }

            // The counter is incremented before the attempt, so the message reads 1/3, 2/3, 3/3,
            // and the third call is the last real try.
            connectionAttempts++;
            Log.i(TAG, "数据库连接初始化 (尝试 " + connectionAttempts + "/3)...");

            // 获取Application实例
            MyApplication application = MyApplication.getInstance();
            if (application == null) {
                Log.e(TAG, "无法获取应用上下文");
                isInitialized = true;
                return false;
            }

            // 初始化AGC
            if (agconnectInstance == null) {
                // A failure here is only logged. The CloudDB setup below still runs.
                try {
                    AGConnectInstance.initialize(application);
                    Log.i(TAG, "AGConnect初始化成功");
                } catch (Exception e) {
                    Log.e(TAG, "AGConnect初始化失败，但将继续尝试其他初始化步骤: " + e.getMessage());
                }
            }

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
                // The connected flags are set only after the zone has opened. A success also
                // clears the failure count.
                isConnected = true;
                isInitialized = true;
                connectionAttempts = 0;

                Log.i(TAG, "数据库连接初始化成功");
                return true;

            } catch (Exception e) {
                Log.e(TAG, "云数据库初始化失败: " + e.getMessage(), e);
                // isInitialized is true on every return path, so it means an attempt was made, not
                // that the database is connected.
                isInitialized = true;
                isConnected = false;
                cloudDBZone = null;
                return false;
            }

        } catch (Exception e) {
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
            // Each cast needs the exact boxed type. A Long here throws ClassCastException, which
            // is rethrown below. Missing keys set null.
            travelNote.setLikedCount((Integer) params.get("likedCount"));
            travelNote.setRouteTitle((String) params.get("routeTitle"));
            travelNote.setRouteGenerateDate((Date) params.get("routeGenerateDate"));
            travelNote.setRouteUpdateDate((Date) params.get("routeUpdateDate"));
            travelNote.setLastUpdatedBy((String) params.get("lastUpdatedBy"));

            // 如果有leadingImagePath，设置它
            if (params.containsKey("leadingImagePath")) {
                travelNote.setLeadingImagePath((String) params.get("leadingImagePath"));
            }

            // 设置 routeShareUuid
            travelNote.setRouteShareUuid((String) params.get("routeShareUuid"));

            travelNote.setVisible((Boolean) params.get("visible"));

            // 执行upsert操作
            dbZone.executeUpsert(travelNote);

            Log.i(TAG, "游记记录插入成功，UUID: " + travelNote.getRouteShareUuid());

        } catch (Exception e) {
            Log.e(TAG, "插入游记记录失败: " + e.getMessage(), e);
            // Every failure, including a missing zone or a bad cast, is rethrown as an unchecked
            // RuntimeException with the cause attached.
            throw new RuntimeException("插入游记记录失败", e);
        }
    }

    /**
     * 将JSON字符串转换为Map
     */
    public static Map<String, String> jsonStringToMap(String jsonString) {
        Map<String, String> map = new HashMap<>();
        try {
            // Values are stringified. For example, {"a":1,"b":{"c":true}} gives a="1" and
            // b="{\"c\":true}". Input that is null or malformed yields an empty map instead of an
            // exception.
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
        try {
            ensureCloudDBZoneOpen();

            UserRouteCollection collection = new UserRouteCollection();
            // A new collectionId is generated on every call, so the upsert never reuses the id of
            // an earlier collection record.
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
    private static CompletableFuture<Boolean> startAddRouteShareCollection(String uuid, String userId, Integer state) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        // Null arguments complete false at once without using the pool.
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
            String reportedByUid, String state, CompletableFuture<Boolean> future) {
        try {
            ensureCloudDBZoneOpen();

            RouteShareReport report = new RouteShareReport();
            String reportId = generateUUID();

            report.setReportId(reportId);
            report.setRouteShareId(routeShareNew.getRouteShareUuid());
            report.setReportReason(reportDescription);
            // The reporter's uid is stored in userId and state is stored in reportedBy.
            report.setUserId(reportedByUid);
            report.setReportedBy(state);
            report.setReportDate(new Date());
            report.setResolveStatus("pending");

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
            String reportDescription, String reportedByUid, String state, Integer draft) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        // Only the uuid of routeShareNew is checked, so routeShareNew itself must be non-null or
        // this throws on the caller's thread.
        if (routeShareNew.getRouteShareUuid() == null || reportDescription == null || reportedByUid == null
                || state == null) {
            future.complete(false);
            return future;
        }

        executorService.execute(
                () -> addRouteShareReportAsync(routeShareNew, reportDescription, reportedByUid, state, future));
        return future;
    }

    /**
     * 写入打卡收藏记录
     */
    private static Boolean addStampCollectionSync(String stampUuid, String userId) {
        UserStampCollection collection = new UserStampCollection();
        collection.setCollectionId(generateUUID());
        collection.setStampUuid(stampUuid);
        collection.setUserId(userId);
        collection.setCollectDate(new Date(System.currentTimeMillis()));

        // There is no zone check and no catch here, so a closed zone or a failed upsert throws to
        // the caller. The method returns true only when the upsert returns.
        cloudDBZone.executeUpsert(collection);
        return true;
    }

    /**
     * 在线程池中写入打卡记录，补全缺省字段
     */
    private static void addStampInfoAsync(StampInfoNew stampInfoNew, CompletableFuture<Boolean> future) {
        try {
            ensureCloudDBZoneOpen();

            // 确保必要字段不为空
            if (stampInfoNew.getStampUuid() == null || stampInfoNew.getStampUuid().isEmpty()) {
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
    private static CompletableFuture<Boolean> startAddStampInfo(StampInfoNew stampInfoNew, Integer draft) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        // A null record completes false at once without using the pool.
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
                // reportedBy is not null-checked. Only stampInfo, reportDesc and userId gate the
                // write.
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
        if (task.isSuccessful()) {
            String result = task.getResult().getValue();
            Log.d(TAG, "云函数调用成功: " + functionName + ", 结果: " + result);
            // The callback is optional. With null, the result is only logged.
            if (callback != null) {
                callback.onSuccess(result);
            }
        } else {
            Throwable exception = task.getException();
            String errorMessage;
            if (exception != null) {
                // getMessage() may be null, so onFailure can receive null. The fixed text is used
                // only when there is no exception at all.
                errorMessage = exception.getMessage();
                Log.e(TAG, "云函数调用失败: " + functionName, exception);

                // 处理具体的错误码
                if (exception instanceof AGCFunctionException) {
                    int code = ((AGCFunctionException) exception).getCode();
                    // These codes only add a log line. Any other code is handled the same way, and
                    // the callback gets the same message in every case.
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
                errorMessage = "云函数调用失败";
            }

            if (callback != null) {
                callback.onFailure(errorMessage);
            }
        }
    }

    /**
     * 回调接口
     */
    public interface CloudFunctionCallback {
        void onSuccess(String result);

        void onFailure(String error);
    }

    private static void handleRouteShareCollectionSnapshot(String userId, String stampUuid, CompletableFuture<Boolean> future,
            CloudDBZoneSnapshot snapshot) {
        try {
            boolean isCollected = snapshot.getSnapshotObjects().hasNext();
            Log.i(TAG, "检查路线收藏状态: 用户ID=" + userId + ", 路线ID=" + stampUuid + ", 已收藏=" + isCollected);
            future.complete(isCollected);
        } finally {
            // The snapshot is released in finally, so it is freed even if logging or completing
            // the future throws.
            snapshot.release();
        }
    }

    private static void handleRouteShareCollectionError(CompletableFuture<Boolean> future, Exception e) {
        Log.e(TAG, "检查路线收藏状态失败: " + e.getMessage(), e);
        future.complete(false);
    }

    /**
     * 查询用户是否已收藏该路线
     */
    private static void queryRouteShareCollection(String stampUuid, String userId, CompletableFuture<Boolean> future) {
        try {
            ensureCloudDBZoneOpen();

            // The parameter named stampUuid is matched against routeshareUuid. limit(1) is enough
            // because only existence is tested.
            CloudDBZoneQuery query = CloudDBZoneQuery.where(UserRouteCollection.class)
                    .equalTo("routeshareUuid", stampUuid)
                    .equalTo("userId", userId)
                    .limit(1);

            // Both the failure listener and the outer catch complete the future with false, so
            // every path completes it and none completes it exceptionally.
            cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_DEFAULT)
                    .addOnSuccessListener(snapshot -> handleRouteShareCollectionSnapshot(userId, stampUuid, future, snapshot))
                    .addOnFailureListener(e -> handleRouteShareCollectionError(future, e));

        } catch (Exception e) {
            Log.e(TAG, "检查路线收藏状态失败: " + e.getMessage(), e);
            future.complete(false);
        }
    }

    /**
     * 异步检查路线收藏状态，参数为空时直接返回false
     */
    private static CompletableFuture<Boolean> startCheckRouteShareCollection(String stampUuid, String userId,
            Integer userNumbers) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        // Null arguments complete false at once without using the pool.
        if (stampUuid == null || userId == null) {
            future.complete(false);
            return future;
        }

        executorService.execute(() -> queryRouteShareCollection(stampUuid, userId, future));
        return future;
    }

    private static void handleStampCollectionSnapshot(CompletableFuture<Boolean> future,
            CloudDBZoneSnapshot snapshot) {
        try {
            List<UserStampCollection> collections = new ArrayList<>();
            CloudDBZoneObjectList objectList = snapshot.getSnapshotObjects();

            while (objectList.hasNext()) {
                collections.add((UserStampCollection) objectList.next());
            }

            // All objects are read only to test for emptiness. One or more matches gives true.
            future.complete(!collections.isEmpty());
        } catch (Exception e) {
            future.complete(false);
        } finally {
            // The snapshot is released on success and on a cast failure alike.
            snapshot.release();
        }
    }

    private static void handleStampCollectionError(CompletableFuture<Boolean> future, Exception e) {
        Log.e(TAG, "查询打卡收藏状态失败: " + e.getMessage());
        future.complete(false);
    }

    /**
     * 从云端查询打卡收藏记录，结果写入future
     */
    private static Object queryStampCollection(String stampUuid, String userId, CompletableFuture<Boolean> future) {
        CloudDBZoneQuery query = CloudDBZoneQuery.where(UserStampCollection.class)
                .equalTo("stampUuid", stampUuid)
                .equalTo("userId", userId);

        // This query reads from the cloud only, while the route check uses the default policy. It
        // has no zone check, so a null zone throws to the caller. The result arrives only through
        // the future, and the return value is always null.
        cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                .addOnSuccessListener(snapshot -> handleStampCollectionSnapshot(future, snapshot))
                .addOnFailureListener(e -> handleStampCollectionError(future, e));
        return null;
    }

    private static void checkStampCollectionAsync(String stampUuid, String userId, CompletableFuture<Boolean> future) {
        try {
            // Blocks this pool thread for up to 5 seconds. A timeout, interruption or query
            // failure completes with false, which reads the same as not collected.
            Boolean isCollected = checkStampCollection(stampUuid, userId).get(5, TimeUnit.SECONDS);
            future.complete(isCollected);
        } catch (Exception e) {
            Log.e(TAG, "异步检查打卡收藏状态失败", e);
            future.complete(false);
        }
    }
}
