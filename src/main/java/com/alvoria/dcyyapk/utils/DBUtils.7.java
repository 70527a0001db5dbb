package com.alvoria.dcyyapk.utils;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.huawei.agconnect.cloud.database.CloudDBZone;
import com.huawei.agconnect.cloud.database.CloudDBZoneObjectList;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery;
import com.huawei.agconnect.cloud.database.CloudDBZoneSnapshot;
import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 数据库操作工具类
 */
public class DBUtils {
    /**
     * The field starts null and the start methods call execute on it, so it must be assigned
     * before any likes update starts.
     */
    private static ExecutorService executorService =null;


    // 数据库操作回调接口
    public interface DBResultCallback<T> {
        void onSuccess(T result);
        void onFailure(Exception e);
    }
    // 搜索结果回调
    public interface StampSearchCallback {
        void onSuccess(List<StampInfoNew> stamps);
        void onFailure(String errorMessage);
    }
    public interface RouteSearchCallback {
        void onSuccess(List<RouteShareNew> routes);
        void onFailure(String errorMessage);
    }
    public interface UserSearchCallback {
        void onSuccess(List<UserInfo> userList);
        void onFailure(String errorMessage);
    }
    // 数据库连接实例
    private static CloudDBZone cloudDBZone;
    /**
     * getSuccess returns the first constructor argument and getCollected returns the second, so
     * the getter names do not match the field names.
     */
    public static class CollectionResult {
        public boolean collected;     // 是否操作成功
        public boolean collected2;    // 操作后是否为已收藏
        public String message;        // 返回消息

        public CollectionResult(boolean collected, boolean collected2, String message) {
            this.collected = collected;
            this.collected2 = collected2;
            this.message = message;
        }
        public String getMessage() {
            return message;
        }

        public boolean getCollected() {
            return collected2;
        }

        public boolean getSuccess() {
            return collected;
        }

    }
    /**
     * Daemon threads do not keep the process alive while a database task is still pending.
     */
    private static Thread createDaemonThread(Runnable command) {
        Thread thread = new Thread(command, "DBScheduledThread");
        thread.setDaemon(true);
        return thread;
    }

    /**
     * 切换收藏状态
     */
    private static void runToggleCollection(String userId, String targetUuid, String type, CompletableFuture<CollectionResult> future) {
        // Blocks this thread for up to 5 seconds per step (check, then add or remove), so it must
        // not run on the main thread. The check and the change are separate calls, so two toggles
        // running at once can both see the same state.
        try {
            if (userId == null || targetUuid == null || type == null) {
                future.complete(new CollectionResult(false, false, "参数不能为空"));
                return;
            }

            if ("stamp".equals(type)) {
                // 检查打卡收藏状态
                boolean isCollected = checkStampCollection(userId, targetUuid)
                        .get(5, TimeUnit.SECONDS);

                if (isCollected) {
                    // 已收藏，取消收藏
                    boolean success = removeStampCollection(userId, targetUuid)
                            .get(5, TimeUnit.SECONDS);
                    // The second flag is the state the toggle aimed for. It is false after a
                    // removal attempt even when success is false.
                    future.complete(new CollectionResult(success, false,
                            success ? "取消收藏成功" : "取消收藏失败"));
                } else {
                    // 未收藏，添加收藏
                    boolean success = addStampCollection(userId, targetUuid)
                            .get(5, TimeUnit.SECONDS);
                    future.complete(new CollectionResult(success, true,
                            success ? "收藏成功" : "收藏失败"));
                }
            } else if ("route".equals(type)) {
                // 检查路线收藏状态
                boolean isCollected = checkRouteShareCollection(userId, targetUuid)
                        .get(5, TimeUnit.SECONDS);

                if (isCollected) {
                    // 已收藏，取消收藏
                    boolean success = removeRouteShareCollection(userId, targetUuid)
                            .get(5, TimeUnit.SECONDS);
                    future.complete(new CollectionResult(success, false,
                            success ? "取消收藏成功" : "取消收藏失败"));
                } else {
                    // 未收藏，添加收藏
                    boolean success = addRouteShareCollection(userId, targetUuid)
                            .get(5, TimeUnit.SECONDS);
                    future.complete(new CollectionResult(success, true,
                            success ? "收藏成功" : "收藏失败"));
                }
            }

        } catch (Exception e) {
            // Timeouts from the 5-second waits and failures of the inner futures end up here. The
            // future then completes with a failure result instead of staying pending.
            Log.e("DBUtils", "切换收藏状态失败", e);
            future.complete(new CollectionResult(false, false, "操作失败：" + e.getMessage()));
        }
    }
    // 辅助方法
    private static void onRouteSearchSnapshot(RouteSearchCallback callback, CloudDBZoneSnapshot<RouteShareNew> snapshot) {
        processRouteSearchResult(snapshot, callback);
    }

