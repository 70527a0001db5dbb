package com.alvoria.dcyyapk.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.huawei.agconnect.cloud.database.AGConnectCloudDB;
import com.huawei.agconnect.cloud.database.CloudDBZone;
import com.huawei.agconnect.cloud.database.CloudDBZoneConfig;
import com.huawei.agconnect.cloud.database.CloudDBZoneObjectList;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery;
import com.huawei.agconnect.cloud.database.CloudDBZoneSnapshot;
import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import app.storage.UserStorage;

/**
 * 数据库工具类，用于处理华为云数据库操作
 * 包括用户信息和打卡记录的增删改查功能
 */
public class DBUtils {
    private static AGConnectCloudDB cloudDB;
    private static CloudDBZone cloudDBZone;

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

    // 路线分享查询回调接口
    public interface RouteSearchCallback {
        void onSuccess(List<RouteShareNew> routes);
        void onFailure(String error);
    }

    // 通用数据库操作结果回调接口
    public interface DBResultCallback<T> {
        void onSuccess(T result);
        void onFailure(Exception e);
    }

    // 用户信息获取回调接口
    public interface UserInfoCallback {
        void onSuccess(UserInfo userInfo);
        void onFailure(String error);
    }

    // 头像更新回调接口
    public interface AvatarUpdateCallback {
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
        try {
            ensureCloudDBZoneOpen();

            // 构建查询条件
            CloudDBZoneQuery<StampInfoNew> query = CloudDBZoneQuery.where(StampInfoNew.class)
                    .equalTo("userId", userId)
                    .equalTo("stampUuid", stampUuid);

            // 执行查询
            cloudDBZone.executeQuery(query, CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(snapshot -> onStampVisibilityQueryResult(isVisible, stampUuid, callback, snapshot))
                    .addOnFailureListener(e -> onStampVisibilityQueryFailed(callback, e));

        } catch (Exception e) {
            Log.e("DBUtils", "准备查询打卡记录时发生异常: " + e.getMessage(), e);
            if (callback != null) {
                // Failures are posted to the main looper, so the callback always runs on the main
                // thread, whether preparation, the query or the upsert failed.
                new Handler(Looper.getMainLooper()).post(() -> deliverStampPrepareFailure(callback, e));
            }
        }
    }

    private static void deliverStampFailureMessage(DBResultCallback callback, String error) {
        callback.onFailure(new Exception(error));
    }

