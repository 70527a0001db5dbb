/*
 * Stand-in for the storage SDK's service type (not served here): what the service container hands out.
 */
package com.huawei.agconnect.cloud.storage.core;

public interface AGCStorageService {
}
