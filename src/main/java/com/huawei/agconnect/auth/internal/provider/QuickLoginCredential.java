/*
 * Builds a quick-login credential under provider code 11, the same code the phone credential uses.
 * Its token carries a fixed prefix, and its extra data holds this app's id from the AGConnect
 * options. Sign-in and link requests are filled identically.
 */
package com.huawei.agconnect.auth.internal.provider;

import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.internal.server.request.IUserAuthRequest;
import com.huawei.agconnect.auth.internal.server.request.UserLinkRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickLoginCredential extends OAuth2Credential {
    private static final String logTag = "QuickLoginCredential";
    private String token;

    public QuickLoginCredential(String token) {
        this(token, true);
    }

    public QuickLoginCredential(String token, boolean authorized) {
        // The prefix is added once here, so token "abc" is stored as "iTATokenabc". A null token
        // becomes "iTATokennull" through string concatenation.
        this.token = "iTAToken" + token;
        this.authorized = authorized;
    }

    @Override
    public void fillUserAuthRequest(IUserAuthRequest request) {
        request.setProvider(11);
        request.setToken(token);
        request.setExtraData(buildExtraData());
    }

    @Override
    public void fillUserLinkRequest(UserLinkRequest request) {
        request.setProvider(11);
        request.setToken(token);
        request.setExtraData(buildExtraData());
    }

    @Override
    public int getProvider() {
        return 11;
    }

    private String buildExtraData() {
        JSONObject data = new JSONObject();
        // Read on every fill rather than at construction, so it reflects the options of the
        // current AGConnect instance at the time of the request.
        String appId = AGConnectInstance.getInstance().getOptions().getString("client/app_id");
        try {
            data.put("appId", appId);
        } catch (JSONException e) {
            Log.e(logTag, "JSONException when generateExtraData.");
        }
        return data.toString();
    }
}
