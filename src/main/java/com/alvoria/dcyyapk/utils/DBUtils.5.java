package com.alvoria.dcyyapk.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.huawei.agconnect.cloud.database.CloudDBZone;
import com.huawei.agconnect.cloud.database.CloudDBZoneObjectList;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery;
import com.huawei.agconnect.cloud.database.CloudDBZoneSnapshot;
import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.RouteShareReport;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserFeedback;
import com.alvoria.dcyyapk.model.UserRouteCollection;
import com.alvoria.dcyyapk.model.UserStampCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Cloud-database query helpers: route shares, stamps, feedback and collections,
// with results reported through futures or callbacks.
public class DBUtils {
    /**
     * Shared zone used by every query; each worker calls ensureCloudDBZoneOpen() before it builds
     * a query on it.
     */
    private static CloudDBZone cloudDBZone;
    /**
     * Starts null. startRouteShareQueryReports creates it as a fixed pool of at least two threads;
     * the other start methods call execute() on it directly.
     */
    private static ExecutorService executorService = null;
    private static final String TAG = "DBUtils";

    /**
     * Looks up one visible route share by UUID. The future always completes normally: with the
     * first match, or with null on an empty UUID, no match, or any error. It never completes
     * exceptionally.
     */
    private static CompletableFuture<Object> startRouteShareQuery(String routeShareUuid,Integer index) {
        // 根据路线UUID查询路线分享信息，返回CompletableFuture异步操作对象
        CompletableFuture<Object> routeShareFuture = new CompletableFuture<>();

        // A null or empty UUID completes at once without touching the pool or the zone.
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
                        RouteShareNew routeShare = safeExecuteWithResourceRelease(routeSnapshot,
                                cloudDBZoneSnapshot -> {
                                    CloudDBZoneObjectList<RouteShareNew> snapshotObjects = cloudDBZoneSnapshot.getSnapshotObjects();
                                    RouteShareNew result = null;
                                    try {
                                        // Only the first object is read; any further matches are
                                        // ignored.
                                        if (snapshotObjects.hasNext()) {
                                            result = snapshotObjects.next();
                                        }
                                    } catch (AGConnectCloudDBException e) {
                                        // The lambda cannot throw the checked exception, so it is
                                        // wrapped here. The catch around this listener turns
                                        // anything that escapes into a null result.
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
     * Completes stampFuture with the first matching stamp, or with an empty StampInfoNew when
     * nothing matches. Unlike the route-share queries, errors are passed on through
     * completeExceptionally rather than hidden.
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
                                // No match gives a new blank object rather than null, so callers
                                // never receive null from a successful query.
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
     * The timeout completes queries[0], not stampFuture, with an empty StampInfoNew. queries must
     * hold at least one element.
     */
    private static void completeStampOnTimeout(CompletableFuture<StampInfoNew> stampFuture, CompletableFuture<Object>[] queries) {
        if (!stampFuture.isDone()) {
            Log.e(TAG, "获取打卡详情超时");
            queries[0].complete(new StampInfoNew());
        }
    }

    /**
     * Shaped like a whenComplete handler: an error takes precedence over the value. Once the
     * timeout has completed queries[0], a late result is skipped by the isDone check. A late error
     * is ignored too, because completeExceptionally has no effect on a completed future.
     */
    private static void forwardStampResult(CompletableFuture<Object>[] queries, StampInfoNew stampInfo, Throwable e) {
        if (e != null) {
            queries[0].completeExceptionally(e);
        } else if (!queries[0].isDone()) {
            queries[0].complete(stampInfo);
        }
    }

    // 公共回调接口
    public interface DBResultCallback<T> {
        void onSuccess(T result);

        void onFailure(Exception e);
    }

    /**
     * 加载反馈记录列表
     *
     * @param userId 用户ID
     */
    private static void loadFeedbackRecords(DBResultCallback<List<UserFeedback>> callback, String userId) {
        try {
            try {
                ensureCloudDBZoneOpen();
            } catch (AGConnectCloudDBException e) {
                Log.e(TAG, "数据库连接失败: " + e.getMessage(), e);
                // 在主线程中回调错误信息
                if (callback != null) {
                    // If opening the zone fails, the failure is reported and the method stops
                    // before any query is built.
                    new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(e));
                }
                return;
            }

            // A zone that is still null after the open attempt is reported as a connection
            // failure.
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
                        // The snapshot is released before the success post runs, so feedbackList
                        // only holds objects already copied out of the cursor.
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
     * Returns the route-share UUIDs the user collected, newest collectDate first. The list is
     * empty on an empty userId or on any failure. This query and the stamp-collection query use
     * POLICY_QUERY_DEFAULT; the others use cloud-only.
     */
    private static CompletableFuture<Object> startRouteShareCollectionsQuery(String userId,Integer index) {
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
                            // UUIDs are added in cursor order with no de-duplication, so a route
                            // collected twice appears twice.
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
    private static CompletableFuture<Object> startRouteShareReportsQuery(String userId, Integer index) {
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

                // The snapshot is released in finally on both the success and error paths.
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
    private static CompletableFuture<Object> startUserRouteSharesQuery(String userId, String sortField, Integer index) {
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
                            List<RouteShareNew> results = new ArrayList<>();
                            CloudDBZoneObjectList<RouteShareNew> snapshotObjects = cloudDBZoneSnapshot.getSnapshotObjects();
                            while (snapshotObjects.hasNext()) {
                                try {
                                    RouteShareNew routeShare = snapshotObjects.next();
                                    results.add(routeShare);
                                } catch (AGConnectCloudDBException e) {
                                    // Wrapped so the checked exception can leave the lambda; the
                                    // outer catch turns it into an empty list.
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
     * Returns the stamp UUIDs the user collected, newest collectDate first. The list is empty on
     * an empty userId or any failure, and duplicates are kept as stored.
     */
    private static CompletableFuture<Object> startStampCollectionsQuery(String userId,Integer index) {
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
                        // Released in finally so the snapshot is freed whether or not the cursor
                        // walk throws.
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
}