    private static void deliverStampVisibilitySuccess(DBResultCallback callback) {
        // On success the callback receives Boolean true as its result.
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
        try {
            StampInfoNew targetStamp = null;
            CloudDBZoneObjectList<StampInfoNew> snapshotObjects = snapshot.getSnapshotObjects();

            // Only the first matching record is changed. The query also filters on userId, so a
            // stampUuid that belongs to another user finds nothing.
            if (snapshotObjects.hasNext()) {
                targetStamp = snapshotObjects.next();
            }

            // The snapshot is released before the null check, so it is not left held when no
            // record matches.
            snapshot.release();

            if (targetStamp == null) {
                // Thrown so the catch below reports the missing record through the same
                // main-thread failure path.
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
        try {
            // 获取用户信息
            final UserInfo[] userInfoHolder = new UserInfo[1];
            // A count of one is enough because exactly one of onSuccess or onFailure releases the
            // waiting thread.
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
                // Callbacks in this method run on the calling thread, not on the main looper.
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
            boolean success = updateUserInfo(userInfo);

            if (callback != null) {
                if (success) {
                    Log.i("DBUtils", "用户头像路径更新成功，用户ID: " + userId);
                    // The local copy is written only after the database write succeeds. Its key is
                    // the userId with "userAvatarPath" appended.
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

    private static void onUserInfoUpsertFailed(CompletableFuture<Boolean> future, Exception e) {
        Log.e("DBUtils", "用户信息更新失败: " + e.getMessage(), e);
        future.completeExceptionally(e);
    }

    // 单次尝试写入用户信息
    private static CompletableFuture<Boolean> upsertUserInfoAttempt(UserInfo userInfo, Integer retryCount) {
        // This future only ever completes with true or exceptionally, never with false, so callers
        // detect failure through the exception.
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        try {
            ensureCloudDBZoneOpen();

            cloudDBZone.executeUpsert(userInfo)
                    .addOnSuccessListener(result -> onUserInfoUpserted(userInfo, future, result))
                    .addOnFailureListener(e -> onUserInfoUpsertFailed(future, e));
        } catch (Exception e) {
            Log.e("DBUtils", "更新用户信息时发生异常: " + e.getMessage(), e);
            // A failure to open the zone completes the future instead of throwing, so callers have
            // a single failure path.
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
        return executeWithRetry("获取用户路线收藏列表", retryCount -> queryRouteCollections(currentUserId, retryCount));
    }

    /**
     * 异步加载用户的打卡收藏列表
     * @param currentUserId 当前用户ID
     * @return 打卡记录列表的CompletableFuture
     */
    public static CompletableFuture<List<StampInfoNew>> loadStampCollections(String currentUserId) {
        return executeWithRetry("获取用户打卡收藏列表", retryCount -> queryStampCollections(currentUserId, retryCount));
    }

    private static void openCloudDBZone() throws AGConnectCloudDBException {
        // The zone is opened once and kept in a static field for later calls. cloudDB must already
        // be set, or this throws NullPointerException.
        if (cloudDBZone == null) {  // 只在未初始化时创建
            CloudDBZoneConfig config = new CloudDBZoneConfig("dcyy",
                    CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE,
                    CloudDBZoneConfig.CloudDBZoneAccessProperty.CLOUDDBZONE_PUBLIC);
            config.setPersistenceEnabled(true);
            // Passing true allows the zone to be created if it does not exist yet. Persistence
            // keeps the local cache of the CLOUD_CACHE zone across restarts.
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
        
        List<RouteShareNew> routeList = new ArrayList<>();
        
        try {
            // The snapshot must not be null here. Only AGConnectCloudDBException is caught, so a
            // NullPointerException reaches the caller, and the finally block skips release.
            CloudDBZoneObjectList<RouteShareNew> snapshotObjects = snapshot.getSnapshotObjects();
            // A null object list yields an empty list that is still reported as success.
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
        
        List<StampInfoNew> stampList = new ArrayList<>();
        
        try {
            // A null snapshot is logged and still reported as success with an empty list, not as a
            // failure.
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
            // This catches every Exception, while the route and search handlers catch only
            // AGConnectCloudDBException.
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
        
        List<StampInfoNew> stampList = new ArrayList<>();
        
        try {
            // As in the route handler, a null snapshot here throws NullPointerException past the
            // narrow catch.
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
        try {
            ensureCloudDBZoneOpen();
            // 计算经纬度的大致范围（1度约等于111公里）
            double latDelta = radiusMeters / 111000.0; // 纬度差
            // A degree of longitude shrinks with cos(latitude), so the east-west span is widened
            // to cover the same distance. At latitude 60°, cos is 0.5, so 1000 m gives about 1000
            // / 55500 ≈ 0.018°, twice the latitude span. Near a pole the span grows very large and
            // the box covers almost every longitude.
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

            // Unlike the visibility update, this callback is called straight from the task
            // listener and is not posted to the main looper.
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
                                    double distance = calculateDistance(latitude, longitude, stampLat, stampLng);
                                    
                                    // The query box is a rectangle around the point, so its
                                    // corners hold records farther away than radiusMeters; this
                                    // check keeps only points within the radius. The comparison
                                    // works only if calculateDistance returns meters.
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
    public static CompletableFuture<Boolean> removeRouteShareCollection(String currentUserId, String targetRouteId) {
        return executeWithRetry("移除路线收藏", retryCount -> removeRouteShareCollectionAttempt(currentUserId, targetRouteId, retryCount));
    }

    // 移除打卡收藏
    public static CompletableFuture<Boolean> removeStampCollection(String currentUserId, String targetStampUuid) {
        // This uses the executeWithRetry overload that takes a supplier and a count of 2, unlike
        // its neighbours, which pass a label and a function of the retry count.
        return executeWithRetry(() -> removeStampCollectionAttempt(currentUserId, targetStampUuid), 2);
    }

}
