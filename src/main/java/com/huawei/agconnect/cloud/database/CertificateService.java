/*
 * Gathers what the cloud database connection needs from the AGConnect instance and its auth
 * service: a certificate directory, the app identity with gateway hosts and ports, the signed-in
 * user, and client and user tokens. Certificates are copied from the "pem" assets folder into the
 * app's files directory, and getCertPath and getCrlFilePath both return that directory's canonical
 * path with a trailing separator, or an empty string on failure. getAppInfo and getUserInfo fill
 * their result step by step and return it, partly filled, at the first missing value. Tokens come
 * from HMF tasks, and an unfinished task is awaited for up to three seconds through SyncListener.
 */
package com.huawei.agconnect.cloud.database;

import android.content.Context;
import android.util.Log;

import com.huawei.agconnect.AGCRoutePolicy;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.AGConnectOptions;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.TokenResult;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;
import com.huawei.agconnect.core.service.auth.Token;

import androidx.annotation.RequiresApi;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.TaskExecutors;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Collects app, user and certificate information from AGConnect.
 */
class CertificateService {
    private static final String TAG = "CertificateService";
    /**
     * This is the largest accepted certificate size in bytes. copyFile reads one byte more so it
     * can tell a file of exactly this size from a larger one.
     */
    private static final int MAX_CERT_LENGTH = 8192;
    /**
     * This port is used when a gateway URL names no port.
     */
    private static final int DEFAULTL_HTTPS_PORT = 443;
    /**
     * These are the positions in the two-entry array returned by getAgcgwFromAGConnectOptions.
     */
    private static final int GW_URL_INDEX = 0;
    private static final int GW_URL_BACK_INDEX = 1;
    private static final String END_FILE_TYPE = ".pem";
    /**
     * This value is returned in place of a token on timeout or task failure, so callers see an
     * empty string rather than null.
     */
    private static final String DEFAULT_TOKEN = "";
    /**
     * This is the number of seconds to wait for an unfinished token task.
     */
    private static final long DEFAULT_TIMEOUT = 3;
    private static final boolean IS_LOGIN_USER = true;

    private final AGConnectInstance connectInstance;
    private final AGConnectAuth connectAuth;

    public CertificateService(AGConnectInstance connectInstance, AGConnectAuth connectAuth) {
        this.connectInstance = connectInstance;
        this.connectAuth = connectAuth;
    }

    @RequiresApi(api = 19)
    public String getCertPath() {
        Context context = connectInstance.getContext();
        if (context == null) {
            Log.e(TAG, "[getCertPath] The Context is invalid.");
            return "";
        }

        try {
            String[] certFiles = context.getAssets().list("pem");
            if (certFiles == null || certFiles.length == 0) {
                Log.e(TAG, "[getCertPath] The pem file is invalidate.");
                return "";
            }

            // Entries without a .pem suffix are skipped with a warning. The first .pem file that
            // fails to copy ends the whole call with an empty path, even if earlier files were
            // already copied. The suffix test is case-insensitive, so "CA.PEM" counts.
            for (String certFile : certFiles) {
                boolean endWithFileType = certFile.toLowerCase(Locale.ENGLISH).endsWith(END_FILE_TYPE);
                if (!endWithFileType) {
                    Log.w(TAG, "[getCertPath] The file isn't the certification. The file name is "
                        + certFile);
                    continue;
                }

                if (!copyFile(context, certFile)) {
                    Log.e(TAG, "[getCertPath] The pem file is copy failed.");
                    return "";
                }
            }

            // This is the same directory that copyFile writes into, so joining the returned path
            // with a certificate's file name reaches the copied file.
            File file = context.getFilesDir();
            if (!checkIsDir(file)) {
                return "";
            }
            return file.getCanonicalPath() + File.separator;
        } catch (IOException ignored) {
            Log.e(TAG, "[getCertPath] Get the file list or directory failed.");
            return "";
        }
    }

