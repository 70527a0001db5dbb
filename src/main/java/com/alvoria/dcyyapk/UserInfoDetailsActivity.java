/*
 * Shows the signed-in user's saved profile as plain text. onCreate initialises UserStorage before
 * anything reads it. showUserInfo then loads the UserInfo stored under the current user id plus
 * "_settings" and builds one labelled line per field through line. Date fields are printed as
 * yyyy-MM-dd in UTC, and null or empty values show the not-set string.
 */
package com.alvoria.dcyyapk;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvoria.dcyyapk.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.storage.UserStorage;

/**
 * 用户基本信息页
 * 显示本地保存的当前用户资料（UserStorage 中 "<userId>_settings" 的 UserInfo），带返回按钮。
 */
public class UserInfoDetailsActivity extends AppCompatActivity {
    public TextView detailsText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_details);
        // Must run before showUserInfo, which reads both the current user id and the stored record
        // from UserStorage.
        UserStorage.init(this);

        detailsText = findViewById(R.id.user_info_details_text);
        findViewById(R.id.back_button).setOnClickListener(v -> finish());

        showUserInfo();
    }

    /**
     * 逐行显示资料字段，空值显示“未设置”
     */
    public final void showUserInfo() {
        UserInfo u = UserStorage.getUserInfo(UserStorage.getUserId() + "_settings");
        // With no stored record the whole text is the empty-profile string, and no field lines are
        // built.
        if (u == null) {
            detailsText.setText(R.string.profile_empty);
            return;
        }

        // The order of the calls below is the display order, one line per field.
        StringBuilder sb = new StringBuilder();
        line(sb, R.string.profile_user_id, u.getUserId());
        line(sb, R.string.profile_login_name, u.getLoginName());
        line(sb, R.string.profile_user_name, u.getUserName());
        line(sb, R.string.profile_email, u.getEmail());
        line(sb, R.string.profile_phone, u.getPhone());
        line(sb, R.string.profile_gender, u.getGender());
        line(sb, R.string.profile_birth_date, u.getBirthDate());
        line(sb, R.string.profile_user_type, u.getUserType());
        line(sb, R.string.profile_status, u.getStatus());
        line(sb, R.string.profile_visibility, u.getVisibility());
        line(sb, R.string.profile_view_around_distance, u.getViewAroundDistance());
        line(sb, R.string.profile_record_view_limit, u.getRecordViewLimit());
        line(sb, R.string.profile_signup_date, u.getSignupDate());
        line(sb, R.string.profile_avatar, u.getAvatarImagePath());
        // trim removes the newline after the last line.
        detailsText.setText(sb.toString().trim());
    }

    /**
     * Appends the label, then the value and a newline. A Date is formatted, null becomes "", and
     * anything else uses toString, so an Integer 0 shows as "0" and not as not set.
     */
    private void line(StringBuilder sb, int label, Object value) {
        // UserStorage 以 UTC 保存日期，按 UTC 显示
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Formatting in UTC shows a date stored at UTC midnight as the same day whatever the
        // device's time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String text = value instanceof Date ? dateFormat.format((Date) value) : value == null ? "" : value.toString();
        sb.append(getString(label))
                .append(text.isEmpty() ? getString(R.string.profile_not_set) : text)
                .append('\n');
    }
}
