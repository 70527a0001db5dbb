/*
 * Stand-in for the vendor's internal auth request class of this name (not served): a request sent for an app of one
 * AGConnectInstance; the app and cp ids come from its options (HWGameAuthCredential reads them).
 */
package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.AGConnectInstance;

public class AuthBaseRequest {
    private final AGConnectInstance instance;

    public AuthBaseRequest(AGConnectInstance instance) {
        this.instance = instance;
    }

    public String getAppId() {
        return instance.getOptions().getString("client/app_id");
    }

    public String getCpId() {
        return instance.getOptions().getString("client/cp_id");
    }
}
