/*
 * Stand-in for the vendor's internal auth request class of this name (not served): anonymous sign-in (provider 0,
 * token = AAID).
 */
package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.AGConnectInstance;

public class SignInAnonymousRequest extends SignInBaseRequest {
    public SignInAnonymousRequest(AGConnectInstance instance) {
        super(instance);
    }
}
