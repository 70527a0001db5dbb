/*
 * Stand-in for the vendor's internal auth response class of this name (not served): the answer to a sign-out.
 */
package com.huawei.agconnect.auth.internal.server.response;

public class SignOutResponse extends BaseResponse {
}
