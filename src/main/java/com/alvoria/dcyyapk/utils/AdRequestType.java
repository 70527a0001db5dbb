package com.alvoria.dcyyapk.utils;

/**
 * 广告请求类型
 */
public enum AdRequestType {
    LOCATION_BASED, // 基于地理位置
    AUDIENCE_BASED, // 基于受众人群
    CONTEXT_BASED   // 基于上下文信息
}
