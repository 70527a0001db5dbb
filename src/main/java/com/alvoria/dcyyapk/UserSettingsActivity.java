/*
 * Drives the signed-in user's settings screen, covering profile display, avatar replacement,
 * sign-out and deletion, and links to the user's records. onCreate wires the views, resolves the
 * current user from AppGallery Connect Auth plus locally stored settings, attaches click handlers,
 * then loads the avatar. Avatar replacement is a chain: permission check, optional rationale
 * dialog, system permission request, gallery pick, copy to a temp file, cloud upload, then a
 * database update through DBUtils. The fields uploadingAvatar, pickingImage and
 * permissionPromptShown are shared across those callbacks so that repeated taps cannot start a
 * second chain while one is still running.
 */
package com.alvoria.dcyyapk;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.cloud.storage.core.AGCStorageManagement;
import com.huawei.agconnect.cloud.storage.core.StorageReference;
import com.squareup.picasso.Picasso;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserInfo;
import com.alvoria.dcyyapk.utils.DBUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import app.storage.UserStorage;

/**
 * 用户设置页
 * 功能：
 * 1. 显示用户ID和登录账号
 * 2. 退出登录
 * 3. 更改头像（上传到华为云存储）
 */
public class UserSettingsActivity extends AppCompatActivity {

    public static final String TAG = "UserSettingsActivity";
    /**
     * Request codes passed to requestPermissions and startActivityForResult, so
     * onRequestPermissionsResult and onActivityResult can tell their own callbacks apart.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 100;
    public static final int REQUEST_PICK_IMAGE = 101;

    // UI 组件
    public ImageView avatarView;
    public TextView userIdText;
    public TextView loginAccountText;
    public TextView statusText;
    public Button logoutButton;
    public Button changeAvatarButton;

    // 用户数据
    public String userId = "";
    /**
     * Filled by loadCurrentUser from the display name, phone or email, or a suffix of the uid when
     * none is set.
     */
    public String loginAccount = "";
    public String avatarPath = "";
    /**
     * Values the code tests are "active" and "pending"; any other value is shown as disabled and
     * also blocks avatar changes.
     */
    public String userStatus = "active"; // active, pending
    /**
     * Only the value "admin" changes behaviour, revealing the admin dashboard button in
     * refreshUserInfoViews.
     */
    public String userType = "registered";

    // 华为云存储服务
    public AGCStorageManagement storageManagement;
    /**
     * Set when an upload starts and cleared on every terminal path of uploadAvatar, so
     * checkPermissionAndPickImage can refuse a second upload while one is running.
     */
    public boolean uploadingAvatar = false;

    // 标记是否正在选择图片
    public boolean pickingImage = false;

    // 是否已经显示过权限提示
    public boolean permissionPromptShown = false;

