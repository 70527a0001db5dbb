/*
 * Stand-in for the vendor's internal auth response class of this name (not served): the answer to a register,
 * which signs the new account in (same fields as a sign-in).
 */
package com.huawei.agconnect.auth.internal.server.response;

public class RegisterUserResponse extends SignInResponse {
}
