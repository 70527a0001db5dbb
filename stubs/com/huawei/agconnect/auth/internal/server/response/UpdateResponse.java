/*
 * Stand-in for the vendor's internal auth response class of this name (not served): the answer to a password reset.
 */
package com.huawei.agconnect.auth.internal.server.response;

public class UpdateResponse extends BaseResponse {
}
