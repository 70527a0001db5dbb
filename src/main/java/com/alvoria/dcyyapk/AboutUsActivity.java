/*
 * Shows an about screen with fixed version, build and contact text, a status bar tinted for day or
 * night, and an optional upgrade line. onCreate binds the views first, then sets the night flag,
 * tints the bar and fills the text. It then uses the nested VersionChecker to compare a version
 * string read from preferences with the bundled local version. If the stored version is higher,
 * the upgrade line appears. Tapping it opens a dialog whose confirm button tries store apps in
 * turn, then a web page, and shows a manual-upgrade notice if starting fails.
 */
package com.alvoria.dcyyapk;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import app.storage.UserStorage;

public class AboutUsActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * True only when the configuration's night bits equal UI_MODE_NIGHT_YES; applyStatusBarColor
     * reads it, so updateNightMode must run first.
     */
    public boolean nightMode;
    public TextView versionText;
    public TextView buildDateText;
    public TextView icpText;
    public TextView companyText;
    public TextView sloganText;
    public TextView emailText;
    public TextView phoneText;
    public TextView websiteText;
    public TextView upgradeText;
    /**
     * Version string read from preferences in checkServerVersion; it stays null until then, which
     * showUpgradeDialog checks for.
     */
    public String serverVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏固定
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_about_us);
        // Views are bound first because setInfoTexts and checkServerVersion write to the fields
        // this fills; running them earlier would dereference null views.
        bindViews();
        updateNightMode();
        applyStatusBarColor();
        setInfoTexts();
        checkServerVersion();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputing the flag before recoloring keeps the bar in step when the day/night setting
        // changes while this screen is shown.
        updateNightMode();
        applyStatusBarColor();
    }

    public final void updateNightMode() {
        // Masking keeps only the night bits; UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
        // leave the flag false, which gives the day color.
        int currentNightMode = getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        nightMode = currentNightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    public final void applyStatusBarColor() {
        android.view.Window window = getWindow();
        // setStatusBarColor only takes effect while the window draws system bar backgrounds, so
        // the flag is added before either color is applied.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (nightMode) {
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.status_bar_night));
        } else {
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.status_bar_day));
        }
    }

    public final void bindViews() {
        versionText = findViewById(R.id.tv_version);
        buildDateText = findViewById(R.id.tv_build_date);
        icpText = findViewById(R.id.tv_icp);
        companyText = findViewById(R.id.tv_company);
        sloganText = findViewById(R.id.tv_slogan);
        emailText = findViewById(R.id.tv_email);
        phoneText = findViewById(R.id.tv_phone);
        websiteText = findViewById(R.id.tv_website);
        upgradeText = findViewById(R.id.tv_upgrade);
        // Method references route taps to the private handlers; only the website and upgrade lines
        // react to clicks.
        websiteText.setOnClickListener(this::onWebsiteClick);
        upgradeText.setOnClickListener(this::onUpgradeClick);
    }

    private void onWebsiteClick(android.view.View v) {
        openWebsite();
    }

    private void onUpgradeClick(android.view.View v) {
        showUpgradeDialog();
    }

    public final void openWebsite() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example")));
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.open_website_failed), Toast.LENGTH_SHORT).show();
        }
    }

    public final void checkServerVersion() {
        // When the preference is absent, the default v1.0.0 parses to 1000000, below the local
        // 3000000, so no upgrade line is shown.
        serverVersion = UserStorage.getPrefString("dcyyAppVersion","v1.0.0");
        Log.i("AboutUs","App version on server side is:"+serverVersion);
        boolean upgradeNeeded = VersionChecker.getInstance().isUpgradeNeeded(serverVersion);
        if (upgradeNeeded) {
            Log.i("AboutUs","Upgrade alert should display, as service side has version:"+serverVersion);
            upgradeText.setVisibility(android.view.View.VISIBLE);
            // The string resource must hold one format placeholder, which is filled with the
            // server version.
            String upgradeTxt = String.format(getString(R.string.upgrade_available), serverVersion);
            upgradeText.setText(upgradeTxt);
        } else {
            upgradeText.setVisibility(android.view.View.GONE);
        }
    }

    public final void showUpgradeDialog() {
        // If no server version has been stored, the dialog is skipped silently.
        if (serverVersion == null) return;

        String localVersion = VersionChecker.getInstance().getLocalVersion();
        // The message resource takes two placeholders, local version first and server version
        // second; cancel has no listener and just dismisses.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.upgrade_dialog_title))
                .setMessage(String.format(getString(R.string.upgrade_dialog_message), localVersion, serverVersion))
                .setNegativeButton(getString(R.string.upgrade_dialog_cancel), null)
                .setPositiveButton(getString(R.string.upgrade_dialog_confirm), this::onUpgradeConfirm)
                .show();
    }

    private void onUpgradeConfirm(DialogInterface dialog, int which) {
        openAppStore();
    }
    public final void openAppStore() {
        try {
            // 华为应用商店直接链接（优先尝试华为应用商店）
            Intent huaweiIntent = new Intent(Intent.ACTION_VIEW);
            huaweiIntent.setData(Uri.parse("appmarket://details?id=" + getPackageName()));
            huaweiIntent.setPackage("com.huawei.appmarket");

            // resolveActivity returns null when no installed app handles the intent, so each store
            // attempt is checked before starting and falls through instead of throwing.
            if (huaweiIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(huaweiIntent);
                return;
            }

            // 如果华为市场不可用，尝试通用市场链接
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + getPackageName()));

            if (marketIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(marketIntent);
                return;
            }

            // 如果都不可用，尝试网页链接
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            // This last fallback is started without a resolve check, so a device with no handler
            // for the link ends in the catch block below.
            webIntent.setData(Uri.parse("https://appgallery.cloud.huawei.com/marketshare/app/YOUR_APP_ID"));
            startActivity(webIntent);

        } catch (Exception e) {
            // The failure path logs the exception, shows a short toast and then a dialog telling
            // the user to upgrade by hand.
            Log.e("AboutUsActivity", "升级失败: " + e.getMessage(), e);
            Toast.makeText(this, getString(R.string.upgrade_failed), Toast.LENGTH_SHORT).show();

            // 如果升级失败，显示手动升级的提示
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle("升级失败")
                    .setMessage("无法打开应用商店，请手动访问华为应用市场搜索'到此一游'进行升级")
                    .setPositiveButton("确定", null)
                    .show();
        }
    }

    public final void setInfoTexts() {
        // The version literal here must match getLocalVersion and getLocalVersionCode, because the
        // upgrade check compares against those and not against this label.
        versionText.setText(getString(R.string.label_version) + "v3.0.0");
        buildDateText.setText(getString(R.string.label_build_date) + "2025年11月25号");
        icpText.setText(getString(R.string.label_icp) + "沪ICP备2000000000号-1");
        companyText.setText(getString(R.string.label_company) + "示例网络科技有限公司");
        websiteText.setText(getString(R.string.label_website) + "www.appmaker.example");
        sloganText.setText(getString(R.string.label_slogan) + "到此一游");
        emailText.setText(getString(R.string.label_email) + "support@appmaker.example");
        phoneText.setText(getString(R.string.label_phone) + "123456789");
    }

    /**
     * Lazily created singleton, guarded by the synchronized getInstance, that turns dotted version
     * strings into integers for comparison.
     */
    public static class VersionChecker {
        public static VersionChecker instance;

        public static synchronized VersionChecker getInstance() {
            if (instance == null) {
                instance = new VersionChecker();
            }
            return instance;
        }

        public int getLocalVersionCode() {
            return parseVersionCode("v3.0.0");
        }

        public boolean isUpgradeNeeded(String serverVersion) {
            Log.i("AboutUs","The retrieved server side version :"+serverVersion);
            // Null or empty input means no known server version, so no upgrade is offered.
            if (serverVersion == null || serverVersion.isEmpty()) {
                return false;
            }

            String localVersion = getLocalVersion();
            Log.i("AboutUs","Current version on local installed bundle is:"+localVersion);
            int localCode = parseVersionCode(localVersion);
            int serverCode = parseVersionCode(serverVersion);
            Log.i("AboutUs","Server/local version number are::"+serverVersion+ "/"+localVersion);
            // For example, server v3.1 gives 3001000 against local 3000000, so the result is true;
            // a server string that fails to parse gives 0 and never triggers an upgrade.
            return serverCode > localCode;
        }

        public String getLocalVersion() {
            return "v3.0.0"; // 与界面显示的版本一致
        }

        public int parseVersionCode(String version) {
            try {
                // Strips one leading v, so v3.0.0 and 3.0.0 parse the same.
                if (version != null && version.startsWith("v")) {
                    version = version.substring(1);
                }
                String[] parts = version.split("\\.");
                // Missing parts count as 0, so 3 and 3.0.0 give the same code.
                int major = parts.length > 0 ? Integer.parseInt(parts[0]) : 0;
                int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
                int patch = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
                // The weights leave 1000 steps for each of minor and patch: v3.1.2 becomes 3000000
                // + 1000 + 2 = 3001002.
                return major * 1000000 + minor * 1000 + patch;
            } catch (Exception e) {
                // Any non-numeric part, or a null input reaching split, lands here and yields 0,
                // which is the lowest code.
                return 0;
            }
        }
    }
}
