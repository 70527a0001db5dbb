/*
 * Stand-in for the AGConnect sign-in service (a server, not rebuilt), at the narrowest boundary the
 * in-source auth code calls: post(request, responseClass) answers each request at once, on the caller's
 * thread. Accounts and sent verify codes are kept in the app's SharedPreferences file "agc_auth_server",
 * so they outlive an app restart. A verify code it "sends" is written to the log (tag AuthBackend) and
 * read back with getSentVerifyCode(address). Failures are answered with the auth error codes of
 * AGCAuthException.
 */
package com.huawei.agconnect.auth.internal.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.AGCAuthException;
import com.huawei.agconnect.auth.internal.TokenImpl;
import com.huawei.agconnect.auth.internal.server.request.DeleteUserRequest;
import com.huawei.agconnect.auth.internal.server.request.RegisterUserRequest;
import com.huawei.agconnect.auth.internal.server.request.ResetPasswordRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInAnonymousRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInBaseRequest;
import com.huawei.agconnect.auth.internal.server.request.SignOutRequest;
import com.huawei.agconnect.auth.internal.server.request.VerifyCodeRequest;
import com.huawei.agconnect.auth.internal.server.response.BaseResponse;
import com.huawei.agconnect.auth.internal.server.response.SignInAnonymousResponse;
import com.huawei.agconnect.auth.internal.server.response.SignInResponse;
import com.huawei.agconnect.auth.internal.server.response.UserInfo;
import com.huawei.agconnect.auth.internal.server.response.VerifyCodeResponse;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.ResultTaskSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class AuthBackend {
    private static final String TAG = "AuthBackend";
    private static final String PREFS = "agc_auth_server";
    private static final String ACCOUNT = "account/";
    private static final String CODE = "code/";
    /** Seconds a verify code stays valid, and the default seconds between two codes. */
    private static final long CODE_VALIDITY = 600;
    private static final int SEND_INTERVAL = 30;
    /** Seconds an access token declares; it stays valid until sign-out, the next sign-in or deletion. */
    private static final long TOKEN_VALIDITY = 3600;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final AGConnectInstance instance;

    public AuthBackend(AGConnectInstance instance) {
        this.instance = instance;
    }

    /** Answers request with a new responseClass; a refused request gives a response with its error code. */
    public <T> Task<T> post(Object request, Class<T> responseClass) {
        ResultTaskSource<T> source = new ResultTaskSource<>();
        try {
            T response = responseClass.getDeclaredConstructor().newInstance();
            synchronized (AuthBackend.class) {
                try {
                    answer(request, response);
                } catch (AGCAuthException e) {
                    ((BaseResponse) response).setError(e.getCode(), e.getMessage());
                }
            }
            source.setResult(response);
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /** The last verify code sent to this email or phone number (any of the callers' forms), or null. */
    public static String getSentVerifyCode(String emailOrPhone) {
        try {
            String key = emailOrPhone.contains("@") ? emailKey(emailOrPhone) : phoneKey(emailOrPhone);
            JSONObject sent = read(prefs(AGConnectInstance.getInstance()), CODE + key);
            return sent != null ? sent.getString("code") : null;
        } catch (AGCAuthException | JSONException e) {
            return null;
        }
    }

    private void answer(Object request, Object response) throws AGCAuthException, JSONException {
        SharedPreferences prefs = prefs(instance);
        if (request instanceof VerifyCodeRequest) {
            sendCode(prefs, (VerifyCodeRequest) request, (VerifyCodeResponse) response);
        } else if (request instanceof RegisterUserRequest) {
            register(prefs, (RegisterUserRequest) request, (SignInResponse) response);
        } else if (request instanceof SignInAnonymousRequest) {
            String key = "aaid:" + ((SignInAnonymousRequest) request).getToken();
            JSONObject account = read(prefs, ACCOUNT + key);
            if (account == null) {
                account = new JSONObject().put("uid", newId());
            }
            TokenImpl accessToken = issueTokens(prefs, key, account);
            ((SignInAnonymousResponse) response).setUser(
                account.getString("uid"), accessToken, account.getString("refreshToken"));
        } else if (request instanceof SignInBaseRequest) {
            signIn(prefs, (SignInBaseRequest) request, (SignInResponse) response);
        } else if (request instanceof ResetPasswordRequest) {
            ResetPasswordRequest reset = (ResetPasswordRequest) request;
            String key = reset.getType() == 12 ? emailKey(reset.getAccount()) : phoneKey(reset.getAccount());
            JSONObject account = registered(prefs, key);
            useCode(prefs, key, reset.getVerifyCode());
            account.put("password", hash(account.getString("uid"), reset.getNewPassword()));
            prefs.edit().putString(ACCOUNT + key, account.toString()).apply();
        } else if (request instanceof SignOutRequest) {
            String key = keyOfToken(prefs, ((SignOutRequest) request).getAccessToken());
            JSONObject account = read(prefs, key);
            account.remove("accessToken");
            account.remove("refreshToken");
            prefs.edit().putString(key, account.toString()).apply();
        } else if (request instanceof DeleteUserRequest) {
            prefs.edit().remove(keyOfToken(prefs, ((DeleteUserRequest) request).getAccessToken())).apply();
        } else {
            throw new IllegalArgumentException("no such request: " + request);
        }
    }

    private void sendCode(SharedPreferences prefs, VerifyCodeRequest request, VerifyCodeResponse response)
        throws AGCAuthException, JSONException {
        String address = request.getPhone() != null ? request.getPhone() : request.getEmail();
        String key = request.getPhone() != null ? phoneKey(address) : emailKey(address);
        // No shortest interval is enforced. Each request makes a new code at once and replaces the
        // one sent before, whereas the AGConnect service refuses a code asked for again within the
        // interval it gave.
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        JSONObject sent = new JSONObject().put("code", code)
            .put("expires", System.currentTimeMillis() + CODE_VALIDITY * 1000);
        prefs.edit().putString(CODE + key, sent.toString()).apply();
        Log.i(TAG, "verify code " + code + " sent to " + address + " (action " + request.getAction()
            + ", lang " + request.getLang() + ")");
        int interval = request.getSendInterval() != 0 ? request.getSendInterval() : SEND_INTERVAL;
        response.setIntervals(String.valueOf(interval), String.valueOf(CODE_VALIDITY));
    }

    private void register(SharedPreferences prefs, RegisterUserRequest request, SignInResponse response)
        throws AGCAuthException, JSONException {
        String key = request.getEmail() != null ? emailKey(request.getEmail()) : phoneKey(request.getPhone());
        if (prefs.contains(ACCOUNT + key)) {
            throw error(AGCAuthException.ACCOUNT_ALREADY_REGISTERED);
        }
        useCode(prefs, key, request.getVerifyCode());
        String uid = newId();
        JSONObject account = new JSONObject().put("uid", uid)
            .put("email", request.getEmail()).put("phone", request.getPhone());
        // No password rules are checked here or in a reset, so any password is kept, unlike the
        // AGConnect service, which refuses passwords too weak for its rules.
        if (!TextUtils.isEmpty(request.getPassword())) {
            account.put("password", hash(uid, request.getPassword()));
        }
        answerSignIn(prefs, key, account, response);
    }

    private void signIn(SharedPreferences prefs, SignInBaseRequest request, SignInResponse response)
        throws AGCAuthException, JSONException {
        String key;
        // Only email (12) and phone (11) accounts can sign in here, and only with a password in
        // the extra data. Other providers fail with PROVIDER_NOT_SUPPORTED, and a sign-in by
        // verify code alone fails with PASSWORD_WRONG, whereas the AGConnect service also signs in
        // third-party accounts and email or phone accounts by verify code.
        if (request.getProvider() == 12) {
            key = emailKey(request.getToken());
        } else if (request.getProvider() == 11) {
            key = phoneKey(request.getToken());
        } else {
            throw error(AGCAuthException.PROVIDER_NOT_SUPPORTED);
        }
        JSONObject account = registered(prefs, key);
        String password = request.getExtraData() == null ? null
            : new JSONObject(request.getExtraData()).optString("password", null);
        if (password == null || !hash(account.getString("uid"), password).equals(account.optString("password"))) {
            throw error(AGCAuthException.PASSWORD_WRONG);
        }
        answerSignIn(prefs, key, account, response);
    }

    private void answerSignIn(SharedPreferences prefs, String key, JSONObject account, SignInResponse response)
        throws JSONException {
        TokenImpl accessToken = issueTokens(prefs, key, account);
        String email = account.optString("email", null);
        String phone = account.optString("phone", null);
        Map<String, String> provider = new HashMap<>();
        provider.put("provider", email != null ? "12" : "11");
        provider.put(email != null ? "email" : "phone", email != null ? email : phone);
        List<Map<String, String>> providers = new ArrayList<>();
        providers.add(provider);
        UserInfo userInfo = new UserInfo(account.getString("uid"), null, email, phone,
            account.has("password") ? 1 : 0);
        response.setUser(userInfo, accessToken, account.getString("refreshToken"), providers);
    }

    /** New tokens for the account, replacing its old ones; the account is saved with them. */
    private TokenImpl issueTokens(SharedPreferences prefs, String key, JSONObject account) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        TokenImpl accessToken = new TokenImpl(TOKEN_VALIDITY, now, now, newId());
        account.put("accessToken", accessToken.getTokenString()).put("refreshToken", newId());
        prefs.edit().putString(ACCOUNT + key, account.toString()).apply();
        return accessToken;
    }

    /** Checks the code last sent to key and uses it up. */
    private void useCode(SharedPreferences prefs, String key, String code) throws AGCAuthException, JSONException {
        JSONObject sent = read(prefs, CODE + key);
        if (sent == null || !sent.getString("code").equals(code)
            || sent.getLong("expires") < System.currentTimeMillis()) {
            throw error(AGCAuthException.VERIFY_CODE_WRONG);
        }
        prefs.edit().remove(CODE + key).apply();
    }

    private static JSONObject registered(SharedPreferences prefs, String key) throws AGCAuthException, JSONException {
        JSONObject account = read(prefs, ACCOUNT + key);
        if (account == null) {
            throw error(AGCAuthException.ACCOUNT_NOT_REGISTERED);
        }
        return account;
    }

    /** The preference key of the account holding this access token. */
    private static String keyOfToken(SharedPreferences prefs, String accessToken)
        throws AGCAuthException, JSONException {
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(ACCOUNT) && accessToken != null
                && accessToken.equals(new JSONObject((String) entry.getValue()).optString("accessToken"))) {
                return entry.getKey();
            }
        }
        throw error(AGCAuthException.TOKEN_INVALID);
    }

    private static String emailKey(String email) throws AGCAuthException {
        if (TextUtils.isEmpty(email)) {
            throw error(203817223);
        }
        return "email:" + email.trim().toLowerCase(Locale.ROOT);
    }

    /** One key per phone number whatever its form: "+86-138…", "+86138…" and "86 138…" are the same. */
    private static String phoneKey(String phone) throws AGCAuthException {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            throw error(AGCAuthException.ACCOUNT_PHONE_EMPTY);
        }
        return "phone:" + digits;
    }

    private static JSONObject read(SharedPreferences prefs, String key) throws JSONException {
        String value = prefs.getString(key, null);
        return value != null ? new JSONObject(value) : null;
    }

    private static SharedPreferences prefs(AGConnectInstance instance) {
        return instance.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String hash(String uid, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((uid + ":" + password).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static AGCAuthException error(int code) {
        return new AGCAuthException(AGCAuthException.getMsgByCode(code), code);
    }
}
