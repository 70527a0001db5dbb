/*
 * Carries a game player's sign-in data and writes it into requests under provider code 5. The
 * token goes in as-is, and the remaining player fields are packed into JSON extra data along with
 * the app and CP ids read from the request. No constructor defaults the authorized flag, so
 * callers always pass it.
 */
package com.huawei.agconnect.auth.internal.provider;

import com.huawei.agconnect.auth.internal.server.request.AuthBaseRequest;
import com.huawei.agconnect.auth.internal.server.request.IUserAuthRequest;
import com.huawei.agconnect.auth.internal.server.request.UserLinkRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class HWGameAuthCredential extends OAuth2Credential {
    private String token;
    private String playerId;
    private String displayName;
    private String imageUrl;
    private int playerLevel;
    private String timestamp;
    private String openId;
    private String unionId;
    private String accessToken;
    private String openIdSign;

    public HWGameAuthCredential(String token, String playerId, String displayName, String imageUrl, int playerLevel, String timestamp, boolean authorized, String openId, String unionId, String accessToken, String openIdSign) {
        this.token = token;
        this.playerId = playerId;
        this.displayName = displayName;
        this.imageUrl = imageUrl;
        this.playerLevel = playerLevel;
        this.timestamp = timestamp;
        this.authorized = authorized;
        this.openId = openId;
        this.unionId = unionId;
        this.accessToken = accessToken;
        this.openIdSign = openIdSign;
    }

    @Override
    public void fillUserAuthRequest(IUserAuthRequest request) {
        request.setProvider(5);
        request.setToken(token);
        // The app and CP ids come from the request itself, so extra data is built only for an
        // AuthBaseRequest. Any other IUserAuthRequest gets just provider and token.
        if (request instanceof AuthBaseRequest) {
            request.setExtraData(this.buildGameExtraData((AuthBaseRequest)request));
        }
    }

    @Override
    public void fillUserLinkRequest(UserLinkRequest request) {
        request.setProvider(5);
        request.setToken(token);
        // UserLinkRequest is passed straight to the builder, so by type it is an AuthBaseRequest.
        request.setExtraData(this.buildGameExtraData(request));
    }

    @Override
    public int getProvider() {
        return 5;
    }

    /**
     * Copies the request's app and CP ids at call time, so the request must already carry them.
     * playerLevel is stored as a JSON number and the other fields as strings; null fields are left
     * out. If any put throws, the method returns null and the request's extra data is set to null.
     */
    private String buildGameExtraData(AuthBaseRequest authBaseRequest) {
        String gameExtraData = null;

        try {
            JSONObject gameObject = new JSONObject();
            gameObject.put("appId", authBaseRequest.getAppId());
            gameObject.put("cpId", authBaseRequest.getCpId());
            gameObject.put("ts", this.timestamp);
            gameObject.put("playerId", this.playerId);
            gameObject.put("playerLevel", this.playerLevel);
            gameObject.put("displayName", this.displayName);
            gameObject.put("imageUrl", this.imageUrl);
            gameObject.put("openId", this.openId);
            gameObject.put("unionId", this.unionId);
            gameObject.put("accessToken", this.accessToken);
            gameObject.put("openIdSign", this.openIdSign);
            gameExtraData = gameObject.toString();
        } catch (JSONException e) {
        }

        return gameExtraData;
    }
}
