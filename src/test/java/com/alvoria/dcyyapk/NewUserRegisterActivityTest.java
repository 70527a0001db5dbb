/*
 * Checks phone sign-up from start to finish on the login, register, main and settings screens
 * under Robolectric. The login screen's register button opens the register screen with a "phone"
 * registerType extra, and that intent is replayed into the register activity. A verification code
 * is requested and read back from the auth backend by its +86 number. Registering without a
 * password is refused, and a complete form finishes the screen and sends the user back to login
 * signed out. Signing in then finds the stored user record, and the main and settings screens show
 * the bundled default avatar.
 */
package com.alvoria.dcyyapk;

import static com.alvoria.dcyyapk.TestSupport.waitUntil;
import static com.alvoria.dcyyapk.LoginActivityTest.loginIntent;
import static com.alvoria.dcyyapk.LoginActivityTest.openLogin;
import static com.alvoria.dcyyapk.LoginActivityTest.signInWithPhone;
import static com.alvoria.dcyyapk.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.internal.server.AuthBackend;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.storage.UserStorage;

@RunWith(RobolectricTestRunner.class)
public class NewUserRegisterActivityTest {

    @Test
    public void registerWithPhoneCodeCreatesAccountAndRecord() throws Exception {
        LoginActivity login = openLogin(loginIntent());
        login.findViewById(R.id.register_button).performClick();
        // The intent the login screen started is captured here so the register activity can be
        // built with its exact extras.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals("phone", started.getStringExtra("registerType"));

        NewUserRegisterActivity register = Robolectric.buildActivity(NewUserRegisterActivity.class, started)
                .setup().get();
        type(register, R.id.account_input, "13800000006");
        register.findViewById(R.id.send_code_button).performClick();
        // Sending the code runs asynchronously, so the test waits for the code-sent toast before
        // reading the code from the backend.
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = AuthBackend.getSentVerifyCode("+8613800000006");
        assertNotNull(code);

        type(register, R.id.verify_code_input, code);
        register.findViewById(R.id.register_button).performClick();
        // Phone and code alone are not enough: with the password still empty, register is refused
        // with the fill-in-everything toast.
        assertEquals("请填写完整的注册信息", ShadowToast.getTextOfLatestToast());

        type(register, R.id.password_input, "pass1234");
        register.findViewById(R.id.register_button).performClick();
        // Success is detected by the register screen finishing, and only then are its toast and
        // the next started intent checked.
        waitUntil(register::isFinishing);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // Registration leaves nobody signed in, so the account is used for the first time in the
        // sign-in below.
        assertNull(AGConnectAuth.getInstance().getCurrentUser());

        // First sign-in on the login screen finds the new user's record.
        LoginActivity again = openLogin(back);
        signInWithPhone(again, "13800000006", "pass1234");
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        String uid = AGConnectAuth.getInstance().getCurrentUser().getUid();
        // The user record is stored under the key uid + "_settings", and its userId must equal the
        // signed-in uid.
        assertEquals(uid, UserStorage.getUserInfo(uid + "_settings").getUserId());

        // The new member's record names no uploaded avatar: Main and Settings show the bundled one
        // (with Picasso's provider from the manifest in place, as Android creates it at start).
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShowsDefaultAvatar(main.findViewById(R.id.USER_AVATAR));
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        assertShowsDefaultAvatar(settings.findViewById(R.id.avatar_image));
    }

    private static void assertShowsDefaultAvatar(ImageView view) {
        // The drawable must have been created from the default_avatar resource id, not merely be
        // any image.
        assertEquals(R.drawable.default_avatar, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
