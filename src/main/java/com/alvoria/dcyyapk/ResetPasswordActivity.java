/*
 * Resets a forgotten password with a verification code. In onCreate the loginType extra picks
 * email or phone mode, and the account field is prefilled from the contactInfo extra. The
 * send-code button reuses NewUserRegisterActivity's static requestVerifyCode with the
 * reset-password action. The reset button sends the account, the code and the new password to the
 * auth service, and this screen closes on success.
 */
package com.alvoria.dcyyapk;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.VerifyCodeSettings;
import com.huawei.hmf.tasks.Task;

/**
 * 重置密码页
 * 由LoginActivity在登录失败后启动，extra "loginType" 为 "email" 或 "phone"，
 * "contactInfo" 为登录页输入框的原始文本。重置成功后回到登录页。
 */
public class ResetPasswordActivity extends AppCompatActivity {
    public static final String LOG_TAG = "ResetPasswordActivity";

    // UI组件
    public EditText accountInput;
    public EditText verifyCodeInput;
    public EditText newPasswordInput;
    public Button sendCodeButton;
    public Button resetButton;

    public boolean isEmailMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // Only the exact string "email" selects email mode; a missing or different extra means
        // phone mode.
        isEmailMode = "email".equals(getIntent().getStringExtra("loginType"));

        accountInput = findViewById(R.id.account_input);
        verifyCodeInput = findViewById(R.id.verify_code_input);
        newPasswordInput = findViewById(R.id.new_password_input);
        sendCodeButton = findViewById(R.id.send_code_button);
        resetButton = findViewById(R.id.reset_button);

        // 预填登录页输入的邮箱或手机号
        accountInput.setHint(isEmailMode ? R.string.account_email_hint : R.string.account_phone_hint);
        accountInput.setInputType(isEmailMode ? InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_CLASS_PHONE);
        // The prefilled text is not trimmed here, only when the buttons read it. A missing
        // contactInfo leaves the field empty.
        accountInput.setText(getIntent().getStringExtra("contactInfo"));

        sendCodeButton.setOnClickListener(v -> requestVerifyCode());
        resetButton.setOnClickListener(v -> resetPassword());
    }

    /**
     * 请求重置密码验证码
     */
    public final void requestVerifyCode() {
        // Same request flow as registration: empty-field check, country code 86 for phones, and
        // toasts; only the action differs.
        NewUserRegisterActivity.requestVerifyCode(this, accountInput, isEmailMode, VerifyCodeSettings.ACTION_RESET_PASSWORD);
    }

    /**
     * 以验证码设置新密码
     */
    public final void resetPassword() {
        // The new password is trimmed like the registration password, so both are stored without
        // outer spaces.
        String account = accountInput.getText().toString().trim();
        String verifyCode = verifyCodeInput.getText().toString().trim();
        String newPassword = newPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(newPassword)) {
            Toast.makeText(this, "请填写完整的信息", Toast.LENGTH_SHORT).show();
            return;
        }

        AGConnectAuth agConnectAuth = AGConnectAuth.getInstance();
        // The phone form adds country code 86. The code must have been requested with the reset
        // action for this account.
        Task<Void> task = isEmailMode
                ? agConnectAuth.resetPassword(account, newPassword, verifyCode)
                : agConnectAuth.resetPassword("86", account, newPassword, verifyCode);
        // No intent is started on success; finishing returns to whatever screen is below this one.
        task.addOnSuccessListener(aVoid -> {
            Toast.makeText(this, "密码重置成功，请使用新密码登录", Toast.LENGTH_SHORT).show();
            // 登录页仍在栈中，关闭本页即回到登录页
            finish();
        }).addOnFailureListener(e -> {
            // On failure the screen stays open with its fields intact, so the user can request a
            // new code and try again.
            Log.e(LOG_TAG, "密码重置失败: " + e.getMessage());
            Toast.makeText(this, "密码重置失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        });
    }
}
