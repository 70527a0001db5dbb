/*
 * Checks the forgotten-password path: a failed email sign-in, the reset screen, then the new
 * password in use. A failed login makes the forgot-password button visible, and its click starts
 * the reset screen with the email already filled in. A wrong code is rejected and the screen stays
 * open. The code the backend actually sent then resets the password. Direct sign-ins afterwards
 * show that the old password fails and the new one works.
 */
package com.alvoria.dcyyapk;

import static com.alvoria.dcyyapk.TestSupport.waitUntil;
import static com.alvoria.dcyyapk.LoginActivityTest.loginIntent;
import static com.alvoria.dcyyapk.LoginActivityTest.openLogin;
import static com.alvoria.dcyyapk.LoginActivityTest.registerAccount;
import static com.alvoria.dcyyapk.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.EmailAuthProvider;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.agconnect.auth.internal.server.AuthBackend;
import com.huawei.hmf.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    /**
     * Signs in directly against the auth service, waits for the task to complete and then signs
     * out, so each call starts signed out; the caller checks isSuccessful on the returned task.
     */
    private static Task<SignInResult> signIn(String email, String password) throws Exception {
        Task<SignInResult> task = AGConnectAuth.getInstance().signIn(
                EmailAuthProvider.credentialWithPassword(email, password));
        waitUntil(task::isComplete);
        AGConnectAuth.getInstance().signOut();
        return task;
    }

    @Test
    public void resetAfterFailedSignInReplacesThePassword() throws Exception {
        registerAccount("hiker@example.com", "oldpass");
        LoginActivity login = openLogin(loginIntent());
        login.findViewById(R.id.email_type_button).performClick();
        type(login, R.id.email_input, "hiker@example.com");
        type(login, R.id.password_input, "forgotten");
        ((CheckBox) login.findViewById(R.id.privacy_checkbox)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        // The button appears only once the failed sign-in has answered, so the test waits for
        // VISIBLE rather than clicking at once.
        waitUntil(() -> login.findViewById(R.id.forgot_password_button).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.forgot_password_button).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, started).setup().get();
        // The reset screen receives the account from the login screen's intent.
        assertEquals("hiker@example.com", ((EditText) reset.findViewById(R.id.account_input)).getText().toString());
        reset.findViewById(R.id.send_code_button).performClick();
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = AuthBackend.getSentVerifyCode("hiker@example.com");

        // Builds a code that surely differs from the real one: if the backend sent "000000" the
        // test types "111111", and otherwise "000000".
        type(reset, R.id.verify_code_input, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.new_password_input, "newpass");
        reset.findViewById(R.id.reset_button).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("密码重置失败"));
        // After a failed reset the screen stays open, so the user can correct the code and try
        // again.
        assertFalse(reset.isFinishing());

        type(reset, R.id.verify_code_input, code);
        reset.findViewById(R.id.reset_button).performClick();
        waitUntil(reset::isFinishing);
        assertEquals("密码重置成功，请使用新密码登录", ShadowToast.getTextOfLatestToast());
        // Both sign-ins go through the helper above, which signs out each time, so the second
        // attempt starts from no session as well.
        assertFalse(signIn("hiker@example.com", "oldpass").isSuccessful());
        assertTrue(signIn("hiker@example.com", "newpass").isSuccessful());
    }
}
