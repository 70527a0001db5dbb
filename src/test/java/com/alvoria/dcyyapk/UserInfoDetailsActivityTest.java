/*
 * Follows the real path to the profile screen: sign an account in, open settings, tap the user
 * info row, then build the details activity from the intent that tap started. Each expected
 * profile line is then checked, and the back button must finish the screen.
 */
package com.alvoria.dcyyapk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.alvoria.dcyyapk.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoDetailsActivityTest {

    @Test
    public void showsTheSignedInUsersProfileAndGoesBack() throws Exception {
        // The returned UserInfo supplies the user id that the expected lines are built from.
        UserInfo user = TestSupport.signInAccount("lin@example.com", "vip");
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        settings.findViewById(R.id.user_info_container).performClick();
        // Building from the started intent gives the details screen whatever the settings screen
        // put in it.
        UserInfoDetailsActivity details = Robolectric.buildActivity(UserInfoDetailsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        String shown = ((TextView) details.findViewById(R.id.user_info_details_text)).getText().toString();
        String uid = user.getUserId();
        // The nickname is "打卡达人_" plus the last four characters of the id, so an id ending in
        // "a1b2" gives "打卡达人_a1b2". An id shorter than four characters would make substring throw.
        for (String line : new String[] {"用户ID：" + uid, "昵称：打卡达人_" + uid.substring(uid.length() - 4),
                "邮箱：lin@example.com", "手机号：未设置", "用户类型：vip", "状态：active"}) {
            // Passing the shown text as the message makes a failure print the whole text.
            assertTrue(shown, shown.contains(line));
        }

        details.findViewById(R.id.back_button).performClick();
        assertTrue(details.isFinishing());
    }
}
