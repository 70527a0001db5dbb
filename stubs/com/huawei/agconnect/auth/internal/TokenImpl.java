/*
 * Stand-in for the vendor's internal auth class of this name (not served): a token of the sign-in service
 * (AuthProviderImpl, AuthBackend; kept in the stored user) and the snapshot ListenerManager hands to token
 * listeners.
 */
package com.huawei.agconnect.auth.internal;

import com.huawei.agconnect.core.service.auth.Token;
import com.huawei.agconnect.core.service.auth.TokenSnapshot;

public class TokenImpl implements Token, TokenSnapshot {
    private long expirePeriod;
    private long issuedAt;
    private long notBefore;
    private String token;
    private TokenSnapshot.State state;
    private String uid;

    /** expirePeriod: seconds it is valid for; issuedAt, notBefore: seconds since 1970 (0 when unknown). */
    public TokenImpl(long expirePeriod, long issuedAt, long notBefore, String token) {
        this.expirePeriod = expirePeriod;
        this.issuedAt = issuedAt;
        this.notBefore = notBefore;
        this.token = token;
    }

    /** A change of the signed-in user: its state and uid (null once signed out). */
    public TokenImpl(TokenSnapshot.State state, String uid) {
        this.state = state;
        this.uid = uid;
    }

    @Override
    public String getTokenString() {
        return token;
    }

    public long getExpirePeriod() {
        return expirePeriod;
    }
}
