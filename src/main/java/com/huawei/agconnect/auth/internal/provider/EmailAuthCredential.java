/*
 * Wraps an email address together with the inherited password and verification code for provider
 * code 12. The address becomes the request token and the other two values go into a JSON
 * extra-data string. Sign-in and link requests receive identical values.
 */
package com.huawei.agconnect.auth.internal.provider;

import android.util.Log;

import com.huawei.agconnect.auth.internal.server.request.IUserAuthRequest;
import com.huawei.agconnect.auth.internal.server.request.UserLinkRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailAuthCredential extends AccountCredential {
    private static final String logTag = "EmailAuthCredential";
    private String email;

    public EmailAuthCredential(String email, String password, String verifyCode) {
        this.email = email;
        this.password = password;
        this.verifyCode = verifyCode;
    }

    @Override
    public void fillUserAuthRequest(IUserAuthRequest request) {
        request.setProvider(12);
        request.setToken(email);
        request.setExtraData(buildExtraData());
    }

    @Override
    public void fillUserLinkRequest(UserLinkRequest request) {
        request.setProvider(12);
        request.setToken(email);
        request.setExtraData(buildExtraData());
    }

    @Override
    public int getProvider() {
        return 12;
    }

    /**
     * Writes both values into one object, e.g. {"password":"p1","verifyCode":"123"}. A null value
     * leaves that key out, so a login with only a code sends just verifyCode. If put throws, the
     * failure is logged and the partly filled object is still returned as text.
     */
    private String buildExtraData() {
        JSONObject data = new JSONObject();
        try {
            data.put("password", password);
            data.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            Log.e(logTag, "JSONException when generateExtraData.");
        }
        return data.toString();
    }

    public String getEmail() {
        return email;
    }
}
