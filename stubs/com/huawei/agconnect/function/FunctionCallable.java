/*
 * Stand-in for the AGConnect cloud function client: one callable function. call() is the server
 * boundary; see AGConnectFunction.
 */
package com.huawei.agconnect.function;

import android.util.Log;

import com.huawei.hmf.tasks.ResultTaskSource;
import com.huawei.hmf.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FunctionCallable {
    private static final String TAG = "AGConnectFunction";
    private final String name;

    FunctionCallable(String name) {
        this.name = name;
    }

    /** body is the payload map; the mail function reads its to, subject and content. */
    public Task<FunctionResult> call(Object body) {
        ResultTaskSource<FunctionResult> source = new ResultTaskSource<>();
        if (!"generateemailalert-$latest".equals(name)) {
            source.setException(new AGCFunctionException("function not found: " + name, 404));
        } else {
            Map<String, String> mail = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) body).entrySet()) {
                mail.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            synchronized (AGConnectFunction.class) {
                AGConnectFunction.SENT_MAILS.add(mail);
            }
            Log.i(TAG, "mail recorded, to: " + mail.get("to") + ", subject: " + mail.get("subject")
                    + ", content: " + mail.get("content"));
            source.setResult(new FunctionResult("{\"result\":\"sent\"}"));
        }
        return source.getTask();
    }
}
