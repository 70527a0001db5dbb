/*
 * Runs the launch screen. On creation it sets up UserStorage, starts a staggered fade and slide of
 * the logo and three labels, and starts two background threads. The first thread reads the stored
 * privacy consent and login state and then posts navigation to the next screen. The second queries
 * the cloud database for the Android version record and saves its version string to preferences.
 * One Handler carries every delayed step, so clearing it cancels pending animation and navigation
 * together. Until the "privacy_agreed" preference reads true, a non-cancelable consent dialog
 * blocks startup, and agreeing restarts the animation and the status check.
 */
package com.alvoria.dcyyapk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.huawei.agconnect.cloud.database.CloudDBZone;
import com.huawei.agconnect.cloud.database.CloudDBZoneObjectList;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery;
import com.huawei.agconnect.cloud.database.CloudDBZoneSnapshot;
import com.alvoria.dcyyapk.model.DcyyVersion;
import com.alvoria.dcyyapk.utils.DBUtils;

import app.storage.UserStorage;

public class SplashScreenActivity extends AppCompatActivity {
    public TextView firstLabel;
    public TextView secondLabel;
    public TextView thirdLabel;
    public View splashView;
    /**
     * Milliseconds between the status check posting its navigation and that navigation running.
     * The count starts when the background check runs, not at onCreate.
     */
    public static final int splashDelay = 3000; // 3 seconds
    /**
     * Set by whichever navigate method runs first, so any later call does nothing. Both navigate
     * methods are only reached through Handler posts, so they run on the main thread.
     */
    public boolean navigated = false;
    /**
     * Created during activity construction on the main thread, so posted callbacks run there.
     * Background threads rely on this to touch the UI. removeCallbacksAndMessages(null) drops
     * every animation step and navigation queued here.
     */
    public Handler handler = new Handler();
    public String logTag = "SplashScreenActivity";
    /**
     * The last dialog built by showPrivacyDialog. showPrivacyDialogLater reads it to avoid opening
     * a second dialog over a visible one.
     */
    private AlertDialog privacyDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "Start to run onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Must come before any UserStorage read, because onResume and the background status check
        // both read preferences right after onCreate.
        UserStorage.init(this);
        Log.d(logTag, "StorageUtil initialize succeeded...");

        // Initialize views
        firstLabel = findViewById(R.id.first_label);
        secondLabel = findViewById(R.id.second_label);
        thirdLabel = findViewById(R.id.third_label);
        splashView = findViewById(R.id.splash_logo);

        // Set initial alpha to 0 to prevent flicker
        firstLabel.setAlpha(0f);
        secondLabel.setAlpha(0f);
        thirdLabel.setAlpha(0f);

        // Start entrance animation
        startEntranceAnimation();

        // Check user login status in background
        startUserStatusCheck();