    /**
     * The views must be looked up before loadCurrentUser runs, because refreshUserInfoViews writes
     * into them; loadUserAvatar runs last, so its image replaces any avatar that loadCurrentUser
     * already put into avatarView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);

        storageManagement = AGCStorageManagement.getInstance();

        initUI();
        loadCurrentUser();
        setListeners();

        // 加载用户头像
        loadUserAvatar();
    }

    /**
     * 加载当前用户信息
     * - 若未登录：提示“请先登录, 获取更多操作！”，并跳转到登录页
     * - 若已登录：照常显示用户信息/状态/头像
     */
    public final void loadCurrentUser() {
        // Any exception here, including one from the uid suffix, is handled the same way as being
        // signed out: the user is sent to the login page.
        try {
            AGConnectUser user = AGConnectAuth.getInstance().getCurrentUser();
            if (user != null) {
                // The uid becomes the key for the local settings record, the cloud avatar folder
                // and the cache file name.
                userId = user.getUid();

                // 获取登录账号信息（用户名、邮箱或手机号）
                if (user.getDisplayName() != null && !user.getDisplayName().isEmpty()) {
                    // The account label is chosen in fixed priority: non-empty display name first,
                    // then phone, then email. Phone and email are accepted when non-null, even if
                    // empty.
                    loginAccount = user.getDisplayName();
                } else if (user.getPhone() != null) {
                    loginAccount = user.getPhone();
                } else if (user.getEmail() != null) {
                    loginAccount = user.getEmail();
                } else {
                    // Fallback label built from the last four characters of the uid, e.g. uid
                    // "1234567890" gives "用户_7890"; a uid shorter than four characters makes
                    // substring throw, which the outer catch turns into a login redirect.
                    loginAccount = "用户_" + userId.substring(userId.length() - 4);
                }

                // 从本地读取保存的 UserInfo，更新类型/状态/头像
                UserInfo u = UserStorage.getUserInfo(userId+"_settings");
                // Missing type or status falls back to "registered"/"active". The avatar object
                // name comes from a preference keyed by the stored user id plus "userAvatarPath"
                // and defaults to "default", which loadAvatarImage maps to the bundled image.
                if (u != null) {
                    userType   = (u.getUserType() != null ? u.getUserType() : "registered");
                    userStatus = (u.getStatus() != null ? u.getStatus() : "active");
                    // 头像路径为云存储中的对象名
                    avatarPath = UserStorage.getPrefString(u.getUserId()+"userAvatarPath", "default");
                }

                // UI刷新
                refreshUserInfoViews();

                // 头像加载（如果有）
                if (!avatarPath.isEmpty()) {
                    // refreshUserInfoViews may already have started this same request when no
                    // cached file exists, so the image can be requested twice; Picasso binds only
                    // the last request to avatarView.
                    loadAvatarImage(avatarPath);
                }
            } else {
                // 未登录：提示并跳转登录页
                Toast.makeText(this, "请先登录, 获取更多操作！", Toast.LENGTH_SHORT).show();

                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the login page
                // cannot return to this screen; finish() also closes it directly.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            // Same redirect as the signed-out branch, so a failed auth lookup never leaves the
            // screen showing empty user data.
            Log.e(TAG, "检查登录状态失败: " + e.getMessage(), e);
            Toast.makeText(this, "请先登录, 获取更多操作！", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 刷新用户信息相关视图（账号、ID、状态、头像、管理入口等）
     */
    public final void refreshUserInfoViews() {
        // 显示用户基本信息
        userIdText.setText("用户ID：" + userId);
        // Besides the text views, this method also sets the avatar-button state, loads the avatar
        // image and shows the admin entry, so a status or type change shows up once it is called
        // again.
        loginAccountText.setText("登录账号：" + loginAccount);

        // 仅当非 active 才显示状态文字
        if (!userStatus.equals("active")) {
            // For status "pending" the label reads 待审核; any other non-active value reads 已禁用, and
            // in both cases the avatar button is disabled.
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("当前状态: " + (userStatus.equals("pending") ? "待审核" : "已禁用"));
            // The button text is set to the same string in both branches; only the enabled state
            // differs.
            changeAvatarButton.setEnabled(false);
            changeAvatarButton.setText("点击更改头像");
        } else {
            changeAvatarButton.setEnabled(true);
            changeAvatarButton.setText("点击更改头像");
        }

        // 加载头像（本地缓存优先，再云端）
        if (!avatarPath.isEmpty()) {
            // A file named avatar_<uid>.jpg in the cache directory is checked first; when it is
            // absent, the placeholder is shown while the cloud image loads over it.
            File localFile = new File(getCacheDir(), "avatar_" + userId + ".jpg");
            if (localFile.exists()) {
                Picasso.get()
                        .load(localFile)
                        .into(avatarView);
            } else {
                avatarView.setImageResource(R.drawable.avatar_placeholder);
                loadAvatarImage(avatarPath);
            }
        } else {
            avatarView.setImageResource(R.drawable.avatar_placeholder);
        }

        // 仅管理员显示管理后台按钮
        if (userType.equals("admin")) {
            // The button is only made visible here and is never hidden again, so once an admin is
            // seen it stays shown for the life of the view.
            Button adminDashboardButton = findViewById(R.id.admin_dashboard_button);
            adminDashboardButton.setVisibility(View.VISIBLE);
            adminDashboardButton.setOnClickListener(this::openAdminDashboard);
        }
    }

    /**
     * 打开管理后台页面
     */
    private void openAdminDashboard(View v) {
        startActivity(new Intent(this, AdminDashboardActivity.class));
    }

    /**
     * 加载用户头像
     */
    public final void loadAvatarImage(String avatarPath) {
        try {
            // "default", compared case-insensitively, selects the bundled image; any other value
            // is treated as an object name inside the bucket.
            if ("default".equalsIgnoreCase(avatarPath)) {
                avatarView.setImageResource(R.drawable.default_avatar);
            } else {
                // The URL is plain concatenation, e.g. an object name "avatars/u1/x.jpg" is
                // appended straight after the bucket URL, so the bucket URL must end with a
                // separator.
                String avatarUrl = app.storage.CloudStorageUtils.getBucketUrl() + avatarPath;
                Picasso.get()
                        .load(avatarUrl)
                        .into(avatarView);
            }
        } catch (Exception e) {
            // 静默异常
            Log.d(TAG, "更改头像遇到错误， 请稍后重试!");
            // Any failure while building the request leaves the default avatar rather than a blank
            // view.
            avatarView.setImageResource(R.drawable.default_avatar);
        }
    }

    /**
     * 查询整个游迹记录
     */
    public final void openTotalRouteRecords() {
        Toast.makeText(this, "正在查询游迹记录...", Toast.LENGTH_SHORT).show();
        // The uid is passed as the "userId" extra so the route screen can query this user's
        // records.
        Intent intent = new Intent(this, MyTotalRouteActivity.class);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    /**
     * 初始化 UI 组件
     */
    public final void initUI() {
        // Each ID must exist in activity_user_settings; a missing one leaves the field null, and
        // later calls on it throw.
        avatarView = findViewById(R.id.avatar_image);
        userIdText = findViewById(R.id.user_id_text);
        loginAccountText = findViewById(R.id.login_account_text);
        statusText = findViewById(R.id.user_status_text);
        logoutButton = findViewById(R.id.logout_button);
        changeAvatarButton = findViewById(R.id.change_avatar_button);
    }

    /**
     * 设置按钮事件
     */
    public final void setListeners() {
        // The lookups below use findViewById directly, so every one of these layout IDs must exist
        // or setOnClickListener throws at startup.
        logoutButton.setOnClickListener(this::onLogoutClick);

        // 添加删除账号按钮的点击事件
        View deleteAccountButton = findViewById(R.id.delete_account_button);
        deleteAccountButton.setOnClickListener(this::onDeleteAccountClick);

        // All avatar changes enter through checkPermissionAndPickImage, which applies the
        // upload-in-progress and double-tap guards.
        changeAvatarButton.setOnClickListener(v -> checkPermissionAndPickImage());

        View userInfoContainer = findViewById(R.id.user_info_container);
        userInfoContainer.setOnClickListener(v -> openUserInfoDetails());

        View stampRecordsLayout = findViewById(R.id.stamp_records_layout);
        stampRecordsLayout.setOnClickListener(v -> queryUserStamps());

        View routeRecordsLayout = findViewById(R.id.route_records_layout);
        routeRecordsLayout.setOnClickListener(v -> openTotalRouteRecords());

        View feedbackRecordsLayout = findViewById(R.id.feedback_records_layout);
        feedbackRecordsLayout.setOnClickListener(v -> startActivity(new Intent(this, MyFeedbackActivity.class)));

        View reportRecordsLayout = findViewById(R.id.report_records_layout);
        reportRecordsLayout.setOnClickListener(v -> startActivity(new Intent(this, MyReportListActivity.class)));

        // 我的邮戳收藏
        View myStampCollectionsLayout = findViewById(R.id.my_stamp_collections_layout);
        myStampCollectionsLayout.setOnClickListener(v -> openMyStampCollections());

        // 我的游览路线
        View myRoutesLayout = findViewById(R.id.my_routes_layout);
        myRoutesLayout.setOnClickListener(this::onRoutesClick);

        // 我要反馈点击事件
        View feedbackLayout = findViewById(R.id.feedback_layout);
        feedbackLayout.setOnClickListener(this::onFeedbackClick);

        // 添加关于我们点击事件
        View aboutUsLayout = findViewById(R.id.about_us_layout);
        aboutUsLayout.setOnClickListener(this::openAboutUs);
    }

    /**
     * 加载用户头像
     */
    public final void loadUserAvatar() {
        try {
            // This local uid comes from UserStorage, not from the AGConnect user, and it shadows
            // the field of the same name.
            String userId = UserStorage.getUserId();
            if (userId != null) {
                // If no settings record exists, getUserInfo's result is dereferenced as null and
                // the resulting exception lands in the catch, which shows the default avatar.
                String avatarPath = UserStorage.getUserInfo(userId+"_settings").getAvatarImagePath();
                // This reads the image path held on the stored UserInfo, while loadCurrentUser
                // reads a separate preference, so the two can point at different images.
                if ("default".equalsIgnoreCase(avatarPath)) {
                    avatarView.setImageResource(R.drawable.default_avatar);
                } else {
                    String avatarUrl = app.storage.CloudStorageUtils.getBucketUrl() + avatarPath;
                    Picasso.get()
                            .load(avatarUrl)
                            .into(avatarView);
                }
                Log.d(TAG, "用户头像加载完成: " + userId);
            } else {
                avatarView.setImageResource(R.drawable.default_avatar);
                Log.d(TAG, "未登录用户，使用默认头像");
            }
        } catch (Exception e) {
            Log.e(TAG, "加载用户头像失败: " + e.getMessage(), e);
            avatarView.setImageResource(R.drawable.default_avatar);
        }
    }

    /**
     * 处理退出登录
     */
    private void onLogoutClick(View v) {
        // 显示确认对话框
        showLogoutDialog();
    }

    /**
     * 处理删除账号
     */
    private void onDeleteAccountClick(View v) {
        // 显示确认对话框
        showDeleteAccountDialog();
    }

    /**
     * 显示注销账号确认对话框
     */
    public final void showDeleteAccountDialog() {
        // Only the positive button proceeds; the negative button has no listener and just closes
        // the dialog.
        new AlertDialog.Builder(this)
                .setTitle("确认注销账号")
                .setMessage("注销后您的账号将被删除，" +
                        " 如果您后续想继续使用本App, 需要重新注册账号，" +
                        " 确认注销吗？")
                .setPositiveButton("确认注销", (dialog, which) -> {
                    // 执行注销操作
                    performAccountDeletion(dialog, which);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 执行账号注销操作
     */
    private void performAccountDeletion(DialogInterface dialog, int which) {
        // deleteUser is asynchronous. Local login data is cleared and the screen changes only in
        // the success listener, so a failed remote deletion leaves the local session untouched.
        try {
            // 1. 删除华为账户
            AGConnectAuth.getInstance().deleteUser()
                    .addOnSuccessListener(aVoid -> {
                        // 2. 清除本地存储的用户信息
                        UserStorage.clearLogin();

                        // 3. 显示成功提示
                        Toast.makeText(this, "账号注销成功", Toast.LENGTH_SHORT).show();

                        // 4. 跳转到主页面
                        Intent intent = new Intent(this, MainActivity.class);
                        // Clearing the task stops Back from reaching this screen after the account
                        // is gone.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    })
                    .addOnFailureListener(err -> {
                        // Asynchronous failures only log and toast; the user stays on this screen
                        // and can retry.
                        Log.e(TAG, "注销账号失败: " + err.getMessage(), err);
                        Toast.makeText(this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
                    });

        } catch (Exception e) {
            Log.e(TAG, "注销账号失败: " + e.getMessage(), e);
            Toast.makeText(this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示获取头像权限说明然后打开相册
     */
    public final void showGalleryPermissionRationale() {
        // Shown before the system permission prompt. The positive path defers the request by 300
        // ms; the negative path resets permissionPromptShown so a later tap can show this dialog
        // again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("相册权限申请")
                .setMessage("为了更换头像，应用需要访问相册权限：\n\n" +
                        "• 选择您喜欢的头像图片\n" +
                        "• 上传个人头像展示\n" +
                        "• 提升个人资料展示效果\n\n" +
                        "您的隐私对我们非常重要，我们将安全处理图片信息。")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The system request is posted on the main looper after 300 ms rather than
                        // issued at once, so the prompt appears only after this dialog has closed.
                        dialog.dismiss();
                        // 使用延迟，让弹窗完全消失后再申请权限
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            // The permission requested matches what checkPermissionAndPickImage
                            // checked: READ_MEDIA_IMAGES from API 33 (TIRAMISU),
                            // READ_EXTERNAL_STORAGE below. The result returns through
                            // onRequestPermissionsResult with REQUEST_STORAGE_PERMISSION.
                            @Override
                            public void run() {
                                // 用户同意后，申请系统权限
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    // Android 13+ 使用新权限
                                    ActivityCompat.requestPermissions(
                                            UserSettingsActivity.this,
                                            new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                                            REQUEST_STORAGE_PERMISSION
                                    );
                                } else {
                                    // Android 12 及以下使用旧权限
                                    ActivityCompat.requestPermissions(
                                            UserSettingsActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_STORAGE_PERMISSION
                                    );
                                }
                            }
                        }, 300); // 延迟300毫秒，确保对话框完全关闭
                    }
                })
                .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 重置标志位，允许再次弹出权限弹窗
                        permissionPromptShown = false;
                        // On the allow path the flag stays true until onRequestPermissionsResult
                        // resets it, so taps made while the system prompt is up do nothing.
                        Log.d(TAG, "用户取消权限申请，重置权限弹窗显示状态");
                        Toast.makeText(UserSettingsActivity.this,
                                "相册权限被拒绝，无法更换头像",
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .setCancelable(false); // 不允许点击外部取消

        // setCancelable(false) forces a button choice, so one of the two handlers above always
        // runs; the dismiss listener below only logs.
        AlertDialog dialog = builder.create();
        dialog.show();

        // 设置对话框消失监听器
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Log.d(TAG, "相册权限说明对话框已关闭");
            }
        });
    }

    /**
     * 权限检查并选择图片
     */
    public final void checkPermissionAndPickImage() {
        // 检查是否正在上传头像
        if (uploadingAvatar) {
            // Refuses a new pick while uploadAvatar has not yet reached a success or failure
            // callback.
            Toast.makeText(this, "头像正在上传中，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查是否正在选择图片
        if (pickingImage) {
            // Set by requestImagePick and cleared in onActivityResult; this stops a second gallery
            // launch from a quick double tap.
            return;
        }

        // 检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ 权限检查
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                // 仅在权限弹窗尚未显示时弹出
                if (!permissionPromptShown) {
                    // The flag is set before the dialog is shown, so repeated taps while it is
                    // open do not stack further rationale dialogs.
                    permissionPromptShown = true;
                    showGalleryPermissionRationale();
                    Log.d(TAG, "显示相册权限说明弹窗");
                }
            } else {
                // 有权限时重置标志位，并打开相册
                permissionPromptShown = false;
                // With permission already granted, the rationale is skipped and the gallery opens
                // straight away.
                requestImagePick();
            }
        } else {
            // Android 12 及以下
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // 仅在权限弹窗尚未显示时弹出
                if (!permissionPromptShown) {
                    permissionPromptShown = true;
                    showGalleryPermissionRationale();
                    Log.d(TAG, "显示相册权限说明弹窗");
                }
            } else {
                // 有权限时重置标志位，并打开相册
                permissionPromptShown = false;
                requestImagePick();
            }
        }
    }

    /**
     * 请求打开相册选择图片
     */
    public final void requestImagePick() {
        // Set before launching so that checkPermissionAndPickImage ignores taps until the result
        // comes back.
        pickingImage = true;
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The result arrives in onActivityResult under REQUEST_PICK_IMAGE.
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * 权限请求结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's request code is handled; any other code is left to the superclass
        // call above.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // An empty grantResults array, which the system can deliver when the request is
            // interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 重置标志位，允许以后在需要时再次显示权限弹窗
                permissionPromptShown = false;
                requestImagePick();
            } else {
                // 用户拒绝权限
                Log.d(TAG, "需要相册权限才能更换头像");
                // 重置标志位，这样用户下次点击时可以再次显示权限弹窗
                permissionPromptShown = false;
                // The flag is reset on denial too, so the next tap on the avatar button shows the
                // rationale again.
                Log.d(TAG, "权限被拒绝，重置权限弹窗显示状态");
                // 使用延迟，避免立即弹出其他弹窗
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPermissionDeniedDialog("相册权限被拒绝",
                                "相册权限对于更换头像功能至关重要。请前往应用设置中授予相册权限。");
                    }
                }, 500);
            }
        }
    }

