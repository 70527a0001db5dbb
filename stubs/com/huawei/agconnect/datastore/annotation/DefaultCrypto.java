/*
 * Stand-in for the AGConnect core: names the default protection of a stored value (see AgcCrypto).
 */
package com.huawei.agconnect.datastore.annotation;

public final class DefaultCrypto {
    private DefaultCrypto() {
    }
}
