/*
 * Stand-in for the AGConnect core: names the protection of a stored value. The stand-in SharedPrefUtil
 * keeps values in the app's private SharedPreferences without further encryption.
 */
package com.huawei.agconnect.common.api;

public final class AgcCrypto {
    private AgcCrypto() {
    }
}
