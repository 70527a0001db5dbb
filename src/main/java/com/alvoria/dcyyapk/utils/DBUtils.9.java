package com.alvoria.dcyyapk.utils;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.database.CloudDBZone;
import com.huawei.agconnect.cloud.database.CloudDBZoneSnapshot;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import app.storage.UserStorage;

public class DBUtils {
        private static final String TAG = "DBUtils";
        private static ExecutorService executorService;
        private static AGConnectInstance agconnectInstance = null;
        private static boolean isInitialized = false;

        private static CloudDBZone cloudDBZone;

        /**
         * This only drops the zone reference and clears isInitialized. Nothing is closed here, so
         * the catch below can only see exceptions from the null check and assignment.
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
                // Never throws. A null resource or any exception from the operation yields
                // defaultValue, and the exception is only logged. A snapshot is released in
                // finally even on success, so the operation must copy out everything it needs
                // before returning. The result must not keep references into the snapshot.
                try {
                        if (resource == null) return defaultValue;
                        return operation.apply(resource);
                } catch (Exception e) {
                        Log.e(TAG, "执行数据库操作时出错: " + e.getMessage(), e);
                        return defaultValue;
                } finally {
                        try {
                                // Only CloudDBZoneSnapshot resources are released. Any other type
                                // is passed through and left to the caller.
                                if (resource instanceof CloudDBZoneSnapshot) {
                                        ((CloudDBZoneSnapshot) resource).release();
                                }
                        } catch (Exception e) {
                                Log.w(TAG, "释放资源时出错: " + e.getMessage(), e);
                        }
                }
        }

        // 提供回调接口用于异步操作结果
        public interface StampSearchCallback {
                void onSuccess(List<StampInfoNew> stamps);
                void onFailure(String errorMessage);
        }

        public interface RouteSearchCallback {
                void onSuccess(List<RouteShareNew> routes);
                void onFailure(String errorMessage);
        }

        public interface DBResultCallback<T> {
                void onSuccess(T result);
                void onFailure(Exception error);
        }

        public interface UserStatusCallback {
                void onSuccess(boolean status);
                void onFailure(String errorMessage);
        }

        public interface UserInfoCallback {
                void onSuccess(UserInfo userInfo);
                void onFailure(String errorMessage);
        }

        public interface CloudFunctionCallback {
                void onSuccess(String response);
                void onFailure(String error);
        }

        public interface AvatarUpdateCallback {
                void onSuccess();
                void onFailure(String errorMessage);
        }

        public interface UserSearchCallback {
                void onSuccess(List<UserInfo> users);
                void onFailure(String errorMessage);
        }

        /**
         * An empty or null keyword reports success with an empty list at once, on the caller's
         * thread, without touching the database or the pool.
         */
        public static void searchRoutesByKeyword(String keyword, RouteSearchCallback callback) {
                if (keyword == null || keyword.isEmpty()) {
                        if (callback != null) callback.onSuccess(new ArrayList<>());
                        return;
                }

                // 确保线程池已初始化
                if (executorService == null) {
                        Log.w(TAG, "executorService未初始化，创建临时线程池");
                        // The first caller creates the shared pool. It has at least 2 threads,
                        // otherwise one per core: for example 8 cores give 8 threads and 1 core
                        // gives 2.
                        executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
                }

                executorService.execute(() -> searchRoutesByKeywordTask(keyword, callback));
        }

        public static void searchRoutesByUserId(String keyword, RouteSearchCallback callback) {
                if (keyword == null || keyword.isEmpty()) {
                        if (callback != null) callback.onSuccess(new ArrayList<>());
                        return;
                }

                if (executorService == null) {
                        executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
                        Log.i(TAG, "线程池在searchRoutesByUserId方法中初始化");
                }

                executorService.execute(() -> searchRoutesByUserIdTask(callback, keyword));
        }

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

