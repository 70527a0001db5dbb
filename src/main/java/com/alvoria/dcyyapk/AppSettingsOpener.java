/*
 * Runnable that opens the system app-details settings screen for the owning activity's own
 * package. If that launch throws, it logs the error and shows a short toast instead.
 */
package com.alvoria.dcyyapk;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

/**
 * 应用设置页面打开器，用于跳转到应用设置页面
 */
public class AppSettingsOpener implements Runnable {
    private final StampActivity activity;
    
    public AppSettingsOpener(StampActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package scheme plus this app's package name points the settings intent at this
            // app's page rather than a generic list.
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
            Log.d("StampActivity", "已跳转到应用设置页面");
        } catch (Exception e) {
            Log.e("StampActivity", "跳转到应用设置页面失败: " + e.getMessage());
            Toast.makeText(activity, "无法打开设置页面", Toast.LENGTH_SHORT).show();
        }
    }
}
