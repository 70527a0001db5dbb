/*
 * Checks with Robolectric that the user agreement screen shows the agreement text and that its
 * back button finishes the activity.
 */
package com.alvoria.dcyyapk;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementActivityTest {

    @Test
    public void showsAgreementAndBackCloses() {
        // setup() drives the activity through create, start and resume, so its views are inflated
        // and can be clicked.
        ActivityController<UserAgreementActivity> controller =
                Robolectric.buildActivity(UserAgreementActivity.class).setup();
        UserAgreementActivity activity = controller.get();

        TextView text = activity.findViewById(R.id.agreement_text);
        // Only a heading phrase inside the agreement is checked, so other changes to the text
        // leave this passing.
        assertTrue(text.getText().toString().contains("用户注册与账号管理"));

        activity.findViewById(R.id.back_button).performClick();
        // isFinishing() turns true once the click has called finish(); the activity is not
        // destroyed here.
        assertTrue(activity.isFinishing());
    }
}
