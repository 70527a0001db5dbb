package com.alvoria.dcyyapk.utils;

import android.util.Log;

import com.huawei.agconnect.cloud.database.CloudDBZone;
import com.huawei.agconnect.cloud.database.CloudDBZoneObjectList;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery;
import com.huawei.agconnect.cloud.database.CloudDBZoneSnapshot;
import com.alvoria.dcyyapk.model.AdControl;
import com.alvoria.dcyyapk.model.ReportList;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.RouteShareReport;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserFeedback;

import com.huawei.hmf.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import storage.ConfigStore;

import org.json.JSONObject;

public class DBUtils {

    /**
     * 回调接口，用于处理异步操作结果
     *
     * @param <T> 结果类型
     */
    public interface DBResultCallback<T> {
        void onSuccess(T result);

        void onFailure(Exception e);
    }

    private static ExecutorService executorService = null;

    private static CloudDBZone cloudDBZone;

    private static Boolean deleteFeedbackById(String feedbackId) {
        // Null or empty IDs return false before any database call.
        if (feedbackId == null || feedbackId.isEmpty()) {
            Log.e("DBUtils", "反馈ID为空");
            return false;
        }

        try {
            ensureCloudDBZoneOpen();

            // 按feedbackId查询
            CloudDBZoneQuery<UserFeedback> query = CloudDBZoneQuery.where(UserFeedback.class)
                    .equalTo("feedbackId", feedbackId);

            // Reads only from the cloud, so the lookup does not depend on a local cache.
            Task<CloudDBZoneSnapshot<UserFeedback>> task = cloudDBZone.executeQuery(query,
                    CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY);

            final CountDownLatch latch = new CountDownLatch(1);
            // A one-element array lets the listener lambda write a result that this thread reads
            // after the latch releases; a plain local would have to be effectively final.
            final boolean[] result = {false};

            task.addOnSuccessListener(snapshot -> {
                try {
                    List<UserFeedback> feedbacks = new ArrayList<>();
                    CloudDBZoneObjectList<UserFeedback> feedbackList = snapshot.getSnapshotObjects();

                    while (feedbackList.hasNext()) {
                        UserFeedback feedback = feedbackList.next();
                        feedbacks.add(feedback);
                    }

                    // The objects are copied into a list before the snapshot is released, so the
                    // delete works on the copied list.
                    snapshot.release();

                    if (!feedbacks.isEmpty()) {
                        cloudDBZone.executeDelete(feedbacks);
                        Log.i("DBUtils", "删除反馈记录成功: " + feedbackId);
                        // True here means matching rows were found and the delete call was made.
                        result[0] = true;
                    } else {
                        Log.w("DBUtils", "未找到要删除的反馈记录: " + feedbackId);
                    }
                } catch (Exception e) {
                    Log.e("DBUtils", "处理删除反馈记录时出错: " + e.getMessage());
                } finally {
                    // Counting down in finally releases the waiting thread even when reading the
                    // snapshot throws. The failure listener counts down on its own path.
                    latch.countDown();
                }
            }).addOnFailureListener(e -> {
                Log.e("DBUtils", "查询反馈记录失败: " + e.getMessage());
                latch.countDown();
            });

            // The return value of await is ignored. If 5 seconds pass first, whatever result[0]
            // holds is returned, which is false unless the success listener has already set it.
            latch.await(5, TimeUnit.SECONDS);

            return result[0];
        } catch (Exception e) {
            Log.e("DBUtils", "删除反馈记录失败: " + e.getMessage(), e);
            return false;
        }
    }

