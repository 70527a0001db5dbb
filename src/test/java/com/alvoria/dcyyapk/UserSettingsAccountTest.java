/*
 * Runs sign-out and account deletion end to end from the settings screen. Each test registers a
 * phone account with its own number and signs it in through LoginActivityTest's helpers, then
 * answers the confirmation dialogs. After each answer the test checks that the AGConnect auth user
 * and UserStorage agree. Cancelling changes neither. Success toasts, clears both and starts
 * MainActivity. Deletion also covers a refused delete once the auth session has ended, and a later
 * sign-in that fails because the account is gone.
 */
package com.alvoria.dcyyapk;

import static com.alvoria.dcyyapk.TestSupport.waitUntil;
import static com.alvoria.dcyyapk.LoginActivityTest.loginIntent;
import static com.alvoria.dcyyapk.LoginActivityTest.openLogin;
import static com.alvoria.dcyyapk.LoginActivityTest.registerAccount;
import static com.alvoria.dcyyapk.LoginActivityTest.signInWithPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.huawei.agconnect.auth.AGCAuthException;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.PhoneAuthProvider;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.hmf.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.storage.UserStorage;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsAccountTest {

    /** An account signed in on the login screen, and the settings screen opened as MainActivity opens it. */
    private static UserSettingsActivity openSettingsSignedIn(String phone) throws Exception {
        // The password "pass1234" is also hard-coded in signIn below, so both must change
        // together.
        registerAccount(phone, "pass1234");
        signInWithPhone(openLogin(loginIntent()), phone, "pass1234");
        // Fails early if the login screen did not mark UserStorage signed in, so later asserts are
        // not blamed for it.
        assertTrue(UserStorage.isLoggedIn());
        return Robolectric.buildActivity(UserSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserSettingsActivity.class)).setup().get();
    }

    /**
     * Signs in on the auth service directly, bypassing the screens, with country code "86" and the
     * same password as openSettingsSignedIn.
     */
    private static Task<SignInResult> signIn(String phone) throws Exception {
        Task<SignInResult> task = AGConnectAuth.getInstance().signIn(
                PhoneAuthProvider.credentialWithPassword("86", phone, "pass1234"));
        // The returned task is complete, so callers can read isSuccessful() and getException() at
        // once.
        waitUntil(task::isComplete);
        return task;
    }

    /**
     * which is a DialogInterface.BUTTON_ constant. The cast holds only if the latest dialog is an
     * androidx AlertDialog.
     */
    private static void answerLatestDialog(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        // Runs the work the click posted to the main looper, such as toasts and activity starts,
        // before the caller asserts on it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void signOutReturnsToSignedOutState() throws Exception {
        UserSettingsActivity settings = openSettingsSignedIn("13800000004");
        settings.findViewById(R.id.logout_button).performClick();
        // Cancelling must leave both the auth user and UserStorage signed in.
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(AGConnectAuth.getInstance().getCurrentUser());
        assertTrue(UserStorage.isLoggedIn());

        settings.findViewById(R.id.logout_button).performClick();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertNull(AGConnectAuth.getInstance().getCurrentUser());
        assertFalse(UserStorage.isLoggedIn());
        // Sign-out resets the stored user id to an empty string, not null.
        assertEquals("", UserStorage.getUserId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletedAccountCanNoLongerSignIn() throws Exception {
        UserSettingsActivity settings = openSettingsSignedIn("13800000005");
        settings.findViewById(R.id.delete_account_button).performClick();
        // Cancelling the delete must keep the auth user.
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(AGConnectAuth.getInstance().getCurrentUser());

        // the sign-in session has ended: the service refuses, and the app stays signed in
        AGConnectAuth.getInstance().signOut();
        settings.findViewById(R.id.delete_account_button).performClick();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // When deleteUser fails, the local UserStorage state is kept, as the next assert checks.
        assertEquals("注销失败，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(UserStorage.isLoggedIn());
        // Signing back in restores a session so that the next confirmed delete can succeed; the
        // assert proves it did.
        assertTrue(signIn("13800000005").isSuccessful());

        settings.findViewById(R.id.delete_account_button).performClick();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("账号注销成功", ShadowToast.getTextOfLatestToast());
        assertNull(AGConnectAuth.getInstance().getCurrentUser());
        assertFalse(UserStorage.isLoggedIn());
        assertEquals(MainActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The same credentials now fail with ACCOUNT_NOT_REGISTERED, which shows the account was
        // removed and not only signed out.
        Task<SignInResult> again = signIn("13800000005");
        assertFalse(again.isSuccessful());
        // The cast assumes the failure is an AGCAuthException; any other exception fails the test
        // with a ClassCastException.
        assertEquals(AGCAuthException.ACCOUNT_NOT_REGISTERED, ((AGCAuthException) again.getException()).getCode());
    }
}
