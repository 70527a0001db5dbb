/*
 * Stand-in for the vendor's internal auth user class of this name (not served): built by AGConnectAuthImpl
 * from the sign-in service's answers, stored as JSON by StoredUser (through SharedPrefUtil) and read back.
 */
package com.huawei.agconnect.auth.internal.user;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.AGCAuthException;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.TokenResult;
import com.huawei.agconnect.auth.internal.TokenImpl;
import com.huawei.agconnect.auth.internal.server.response.SignInResponse;
import com.huawei.agconnect.auth.internal.server.response.UserInfo;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.ResultTaskSource;

import java.util.List;
import java.util.Map;

/**
 * Holds a signed-in account's profile, tokens and provider list, filled field by field through
 * Builder or from a sign-in answer by fromSignInResponse; getToken hands back the stored access
 * token, or fails with TOKEN_INVALID when none is set.
 */
public class AGConnectDefaultUser implements AGConnectUser {
    private String uid;
    private String displayName;
    private String email;
    private String phone;
    private boolean anonymous;
    private int providerId;
    private int passwordSetted;
    private TokenImpl accessToken;
    private String refreshToken;
    private ProviderInfoService providerInfo = new ProviderInfoService();
    private transient AGConnectInstance agcInstance;

    public static AGConnectDefaultUser fromSignInResponse(SignInResponse response,
        AGConnectAuthCredential credential) {
        return new Builder().setUserInfo(response.getUserInfo()).setAccessToken(response.getAccessToken())
            .setRefreshToken(response.getRefreshToken()).setProviderId(credential.getProvider())
            .setProviders(response.getProviders()).build();
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public boolean isAnonymous() {
        return anonymous;
    }

    @Override
    public int getPasswordSetted() {
        return passwordSetted;
    }

    public void setPasswordSetted(boolean passwordSetted) {
        this.passwordSetted = passwordSetted ? 1 : 0;
    }

    /**
     * The access token the sign-in service issued. It stays valid there until sign-out or deletion, so a
     * forced refresh gives the same token.
     */
    @Override
    public Task<TokenResult> getToken(boolean forceRefresh) {
        ResultTaskSource<TokenResult> source = new ResultTaskSource<>();
        if (accessToken == null) {
            source.setException(new AGCAuthException(
                AGCAuthException.getMsgByCode(AGCAuthException.TOKEN_INVALID), AGCAuthException.TOKEN_INVALID));
        } else {
            final TokenImpl token = accessToken;
            source.setResult(new TokenResult() {
                @Override
                public String getToken() {
                    return token.getTokenString();
                }

                @Override
                public long getExpirePeriod() {
                    return token.getExpirePeriod();
                }
            });
        }
        return source.getTask();
    }

    public String accessToken() {
        return accessToken != null ? accessToken.getTokenString() : null;
    }

    public String refreshToken() {
        return refreshToken;
    }

    public void setAgcInstance(AGConnectInstance agcInstance) {
        this.agcInstance = agcInstance;
    }

    public static class Builder {
        private final AGConnectDefaultUser user = new AGConnectDefaultUser();

        public Builder setUserInfo(UserInfo userInfo) {
            user.uid = userInfo.getUid();
            user.displayName = userInfo.getDisplayName();
            user.email = userInfo.getEmail();
            user.phone = userInfo.getPhone();
            user.passwordSetted = userInfo.getPasswordSetted();
            return this;
        }

        public Builder setUid(String uid) {
            user.uid = uid;
            return this;
        }

        public Builder setEmail(String email) {
            user.email = email;
            return this;
        }

        public Builder setPhone(String phone) {
            user.phone = phone;
            return this;
        }

        public Builder setAccessToken(TokenImpl accessToken) {
            user.accessToken = accessToken;
            return this;
        }

        public Builder setRefreshToken(String refreshToken) {
            user.refreshToken = refreshToken;
            return this;
        }

        public Builder setProviderId(int providerId) {
            user.providerId = providerId;
            return this;
        }

        public Builder setProviders(List<Map<String, String>> providers) {
            user.providerInfo.setProviders(providers);
            return this;
        }

        public Builder setAnonymous(boolean anonymous) {
            user.anonymous = anonymous;
            return this;
        }

        public AGConnectDefaultUser build() {
            return user;
        }
    }
}
