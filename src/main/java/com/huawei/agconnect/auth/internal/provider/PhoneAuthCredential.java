/*
 * Represents a phone-number login for provider code 11. The country code and number are joined by
 * Utils.formatPhoneNumber into the request token, and the inherited password and verification code
 * travel as JSON extra data. Sign-in and link requests receive the same three values.
 */
package com.huawei.agconnect.auth.internal.provider;

import android.util.Log;

import com.huawei.agconnect.auth.internal.server.request.IUserAuthRequest;
import com.huawei.agconnect.auth.internal.server.request.UserLinkRequest;
import com.huawei.agconnect.auth.internal.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAuthCredential extends AccountCredential {
    private static final String logTag = "PhoneAuthCredential";
    private String countryCode;
    private String phoneNumber;

    public PhoneAuthCredential(String countryCode, String phoneNumber, String password, String verifyCode) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.verifyCode = verifyCode;
    }

    @Override
    public void fillUserAuthRequest(IUserAuthRequest request) {
        request.setProvider(11);
        request.setToken(getFullPhoneNumber());
        request.setExtraData(buildExtraData());
    }

    @Override
    public void fillUserLinkRequest(UserLinkRequest request) {
        request.setProvider(11);
        request.setToken(getFullPhoneNumber());
        request.setExtraData(buildExtraData());
    }

    @Override
    public int getProvider() {
        return 11;
    }

    /**
     * Produces {"password":...,"verifyCode":...}. Either value may be null, in which case org.json
     * omits that key. A JSONException is logged and the partial object is still returned.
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

    /**
     * Public so callers can read the same formatted number that is sent as the token. It is
     * recomputed on each call from the two stored parts.
     */
    public String getFullPhoneNumber() {
        return Utils.formatPhoneNumber(countryCode, phoneNumber);
    }
}
