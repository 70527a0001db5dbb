/*
 * Stand-in for the AGConnect core: the component registry the auth code asks for third-party sign-in
 * providers (AuthApi). This app ships none, so no type has components.
 */
package com.huawei.agconnect.api;

import java.util.Collections;
import java.util.List;

public final class AGConnectApi {
    private static final AGConnectApi INSTANCE = new AGConnectApi();

    private AGConnectApi() {
    }

    public static AGConnectApi getInstance() {
        return INSTANCE;
    }

    /** Names of the components registered for type. */
    public List<String> getComponents(Class<?> type) {
        return Collections.emptyList();
    }

    /** The component of type registered under name, or null. */
    public <T> T getObject(Class<T> type, String name) {
        return null;
    }
}