        // Check server app version in background
        startVersionQuery();
    }

    /**
     * Pending posts are dropped so no animation step or navigation runs after the activity is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Show privacy dialog on resume if user hasn't agreed
        String hasAgreedPolicy = UserStorage.getPrefString("privacy_agreed", "false");
        // parseBoolean is true only for "true", ignoring case. A missing key yields the default
        // "false", so a first launch always shows the dialog. Dialog buttons dismiss the dialog,
        // so returning from the full policy screen also lands here and shows it again.
        if (!Boolean.parseBoolean(hasAgreedPolicy)) {
            // Clearing the Handler here also removes a navigation already posted by the status
            // check, so the user cannot leave the splash before agreeing.
            cancelAnimations();
            showPrivacyDialog();
        }
    }

    /**
     * Stops the logo animation and drops every queued step. Labels are forced opaque because
     * onCreate hid them and their fade-in step may never have run. Clearing a label's animation
     * also undoes any faded-out fill state.
     */
    public final void cancelAnimations() {
        // Cancel all animations and callbacks
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        splashView.clearAnimation();
        firstLabel.setAlpha(1f);
        secondLabel.setAlpha(1f);
        thirdLabel.setAlpha(1f);
        firstLabel.clearAnimation();
        secondLabel.clearAnimation();
        thirdLabel.clearAnimation();
    }

    /**
     * The 600 ms fade uses fillAfter, so the logo stays invisible once it ends while the view's
     * own alpha stays 1.
     */
    public final void fadeOutLogo() {
        // Fade out the logo
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(600);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setFillAfter(true);
        splashView.startAnimation(fadeOut);
    }

    /**
     * The checkbox acts as a gate: the positive button proceeds only when it is ticked. The
     * neutral button opens the full policy screen, and the negative button closes the app.
     */
    public final void showPrivacyDialog() {
        cancelAnimations(); // Stop animations before showing dialog

        // Create custom checkbox view
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText("我已阅读并同意隐私政策");
        checkBox.setPadding(16, 16, 16, 16);

        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        // Create custom title view
        TextView titleView = new TextView(this);
        titleView.setText("隐私政策");
        titleView.setPadding(50, 50, 50, 30);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        builder.setCustomTitle(titleView)
               .setMessage("欢迎使用\"到此一游\" 应用！我们非常重视您的隐私保护。\n\n"
                         + "本应用将：\n"
                         + "• 基于应用功能需要，收集最少必要的用户信息以提供更好的服务\n"
                         + "• 保护您的个人数据安全，不向第三方泄露\n"
                         + "• 您可以随时查看和管理您的隐私设置\n"
                         + "• 请您点击下方链接查看完整隐私条款")
               .setView(checkBox)
               .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Pressing a button has already dismissed this dialog, so the unticked path
                       // must build a fresh one through invokePrivacyDialog.
                       if (checkBox.isChecked()) {
                           // Save that user has agreed to privacy policy
                           UserStorage.putPrefString("privacy_agreed", "true");
                           // Continue with normal startup sequence
                           invokeEntranceAnimation(SplashScreenActivity.this);
                           // The restarted check re-reads the flag, which is now "true", so this
                           // time it schedules navigation splashDelay later.
                           invokeLoginCheck(SplashScreenActivity.this);
                       } else {
                           // If checkbox is not checked, show the dialog again
                           Toast.makeText(SplashScreenActivity.this, "请先阅读并同意隐私政策", 
                                        Toast.LENGTH_SHORT).show();
                           invokePrivacyDialog(SplashScreenActivity.this);
                       }
                   }
               })
               .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // If user disagrees, close the app
                       invokeEntranceAnimation(SplashScreenActivity.this);
                       // finishAffinity finishes this activity and the activities below it in the
                       // task that share its affinity.
                       finishAffinity();
                   }
               })
               .setNeutralButton("查看完整隐私政策", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Open PrivacyPolicyActivity
                       Intent intent = new Intent(SplashScreenActivity.this, PrivacyPolicyActivity.class);
                       startActivity(intent);
                   }
               })
               .setCancelable(false); // Prevent dialog from being dismissed without action
       
               // Show the dialog
               AlertDialog dialog = builder.create();
               // Kept so the background check's delayed callback can tell whether a dialog is
               // already showing.
               privacyDialog = dialog;
               dialog.show();
    }

    /**
     * Timeline in ms: the logo fades in from 0 to 800 and the labels start at 300, 600 and 900,
     * each lasting 1000. The fade-outs then chain: third label at 2000, second at 2200, first at
     * 2400, and the logo at 2600, with the logo's 600 ms fade ending at 3200.
     */
    public final void startEntranceAnimation() {
        // Animate logo first
        fadeInLogo();
        
        // Stagger the text animations
        handler.postDelayed(() -> fadeInFirstLabel(), 300);
        handler.postDelayed(() -> fadeInSecondLabel(), 600);
        handler.postDelayed(() -> fadeInThirdLabel(), 900);
        
        // Fade out all content after a delay
        handler.postDelayed(() -> fadeOutThirdLabel(), 2000);
    }

    public final void fadeInLogo() {
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(800);
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeIn.setFillAfter(true);
        splashView.startAnimation(fadeIn);
    }

    private void fadeInFirstLabel() {
        fadeInLabel(firstLabel);
    }

    private void fadeInSecondLabel() {
        fadeInLabel(secondLabel);
    }

    private void fadeInThirdLabel() {
        fadeInLabel(thirdLabel);
    }

    /**
     * Each step posts the next one 200 ms later. That is shorter than the 400 ms fade, so
     * consecutive fade-outs overlap.
     */
    private void fadeOutThirdLabel() {
        fadeOutLabel(thirdLabel);
        // After third label fades out, wait a bit then fade out second label
        handler.postDelayed(() -> fadeOutSecondLabel(), 200);
    }

    private void fadeOutLogoAfterLabels() {
        fadeOutLogo();
    }

    private void fadeOutSecondLabel() {
        fadeOutLabel(secondLabel);
        // After second label fades out, wait a bit then fade out first label
        handler.postDelayed(() -> fadeOutFirstLabel(), 200);
    }

    private void fadeOutFirstLabel() {
        fadeOutLabel(firstLabel);
        // After first label fades out, wait a bit then fade out the logo
        handler.postDelayed(() -> fadeOutLogoAfterLabels(), 200);
    }

    /**
     * Alpha stays at 1 from start to end, so the label appears at once. The visible motion is a
     * 50-pixel slide up into place over 1000 ms. setAlpha(1f) undoes the zero alpha set in
     * onCreate, and fillAfter holds the final position.
     */
    public final void fadeInLabel(TextView label) {
        // Ensure view is opaque before animation
        label.setAlpha(1f);
        
        // Create animation
        Animation fadeIn = new AlphaAnimation(1f, 1f);
        fadeIn.setDuration(1000);
        
        // Add slide-up effect
        Animation slideUp = new TranslateAnimation(0, 0, 50, 0);
        slideUp.setDuration(1000);
        
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        slideUp.setInterpolator(new AccelerateDecelerateInterpolator());
        
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(fadeIn);
        animationSet.addAnimation(slideUp);
        animationSet.setFillAfter(true);
        label.startAnimation(animationSet);
    }

    /**
     * Fades to 0 while rising 20 pixels over 400 ms. fillAfter keeps the label hidden after the
     * animation, but its alpha property stays 1, so clearAnimation makes it visible again.
     */
    public final void fadeOutLabel(TextView label) {
        // Create animation
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(400);
        
        // Add slide-up effect
        Animation slideUp = new TranslateAnimation(0, 0, 0, -20);
        slideUp.setDuration(400);
        
        fadeOut.setInterpolator(new AccelerateInterpolator());
        slideUp.setInterpolator(new AccelerateInterpolator());
        
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(fadeOut);
        animationSet.addAnimation(slideUp);
        animationSet.setFillAfter(true);
        label.startAnimation(animationSet);
    }

    /**
     * Runs on a background thread. Without consent it only posts the dialog and schedules no
     * navigation, so startup waits until the positive button calls this again. Any exception falls
     * back to the login screen after the same delay.
     */
    private void checkUserLoginStatus() {
        try {
            // check the flag to see if the user has agreed to the privacy policy yet;
            Log.d(logTag, "Retrieve privacy_agreed flag from preference...");
            String hasAgreedPolicy = UserStorage.getPrefString("privacy_agreed", "false");
            Log.d(logTag, "Retrieve privacy_agreed flag from preference had value " + hasAgreedPolicy);
            if (!Boolean.parseBoolean(hasAgreedPolicy)) {
                // The dialog must be built on the main thread, and this Handler delivers the
                // callback there.
                handler.postDelayed(() -> {
                    showPrivacyDialogLater();
                }, 100);
                return;
            }

            // Check if user is logged in
            boolean isLoggedIn = UserStorage.isLoggedIn();
            Log.d(logTag, "Retrieve login status from preference had value " + isLoggedIn);

            // Get user ID from storage
            String userId = UserStorage.getUserId();
            Log.d(logTag, "Retrieve user id  from preference had value " + userId);

            // Post a delayed action to navigate after splash screen duration
            handler.postDelayed(() -> {
                // Navigate based on login status
                navigateToMain(isLoggedIn, userId);
            }, splashDelay);
        } catch (Exception e) {
            Log.d(logTag, "Check user login status had error, details are: " + e.getMessage());
            e.printStackTrace();
            // Just in case of error, navigate to login
            handler.postDelayed(() -> {
                navigateToLogin();
            }, splashDelay);
        }
    }

    /**
     * Both a true login flag and a non-empty user id are required for the main screen. For
     * example, isLoggedIn true with userId "" opens LoginActivity.
     */
    private void navigateToMain(boolean isLoggedIn, String userId) {
        if(!navigated){
            navigated = true;
            Intent intent;
            if (isLoggedIn && userId != null && !userId.isEmpty()) {
                // User is logged in, navigate to MainActivity
                intent = new Intent(this, MainActivity.class);
            } else {
                // User is not logged in, navigate to LoginActivity
                intent = new Intent(this, LoginActivity.class);
            }
            startActivity(intent);
            finish(); // Close splash screen
        }
        // otherwise ignore the call.
    }

    private void navigateToLogin() {
        if(!navigated){
            navigated = true;
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish(); // Close splash screen
        }
        // otherwise ignore the call.
    }
    /**
     * Runs on a background thread started by startVersionQuery. If the zone cannot be readied or
     * is null, it logs and returns, and the stored version is left untouched.
     */
    private void queryServerVersion() {
        try {
            // 检查CloudDBZone是否可用
            if (!DBUtils.checkAndReinitializeCloudDBZone()) {
                Log.e(logTag, "数据库初始化失败，无法获取版本信息");
                return;
            }
            
            // The query asks the cloud only, not any local cache, for DcyyVersion records whose
            // platformVersion is "Android". Results arrive through the listeners.
            CloudDBZone cloudDBZone = DBUtils.getCloudDBZone();
            if (cloudDBZone == null) {
                Log.e(logTag, "无法获取CloudDBZone实例");
                return;
            }
            
            // 创建查询条件，只查询Android平台的版本
            cloudDBZone.executeQuery(
                    CloudDBZoneQuery.where(DcyyVersion.class)
                            .equalTo("platformVersion", "Android"),
                    CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY)
                    .addOnSuccessListener(snapshot -> {
                        handleVersionResult(snapshot);
                    })
                    .addOnFailureListener(this::onVersionQueryFailure);
        } catch (Exception e) {
            Log.e(logTag, "Error checking server app version: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only the first record in the snapshot is used, and any further matches are ignored. With no
     * match the "dcyyAppVersion" preference keeps whatever value it already had.
     */
    private void handleVersionResult(CloudDBZoneSnapshot snapshot) {
        try {
            CloudDBZoneObjectList versionList = snapshot.getSnapshotObjects();
            DcyyVersion androidVersion = null;

            // 获取第一条Android版本记录
            if (versionList.hasNext()) {
                androidVersion = (DcyyVersion) versionList.next();
            }

            // 关闭快照，释放资源
            snapshot.release();

            if (androidVersion != null) {
                String serverVersion = androidVersion.getVerstionStr();

                // 将服务器版本存入preference
                UserStorage.putPrefString("dcyyAppVersion", serverVersion);

                // Logged only after the value has been written to preferences.
                Log.i(logTag, "Server version query result: " + serverVersion);
                Log.i(logTag, "Server app version " + serverVersion + " has been saved to preference.");

            } else {
                Log.w(logTag, "未找到Android平台的版本信息");
            }
        } catch (Exception e) {
            Log.e(logTag, "处理版本查询结果时出错: " + e.getMessage());
        }
    }

    /**
     * Only logs the error, so a failed query leaves any earlier saved version in place and never
     * delays or blocks navigation.
     */
    private void onVersionQueryFailure(Exception e) {
        Log.e(logTag, "查询版本信息失败: " + e.getMessage());
    }

    /**
     * The query touches no views and no navigation state, so the splash flow goes on whether or
     * not it finishes.
     */
    public final void startVersionQuery() {
        // Query server version in a background thread
        new Thread(this::queryServerVersion).start();
    }

    /**
     * Called from onCreate and again after the user agrees, and each call starts a new thread.
     */
    public final void startUserStatusCheck() {
        // Check user login status in a background thread
        new Thread(this::checkUserLoginStatus).start();
    }

    /**
     * Guards the delayed path only, because onResume calls showPrivacyDialog directly.
     */
    private void showPrivacyDialogLater() {
        // Show privacy dialog on main thread, unless one is already showing
        if (privacyDialog != null && privacyDialog.isShowing()) {
            return;
        }
        showPrivacyDialog();
    }

    // Accessors used by the dialog button listeners
    public static void invokePrivacyDialog(SplashScreenActivity activity) {
        activity.showPrivacyDialog();
    }

    /**
     * Starts another background status check, which reads the freshly stored consent flag.
     */
    public static void invokeLoginCheck(SplashScreenActivity activity) {
        activity.startUserStatusCheck();
    }

    public static void invokeEntranceAnimation(SplashScreenActivity activity) {
        activity.startEntranceAnimation();
    }
}
