package com.alvoria.dcyyapk.utils;
import android.util.Log;
import com.huawei.agconnect.cloud.database.CloudDBZone;
import com.huawei.agconnect.cloud.database.CloudDBZoneObjectList;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery;
import com.huawei.agconnect.cloud.database.CloudDBZoneSnapshot;
import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.alvoria.dcyyapk.model.ReportList;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserRouteCollection;
import com.alvoria.dcyyapk.model.UserStampCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Asynchronous cloud queries for user check-in reports, stamp and route collections,
// route search, and collection removal.
public class DBUtils {

    /**
     * Shared by every query here; the pool-based methods call ensureCloudDBZoneOpen before using
     * it.
     */
    private static CloudDBZone cloudDBZone;

    private static ExecutorService executorService = null;

    /**
     * Failures arrive as message strings, not exceptions.
     */
    public interface RouteSearchCallback {
        void onSuccess(List<RouteShareNew> routes);

        void onFailure(String errorMessage);
    }

    public interface DBResultCallback<T> {
        void onSuccess(T result);

        void onFailure(Exception e);
    }

    /**
     * This future never completes exceptionally. A null or empty userId, a query failure and a
     * processing error all resolve to an empty list, so callers cannot tell a failure from having
     * no reports. Rows come newest reportDate first.
     */
    private static CompletableFuture<List<ReportList>> fetchUserStampReports(String userId, Integer status) {
        CompletableFuture<List<ReportList>> future = new CompletableFuture<>();
        // A null or empty userId resolves immediately, without creating the pool or touching the
        // zone.
        if (userId == null || userId.isEmpty()) {
            future.complete(new ArrayList<>());
            return future;
        }
        // The pool is created lazily by whichever fetch method runs first, and all of them share
        // it afterwards.
        if (executorService == null) {
            // At least two threads: 8 cores give 8 threads, a single core gives 2.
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
                // Cloud-only, so results come from the server rather than a local cache.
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
                                // A processing error yields the same empty list as having no
                                // reports.
                                future.complete(new ArrayList<>());
                            } finally {
                                // Runs after complete and after the catch, so the snapshot is
                                // released on both paths.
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
     * Runs on the calling thread. A null callback is allowed, and errors are then only logged.
     * Setup errors and query failures both reach onFailure with the exception.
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
     * Reports the failed retry to the callback as a message string; a null callback is skipped.
     */
    private static void onRouteSearchRetryFailure(RouteSearchCallback callback, Exception e) {
        Log.e("DBUtils", "\u91cd\u65b0\u67e5\u8be2\u8def\u7ebf\u5206\u4eab\u5931\u8d25: " + e.getMessage(), e);
        if (callback != null) {
            callback.onFailure("\u91cd\u8fde\u540e\u67e5\u8be2\u4ecd\u5931\u8d25: " + e.getMessage());
        }
    }

    /**
     * Works in two steps: read the user's UserRouteCollection rows, then look up each route by id
     * concurrently. A null or empty userId, no collections, or a query error all resolve to an
     * empty list instead of failing.
     */
    private static CompletableFuture<List<RouteShareNew>> fetchRouteCollections(String userId, Integer currentCollectionCount) {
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

                // Unlike the cloud-only queries in this class, this one uses the default policy.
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
                                // The ids are already copied out, so the snapshot is freed before
                                // the per-route lookups start.
                                snapshot.release();

                                // Resolves at once instead of building an empty allOf.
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
                                            List<RouteShareNew> routeList = new ArrayList<>();
                                            // Every future is already done here, so get() returns
                                            // without waiting. Results keep the order of
                                            // routeShareIds, newest collectDate first, and null
                                            // results are dropped.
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
     * Same two-step flow as fetchRouteCollections, over UserStampCollection rows and getStampById.
     * Order follows collectDate descending, and null stamps are dropped.
     */
    private static CompletableFuture<List<StampInfoNew>> fetchStampCollections(String userId, Integer currentCollectionCount) {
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
     * Blocks the calling thread. Deletes every record matching both stampUuid and userId,
     * duplicates included. Returns true when at least one match was found and the delete was
     * issued. Returns false when nothing matched or when the query failed.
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
                            // The outcome of this delete is not awaited, so true means the delete
                            // was issued.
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
            // Waits without a timeout until one of the listeners completes the future. An
            // interrupt or execution error is logged and reported as false.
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
        try {
            ensureCloudDBZoneOpen();
            // The group makes the filter (title contains keyword OR uuid contains keyword) AND
            // visible. Results are newest routeGenerateDate first, at most 20 rows.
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
            // Setup errors, including those from ensureCloudDBZoneOpen, go to the callback as a
            // message instead of being thrown. A null callback is skipped.
            Log.e("DBUtils", "\u67e5\u8be2\u8def\u7ebf\u5206\u4eab\u65f6\u53d1\u751f\u5f02\u5e38: " + e.getMessage(), e);
            if (callback != null) {
                callback.onFailure("\u67e5\u8be2\u5f02\u5e38: " + e.getMessage());
            }
        }
    }

    /**
     * Resolves false at once when either id is null, but empty strings still reach the query. Only
     * the first matching record is deleted, and finding none resolves true. Query and delete
     * failures resolve false.
     */
    private static CompletableFuture<Boolean> startRouteShareCollectionRemoval(String routeShareUuid, String userId, Integer currentCollectionCount) {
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
                                // Any later records for the same user and route stay in place.
                                if (objects.hasNext()) {
                                    UserRouteCollection collectionToDelete = objects.next();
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
}
