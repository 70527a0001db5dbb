/*
 * Runnable that asks the system for the camera permission on the activity's behalf, tagged with
 * the activity's camera request code so onRequestPermissionsResult handles the answer in its
 * camera branch.
 */
package com.alvoria.dcyyapk;

import android.util.Log;

import androidx.core.app.ActivityCompat;

/**
 * 相机权限请求任务类，用于延迟请求相机权限
 */
public class CameraPermissionRequestTask implements Runnable {
    private final StampActivity activity;
    
    public CameraPermissionRequestTask(StampActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        Log.d("StampActivity", "开始申请相机权限");
        ActivityCompat.requestPermissions(activity,
            new String[]{android.Manifest.permission.CAMERA},
            StampActivity.CAMERA_PERMISSION_REQUEST);
    }
}