    private static void onRouteSearchError(String userId, RouteSearchCallback callback, Exception e) {
        Log.e("DBUtils", "查询打卡记录失败: " + e.getMessage(), e);
        handleRouteSearchFailure(userId, callback, e);
    }

    // 按用户查询可见的路线分享，必要时先初始化数据库连接
    private static void runRouteSearchByUserId(RouteSearchCallback callback, String userId) {
        try {
            if (cloudDBZone == null) {
                Log.i("DBUtils", "cloudDBZone为null，尝试初始化数据库连接");
                // initialize runs only when the zone is null. The second null check covers
                // initialize returning true without setting the zone.
                if (!initialize() || cloudDBZone == null) {
                    Log.e("DBUtils", "数据库连接初始化失败，无法查询数据");
                    if (callback != null) {
                        // String.valueOf gives the exception's toString text, not just its
                        // message.
                        callback.onFailure(String.valueOf(new AGConnectCloudDBException("数据库连接未初始化", -1)));
                    }
                    return;
                }
            }
            // Returns at most 20 routes, and hidden ones are excluded.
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
        try {
            ensureCloudDBZoneOpen();
            // The group makes the filter (stampUuid contains keyword or description contains
            // keyword) and visible, with at most 20 rows.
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
        // The list starts empty and is always passed to onSuccess, so a read error gives callers a
        // partial or empty list instead of onFailure. A null snapshot throws inside the try and
        // also ends as an empty list.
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
                    // The release is in finally so the snapshot is freed whether reading succeeded
                    // or not. A release error is only logged and does not stop the callback.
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
        try {
            ensureCloudDBZoneOpen();
            // Unlike the stamp and route searches, this query has no visible filter. It returns at
            // most 20 users.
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
     * Returns only the first matching row, or null if there is none. The checked exception is
     * rethrown unchecked so the method can be used as a function reference.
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
        // Stores the given count as an absolute value, not an increment, so when two updates run
        // at once the later write wins.
        try {
            // 使用 safeExecuteWithResourceRelease 确保资源正确释放
            RouteShareNew targetRoute = safeExecuteWithResourceRelease(snapshot, DBUtils::extractRouteShare, null);

            if (targetRoute != null) {
                targetRoute.setLikedCount(newLikesCount);
                targetRoute.setRouteUpdateDate(new Date());

                // The future completes only when the upsert reports success or failure, not when
                // it is issued.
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

    private static CompletableFuture<Boolean> startRouteLikesUpdate(String routeShareUuid, int newLikesCount, Integer result) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        // A null or empty UUID completes the future with false at once and never touches the
        // executor.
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


    private static CompletableFuture<Boolean> startStampLikesUpdate(String stampUuid, int newLikesCount, Integer result) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        // Same guard as the route update: a null or empty UUID completes false without scheduling
        // work.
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
     * There is no null check, so callers must pass a non-null callback.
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
            // Posts to the main looper so the failure reaches the callback on the UI thread.
            new Handler(Looper.getMainLooper()).post(
                    () -> deliverStampVisibilityFailure(callback, e)
            );
        }
    }


}
