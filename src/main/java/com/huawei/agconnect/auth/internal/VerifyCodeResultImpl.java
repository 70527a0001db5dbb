/*
 * Requests verification codes for an email address or a phone number and reports the shortest
 * resend interval and validity period the server returns. Each public method builds a
 * VerifyCodeRequest from the settings. It then either returns the Task from sendVerifyCodeRequest
 * or wraps that Task to drive an OnVerifyCodeCallBack. Requests go through this object's own
 * AuthBackend created from the given instance.
 */
package com.huawei.agconnect.auth.internal;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.AGCAuthException;
import com.huawei.agconnect.auth.VerifyCodeResult;
import com.huawei.agconnect.auth.VerifyCodeSettings;
import com.huawei.agconnect.auth.internal.server.AuthBackend;
import com.huawei.agconnect.auth.internal.server.request.VerifyCodeRequest;
import com.huawei.agconnect.auth.internal.server.response.VerifyCodeResponse;
import com.huawei.agconnect.auth.internal.utils.Utils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.ResultTaskSource;
import com.huawei.hmf.tasks.TaskExecutors;

public class VerifyCodeResultImpl {
    private AuthBackend backend;

    public VerifyCodeResultImpl(AGConnectInstance instance) {
        backend = new AuthBackend(instance);
    }

    public Task<VerifyCodeResult> requestVerifyCode(String email, VerifyCodeSettings settings) {
        VerifyCodeRequest request = buildVerifyCodeRequest(email, null, settings);
        return sendVerifyCodeRequest(request);
    }

    /**
     * Sends the same request as requestVerifyCode(email, settings) but reports through the
     * callback. Null settings or a null callback throw before anything is posted.
     */
    public void requestVerifyCodeWithCallback(String email, VerifyCodeSettings settings,
        VerifyCodeSettings.OnVerifyCodeCallBack back) {
        VerifyCodeRequest request = buildVerifyCodeRequest(email, null, settings);
        sendVerifyCodeRequestWithCallback(request, back);
    }

    public Task<VerifyCodeResult> requestPhoneVerifyCode(
        String countryCode, String phoneNumber, VerifyCodeSettings settings) {
        VerifyCodeRequest request = buildVerifyCodeRequest(null,
            Utils.combinePhone(countryCode, phoneNumber), settings);
        return sendVerifyCodeRequest(request);
    }

    /**
     * Builds a phone request from the country code and number, with email left null, and reports
     * through the callback.
     */
    public void requestVerifyCodeForEmailOrPhone(
        String countryCode,
        String phoneNumber,
        VerifyCodeSettings settings,
        VerifyCodeSettings.OnVerifyCodeCallBack back) {
        VerifyCodeRequest request = buildVerifyCodeRequest(null,
            Utils.combinePhone(countryCode, phoneNumber), settings);
        sendVerifyCodeRequestWithCallback(request, back);
    }

    /**
     * Null settings throw synchronously. Every caller here sets exactly one of email and phone. A
     * send interval of 0 is treated as unset and is not copied into the request.
     */
    private VerifyCodeRequest buildVerifyCodeRequest(String email, String phone, VerifyCodeSettings settings) {
        if (settings == null) {
            throw new IllegalArgumentException("invalid verifyCodeSettings.");
        }
        VerifyCodeRequest request = new VerifyCodeRequest();
        request.setEmail(email);
        request.setPhone(phone);
        request.setAction(settings.getAction());
        request.setLang(settings.getLang());
        if (settings.getSendInterval() != 0) {
            request.setSendInterval(settings.getSendInterval());
        }
        return request;
    }

    private Task<VerifyCodeResult> sendVerifyCodeRequest(VerifyCodeRequest request) {
        final ResultTaskSource<VerifyCodeResult> taskSource = new ResultTaskSource<>();
        Task<VerifyCodeResponse> responseTask = backend.post(request, VerifyCodeResponse.class);
        // No executor is passed here, unlike the callback path below. A response whose isSuccess()
        // is false becomes an AGCAuthException built from it.
        responseTask.addOnSuccessListener(new OnSuccessListener<VerifyCodeResponse>() {
            @Override
            public void onSuccess(VerifyCodeResponse response) {
                if (response.isSuccess()) {
                    taskSource.setResult(new VerifyCodeResult(
                        response.getShortestInterval(), response.getValidityPeriod()));
                } else {
                    AGCAuthException e = new AGCAuthException(response);
                    taskSource.setException(e);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                taskSource.setException(e);
            }

        });
        return taskSource.getTask();
    }

    private void sendVerifyCodeRequestWithCallback(
        VerifyCodeRequest request, final VerifyCodeSettings.OnVerifyCodeCallBack back) {
        if (back == null) {
            throw new IllegalArgumentException("callback can not be null.");
        }
        Task<VerifyCodeResult> resultTask = sendVerifyCodeRequest(request);
        // Both callbacks are dispatched through TaskExecutors.defaultExecutor(). On success the
        // result is unpacked into its interval and validity period as two arguments.
        resultTask.addOnSuccessListener(TaskExecutors.defaultExecutor(), new OnSuccessListener<VerifyCodeResult>() {
            @Override
            public void onSuccess(VerifyCodeResult result) {
                back.onVerifySuccess(result.getShortestInterval(),
                    result.getValidityPeriod());
            }
        }).addOnFailureListener(TaskExecutors.defaultExecutor(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                back.onVerifyFailure(e);
            }

        });
    }
}
