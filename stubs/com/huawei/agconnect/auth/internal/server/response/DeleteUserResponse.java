/*
 * Stand-in for the vendor's internal auth response class of this name (not served): the answer to a delete-user.
 */
package com.huawei.agconnect.auth.internal.server.response;

public class DeleteUserResponse extends BaseResponse {
}