    /**
     * Copies a certificate from the "pem" assets folder into the files directory, unless it is already there.
     */
    @RequiresApi(api = 19)
    private boolean copyFile(Context context, String fileName) {
        FileOutputStream fos = null;
        InputStream ins = null;

        try {
            String newPath = String.valueOf(context.getFilesDir()) + File.separator + fileName;
            File certFileRaw = new File(newPath);
            // An existing copy is kept as it is and reported as success without reading the asset
            // again, so a changed asset does not replace it.
            if (certFileRaw.exists()) {
                return true;
            }

            ins = context.getAssets().open("pem" + File.separator +  fileName);
            // The asset is read to its end, up to one byte past the 8192-byte limit.
            // Larger certificates are refused.
            byte[] buffer = new byte[MAX_CERT_LENGTH + 1];
            int length = 0;
            int count;
            // A read may return fewer bytes than requested, so the loop keeps appending at offset
            // length until the buffer is full or the stream ends. An 8192-byte asset stops at end
            // of stream with length 8192 and is written. A 9000-byte asset stops after 8193 bytes,
            // and the check below refuses it.
            while (length < buffer.length && (count = ins.read(buffer, length, buffer.length - length)) != -1) {
                length += count;
            }
            if (length > MAX_CERT_LENGTH) {
                Log.w(TAG, "[getCertPath] The cert File size is bigger than max file size.");
                return false;
            }

            // The output is opened only after the size check, so a refused certificate leaves no
            // file behind.
            fos = new FileOutputStream(newPath, false);
            fos.write(buffer, 0, length);
            fos.flush();
            Log.i(TAG, "[getCertPath] The cert File move success. file size is " + length);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "[getCertPath] The file copy failed.");
            return false;
        } finally {
            // Both streams are closed here on every path, including the early returns, and a
            // failure to close is only logged.
            closeStream(fos);
            closeStream(ins);
        }
    }

    private static void closeStream(Closeable closeStream) {
        if (closeStream != null) {
            try {
                closeStream.close();
            } catch (IOException ignored) {
                Log.e(TAG, "[closeStream] Close Stream failed.");
            }
        }
    }

    public AppInfo getAppInfo() {
        AppInfo appInfo = new AppInfo();
        if (connectInstance.getContext() == null) {
            Log.e(TAG, "[getAppInfo] The Context is invalid.");
            return appInfo;
        }

        AGConnectOptions options = connectInstance.getOptions();
        if (options == null) {
            Log.e(TAG, "[getAppInfo] The AGConnectOptions is null.");
            return appInfo;
        }

        // Each identity value is checked before the next is read. If clientId is missing, for
        // example, the returned AppInfo has only appId set.
        String appId = options.getString("client/app_id");
        if (!isFiledValidate(appId, "appId")) {
            return appInfo;
        }
        appInfo.setAppId(appId);

        String clientId = options.getString("client/client_id");
        if (!isFiledValidate(clientId, "clientId")) {
            return appInfo;
        }
        appInfo.setClientId(clientId);

        String productId = options.getString("client/product_id");
        if (!isFiledValidate(productId, "productId")) {
            return appInfo;
        }
        appInfo.setProductId(productId);

        String[] gatewayUrls = getAgcgwFromAGConnectOptions();
        // An empty array (unknown route) or an empty primary URL stops here with no gateway set. A
        // missing backup URL stops after the primary host and port have been stored.
        if (gatewayUrls.length == 2 && isFiledValidate(gatewayUrls[GW_URL_INDEX], "url")) {
            parseServerUrl(gatewayUrls[GW_URL_INDEX], appInfo, false);
            if (!isFiledValidate(gatewayUrls[GW_URL_BACK_INDEX], "url_back")) {
                return appInfo;
            }
            parseServerUrl(gatewayUrls[GW_URL_BACK_INDEX], appInfo, true);
        } else {
            return appInfo;
        }

        CredentialsProvider credentialsProvider = connectInstance.getService(CredentialsProvider.class);
        if (credentialsProvider == null) {
            Log.e(TAG, "[getAppInfo] The client token is null.");
            return appInfo;
        }

        try {
            // On interruption the client token stays unset and the thread's interrupt flag is
            // restored, so callers further up can still see it.
            appInfo.setClientToken(getToken(credentialsProvider.getTokens()));
        } catch (InterruptedException ignored) {
            Log.e(TAG, "[getAppInfo] Interrupted failed.");
            Thread.currentThread().interrupt();
        }
        return appInfo;
    }

    public UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();

        AGConnectUser currentUser = connectAuth.getCurrentUser();
        if (currentUser == null) {
            Log.w(TAG, "[getUserInfo] The AGConnectUser is null.");
            return userInfo;
        } else {
            // A user with an empty uid is treated as not signed in. The result keeps its defaults
            // and no user token is requested.
            if (Utils.isNullOrEmpty(currentUser.getUid())) {
                Log.w(TAG, "[getUserInfo] The user isn't login.");
                return userInfo;
            }

            userInfo.setUserId(currentUser.getUid());
            userInfo.setIsLoginUser(IS_LOGIN_USER);
        }

        try {
            userInfo.setAccessToken(getUserToken(currentUser.getToken(false)));
        } catch (InterruptedException ignored) {
            Log.e(TAG, "[getUserInfo] Interrupted failed.");
            Thread.currentThread().interrupt();
        }

        return userInfo;
    }

    public String getCrlFilePath() {
        Context context = connectInstance.getContext();
        if (context == null) {
            Log.e(TAG, "[getCrlFilePath] The Context is invalid.");
            return "";
        }

        String crlPath = "";
        try {
            File file = context.getFilesDir();
            // The result is the same files directory as getCertPath, but nothing is copied. An
            // empty string means there is no context, no directory, or an I/O error.
            if (checkIsDir(file)) {
                crlPath = file.getCanonicalPath() + File.separator;
            }
        } catch (IOException e) {
            Log.e(TAG, "[getCrlFilePath] Get the directory failed.");
        }

        return crlPath;
    }

    private static boolean checkIsDir(File file) {
        try {
            // A SecurityException is logged and reported as false, so callers treat a denied
            // directory like a missing one.
            if (file.isDirectory()) {
                return true;
            }
        } catch (SecurityException e) {
            Log.w(TAG, "[checkIsDir] failed for access dir denied");
        }

        return false;
    }

    public boolean isFiledValidate(String str, String field) {
        if (Utils.isNullOrEmpty(str)) {
            Log.e(TAG, "[getAppInfo] The " + field + " value is empty or null.");
            return false;
        }

        return true;
    }

    private void parseServerUrl(String url, AppInfo appInfo, Boolean isBackUrl) {
        String[] strUrl = url.split("//");
        String domainUrl = strUrl.length > 1 ? strUrl[1] : strUrl[0];

        int httpsPort;
        String[] res = domainUrl.split(":");
        if (res.length > 1) {
            domainUrl = res[0];

            try {
                httpsPort = Integer.parseInt(res[1].trim());
            } catch (NumberFormatException e) {
                domainUrl = "";
                httpsPort = 0;
            }
        } else {
            domainUrl = res[0];
            httpsPort = DEFAULTL_HTTPS_PORT;
        }

        if (isBackUrl) {
            appInfo.setBackDomainURL(domainUrl);
            appInfo.setBackHttpsPort(httpsPort);
        } else {
            appInfo.setDomainURL(domainUrl);
            appInfo.setHttpsPort(httpsPort);
        }
    }

    private String getToken(Task<Token> getTokenTask) throws InterruptedException {
        // A task that has already finished is read at once, with no listener and no wait.
        if (getTokenTask.isComplete()) {
            return getResult(getTokenTask);
        }

        SyncListener<Token> listener = new SyncListener<>();
        // Both listeners run on the immediate executor, and either one counts the shared latch
        // down.
        getTokenTask
            .addOnSuccessListener(TaskExecutors.immediate(), listener)
            .addOnFailureListener(TaskExecutors.immediate(), listener);
        // The wait returns false when three seconds pass without either callback. The token is
        // then empty, even if the task finishes later.
        boolean awaitResult = listener.awaitLatch(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        if (!awaitResult) {
            Log.e(TAG, "[getToken] Timeout failed.");
            return DEFAULT_TOKEN;
        }

        // The listener only signals completion, so the outcome is read from the task itself, and a
        // failed task gives the empty token.
        return getResult(getTokenTask);
    }

    private String getResult(Task<Token> getTokenTask) {
        if (getTokenTask.isSuccessful()) {
            return getTokenTask.getResult().getTokenString();
        }
        Log.e(TAG, "[getResult] Task execute failed.");
        return DEFAULT_TOKEN;
    }

    private String getUserToken(Task<TokenResult> getTokenTask) throws InterruptedException {
        // This follows the same read-or-wait sequence as getToken, applied to the user's
        // TokenResult task.
        if (getTokenTask.isComplete()) {
            return getUserTokenResult(getTokenTask);
        }

        SyncListener<TokenResult> listener = new SyncListener<>();
        getTokenTask
            .addOnSuccessListener(TaskExecutors.immediate(), listener)
            .addOnFailureListener(TaskExecutors.immediate(), listener);
        boolean awaitResult = listener.awaitLatch(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        if (!awaitResult) {
            Log.e(TAG, "[getToken] Timeout failed.");
            return DEFAULT_TOKEN;
        }
        return getUserTokenResult(getTokenTask);
    }

    private String getUserTokenResult(Task<TokenResult> getTokenTask) {
        if (getTokenTask.isSuccessful()) {
            return getTokenTask.getResult().getToken();
        }
        Log.e(TAG, "[getResult] Task execute failed.");
        return DEFAULT_TOKEN;
    }

    /**
     * Returns {url, backUrl} for the current route. The route-specific keys "agcgw_all/<route>"
     * and "agcgw_all/<route>_back" are tried first, then "agcgw/url" and "agcgw/backurl". Either entry
     * may still be null or empty.
     */
    public String[] getAgcgwFromAGConnectOptions() {
        final String[] agconnectGw = new String[2];

        AGConnectOptions options = connectInstance.getOptions();
        AGCRoutePolicy routePolicy = options.getRoutePolicy();
        String routeName = routePolicy.getRouteName();

        // An unknown route yields an empty array, which getAppInfo rejects through its length
        // check.
        if (routeName.equals(AGCRoutePolicy.UNKNOWN.getRouteName())) {
            return new String[0];
        }

        String urlName = "agcgw_all/" + routeName;
        String url = options.getString(urlName);
        // The route-specific key wins. The plain agcgw key is read only when the route-specific
        // one is null or empty, and that fallback value is not checked here.
        if (!isFiledValidate(url, urlName)) {
            Log.w(TAG, "try get agc active node gateway address in agcgw/url");
            url = options.getString("agcgw/url");
        }
        agconnectGw[GW_URL_INDEX] = url;

        urlName = "agcgw_all/" + routeName + "_back";
        String urlBack = options.getString(urlName);
        if (!isFiledValidate(urlBack, urlName)) {
            Log.w(TAG, "try get agc gateway address in agcgw/url_back");
            urlBack = options.getString("agcgw/backurl");
        }
        agconnectGw[GW_URL_BACK_INDEX] = urlBack;

        return agconnectGw;
    }

    /**
     * Listener for get a task result.
     *
     * @param <TResult> the type of result that task.
     */
    public static class SyncListener<TResult> implements OnSuccessListener<TResult>, OnFailureListener {
        /**
         * The count is one, so the first callback, success or failure, releases the waiter. The
         * result itself is not stored.
         */
        private final CountDownLatch latch = new CountDownLatch(1);

        @Override
        public final void onSuccess(TResult result) {
            latch.countDown();
        }

        @Override
        public final void onFailure(Exception exception) {
            Log.e(TAG, "[getToken] SyncListener onFailure. exception message is " + exception.getMessage());
            latch.countDown();
        }

        public boolean awaitLatch(long timeout, TimeUnit unit) throws InterruptedException {
            return latch.await(timeout, unit);
        }
    }
}
