/*
 * Carries an Alipay authorization code and writes it into sign-in and link requests under provider
 * code 18, using the fixed token "alipay" and putting the code itself into a JSON extra-data
 * string. Both fill methods and getProvider use the same provider code, so a change to one must be
 * made in all three.
 */
package com.huawei.agconnect.auth.internal.provider;

import android.util.Log;

import com.huawei.agconnect.auth.internal.server.request.IUserAuthRequest;
import com.huawei.agconnect.auth.internal.server.request.UserLinkRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayAuthCredential extends OAuth2Credential {
    private String authCode;

    public AlipayAuthCredential(String authCode) {
        this(authCode, true);
    }

    public AlipayAuthCredential(String authCode, boolean authorized) {
        this.authCode = authCode;
        this.authorized = authorized;
    }

    @Override
    public void fillUserAuthRequest(IUserAuthRequest request) {
        request.setProvider(18);
        request.setToken("alipay");
        request.setExtraData(buildExtraData());
    }

    @Override
    public void fillUserLinkRequest(UserLinkRequest request) {
        request.setProvider(18);
        request.setToken("alipay");
        request.setExtraData(buildExtraData());
    }

    @Override
    public int getProvider() {
        return 18;
    }

    /**
     * Builds {"authCode":"<code>"}, so code "abc" gives {"authCode":"abc"}. A null code makes
     * org.json drop the key, giving {}. If put throws, the error is logged and the object built so
     * far is still serialized.
     */
    private String buildExtraData() {
        JSONObject data = new JSONObject();

        try {
            data.put("authCode", authCode);
        } catch (JSONException e) {
            Log.e("AlipayAuthCredential", "JSONException when generateExtraData.");
        }

        return data.toString();
    }
}
