/*
 * Opens the admin dashboard layout and shows a short toast naming the page; it holds no state and
 * handles no input.
 */
package com.alvoria.dcyyapk;

import android.os.Bundle;
import android.widget.Toast;

/**
 * 管理后台入口 Activity。
 */
public class AdminDashboardActivity extends androidx.appcompat.app.AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_dashboard);

        Toast.makeText(this, "管理后台页面", Toast.LENGTH_SHORT).show();
    }
}
