/*
 * Stand-in for the vendor's AGConnect auth entry class (not served): the abstract members AGConnectAuthImpl
 * overrides, and getInstance, which gives one AGConnectAuthImpl per AGConnectInstance (a @Singleton service).
 */
package com.huawei.agconnect.auth;

import android.app.Activity;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.internal.AGConnectAuthImpl;
import com.huawei.agconnect.core.service.auth.OnTokenListener;
import com.huawei.hmf.tasks.Task;

import java.util.List;

public abstract class AGConnectAuth {
    public static AGConnectAuth getInstance() {
        return getInstance(AGConnectInstance.getInstance());
    }

    /** The instance's one AGConnectAuthImpl, made by the instance with the constructor (Context, instance). */
    public static AGConnectAuth getInstance(AGConnectInstance instance) {
        return instance.getService(AGConnectAuthImpl.class);
    }

    public abstract Task<SignInResult> createUser(EmailUser emailUser);

    public abstract Task<SignInResult> createUser(PhoneUser phoneUser);

    public abstract Task<Void> resetPassword(String email, String newPassword, String verifyCode);

    public abstract Task<Void> resetPassword(String countryCode, String phoneNumber, String newPassword,
        String verifyCode);

    public abstract Task<VerifyCodeResult> requestVerifyCode(String email, VerifyCodeSettings settings);

    public abstract Task<VerifyCodeResult> requestVerifyCode(String countryCode, String phoneNumber,
        VerifyCodeSettings settings);

    public abstract void signOut();

    public abstract Task<SignInResult> signInAnonymously();

    public abstract Task<SignInResult> signIn(AGConnectAuthCredential credential);

    public abstract Task<SignInResult> signIn(Activity activity, int loginType);

    public abstract Task<Void> deleteUser();

    public abstract void addTokenListener(OnTokenListener listener);

    public abstract void removeTokenListener(OnTokenListener listener);

    public abstract AGConnectUser getCurrentUser();

    public abstract String getIdentifier();

    public abstract List<Integer> getSupportedAuthList();

    public abstract void setAutoCollectionAAID(boolean isEnabled);

    public abstract boolean isAutoCollectionAAID();
}
