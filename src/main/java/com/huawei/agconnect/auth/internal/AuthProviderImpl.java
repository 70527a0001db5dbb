/*
 * Adapts AGConnectAuth to the core AuthProvider interface, exposing the uid, tokens and token
 * listeners of the signed-in user. Each method looks up AGConnectAuth.getInstance(instance) at
 * call time rather than caching it, so results follow whoever is currently signed in for that
 * instance.
 */
package com.huawei.agconnect.auth.internal;

import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.TokenResult;
import com.huawei.agconnect.core.service.auth.AuthProvider;
import com.huawei.agconnect.core.service.auth.OnTokenListener;
import com.huawei.agconnect.core.service.auth.Token;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.ResultTaskSource;
import com.huawei.hmf.tasks.TaskExecutors;

public class AuthProviderImpl implements AuthProvider {
    private final AGConnectInstance instance;

    public AuthProviderImpl(Context context, AGConnectInstance instance) {
        this.instance = instance;
    }

    @Override
    public void addTokenListener(OnTokenListener listener) {
        AGConnectAuth auth = AGConnectAuth.getInstance(instance);
        auth.addTokenListener(listener);
    }

    @Override
    public void removeTokenListener(OnTokenListener listener) {
        AGConnectAuth auth = AGConnectAuth.getInstance(instance);
        auth.removeTokenListener(listener);
    }

    @Override
    public String getUid() {
        AGConnectAuth auth = AGConnectAuth.getInstance(instance);
        // Null when nobody is signed in.
        return auth.getCurrentUser() != null ? auth.getCurrentUser().getUid() : null;
    }

    @Override
    public Task<Token> getTokens() {
        return getTokens(false);
    }

    /**
     * With no signed-in user the task succeeds with a null Token rather than failing. Otherwise
     * the user's token task is mapped into a TokenImpl holding the expire period, two 0L values
     * and the token string. Failures are forwarded unchanged.
     */
    @Override
    public Task<Token> getTokens(boolean forceRefresh) {
        final ResultTaskSource<Token> taskSource = new ResultTaskSource<>();
        AGConnectAuth auth = AGConnectAuth.getInstance(instance);
        if (auth.getCurrentUser() == null) {
            taskSource.setResult(null);
        } else {
            auth.getCurrentUser().getToken(forceRefresh).addOnCompleteListener(TaskExecutors.immediate(),
                new OnCompleteListener<TokenResult>() {
                    @Override
                    public void onComplete(Task<TokenResult> task) {
                        if (task.isSuccessful()) {
                            TokenResult result = task.getResult();
                            TokenImpl token = new TokenImpl(
                                result.getExpirePeriod(), 0L, 0L, result.getToken());
                            taskSource.setResult(token);
                        } else {
                            taskSource.setException(task.getException());
                        }
                    }
                });
        }
        return taskSource.getTask();
    }
}
