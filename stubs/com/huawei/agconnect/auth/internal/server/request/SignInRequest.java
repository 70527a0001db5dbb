/*
 * Stand-in for the vendor's internal auth request class of this name (not served): sign-in with a credential.
 */
package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.AGConnectInstance;

public class SignInRequest extends SignInBaseRequest {
    public SignInRequest(AGConnectInstance instance) {
        super(instance);
    }
}
