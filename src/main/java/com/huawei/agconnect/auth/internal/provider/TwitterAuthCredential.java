/*
 * Carries Twitter sign-in data in one of two forms, both sent under provider code 3. The
 * token-plus-extra-data constructors pass their strings through unchanged. The TwitterAuthParam
 * constructor uses the fixed token "TwitterV2" and builds JSON extra data from the param on each
 * fill. The useAuthParam flag picks between the two forms in both fill methods.
 */
package com.huawei.agconnect.auth.internal.provider;

import com.huawei.agconnect.auth.TwitterAuthParam;
import com.huawei.agconnect.auth.internal.server.request.IUserAuthRequest;
import com.huawei.agconnect.auth.internal.server.request.UserLinkRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TwitterAuthCredential extends OAuth2Credential {

    private String extraData;
    private String token;
    /**
     * Only the TwitterAuthParam constructor sets this to true; the other constructors leave it
     * false and authParam null.
     */
    private boolean useAuthParam;
    private TwitterAuthParam authParam;

    public TwitterAuthCredential(String token, String extraData) {
        this(token, extraData, true);
    }

    public TwitterAuthCredential(String token, String extraData, boolean authorized) {
        this.token = token;
        this.extraData = extraData;
        this.authorized = authorized;
    }

    public TwitterAuthCredential(TwitterAuthParam authParam, boolean authorized) {
        this.token = "TwitterV2";
        this.authParam = authParam;
        this.authorized = authorized;
        this.useAuthParam = true;
    }

    @Override
    public void fillUserAuthRequest(IUserAuthRequest request) {
        request.setProvider(3);
        request.setToken(token);
        request.setExtraData(useAuthParam ? buildExtraData() : extraData);
    }

    @Override
    public void fillUserLinkRequest(UserLinkRequest request) {
        request.setProvider(3);
        request.setToken(token);
        request.setExtraData(useAuthParam ? buildExtraData() : extraData);
    }

    @Override
    public int getProvider() {
        return 3;
    }

    /**
     * Maps the param's auth code, client id, code verifier and redirect URL to the keys code,
     * client_id, code_verifier and redirect_uri. authParam must be non-null here, or this throws
     * NullPointerException.
     */
    private String buildExtraData() {
        Map<String, String> extraDataMap = new HashMap<String, String>();
        extraDataMap.put("code", authParam.getAuthCode());
        extraDataMap.put("client_id", authParam.getClientId());
        extraDataMap.put("code_verifier", authParam.getCodeVerifier());
        extraDataMap.put("redirect_uri", authParam.getRedirectUrl());

        return new JSONObject(extraDataMap).toString();
    }
}