    /**
     * 显示权限拒绝提示对话框
     */
    public final void showPermissionDeniedDialog(String title, String message) {
        // Offers a jump to this app's system settings page, or a toast when postponed; the dialog
        // cannot be dismissed without choosing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 使用延迟，让弹窗完全消失后再跳转
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 跳转到应用设置页面，让用户授予权限
                                try {
                                    // The settings intent is sent after a 200 ms delay. If no
                                    // activity can handle it, the catch tells the user to grant
                                    // the permission by hand.
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A "package:" URI with this app's package name opens this
                                    // app's details page rather than the general settings list.
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Log.e(TAG, "无法打开应用设置页面: " + e.getMessage());
                                    Toast.makeText(UserSettingsActivity.this,
                                            "请手动前往应用设置中授予相册权限",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }, 200); // 延迟200毫秒
                    }
                })
                .setNegativeButton("稍后", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(UserSettingsActivity.this,
                                "无法使用需要相册权限的功能",
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Log.d(TAG, "权限拒绝引导对话框已关闭");
            }
        });
    }

    /**
     * 从相册选择图片后回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // pickingImage is cleared for every result, including a cancelled pick or another request
        // code, so the button can never stay locked.
        super.onActivityResult(requestCode, resultCode, data);

        // 清除选择图片标记
        pickingImage = false;

        // Only a successful pick with data is uploaded; a cancel or a null URI ends the flow
        // silently.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();
            if (selectedImageUri != null) {
                uploadAvatar(selectedImageUri);
            }
        }
    }

    /**
     * 上传头像（上传到华为云存储，更新数据库）
     */
    public final void uploadAvatar(Uri imageUri) {
        // Every exit below clears this flag again: a null temp file, upload failure, download-URL
        // failure or success, and the catch block.
        uploadingAvatar = true; // 标记正在上传

        // Each upload gets a unique object name under the user's folder, e.g.
        // avatars/<uid>/<random UUID>.jpg, so an earlier avatar object is never overwritten.
        String fileName = "avatars/" + userId + "/" + UUID.randomUUID().toString() + ".jpg";

        StorageReference imageRef = storageManagement.getStorageReference(fileName);

        try {
            File file = copyUriToTempFile(imageUri);
            // A null file means the content resolver gave no stream or the copy raised an
            // IOException; no upload is started.
            if (file == null) {
                Toast.makeText(this, "无法读取图片文件", Toast.LENGTH_SHORT).show();
                uploadingAvatar = false; // 清除标记
                return;
            }

            // The upload runs asynchronously. The success path asks for the download URL before
            // recording the new path, and the temp copy is deleted once the upload has succeeded
            // or failed.
            imageRef.putFile(file)
                    .addOnSuccessListener(uploadResult -> {
                        Log.i(TAG, "头像上传成功");
                        file.delete();
                        uploadResult.getStorage().getDownloadUrl()
                                .addOnSuccessListener(downloadUrl -> {
                                    Log.i(TAG, "下载URL: " + downloadUrl.toString());

                                    // 更新数据库中的头像路径
                                    avatarPath = fileName;
                                    // The download URL is only logged. Both the stored path and
                                    // the displayed image use the object name, and the image URL
                                    // is rebuilt from the bucket URL.
                                    updateUserAvatarPath(fileName);
                                    Log.d(TAG,"User avatar in db updated to:"+avatarPath);

                                    runOnUiThread(() -> {
                                        // Pointing Picasso straight at the new object shows the
                                        // new avatar without reloading the screen.
                                        String avatarUrl = app.storage.CloudStorageUtils.getBucketUrl() + fileName;
                                        Picasso.get()
                                                .load(avatarUrl)
                                                .into(avatarView);
                                        Toast.makeText(this, "头像上传并保存成功", Toast.LENGTH_SHORT).show();
                                        // The flag is cleared only after the image request and
                                        // toast are issued, which completes the upload chain.
                                        uploadingAvatar = false; // 清除标记
                                    });

                                })
                                .addOnFailureListener(e -> {
                                    Log.e(TAG, "获取下载URL失败: " + e.getMessage());
                                    runOnUiThread(() -> {
                                        Toast.makeText(this, "头像上传失败，请重试", Toast.LENGTH_SHORT).show();
                                        uploadingAvatar = false; // 清除标记
                                    });
                                });
                    })
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "头像上传失败: " + e.getMessage());
                        file.delete();
                        runOnUiThread(() -> {
                            Toast.makeText(this, "头像上传失败，请重试", Toast.LENGTH_SHORT).show();
                            uploadingAvatar = false; // 清除标记
                        });
                    });
        } catch (Exception e) {
            // Exceptions from creating the reference or copying, other than the IOException
            // handled inside copyUriToTempFile, end here and unlock the button.
            Log.e(TAG, "处理图片文件异常: " + e.getMessage());
            runOnUiThread(() -> {
                Toast.makeText(this, "处理图片文件异常", Toast.LENGTH_SHORT).show();
                uploadingAvatar = false; // 清除标记
            });
        }
    }

    /**
     * 更新用户的头像路径字段（忽略错误）
     */
    public final void updateUserAvatarPath(String avatarPath) {
        // loadCurrentUser normally fills userId; when it is still empty, the current AGConnect
        // user supplies it, and with no signed-in user nothing is written.
        if (userId.isEmpty()) {
            AGConnectUser user = AGConnectAuth.getInstance().getCurrentUser();
            if (user == null) {
                Log.e(TAG, "用户未登录，无法更新头像路径");
                return;
            }
            // Writing the uid back to the field means later calls and cache file names use the
            // same id.
            userId = user.getUid();
        }

        // 更新数据库中的头像路径
        DBUtils.updateUserAvatarInDatabase(userId, avatarPath, new DBUtils.AvatarUpdateCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(() -> {
                    Log.i(TAG, "用户头像路径更新成功");
                    // 显示成功提示
                    Toast.makeText(UserSettingsActivity.this, "头像更新成功", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                // A failed database write is only logged. The new image is still shown and
                // avatarPath already points to it, so the screen and the database can differ until
                // the next load.
                runOnUiThread(() -> Log.e(TAG, "用户头像更新失败: " + errorMessage));
            }
        });
    }

    /**
     * 复制 Uri 到临时文件（支持大文件流式处理）
     */
    public final File copyUriToTempFile(Uri uri) {
        // Copies in 4096-byte chunks, so memory use stays fixed whatever the image size. The temp
        // file is created in the cache directory and the caller must delete it.
        try {
            java.io.InputStream inputStream = getContentResolver().openInputStream(uri);
            // openInputStream can return null for some providers; that is reported to the caller
            // as null, like an IOException.
            if (inputStream == null) return null;

            // createTempFile adds a random middle part to the "avatar" prefix, so concurrent
            // copies get distinct names.
            File tempFile = File.createTempFile("avatar", ".jpg", getCacheDir());
            java.io.FileOutputStream outputStream = new java.io.FileOutputStream(tempFile);

            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            outputStream.close();
            inputStream.close();
            return tempFile;
        } catch (IOException e) {
            Log.e(TAG, "创建临时文件失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 删除头像（忽略错误）
     */
    public final void deleteAvatar(String fileName) {
        try {
            // Removes the cloud object first; the cache file, avatarPath and the database entry
            // change only after the remote delete succeeds.
            StorageReference imageRef = storageManagement.getStorageReference(fileName);

            imageRef.delete().addOnSuccessListener(aVoid -> {
                Log.i(TAG, "头像删除成功");

                // 删除缓存文件
                File localFile = new File(getCacheDir(), "avatar_" + userId + ".jpg");
                if (localFile.exists()) {
                    localFile.delete();
                }

                // Clearing the field makes refreshUserInfoViews show the placeholder, while the
                // database gets "default", which the loaders map to the bundled image.
                avatarPath = "";
                updateUserAvatarPath("default");

                runOnUiThread(() -> {
                    avatarView.setImageResource(R.drawable.avatar_placeholder);
                    Toast.makeText(this, "头像已删除", Toast.LENGTH_SHORT).show();
                });

            }).addOnFailureListener(e -> {
                Log.e(TAG, "头像删除失败: " + e.getMessage());
                runOnUiThread(() -> {
                    Toast.makeText(this, "头像删除失败", Toast.LENGTH_SHORT).show();
                });
            });
        } catch (Exception e) {
            Log.e(TAG, "头像删除异常: " + e.getMessage());
        }
    }

    /**
     * 查询用户打卡记录
     */
    public final void queryUserStamps() {
        // The records screen opens only if the asynchronous query returns at least one stamp; a
        // null or empty list gives a toast instead.
        Toast.makeText(this, "正在查询打卡记录...", Toast.LENGTH_SHORT).show();

        DBUtils.getUserStampsAsync(userId, new DBUtils.DBResultCallback<List<StampInfoNew>>() {
            @Override
            public void onSuccess(List<StampInfoNew> stamps) {
                // The query result serves only this check; MyStampsActivity receives just the uid
                // and loads the records itself.
                if (stamps != null && !stamps.isEmpty()) {
                    Intent intent = new Intent(UserSettingsActivity.this, MyStampsActivity.class);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                } else {
                    runOnUiThread(() -> {
                        Toast.makeText(UserSettingsActivity.this, "您还没有打卡记录", Toast.LENGTH_SHORT).show();
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    Log.e(TAG, "获取打卡记录失败: " + e.getMessage());
                    Toast.makeText(UserSettingsActivity.this, "获取打卡记录失败，请重试", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * 展示用户基本信息
     */
    public final void openUserInfoDetails() {
        // No extras are passed; the details screen gets the user on its own.
        Intent intent = new Intent(this, UserInfoDetailsActivity.class);
        startActivity(intent);
    }

    /**
     * 打开关于我们页面
     */
    private void openAboutUs(View v) {
        Intent intent = new Intent(this, AboutUsActivity.class);
        startActivity(intent);
    }

    /**
     * 显示退出登录确认对话框
     */
    public final void showLogoutDialog() {
        new AlertDialog.Builder(this)
                .setTitle("确认退出")
                .setMessage("确定要退出登录吗？")
                .setPositiveButton("确认", (dialog, which) -> {
                    // 执行退出操作
                    performSignOut(dialog, which);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 执行退出登录操作
     */
    private void performSignOut(DialogInterface dialog, int which) {
        // signOut is called synchronously and then local login data is cleared. An exception in
        // either step skips navigation and shows a failure toast.
        try {
            // 1. 退出华为账户
            AGConnectAuth.getInstance().signOut();

            // 2. 清除本地存储的用户信息
            UserStorage.clearLogin();

            // 3. 显示成功提示
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();

            // 4. 跳转到主页面
            Intent intent = new Intent(this, MainActivity.class);
            // The cleared task means Back cannot return to the signed-out settings screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        } catch (Exception e) {
            Log.e(TAG, "退出登录失败: " + e.getMessage(), e);
            Toast.makeText(this, "退出登录失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void onFeedbackClick(View v) {
        showFeedbackDialog();
    }

    /**
     * Both route and stamp collections open MyCollectionsActivity; the "type" extra ("routes" or
     * "stamps") selects which list it shows.
     */
    private void onRoutesClick(View v) {
        openMyRoutes();
    }

    public final void openMyRoutes() {
        android.content.Intent intent = new android.content.Intent(this, MyCollectionsActivity.class);
        intent.putExtra("type", "routes"); // 标识显示路线
        startActivity(intent);
    }

    public final void openMyStampCollections() {
        android.content.Intent intent = new android.content.Intent(this, MyCollectionsActivity.class);
        intent.putExtra("type", "stamps"); // 标识显示邮戳
        startActivity(intent);
    }


    /**
     * 显示反馈提交对话框
     */
    public final void showFeedbackDialog() {
        // The title and content fields are read only when Submit is pressed; empty input is passed
        // on without checks.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("我要反馈");

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_feedback, null);
        EditText editTitle = dialogView.findViewById(R.id.feedback_title_edit);
        EditText editContent = dialogView.findViewById(R.id.feedback_content_edit);

        builder.setView(dialogView);

        // The values are read inside the click handler so they reflect what the user typed at the
        // moment of submitting.
        builder.setPositiveButton("提交", (dialog, which) -> {
            String title = editTitle.getText().toString();
            String content = editContent.getText().toString();
            submitFeedback(title, content);
        });

        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 提交反馈信息
     */
    public final void submitFeedback(String title, String content) {
        // DBUtils is initialised before the call, because this path can run without any earlier
        // database use on this screen.
        DBUtils.ensureInitialized();

        // The user id comes from UserStorage, not the userId field. The second argument joins
        // title and content with a newline (title "A", content "B" gives "A\nB"), and the third is
        // the content alone.
        DBUtils.addUserFeedback(UserStorage.getUserId(), title + "\n" + content, content)
                .whenComplete((success, error) -> {
                    runOnUiThread(() -> {
                        // success can be null when the future completes with an error, so a null
                        // is treated as failure; the toast is posted to the UI thread because the
                        // completion may run elsewhere.
                        if (success != null && success) {
                            Toast.makeText(this, "反馈提交成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "反馈提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                });
    }
}
