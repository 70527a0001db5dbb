/*
 * Drives the About screen the way a user reaches it: open builds UserSettingsActivity, clicks the
 * about row, and launches AboutUsActivity with the intent that click started. Each test signs in
 * and stores a server version in the dcyyAppVersion preference before opening the screen. A
 * version equal to the app's own, v3.0.0, hides the upgrade line. A newer one shows the line, and
 * its dialog's positive button opens the store web page when no market app is present.
 */
package com.alvoria.dcyyapk;

import static com.alvoria.dcyyapk.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.storage.UserStorage;

/** About, opened from settings; the server's version is the one the splash screen cached (pref dcyyAppVersion). */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void showsTheAppInfoAndOpensTheWebsite() throws Exception {
        // Signing in and storing the preference both happen before open, so the values are in
        // place when AboutUsActivity is created.
        TestSupport.signInAccount("lin@example.com", "registered");
        UserStorage.putPrefString("dcyyAppVersion", "v3.0.0");
        AboutUsActivity activity = open();

        assertEquals("版本：v3.0.0", text(activity, R.id.tv_version));
        assertEquals("邮箱：support@appmaker.example", text(activity, R.id.tv_email));
        // the same version as the app's: no upgrade line
        assertEquals(View.GONE, activity.findViewById(R.id.tv_upgrade).getVisibility());

        // The website row starts a VIEW intent, checked through the next activity the shadow
        // recorded.
        activity.findViewById(R.id.tv_website).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.appmaker.example", browser.getDataString());
    }

    /**
     * v3.0.10 differs from v3.0.0 only in its last part, and the screen treats it as newer.
     */
    @Test
    public void newerServerVersionOffersTheUpgrade() throws Exception {
        TestSupport.signInAccount("lin@example.com", "registered");
        UserStorage.putPrefString("dcyyAppVersion", "v3.0.10");
        AboutUsActivity activity = open();

        TextView upgrade = activity.findViewById(R.id.tv_upgrade);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        assertEquals("发现新版本 v3.0.10，点击升级", upgrade.getText().toString());
        upgrade.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("当前版本 v3.0.0，最新版本 v3.0.10，是否前往应用市场升级？",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs posted work, so the started intent is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // no app market on this device: the store's web page
        assertEquals("https://appgallery.cloud.huawei.com/marketshare/app/YOUR_APP_ID",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Goes through settings instead of building AboutUsActivity directly, so the About screen
     * receives whatever intent the settings click produces.
     */
    private static AboutUsActivity open() {
        // setup takes the settings activity through create, start and resume, so the about row can
        // be clicked.
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        settings.findViewById(R.id.about_us_layout).performClick();
        return Robolectric.buildActivity(AboutUsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }
}
