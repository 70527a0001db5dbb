/*
 * Stand-in for the storage SDK's connection factory type (not served here). The app passes none, and the
 * in-source storage code only hands it on, so it has no members.
 */
package com.huawei.agconnect.cloud.storage.core.net.connection;

public interface HttpURLConnectionFactory {
}
