/*
 * Exercises LoginActivity under Robolectric against AGConnectAuth and the cloud user table: phone
 * and email sign-in, guest entry, the agreement links, and skipping the form when already signed
 * in. registerAccount() creates an account through the verify-code flow, writes its default user
 * row and signs out. Each sign-in test therefore starts from a registered but signed-out account.
 * openLogin(), type() and signInWithPhone() drive the form. Sign-in is asynchronous, so checks run
 * only after waiting for isLoading to clear or for a started activity.
 */
package com.alvoria.dcyyapk;

import static com.alvoria.dcyyapk.TestSupport.await;
import static com.alvoria.dcyyapk.TestSupport.waitForRow;
import static com.alvoria.dcyyapk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvoria.dcyyapk.model.UserInfo;
import com.alvoria.dcyyapk.utils.DBUtils;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.EmailUser;
import com.huawei.agconnect.auth.PhoneUser;
import com.huawei.agconnect.auth.VerifyCodeSettings;
import com.huawei.agconnect.auth.internal.server.AuthBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.storage.UserStorage;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** An account registered through AGConnectAuth with its user record, signed out again; returns its uid. */
    static String registerAccount(String address, String password) throws Exception {
        AGConnectAuth auth = AGConnectAuth.getInstance();
        // An address containing @ is treated as an email; anything else is treated as a phone
        // number under country code 86.
        boolean email = address.contains("@");
        // Register-or-login action, zh_CN locale and a send interval of 0, so consecutive
        // registrations are not throttled.
        VerifyCodeSettings settings = new VerifyCodeSettings(VerifyCodeSettings.ACTION_REGISTER_LOGIN, "zh_CN", 0);
        await(email ? auth.requestVerifyCode(address, settings) : auth.requestVerifyCode("86", address, settings));
        // The backend keeps each sent code keyed by address; a phone key carries + and the country
        // code, so 13800000001 is looked up as +8613800000001.
        String code = AuthBackend.getSentVerifyCode(email ? address : "+86" + address);
        String uid = await(email ? auth.createUser(new EmailUser(address, password, code))
                : auth.createUser(new PhoneUser("86", address, password, code))).getUser().getUid();
        // Writes the default user row as the main screen does for a new user, and waits until it
        // is readable so the sign-in under test can load it.
        DBUtils.createDefaultUserInfo(uid);
        waitForRow(UserInfo.class, "userId", uid);
        // Signing out leaves the account in place with no session carried into the screen under
        // test.
        auth.signOut();
        return uid;
    }

    static LoginActivity openLogin(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static Intent loginIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types the phone number and password on the default (phone) tab, ticks the agreement and signs in. */
    static void signInWithPhone(LoginActivity login, String phone, String password) {
        type(login, R.id.phone_input, phone);
        type(login, R.id.password_input, password);
        ((CheckBox) login.findViewById(R.id.privacy_checkbox)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        // Sign-in runs asynchronously; the flag clears once it has succeeded or failed.
        waitUntil(() -> !login.isLoading);
    }

    @Test
    public void phoneSignInLoadsRecordAndOpensMain() throws Exception {
        String uid = registerAccount("13800000001", "pass1234");
        LoginActivity login = openLogin(loginIntent());

        signInWithPhone(login, "13800000001", "wrong");
        // A wrong password leaves no current user and shows the forgot-password button.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.forgot_password_button).getVisibility());
        assertNull(AGConnectAuth.getInstance().getCurrentUser());

        signInWithPhone(login, "13800000001", "pass1234");
        // Success finishes the login screen and starts MainActivity.
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, AGConnectAuth.getInstance().getCurrentUser().getUid());
        assertTrue(UserStorage.isLoggedIn());
        assertEquals(uid, UserStorage.getUserId());
        // The user's record is cached locally under the uid followed by _settings.
        assertNotNull(UserStorage.getUserInfo(uid + "_settings"));
    }

    @Test
    public void emailSignInFromStampReturnsToStamp() throws Exception {
        String uid = registerAccount("walker@example.com", "pass1234");
        // With returnToStamp set, a successful sign-in starts StampActivity instead of
        // MainActivity.
        LoginActivity login = openLogin(loginIntent().putExtra("returnToStamp", true));

        // The email tab swaps the phone field for the email field; the password field is shared.
        login.findViewById(R.id.email_type_button).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.email_input).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.phone_input).getVisibility());
        type(login, R.id.email_input, "walker@example.com");
        type(login, R.id.password_input, "pass1234");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("请同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());

        ((CheckBox) login.findViewById(R.id.privacy_checkbox)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        // Unlike the phone helper, this waits for the started activity itself.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(StampActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserStorage.isLoggedIn());
        assertEquals(uid, UserStorage.getUserId());
    }

    @Test
    public void guestNeedsAgreementThenOpensMainSignedOut() {
        LoginActivity login = openLogin(loginIntent());
        login.findViewById(R.id.guest_button).performClick();
        assertEquals("请同意用户协议和隐私政策才能继续浏览", ShadowToast.getTextOfLatestToast());
        // Without the agreement ticked, the guest button starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());

        ((CheckBox) login.findViewById(R.id.privacy_checkbox)).setChecked(true);
        login.findViewById(R.id.guest_button).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Guest entry records the agreement in preferences but signs no one in.
        assertEquals("true", UserStorage.getPrefString("privacy_agreed", null));
        assertFalse(UserStorage.isLoggedIn());
    }

    @Test
    public void agreementAndPolicyLinksOpenTheirScreens() {
        LoginActivity login = openLogin(loginIntent());
        // The agreement text is the second child of the row that holds the checkbox. Its clickable
        // spans are taken in order: the user agreement first, the privacy policy second.
        TextView privacyText = (TextView) ((LinearLayout) login.findViewById(R.id.privacy_checkbox).getParent())
                .getChildAt(1);
        Spanned text = (Spanned) privacyText.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        // Calling onClick on the spans directly starts each screen without a touch event.
        links[0].onClick(privacyText);
        assertEquals(UserAgreementActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        links[1].onClick(privacyText);
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserSkipsTheForm() throws Exception {
        registerAccount("13800000002", "pass1234");
        // Signs in once through a separate login screen so that a session exists.
        signInWithPhone(openLogin(loginIntent()), "13800000002", "pass1234");

        LoginActivity login = openLogin(loginIntent());
        // A new login screen opened while a session exists finishes straight away and goes to
        // MainActivity.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
