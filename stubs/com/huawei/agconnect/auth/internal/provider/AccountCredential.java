/*
 * Stand-in for the vendor's internal auth class of this name (not served): base of the in-source
 * EmailAuthCredential and PhoneAuthCredential; AGConnectAuthImpl fills the sign-in request through it.
 */
package com.huawei.agconnect.auth.internal.provider;

import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.internal.server.request.IUserAuthRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInBaseRequest;
import com.huawei.agconnect.auth.internal.server.request.UserLinkRequest;

/** An email or phone account with its password and/or verify code. */
public abstract class AccountCredential implements AGConnectAuthCredential {
    protected String password;
    protected String verifyCode;

    public abstract void fillUserAuthRequest(IUserAuthRequest request);

    public abstract void fillUserLinkRequest(UserLinkRequest request);

    public void fillSignInRequest(SignInBaseRequest request) {
        fillUserAuthRequest(request);
    }
}
