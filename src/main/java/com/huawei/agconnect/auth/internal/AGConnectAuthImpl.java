/*
 * Implements authentication for one AGConnectInstance: creating email and phone users, resetting
 * passwords, requesting verification codes, signing in anonymously, with a credential or through
 * an activity, and signing out, deleting users and registering token listeners. Each network
 * operation builds a request, posts it through AuthBackend and feeds the typed response into a
 * ResultTaskSource. The returned Task fails either when the post itself fails or when the
 * response's isSuccess() is false. StoredUser holds the shared state: successful registrations and
 * sign-ins save the new user as SIGNED_IN before completing the task, sign-out and deletion save
 * null as SIGNED_OUT, and getCurrentUser reads from it.
 */
package com.huawei.agconnect.auth.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.api.AGConnectApi;
import com.huawei.agconnect.auth.AGCAuthException;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.EmailUser;
import com.huawei.agconnect.auth.PhoneUser;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.agconnect.auth.VerifyCodeResult;
import com.huawei.agconnect.auth.VerifyCodeSettings;
import com.huawei.agconnect.auth.api.AuthApi;
import com.huawei.agconnect.auth.api.AuthLoginListener;
import com.huawei.agconnect.auth.internal.provider.AccountCredential;
import com.huawei.agconnect.auth.internal.provider.OAuth2Credential;
import com.huawei.agconnect.auth.internal.server.AuthBackend;
import com.huawei.agconnect.auth.internal.server.request.DeleteUserRequest;
import com.huawei.agconnect.auth.internal.server.request.RegisterUserRequest;
import com.huawei.agconnect.auth.internal.server.request.ResetPasswordRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInAnonymousRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInBaseRequest;
import com.huawei.agconnect.auth.internal.server.request.SignInRequest;
import com.huawei.agconnect.auth.internal.server.request.SignOutRequest;
import com.huawei.agconnect.auth.internal.server.response.DeleteUserResponse;
import com.huawei.agconnect.auth.internal.server.response.RegisterUserResponse;
import com.huawei.agconnect.auth.internal.server.response.SignInAnonymousResponse;
import com.huawei.agconnect.auth.internal.server.response.SignInResponse;
import com.huawei.agconnect.auth.internal.server.response.SignOutResponse;
import com.huawei.agconnect.auth.internal.server.response.UpdateResponse;
import com.huawei.agconnect.auth.internal.storage.ListenerManager;
import com.huawei.agconnect.auth.internal.storage.StoredCollectAAID;
import com.huawei.agconnect.auth.internal.storage.StoredUser;
import com.huawei.agconnect.auth.internal.user.AGConnectDefaultUser;
import com.huawei.agconnect.auth.internal.utils.Utils;
import com.huawei.agconnect.common.api.AAID;
import com.huawei.agconnect.core.service.auth.OnTokenListener;
import com.huawei.agconnect.core.service.auth.TokenSnapshot;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.ResultTaskSource;
import com.huawei.hmf.tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is set once in the constructor, and the per-user state lives in StoredUser, so all
 * callers of this singleton share one current user.
 */
@Singleton
public class AGConnectAuthImpl extends AGConnectAuth {
    /**
     * Passed to request constructors and AuthBackend, and its identifier is returned by
     * getIdentifier.
     */
    private final AGConnectInstance instance;
    /**
     * Source of getCurrentUser, written by every registration, sign-in, sign-out, deletion and
     * password-set update below.
     */
    private final StoredUser storedUser;
    /**
     * post returns a Task typed by the response class given with each request.
     */
    private final AuthBackend backend;
    /**
     * Verification-code requests are delegated here; it builds its own AuthBackend from the same
     * instance.
     */
    private final VerifyCodeResultImpl verifyCodeResult;

    public AGConnectAuthImpl(Context context, AGConnectInstance instance) {
        this.instance = instance;
        this.storedUser = new StoredUser(instance);
        this.backend = new AuthBackend(instance);
        verifyCodeResult = new VerifyCodeResultImpl(instance);
    }