    // 删除打卡举报或游记举报
    private static CompletableFuture deleteReportAsync(Object report,Integer cityId) {
        // Every path completes this future exactly once, with false for a null report, an
        // unsupported type or any error.
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        // A null report is answered at once, without using the executor or the database.
        if (report == null) {
            future.complete(false);
            return future;
        }

        executorService.execute(() -> {
            try {

                ensureCloudDBZoneOpen();

                // Only ReportList and RouteShareReport are accepted. Each is wrapped in a
                // one-element list for executeDelete.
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
        // A null callback is allowed; the result is then dropped.
        if (callback != null) {
            callback.onSuccess(deleted);
        }
    }

    private static Void handleRouteShareDeleteError(DBResultCallback<Boolean> callback, Throwable throwable) {
        Log.e("DBUtils", "处理删除游迹分享结果时发生异常: " + throwable.getMessage(), throwable);
        if (callback != null) {
            // The callback accepts only Exception, so other throwables are wrapped before they are
            // passed on.
            callback.onFailure(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
        }
        // Returns null typed as Void so the method fits a Function<Throwable, Void>.
        return null;
    }

    private static Boolean deleteStampRecord(String userId, String id) {
        try {
            ensureCloudDBZoneOpen();

            // Both conditions must match, so only that user's stamp with this UUID is selected.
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

    private static void executeWithRetryAttempts(int maxRetries, Supplier supplier, CompletableFuture future) {
        Exception lastException = null;
        // Runs up to maxRetries + 1 attempts, so maxRetries must be zero or more; with a negative
        // value the loop body never runs and the future is never completed.
        for (int i = 0; i <= maxRetries; i++) {
            try {

                if (i > 0) {
                    Log.i("DBUtils", "数据库操作重试 (" + i + "/" + maxRetries + ")...");

                    // 检查连接是否健康，如果不健康则尝试重新初始化
                    if (!checkConnectionHealth()) {
                        // The zone is re-initialized only when the health check fails, and only
                        // before a retry.
                        initialize();
                    }
                    // 指数退避延迟
                    Thread.sleep((long) Math.pow(2, i) * 100);
                }

                // 执行操作
                ensureCloudDBZoneOpen();
                Object result = supplier.get();
                future.complete(result);
                return;

            } catch (Exception e) {
                lastException = e;
                Log.e("DBUtils", "数据库操作失败 (" + i + "/" + maxRetries + "): " + e.getMessage());

                // The last attempt completes the future exceptionally whether or not the error
                // counts as retryable.
                if (i == maxRetries) {
                    // 最后一次重试也失败了
                    future.completeExceptionally(lastException);
                    return;
                }

                // 检查异常类型，某些异常不需要重试
                if (!shouldRetryOperation(e)) {
                    future.completeExceptionally(lastException);
                    return;
                }
            }
        }
    }

    // 单次操作完成后的处理：成功则完成future，可重试的失败在退避后再次执行
    private static void handleRetryResult(CompletableFuture future, String operationName, int retryCount,
            Function operation, Object result, Throwable throwable) {
        // A null throwable marks success; the result is passed through unchanged.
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
                // Restores the interrupt flag so callers can still see it, then ends the chain
                // with an error instead of retrying.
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

    private static void queryHuaweiAdStatus(final DBResultCallback<Boolean> callback) {


        try {
            // 确保连接到数据库
            try {

                ensureCloudDBZoneOpen();
            } catch (com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException e) {
                Log.e("DBUtils", "数据库连接失败: " + e.getMessage(), e);
                // 如果需要回调，确保在主线程中执行
                if (callback != null) {
                    // Every callback from this method, success or failure, is posted to the main
                    // looper. The caller can update UI from it, but never receives it
                    // synchronously.
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onFailure(e));
                }
                // Returns early so the query is never built against a zone that failed to open.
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

                            // Only the first matching AdControl record is used; any further
                            // matches are ignored.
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
                                // In org.json, putting a null value removes the key, so fields
                                // that are missing on the record do not appear in the stored JSON.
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
                                // The configuration is stored whenever a record with a non-null
                                // enable exists, even when enable is not "true".
                                ConfigStore.put("HuaWeiAd", adJson.toString());
                                Log.i("DBUtils", "Huawei Ad configuration from db is:" + adJson);

                            } else {
                                // A missing record or a null enable is reported through
                                // onSuccess(false), not as a failure.
                                Log.i("DBUtils", "未找到HuaWeiAd记录或enable字段为空，默认返回禁用状态");

                            }

                            // 如果需要回调，确保在主线程中执行
                            if (callback != null) {
                                boolean finalResult = result;
                                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onSuccess(finalResult));
                            }

                        } catch (Exception e) {
                            // Errors raised while reading the snapshot or building the JSON are
                            // reported through onFailure.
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
}
