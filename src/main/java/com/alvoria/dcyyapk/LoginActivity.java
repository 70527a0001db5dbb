/*
 * Signs a user in with an email or a mainland phone number plus a password through AGConnect Auth,
 * then loads that user's profile through DBUtils and records the login before opening the main
 * screen. onCreate binds the views, attaches the listeners and then checks for an existing
 * AGConnect session, which skips the form entirely. A tap on login runs attemptLogin, which
 * validates the input and calls signInWithEmail or signInWithPhone. Their success callbacks pass
 * the returned uid to loadUserInfo, which writes the login flags to both UserStorage and the
 * private SharedPreferences file and then navigates; a failure reveals the forgot-password link
 * instead. Guest mode skips authentication but, like login, requires the privacy checkbox.
 */
package com.alvoria.dcyyapk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.EmailAuthProvider;
import com.huawei.agconnect.auth.PhoneAuthProvider;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.agconnect.cloud.database.AGConnectCloudDB;
import com.huawei.agconnect.cloud.database.CloudDBZone;
import com.alvoria.dcyyapk.model.UserInfo;
import com.alvoria.dcyyapk.utils.DBUtils;

import java.util.regex.Pattern;

import app.storage.UserStorage;

public class LoginActivity extends AppCompatActivity {
    /**
     * Static so that the static cloud-save callbacks at the end of the class can log under the
     * same tag.
     */
    public static final String LOG_TAG = "LoginActivity";

    // UI组件
    public EditText emailInput;
    public EditText phoneInput;
    public EditText passwordInput;
    public CheckBox privacyCheckBox;
    public Button loginButton;
    public TextView registerButton;
    public TextView forgotPasswordButton;
    public TextView guestButton;
    public LinearLayout phoneTypeButton;
    public LinearLayout emailTypeButton;
    public ProgressBar progressBar;

    // 数据相关
    public SharedPreferences sharedPreferences;

    /**
     * Starts false, so phone login is the default mode; the two tab listeners flip it and call
     * updateLoginType only when the mode actually changes.
     */
    public boolean isEmailMode = false;
    /**
     * Set true only by a failed sign-in; while true, the text watchers hide the forgot-password
     * link again once the visible input is emptied.
     */
    public boolean showForgotPassword = false;
    /**
     * True while a sign-in or profile lookup is in flight; it is changed only through setLoading,
     * and both onLogin and attemptLogin return early while it is set, so repeated taps send one
     * request.
     */
    public boolean isLoading = false;

    // AGConnect相关
    public AGConnectCloudDB agConnectCloudDB;
    /**
     * Must be non-null for saveUserInfo to reach the cloud; when it is null, that method logs a
     * warning and returns.
     */
    public CloudDBZone cloudDBZone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // 初始化存储
        sharedPreferences = getSharedPreferences("user_preferences", MODE_PRIVATE);
        // Runs before any path that can call UserStorage.putPrefString or setLoggedIn, so the
        // storage is ready before the first write.
        UserStorage.init(this);

        // Must precede setupClickListeners, because the listeners dereference these fields; an id
        // missing from the layout leaves a null field and fails there.
        initViews();
        setupClickListeners();