    /**
     * A null emailUser throws at once instead of failing the task. A nonzero code from
     * verifyEmailUser(false) fails the task with that code and its message, and nothing is sent.
     * Otherwise the email, password and verify code are registered with the phone field left null.
     */
    @Override
    public Task<SignInResult> createUser(EmailUser emailUser) {
        final ResultTaskSource<SignInResult> taskSource = new ResultTaskSource<>();
        if (emailUser == null) {
            throw new IllegalArgumentException("emailUser null");
        }
        int validCode = emailUser.verifyEmailUser(false);
        if (validCode != 0) {
            String msg = AGCAuthException.getMsgByCode(validCode);
            taskSource.setException(new AGCAuthException(msg, validCode));
            return taskSource.getTask();
        }
        RegisterUserRequest request = new RegisterUserRequest(
            instance, emailUser.getEmail(), null, emailUser.getPassword(), emailUser.getVerifyCode());
        // request server to register
        Task<RegisterUserResponse> responseTask = backend.post(request, RegisterUserResponse.class);
        // Listeners run on the immediate executor. On success the user is saved as SIGNED_IN
        // before setResult, and the result wraps the user read back from StoredUser rather than
        // the locally built object.
        responseTask.addOnSuccessListener(TaskExecutors.immediate(),
            new OnSuccessListener<RegisterUserResponse>() {
                @Override
                public void onSuccess(RegisterUserResponse response) {
                    if (response.isSuccess()) {
                        // provider 12: email
                        AGConnectDefaultUser user =
                            new AGConnectDefaultUser.Builder().setUserInfo(response.getUserInfo())
                                .setEmail(emailUser.getEmail()).setAccessToken(response.getAccessToken())
                                .setRefreshToken(response.getRefreshToken()).setProviderId(12)
                                .setProviders(response.getProviders()).build();
                        AGConnectAuthImpl.this.getStoredUser().saveUser(
                            user, TokenSnapshot.State.SIGNED_IN);
                        AGConnectUser current = AGConnectAuthImpl.this.getCurrentUser();
                        SignInResult result = new SignInResultImpl(current);
                        taskSource.setResult(result);
                    } else {
                        // A response whose isSuccess() is false becomes an AGCAuthException built
                        // from that response.
                        AGCAuthException e = new AGCAuthException(response);
                        taskSource.setException(e);
                    }
                }
            }).addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Failures of the post task itself are forwarded unchanged.
                    taskSource.setException(e);
                }
            });
        return taskSource.getTask();
    }

    /**
     * Checks email, new password and verify code in that order and fails on the first empty one
     * with its own code, without contacting the server. TextUtils.isEmpty treats null and ""
     * alike.
     */
    @Override
    public Task<Void> resetPassword(String email, final String newPassword, String verifyCode) {
        final ResultTaskSource<Void> taskSource = new ResultTaskSource<>();
        if (TextUtils.isEmpty(email)) {
            taskSource.setException(new AGCAuthException("email can not be null or empty",
                    203817223));
            return taskSource.getTask();
        }
        if (TextUtils.isEmpty(newPassword)) {
            taskSource.setException(new AGCAuthException("newPassword can not " +
                    "be null or empty", 203818068));
            return taskSource.getTask();
        }
        if (TextUtils.isEmpty(verifyCode)) {
            taskSource.setException(new AGCAuthException("verify code can not be null or empty",
                    6));
            return taskSource.getTask();
        }
        // 12 is the same value createUser(EmailUser) stores as the provider id, here used as the
        // reset type.
        return requestPasswordReset(email, newPassword, verifyCode, 12);
    }

    /**
     * A null settings throws IllegalArgumentException from the request builder rather than failing
     * the task.
     */
    @Override
    public Task<VerifyCodeResult> requestVerifyCode(String email, VerifyCodeSettings settings) {
        return verifyCodeResult.requestVerifyCode(email, settings);
    }

    /**
     * Follows the email variant: a null argument throws, and a nonzero code from
     * verifyPhoneUser(false) fails the task locally. Otherwise the phone and password are
     * registered with the email field left null.
     */
    @Override
    public Task<SignInResult> createUser(PhoneUser phoneUser) {
        final ResultTaskSource<SignInResult> taskSource = new ResultTaskSource<>();
        if (phoneUser == null) {
            throw new IllegalArgumentException("phoneUser null");
        }
        int validCode = phoneUser.verifyPhoneUser(false);
        if (validCode != 0) {
            String msg = AGCAuthException.getMsgByCode(validCode);
            taskSource.setException(new AGCAuthException(msg, validCode));
            return taskSource.getTask();
        }
        // Kept as a final local so the success listener can store it on the new user.
        final String phone = phoneUser.getPhone();
        RegisterUserRequest request = new RegisterUserRequest(
            instance, null,  phone,  phoneUser.getPassword(), phoneUser.getVerifyCode());
        Task<RegisterUserResponse> responseTask = backend.post(request, RegisterUserResponse.class);
        responseTask.addOnSuccessListener(TaskExecutors.immediate(),
            new OnSuccessListener<RegisterUserResponse>() {
                @Override
                public void onSuccess(RegisterUserResponse response) {
                    if (response.isSuccess()) {
                        // provider 11: phone
                        AGConnectDefaultUser user = new AGConnectDefaultUser.Builder()
                            .setUserInfo(response.getUserInfo())
                            .setPhone(phone)
                            .setAccessToken(response.getAccessToken())
                            .setRefreshToken(response.getRefreshToken())
                            .setProviderId(11)
                            .setProviders(response.getProviders())
                            .build();
                        AGConnectAuthImpl.this.getStoredUser().saveUser(user,
                            TokenSnapshot.State.SIGNED_IN);
                        AGConnectUser current = AGConnectAuthImpl.this.getCurrentUser();
                        SignInResult result = new SignInResultImpl(current);
                        taskSource.setResult(result);
                    } else {
                        AGCAuthException e = new AGCAuthException(response);
                        taskSource.setException(e);
                    }
                }
            }).addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    taskSource.setException(e);
                }
            });
        return taskSource.getTask();
    }

    @Override
    public Task<VerifyCodeResult> requestVerifyCode(String countryCode, String phoneNumber,
        VerifyCodeSettings settings) {
        return verifyCodeResult.requestPhoneVerifyCode(countryCode, phoneNumber, settings);
    }

    /**
     * Only the new password and verify code are checked locally. The phone is combined from its
     * two parts by Utils.combinePhone and sent as the reset value. The empty verify code here
     * fails with code 7, while the email variant uses 6.
     */
    @Override
    public Task<Void> resetPassword(String countryCode, String phoneNumber, final String newValue,
        String verifyCode) {
        final ResultTaskSource<Void> taskSource = new ResultTaskSource<>();
        String phone = Utils.combinePhone(countryCode, phoneNumber);
        if (TextUtils.isEmpty(newValue)) {
            taskSource.setException(new AGCAuthException("newPassword can not be " +
                    "null or empty", 203818068));
            return taskSource.getTask();
        }
        if (TextUtils.isEmpty(verifyCode)) {
            taskSource.setException(new AGCAuthException("verify code can not be null or empty",
                    7));
            return taskSource.getTask();
        }
        // 11 matches the provider id createUser(PhoneUser) stores.
        return requestPasswordReset(phone, newValue, verifyCode, 11);
    }

    /**
     * Local sign-out happens only when a user is stored: the remote request is sent without
     * waiting for its outcome, then StoredUser is cleared with SIGNED_OUT. Every registered
     * AuthApi component is logged out whether or not a user was stored, and names that resolve to
     * null are skipped.
     */
    @Override
    public void signOut() {
        if (getCurrentUser() != null) {
            // Must come before saveUser(null), because signOutRemote reads the access and refresh
            // tokens from the stored user.
            signOutRemote();
            getStoredUser().saveUser(null, TokenSnapshot.State.SIGNED_OUT);
        }
        List<String> authServiceList = AGConnectApi.getInstance().getComponents(AuthApi.class);
        for (String authServiceName : authServiceList) {
            AuthApi authService = AGConnectApi.getInstance()
                .getObject(AuthApi.class, authServiceName);
            if (authService != null) {
                authService.logout();
            }

        }
    }

    /**
     * An existing anonymous user is returned without a network call, and a non-anonymous user
     * fails with code 5. Only when nobody is signed in is a new anonymous account requested.
     */
    @Override
    public Task<SignInResult> signInAnonymously() {
        ResultTaskSource<SignInResult> source = new ResultTaskSource<>();

        if (getCurrentUser() != null) {
            if (getCurrentUser().isAnonymous()) {
                source.setResult(new SignInResultImpl(getCurrentUser()));
            } else {
                source.setException(new AGCAuthException("already sign in a user",
                    5));
            }
        } else {
            requestAnonymousSignIn(source);
        }
        return source.getTask();
    }

    /**
     * A null credential throws at once. A current anonymous user does not block this call, while a
     * signed-in non-anonymous user fails with code 5. An unsupported credential type throws
     * synchronously from signInWithCredential instead of failing the task.
     */
    @Override
    public Task<SignInResult> signIn(AGConnectAuthCredential credential) {
        if (credential == null) {
            throw new IllegalArgumentException("credential null");
        }
        ResultTaskSource<SignInResult> source = new ResultTaskSource<>();

        if (getCurrentUser() != null && !getCurrentUser().isAnonymous()) {
            source.setException(new AGCAuthException("already sign in a user",
                    5));
        } else {
            signInWithCredential(credential, source);
        }

        return source.getTask();

    }

    /**
     * If no AuthApi is found for loginType, the task fails with code 101. Otherwise the platform
     * login runs with a listener that maps its three outcomes onto this task: cancel becomes code
     * 100, failure passes its exception through, and success chains into signIn(credential).
     */
    @Override
    public Task<SignInResult> signIn(final Activity activity, int loginType) {
        final ResultTaskSource<SignInResult> taskSource = new ResultTaskSource<>();
        // get the login service through interfaces
        AuthApi authService = Utils.getAuthApi(loginType);
        if (authService == null) {
            // the login method with the specified type is not supported
            taskSource.setException(
                new AGCAuthException("this login mode not supported",
                    101));
            return taskSource.getTask();
        }
        AuthLoginListener listener = new AuthLoginListener() {
            @Override
            public void loginSuccess(AGConnectAuthCredential credential) {
                // Any stored user, anonymous or not, is signed out first, so the credential
                // sign-in is not rejected with code 5.
                if (AGConnectAuthImpl.this.getCurrentUser() != null) {
                    AGConnectAuthImpl.this.signOut();
                }
                Task<SignInResult> task = AGConnectAuthImpl.this.signIn(credential);
                // Copies the inner task's result or exception into the outer task. Unlike the
                // other listeners, this one is registered without an executor.
                task.addOnCompleteListener(new OnCompleteListener<SignInResult>() {
                    @Override
                    public void onComplete(Task<SignInResult> task) {
                        if (task.isSuccessful()) {
                            taskSource.setResult(task.getResult());
                        } else {
                            taskSource.setException(task.getException());
                        }
                    }
                });
            }

            @Override
            public void loginFailure(Exception e) {
                taskSource.setException(e);
            }

            @Override
            public void loginCancel() {
                AGCAuthException e = new AGCAuthException("login cancel by user",
                    100);
                taskSource.setException(e);
            }
        };
        authService.login(activity, instance, listener);
        return taskSource.getTask();
    }

    @Override
    public Task<Void> deleteUser() {
        return deleteCurrentUser();
    }

    /**
     * ListenerManager.getInstance() takes no instance, so registered listeners are not scoped to
     * this AGConnectInstance.
     */
    @Override
    public void addTokenListener(OnTokenListener listener) {
        ListenerManager.getInstance().addListener(listener);
    }

    @Override
    public void removeTokenListener(OnTokenListener listener) {
        ListenerManager.getInstance().removeListener(listener);
    }

    /**
     * The post's Task is discarded, so a failed remote sign-out is neither awaited nor reported.
     * The access token goes in the request body along with the refresh token.
     */
    private void signOutRemote() {
        if (storedUser.getCurrentUser() != null) {
            SignOutRequest request = new SignOutRequest();
            request.setBodyAccessToken(storedUser.getCurrentUser().accessToken());
            request.setRefreshToken(storedUser.getCurrentUser().refreshToken());
            backend.post(request, SignOutResponse.class);
        }
    }

    /**
     * Public so other code can reach the same StoredUser. The listeners in this class also write
     * through it.
     */
    public StoredUser getStoredUser() {
        return storedUser;
    }

    /**
     * Posts provider 0 with the AAID as the token. On success it builds an anonymous user from the
     * returned uid and tokens, also with provider id 0. That user is saved as SIGNED_IN and the
     * task resolves with the stored user.
     */
    private void requestAnonymousSignIn(final ResultTaskSource<SignInResult> taskSource) {
        SignInBaseRequest request = new SignInAnonymousRequest(instance);
        request.setProvider(0);
        // put AAID into the token field
        request.setToken(AAID.INSTANCE.getId());
        backend.post(request, SignInAnonymousResponse.class)
            .addOnSuccessListener(TaskExecutors.immediate(),
                new OnSuccessListener<SignInAnonymousResponse>() {
                    @Override
                    public void onSuccess(SignInAnonymousResponse response) {
                        if (response.isSuccess()) {
                            AGConnectDefaultUser user =
                                    new AGConnectDefaultUser.Builder()
                                            .setAnonymous(true).setUid(response.getUid())
                                            .setAccessToken(response.getAccessToken())
                                            .setRefreshToken(response.getRefreshToken())
                                            .setProviderId(0).build();
                            AGConnectAuthImpl.this.getStoredUser().saveUser(user,
                                    TokenSnapshot.State.SIGNED_IN);
                            SignInResult result = new SignInResultImpl(getCurrentUser());
                            taskSource.setResult(result);
                        } else {
                            AGCAuthException e = new AGCAuthException(response);
                            taskSource.setException(e);
                        }
                    }
                }).addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        taskSource.setException(e);
                    }
                });
    }

    // delete the current user
    private Task<Void> deleteCurrentUser() {
        ResultTaskSource<Void> taskSource = new ResultTaskSource<>();
        // With no stored user the task fails locally with code 2 and nothing is sent. Otherwise
        // only the access token goes into the request.
        if (storedUser.getCurrentUser() != null) {
            DeleteUserRequest request = new DeleteUserRequest();
            request.setAccessToken(storedUser.getCurrentUser().accessToken());
            backend.post(request, DeleteUserResponse.class).addOnSuccessListener(
                TaskExecutors.immediate(), new OnSuccessListener<DeleteUserResponse>() {
                    @Override
                    public void onSuccess(DeleteUserResponse response) {
                        if (response.isSuccess()) {
                            // The stored user is cleared only when the response succeeds. A failed
                            // response or post leaves it in place.
                            taskSource.setResult(null);
                            storedUser.saveUser(null, TokenSnapshot.State.SIGNED_OUT);
                        } else {
                            AGCAuthException e = new AGCAuthException(response);
                            taskSource.setException(e);
                        }
                    }
                }).addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        taskSource.setException(e);
                    }
                });
        } else {
            String msg = AGCAuthException.getMsgByCode(2);
            taskSource.setException(new AGCAuthException(msg, 2));
        }
        return taskSource.getTask();
    }

    /**
     * Fills a SignInRequest from the credential. For OAuth2 credentials autoCreateUser is also
     * set, to 1 when isAuthorized() is true and 0 otherwise. Account credentials fill only their
     * own fields, and any other type throws before anything is posted. On success the user is
     * built from both the response and the credential, saved as SIGNED_IN, and the task resolves
     * with the stored user.
     */
    private void signInWithCredential(AGConnectAuthCredential credential,
                                      final ResultTaskSource<SignInResult> taskSource) {
        SignInBaseRequest request = new SignInRequest(instance);
        if (credential instanceof OAuth2Credential) {
            OAuth2Credential temp = (OAuth2Credential) credential;
            temp.fillUserAuthRequest(request);
            request.setAutoCreateUser(temp.isAuthorized() ? 1 : 0);
        } else if (credential instanceof AccountCredential) {
            AccountCredential c = (AccountCredential) credential;
            c.fillSignInRequest(request);
        } else {
            throw new IllegalArgumentException("credential type error");
        }
        backend.post(request, SignInResponse.class).addOnSuccessListener(
            TaskExecutors.immediate(), new OnSuccessListener<SignInResponse>() {
                @Override
                public void onSuccess(SignInResponse response) {
                    if (response.isSuccess()) {
                        AGConnectDefaultUser user = AGConnectDefaultUser.fromSignInResponse(
                            response, credential);
                        AGConnectAuthImpl.this.getStoredUser().saveUser(
                            user, TokenSnapshot.State.SIGNED_IN);
                        SignInResult result = new SignInResultImpl(getCurrentUser());
                        taskSource.setResult(result);
                    } else {
                        AGCAuthException e = new AGCAuthException(response);
                        taskSource.setException(e);
                    }
                }
            }).addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    taskSource.setException(e);
                }
            });
    }

    /**
     * Shared by both resetPassword overloads: resetValue is the email or combined phone, and
     * resetType is 12 or 11 to match. Failures of the post and unsuccessful responses fail the
     * task just as in the sign-in paths.
     */
    private Task<Void> requestPasswordReset(String resetValue,
                                            String newPassword,
                                            String verifyCode,
                                            int resetType) {
        final ResultTaskSource<Void> taskSource = new ResultTaskSource<>();
        ResetPasswordRequest request = new ResetPasswordRequest(
            resetValue, verifyCode, newPassword, resetType);
        Task<UpdateResponse> responseTask = backend.post(request, UpdateResponse.class);
        responseTask.addOnSuccessListener(TaskExecutors.immediate(),
            new OnSuccessListener<UpdateResponse>() {
                @Override
                public void onSuccess(UpdateResponse response) {
                    if (response.isSuccess()) {
                        // a signed-in user without a password now has one; record it
                        if (getCurrentUser() != null
                            && getCurrentUser().getPasswordSetted() == 0) {
                            // The cast assumes the current user is an AGConnectDefaultUser, which
                            // every user built in this class is. The updated object is written
                            // back with setCurrentUser.
                            AGConnectDefaultUser currentUser =
                                    (AGConnectDefaultUser) getCurrentUser();
                            currentUser.setPasswordSetted(true);
                            getStoredUser().setCurrentUser(currentUser);
                        }
                        taskSource.setResult(null);
                    } else {
                        AGCAuthException e = new AGCAuthException(response);
                        taskSource.setException(e);
                    }
                }
            }).addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    taskSource.setException(e);
                }
            });
        return taskSource.getTask();
    }

    /**
     * Null when nobody is signed in; every sign-in guard above relies on that.
     */
    @Override
    public AGConnectUser getCurrentUser() {
        return storedUser.getCurrentUser();
    }

    @Override
    public String getIdentifier() {
        return instance.getIdentifier();
    }

    /**
     * Collects providerId() from each registered AuthApi component that resolves, in the order
     * getComponents returns them. Components resolving to null are skipped and duplicate ids are
     * kept; with no components the list is empty.
     */
    @Override
    public List<Integer> getSupportedAuthList() {
        List<String> authServiceList = AGConnectApi.getInstance().getComponents(AuthApi.class);
        List<Integer> authIdList = new ArrayList<>();
        for (String authServiceName : authServiceList) {
            AuthApi authService = AGConnectApi.getInstance().getObject(
                AuthApi.class, authServiceName);
            if (authService != null) {
                int authId = authService.providerId();
                authIdList.add(authId);
            }
        }
        return authIdList;
    }

    /**
     * The flag lives in StoredCollectAAID.getInstance(), which takes no instance, so it is not
     * scoped to this AGConnectInstance.
     */
    @Override
    public void setAutoCollectionAAID(boolean isEnabled) {
        StoredCollectAAID.getInstance().setAaidCollect(isEnabled);
    }

    @Override
    public boolean isAutoCollectionAAID() {
        return StoredCollectAAID.getInstance().getAaidCollect();
    }

}
