/*
 * Registers a new account by email or by phone number with the AGConnect auth service. The
 * intent's registerType extra sets the mode once in onCreate. That mode picks the account field's
 * hint and keyboard, and it chooses the email or phone form of both auth calls made here. The
 * send-code button requests a verification code, and the register button creates the user from the
 * account, the code and the password. On success the new user's info record is written, the
 * session is signed out, and the login screen is started in place of this one. The static
 * requestVerifyCode is also used by the password reset screen, which passes its own action.
 */
package com.alvoria.dcyyapk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.EmailUser;
import com.huawei.agconnect.auth.PhoneUser;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.agconnect.auth.VerifyCodeResult;
import com.huawei.agconnect.auth.VerifyCodeSettings;
import com.alvoria.dcyyapk.utils.DBUtils;
import com.huawei.hmf.tasks.Task;

/**
 * 新用户注册页
 * 由LoginActivity启动，extra "registerType" 为 "email" 或 "phone"（登录页当前的标签）。
 * 请求验证码后以验证码和密码注册，创建用户信息记录，然后回到登录页。
 */
public class NewUserRegisterActivity extends AppCompatActivity {
    /**
     * Used only by register's failure log; the static helper logs under the calling activity's
     * simple class name instead.
     */
    public static final String LOG_TAG = "NewUserRegisterActivity";

    // UI组件
    public EditText accountInput;
    public EditText verifyCodeInput;
    public EditText passwordInput;
    public Button sendCodeButton;
    public Button registerButton;

    /**
     * Set once in onCreate and read by every email-or-phone branch below.
     */
    public boolean isEmailMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_register);

        // equals is called on the literal, so a missing extra (null) gives phone mode, as does any
        // other value, including "Email" in a different case.
        isEmailMode = "email".equals(getIntent().getStringExtra("registerType"));

        accountInput = findViewById(R.id.account_input);
        verifyCodeInput = findViewById(R.id.verify_code_input);
        passwordInput = findViewById(R.id.password_input);
        sendCodeButton = findViewById(R.id.send_code_button);
        registerButton = findViewById(R.id.register_button);

        // 邮箱或手机号输入框
        accountInput.setHint(isEmailMode ? R.string.account_email_hint : R.string.account_phone_hint);
        // Email mode combines the text class with the email-address variation; phone mode uses the
        // phone class alone.
        accountInput.setInputType(isEmailMode ? InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_CLASS_PHONE);

        // The listeners are attached after every field has been found, because both handlers read
        // the inputs.
        sendCodeButton.setOnClickListener(v -> requestVerifyCode());
        registerButton.setOnClickListener(v -> register());
    }

    /**
     * 请求注册验证码
     */
    public final void requestVerifyCode() {
        // The registration action makes the code usable by createUser in register.
        requestVerifyCode(this, accountInput, isEmailMode, VerifyCodeSettings.ACTION_REGISTER_LOGIN);
    }

    /**
     * 请求验证码（注册或重置密码，由action决定），手机号使用国家码 "86"
     */
    static void requestVerifyCode(Activity activity, EditText accountInput, boolean isEmailMode, int action) {
        String account = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(activity, isEmailMode ? "请输入邮箱" : "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        // The action passed by the caller decides whether the code is for registration or for a
        // password reset; the locale is fixed at zh_CN.
        VerifyCodeSettings settings = new VerifyCodeSettings(action, "zh_CN", 0);
        AGConnectAuth agConnectAuth = AGConnectAuth.getInstance();
        // Email accounts use the two-argument form; phone numbers go with the fixed country code
        // 86, so the field holds the number without it.
        Task<VerifyCodeResult> task = isEmailMode
                ? agConnectAuth.requestVerifyCode(account, settings)
                : agConnectAuth.requestVerifyCode("86", account, settings);
        // The listeners run when the task completes; the success toast only reports that the
        // request was accepted.
        task.addOnSuccessListener(result -> Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show())
                .addOnFailureListener(e -> {
                    // Logging under the caller's class name means a failure on the reset screen is
                    // logged as ResetPasswordActivity.
                    Log.e(activity.getClass().getSimpleName(), "验证码发送失败: " + e.getMessage());
                    Toast.makeText(activity, "验证码发送失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * 以验证码和密码注册
     */
    public final void register() {
        // All three fields are trimmed, so the password is created without any leading or trailing
        // spaces.
        String account = accountInput.getText().toString().trim();
        String verifyCode = verifyCodeInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // Any empty field stops here, before the auth service is called.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请填写完整的注册信息", Toast.LENGTH_SHORT).show();
            return;
        }

        AGConnectAuth agConnectAuth = AGConnectAuth.getInstance();
        // Same mode split as requestVerifyCode, with country code 86 for phones. The code must
        // come from a request made for the same account.
        Task<SignInResult> task = isEmailMode
                ? agConnectAuth.createUser(new EmailUser(account, password, verifyCode))
                : agConnectAuth.createUser(new PhoneUser("86", account, password, verifyCode));
        // Only a successful task reaches onRegisterSuccess. A failure shows the service's message
        // and leaves the fields as typed, for a retry.
        task.addOnSuccessListener(this::onRegisterSuccess)
                .addOnFailureListener(e -> {
                    Log.e(LOG_TAG, "注册失败: " + e.getMessage());
                    Toast.makeText(this, "注册失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Takes the uid of the newly created user, creates that user's default info record, signs the
     * user out and replaces this screen with the login screen.
     */
    private void onRegisterSuccess(SignInResult signInResult) {
        String userId = signInResult.getUser().getUid();
        // A failure writing the record is caught and logged, so the account stays created and the
        // screen still goes on to login.
        try {
            // 写入用户信息表，首次登录时LoginActivity.loadUserInfo按userId查到此记录
            DBUtils.createDefaultUserInfo(userId);
        } catch (Exception e) {
            Log.e(LOG_TAG, "创建用户信息失败: " + e.getMessage(), e);
        }
        // createUser leaves the new user signed in; signing out lets the login screen run its
        // sign-in, which saves the login state.
        AGConnectAuth.getInstance().signOut();
        Toast.makeText(this, "注册成功，请登录", Toast.LENGTH_SHORT).show();

        // 返回登录页
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing removes this screen, so pressing back on the new login screen does not return
        // to registration.
        finish();
    }
}