                executorService.execute(() -> searchStampsByKeywordTask(keyword, callback));
        }

        public static void searchStampsByUserId(String keyword, StampSearchCallback callback) {
                if (keyword == null || keyword.isEmpty()) {
                        if (callback != null) callback.onSuccess(new ArrayList<>());
                        return;
                }

                // 确保线程池已初始化
                if (executorService == null) {
                        Log.w(TAG, "executorService未初始化，创建临时线程池");
                        executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
                }

                executorService.execute(() -> searchStampsByUserIdTask(keyword, callback));
        }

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
                        if (userHW == null && userHW.getEmail() == null && userHW.getEmail().trim().isEmpty() && email.trim().isEmpty()) {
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
                        // The recipient is always the stored profile email. The email argument
                        // only appears in the body as contact info.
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
                        // Reports send no mail unless the stored profile has a non-blank email,
                        // because that address is both the recipient and part of the body.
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

        public static void setAgconnectInstance(AGConnectInstance agconnectInstance) {
                DBUtils.agconnectInstance = agconnectInstance;
            }

        /**
         * The decision is based only on substrings of the message: three Chinese phrases, plus
         * "socket" or "timeout" in any case. A null message counts as empty and is never retried.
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
                                // The field keeps the stopped pool, so the lazy null checks
                                // elsewhere will not replace it. Only call this at teardown,
                                // because later submissions to a shut-down pool are rejected.
                                executorService.shutdown();
                                if (!executorService.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS)) {
                                        executorService.shutdownNow();
                                }
                                Log.d(TAG, "线程池已关闭");
                        }
                } catch (Exception e) {
                        Log.e(TAG, "关闭线程池时出错: " + e.getMessage(), e);
                }
        }

        /**
         * Unlike the other entry points, this one does not create the pool when it is null.
         * Another method must have created executorService before this is called. The returned
         * future is completed only by toggleCollectionTask.
         */
        public static CompletableFuture<CollectionResult> toggleCollection(String userId, String itemId, String itemType) {
                CompletableFuture<CollectionResult> future = new CompletableFuture<>();

                executorService.execute(() -> toggleCollectionTask(userId, itemId, itemType, future));

                return future;
        }

        /**
         * Validation failures are posted to the main looper, so the callback always runs later on
         * the main thread, even for bad input. The avatar update below calls onFailure directly on
         * the caller's thread instead.
         */
        public static void updateStampVisibilityAsync(String userId, String stampId, boolean isPrivate, DBResultCallback<Boolean> callback) {
        // 参数校验
        if (userId == null || userId.isEmpty()) {
                Log.e(TAG, "用户ID不能为空");
                if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(() ->
                                notifyMissingUserId(callback, "用户ID不能为空")
                        );
                }
                return;
        }

        if (stampId == null || stampId.isEmpty()) {
                Log.e(TAG, "打卡记录ID不能为空");
                if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(() ->
                                notifyMissingStampId(callback, "打卡记录ID不能为空")
                        );
                }
                return;
        }

        Log.i(TAG, "开始更新打卡记录可见性，用户ID: " + userId + ", 打卡ID: " + stampId + ", 可见性: " + isPrivate);

        if (executorService == null) {
                executorService = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
                Log.i(TAG, "线程池在updateStampVisibilityAsync中被初始化");
        }

        executorService.execute(() -> updateStampVisibilityTask(userId, stampId, isPrivate, callback));
}

        public static void updateUserAvatarInDatabase(String userId, String avatarPath, AvatarUpdateCallback callback) {
                // 参数校验
                if (userId == null || userId.isEmpty()) {
                        Log.e(TAG, "用户ID不能为空");
                        if (callback != null) {
                                callback.onFailure("用户ID不能为空");
                        }
                        return;
                }

                // Only null is rejected. An empty path passes and is written as-is.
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

                executorService.execute(() -> updateUserAvatarTask(userId, callback, avatarPath));
        }

        /**
         * Blocks the calling thread on get() until every retry attempt has finished, so keep it
         * off the main thread. The passed object is modified in place, and a null userInfo ends in
         * the catch and returns false.
         */
        public static boolean updateUserInfo(UserInfo userInfo) {
                try {
                        if (userInfo.getUserId() == null || userInfo.getUserId().isEmpty()) {
                                Log.e(TAG, "用户ID不能为空");
                                return false;
                        }

                        // 按用户类型设置周边查看距离和记录查看上限
                        if ("vip".equals(userInfo.getUserType())) {
                                userInfo.setViewAroundDistance(10);
                                userInfo.setRecordViewLimit(100);
                        } else if ("admin".equals(userInfo.getUserType())) {
                                userInfo.setViewAroundDistance(100);
                                userInfo.setRecordViewLimit(10000);
                        } else {
                                userInfo.setViewAroundDistance(2);
                                userInfo.setRecordViewLimit(10);
                        }
                        userInfo.setStatus("active");
                        userInfo.setPlatform("Android");

                        if ((Boolean) executeWithRetry("更新用户信息",
                                attempt -> updateUserInfoAttempt(userInfo, attempt)).get()) {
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
         * This is an instance method, unlike the static helpers around it, so it needs a DBUtils
         * object to call it.
         */
        public CompletableFuture<Boolean> addStampInfo(StampInfoNew stampInfo) {
                return executeWithRetry("添加打卡记录", attempt -> addStampInfoAttempt(stampInfo, attempt));
        }

        public CompletableFuture<List<RouteShareNew>> getUserRouteShares(String userId, String filter) {
                return executeWithRetry("获取用户路线分享列表", attempt -> getUserRouteSharesAttempt(userId, filter, attempt));
        }

        public static CompletableFuture<Boolean> updateRouteShareLikes(String articleUuid, int action) {
                return executeWithRetry("更新路线分享点赞数", attempt -> updateRouteShareLikesAttempt(articleUuid, action, attempt));
                }

        public static CompletableFuture<Boolean> updateStampLikes(String articleUuid, int action) {
                return executeWithRetry("更新打卡点赞数", attempt -> updateStampLikesAttempt(articleUuid, action, attempt));
        }

        /**
         * Carries the outcome of toggleCollection. The fields are public and mutable, and the
         * getters return them unchanged.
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