        // 检查是否已经登录
        checkLoginStatus();
    }

    public final void initViews() {
        emailInput = findViewById(R.id.email_input);
        phoneInput = findViewById(R.id.phone_input);
        passwordInput = findViewById(R.id.password_input);
        privacyCheckBox = findViewById(R.id.privacy_checkbox);
        loginButton = findViewById(R.id.login_button);
        registerButton = findViewById(R.id.register_button);
        forgotPasswordButton = findViewById(R.id.forgot_password_button);
        guestButton = findViewById(R.id.guest_button);
        phoneTypeButton = findViewById(R.id.phone_type_button);
        emailTypeButton = findViewById(R.id.email_type_button);
        progressBar = findViewById(R.id.loading_progress);
    }

    public final void setupClickListeners() {
        loginButton.setOnClickListener(v -> onLogin());
        registerButton.setOnClickListener(v -> onRegister());
        forgotPasswordButton.setOnClickListener(v -> onForgotPassword());

        // 用户协议和隐私政策点击事件
        LinearLayout privacyLayout = privacyCheckBox.getParent() instanceof LinearLayout
                ? (LinearLayout) privacyCheckBox.getParent() : null;
        if (privacyLayout != null) {
            TextView privacyText = (TextView)privacyLayout.getChildAt(1);
            if (privacyText != null) {
                // Span offsets count UTF-16 chars in this string: "我已阅读并同意" takes indices 0–6, so
                // [7,13) covers "《用户协议》" and [14,20) covers "《隐私政策》" with 和 at 13; any change to
                // the wording must move these offsets.
                SpannableString spannableString = new SpannableString("我已阅读并同意《用户协议》和《隐私政策》");

                // 设置用户协议点击事件
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        // Both spans draw in theme_blue with an underline, so the two links look
                        // alike whatever the surrounding text colour is.
                        ds.setColor(getResources().getColor(R.color.theme_blue));
                        ds.setUnderlineText(true);
                    }
                }, 7, 13, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 设置隐私政策点击事件
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Intent intent = new Intent(LoginActivity.this, PrivacyPolicyActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.theme_blue));
                        ds.setUnderlineText(true);
                    }
                }, 14, 20, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                privacyText.setText(spannableString);
                // A ClickableSpan only receives taps when the TextView has LinkMovementMethod; the
                // transparent highlight removes the coloured background that a pressed span would
                // otherwise show.
                privacyText.setMovementMethod(LinkMovementMethod.getInstance());
                privacyText.setHighlightColor(Color.TRANSPARENT);
            }
        }

        guestButton.setOnClickListener(v -> {
            try {
                Log.d(LOG_TAG, "用户选择游客模式");
                enterGuestMode();
            } catch (Exception e) {
                Log.e(LOG_TAG, "游客模式启动失败: " + e.getMessage(), e);
                Toast.makeText(LoginActivity.this, "启动游客模式失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // 登录类型切换
        phoneTypeButton.setOnClickListener(v -> {
            // A tap on the tab that is already active does nothing, so it does not hide a
            // forgot-password link that is showing.
            if (isEmailMode) {
                isEmailMode = false;
                updateLoginType();
            }
        });

        emailTypeButton.setOnClickListener(v -> {
            if (!isEmailMode) {
                isEmailMode = true;
                updateLoginType();
            }
        });

        // 监听输入改变，控制忘记密码按钮的显示
        emailInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 输入框清空时隐藏忘记密码按钮
                if (showForgotPassword && TextUtils.isEmpty(s)) {
                    forgotPasswordButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        phoneInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // 输入框清空时隐藏忘记密码按钮
                if (showForgotPassword && TextUtils.isEmpty(s)) {
                    forgotPasswordButton.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * 检查登录状态
     */
    public final void checkLoginStatus() {
        // Any exception from AGConnect, such as the SDK not being initialised, is logged and the
        // login form stays usable.
        try {
            AGConnectAuth agConnectAuth = AGConnectAuth.getInstance();
            AGConnectUser currentUser = agConnectAuth.getCurrentUser();
            if (currentUser != null) {
                Log.d(LOG_TAG, "检测到已登录用户，直接跳转到首页");
                openMainActivity();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "检查登录状态失败: " + e.getMessage(), e);
            Log.w(LOG_TAG, "AGConnect服务不可用，继续正常登录流程");
        }
    }

    /**
     * 进入游客模式
     */
    public final void enterGuestMode() {
        try {
            // 检查隐私条款是否同意 - 游客模式需要强制同意
            if (!privacyCheckBox.isChecked()) {
                Toast.makeText(this, "请同意用户协议和隐私政策才能继续浏览", Toast.LENGTH_SHORT).show();
                Log.d(LOG_TAG, "游客模式：用户未同意隐私条款，禁止继续浏览");
                return;
            }

            Log.d(LOG_TAG, "用户选择游客模式并同意隐私条款，跳转到首页");

            // 保存用户同意隐私条款的状态到统一存储（未登录用户）- 统一使用字符串格式
            UserStorage.putPrefString("privacy_agreed", String.valueOf(true));
            // 同时保存到SharedPreferences
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("privacy_agreed", String.valueOf(true));
            // commit writes synchronously, so the flag is on disk before openMainActivity finishes
            // this activity; its boolean result is not checked here.
            editor.commit();
            Log.d(LOG_TAG, "游客模式：隐私条款同意状态已保存为字符串: true");

            // 直接跳转到主页面，不保存登录状态
            openMainActivity();
        } catch (Exception e) {
            Log.e(LOG_TAG, "游客模式启动失败: " + e.getMessage(), e);
            Toast.makeText(this, "启动游客模式失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 执行登录
     */
    public final void attemptLogin() {
        if (isLoading) {
            return;
        }

        // 重置UI状态
        forgotPasswordButton.setVisibility(View.GONE);
        showForgotPassword = false;

        // 强制验证隐私条款同意状态
        if (!privacyCheckBox.isChecked()) {
            Toast.makeText(this, "请同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
            return;
        }

        if (isEmailMode) {
            // 邮箱登录
            String email = emailInput.getText().toString().trim();
            // The password is trimmed, so leading and trailing spaces never reach the auth
            // service.
            String password = passwordInput.getText().toString().trim();

            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                Toast.makeText(this, "请输入邮箱和密码", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!Pattern.matches("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$", email)) {
                Toast.makeText(this, "请输入有效的邮箱地址", Toast.LENGTH_SHORT).show();
                return;
            }

            signInWithEmail(email, password);
        } else {
            // 手机号登录
            String phone = phoneInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();

            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
                return;
            }

            // Exactly 11 digits, starting with 1 and with a second digit from 3 to 9:
            // "13812345678" passes, "12812345678" and "1381234567" fail.
            if (!Pattern.matches("^1[3-9]\\d{9}$", phone)) {
                Toast.makeText(this, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
                return;
            }

            signInWithPhone(phone, password);
        }
    }

    /**
     * 邮箱登录
     */
    public final void signInWithEmail(String email, String password) {
        // Loading is switched on before the asynchronous call; the success and failure callbacks
        // switch it off, and the catch below does so when the call throws synchronously.
        setLoading(true);

        try {
            AGConnectAuth agConnectAuth = AGConnectAuth.getInstance();
            AGConnectAuthCredential credential = EmailAuthProvider.credentialWithPassword(email, password);
            agConnectAuth.signIn(credential)
                    .addOnSuccessListener(signInResult -> onEmailSignInSuccess(email, signInResult))
                    .addOnFailureListener(e -> onEmailSignInFailure(e));
        } catch (Exception e) {
            setLoading(false);
            Log.e(LOG_TAG, "AGConnect服务不可用，无法执行邮箱登录: " + e.getMessage(), e);
            Toast.makeText(this, "登录服务暂时不可用，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 手机号登录
     */
    public final void signInWithPhone(String phone, String password) {
        setLoading(true);

        try {
            AGConnectAuth agConnectAuth = AGConnectAuth.getInstance();
            // The country code is fixed at "86", which matches the mainland number pattern that
            // attemptLogin enforces.
            AGConnectAuthCredential credential = PhoneAuthProvider.credentialWithPassword("86", phone, password);
            agConnectAuth.signIn(credential)
                    .addOnSuccessListener(signInResult -> onPhoneSignInSuccess(phone, signInResult))
                    .addOnFailureListener(e -> onPhoneSignInFailure(e));
        } catch (Exception e) {
            setLoading(false);
            Log.e(LOG_TAG, "AGConnect服务不可用，无法执行手机号登录: " + e.getMessage(), e);
            Toast.makeText(this, "登录服务暂时不可用，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加载用户信息
     */
    public final void loadUserInfo(String userId) {
        // 通过userID查询用户信息
        setLoading(true);

        DBUtils.getUserInfoByUserId(userId, new DBUtils.UserInfoCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // 在主线程中更新UI
                runOnUiThread(() -> {
                    setLoading(false);
                    // A null profile only shows a toast; nothing here signs the AGConnect user
                    // out, and no local login flags are written.
                    if (userInfo != null) {
                        // 更新登录状态
                        UserStorage.setLoggedIn(true);
                        UserStorage.setUserId(userInfo.getUserId());

                        // 保存隐私条款同意状态到统一存储 - 统一使用字符串格式
                        UserStorage.putPrefString("privacy_agreed", String.valueOf(true));
                        // 同时保存到SharedPreferences
                        SharedPreferences.Editor loginEditor = sharedPreferences.edit();
                        loginEditor.putBoolean("isLoggedIn", true);
                        loginEditor.putString("userId", userInfo.getUserId());
                        loginEditor.putString("privacy_agreed", String.valueOf(true));
                        // The synchronous commit ensures isLoggedIn and userId are stored before
                        // the next screen starts; the result is only logged.
                        boolean commitResult = loginEditor.commit();
                        Log.d(LOG_TAG, "登录状态保存结果: " + commitResult + ", userId: " + userInfo.getUserId());
                        // 保存用户信息到本地
                        UserStorage.saveUserInfo(userInfo.getUserId() + "_settings", userInfo);
                        Log.d(LOG_TAG, "隐私条款同意状态已保存为字符串: true");

                        // 跳转到首页或返回到打卡页面
                        if (getIntent().getBooleanExtra("returnToStamp", false)) {
                            // 从打卡页面跳转过来，返回到打卡页面
                            Log.d(LOG_TAG, "登录成功，返回到打卡页面");
                            Intent intent = new Intent(LoginActivity.this, StampActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            // 正常登录流程，跳转到首页
                            openMainActivity();
                        }
                    } else {
                        // 如果查询不到用户信息，显示错误提示
                        Toast.makeText(LoginActivity.this, "未找到用户信息", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // 在主线程中更新UI
                runOnUiThread(() -> {
                    setLoading(false);
                    Log.e(LOG_TAG, "获取用户信息失败: " + error);
                    Toast.makeText(LoginActivity.this, "获取用户信息失败: " + error, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * 保存用户信息到云数据库
     */
    public final void saveUserInfo(UserInfo userInfo) {
        // Without a zone nothing is sent, and the cloud callbacks do not fire.
        if (cloudDBZone == null) {
            Log.w(LOG_TAG, "云数据库未初始化，无法保存用户信息");
            return;
        }

        try {
            // On success the callback receives the Integer produced by executeUpsert; failures
            // from the call itself are only logged.
            cloudDBZone.executeUpsert(userInfo)
                    .addOnSuccessListener(integer -> onUserInfoSaved(integer))
                    .addOnFailureListener(e -> onUserInfoSaveFailed(e));
        } catch (Exception e) {
            Log.e(LOG_TAG, "保存用户信息异常: " + e.getMessage(), e);
        }
    }

    /**
     * 更新登录类型
     */
    public final void updateLoginType() {
        // The password field is shared by both modes; only the identifier field and the tab
        // colours switch.
        if (isEmailMode) {
            emailInput.setVisibility(View.VISIBLE);
            phoneInput.setVisibility(View.GONE);
            setTabStyle(emailTypeButton, true);
            setTabStyle(phoneTypeButton, false);
        } else {
            emailInput.setVisibility(View.GONE);
            phoneInput.setVisibility(View.VISIBLE);
            setTabStyle(emailTypeButton, false);
            setTabStyle(phoneTypeButton, true);
        }

        // 重置忘记密码按钮状态
        forgotPasswordButton.setVisibility(View.GONE);
        showForgotPassword = false;
    }

    /**
     * 设置tab样式
     */
    public final void setTabStyle(LinearLayout tab, boolean active) {
        // A tab is expected to hold a label at child 0 and an underline TextView at child 1, and
        // both take the same colour.
        TextView text = (TextView) tab.getChildAt(0);
        TextView underline = (TextView) tab.getChildAt(1);
        int color = active ? getResources().getColor(R.color.theme_blue) : getResources().getColor(R.color.tab_grey);
        text.setTextColor(color);
        underline.setTextColor(color);
    }


    /**
     * 设置加载状态
     */
    public final void setLoading(boolean loading) {
        // The spinner replaces the login button rather than disabling it, so the button cannot be
        // tapped while a request is in flight.
        isLoading = loading;
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    // UI事件处理方法
    private void onLogin() {
        if (!isLoading) {
            attemptLogin();
        }
    }

    private void onRegister() {
        Intent intent = new Intent(LoginActivity.this, NewUserRegisterActivity.class);
        // Passes the current mode as "email" or "phone" and finishes this screen, so Back from
        // registration does not return here.
        intent.putExtra("registerType", isEmailMode ? "email" : "phone");
        startActivity(intent);
        finish();
    }

    private void onForgotPassword() {
        Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
        intent.putExtra("loginType", isEmailMode ? "email" : "phone");
        // Passes the raw text of the visible field, untrimmed and possibly empty.
        intent.putExtra("contactInfo", isEmailMode ? emailInput.getText().toString() : phoneInput.getText().toString());
        startActivity(intent);
    }

    public final void openMainActivity() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // CLEAR_TOP plus finish leaves the main screen on top, with no login screen to go back to.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // AGConnect回调方法
    private void onEmailSignInSuccess(String email, SignInResult signInResult) {
        // Loading is cleared here, but loadUserInfo sets it again straight away for the profile
        // lookup.
        setLoading(false);
        // 邮箱登录成功，直接获取用户信息
        UserInfo emailUserInfo = new UserInfo();
        emailUserInfo.setEmail(email);
        // The profile lookup is keyed by the AGConnect uid, not by the email that was typed.
        loadUserInfo(signInResult.getUser().getUid());
    }

    private void onEmailSignInFailure(Exception e) {
        setLoading(false);
        Toast.makeText(LoginActivity.this, "登录失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        // 登录失败时显示忘记密码按钮
        showForgotPassword = true;
        forgotPasswordButton.setVisibility(View.VISIBLE);
        Log.e(LOG_TAG, "邮箱登录失败: " + e.getMessage());
    }

    private void onPhoneSignInSuccess(String phone, SignInResult signInResult) {
        setLoading(false);
        // 手机号登录成功，直接获取用户信息
        UserInfo phoneUserInfo = new UserInfo();
        phoneUserInfo.setPhone(phone);
        // As with email, the lookup uses the uid from the sign-in result rather than the phone
        // number.
        loadUserInfo(signInResult.getUser().getUid());
    }

    private void onPhoneSignInFailure(Exception e) {
        setLoading(false);
        Toast.makeText(LoginActivity.this, "登录失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        // 登录失败时显示忘记密码按钮
        showForgotPassword = true;
        forgotPasswordButton.setVisibility(View.VISIBLE);
        Log.e(LOG_TAG, "手机号登录失败: " + e.getMessage());
    }

    /**
     * Static because it only logs; the Integer argument is the value returned from executeUpsert.
     */
    public static void onUserInfoSaved(Integer integer) {
        Log.d(LOG_TAG, "用户信息保存到云数据库成功");
    }

    public static void onUserInfoSaveFailed(Exception e) {
        Log.e(LOG_TAG, "用户信息保存到云数据库失败: " + e.getMessage(), e);
    }
}
