/*
 * Checks the splash screen's first-run privacy dialog and its navigation on later runs. The start
 * helper builds and sets up the activity and lets 200 ms pass. Until the checkbox is ticked and
 * the user agrees, the dialog blocks navigation. Agreeing stores privacy_agreed as "true" and
 * opens login. Refusing finishes the app, and the policy button opens the policy screen, after
 * which the dialog returns. On a later run with a signed-in user the screen goes straight to main,
 * and the Android version held in the database is cached in preferences.
 */
package com.alvoria.dcyyapk;

import static com.alvoria.dcyyapk.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvoria.dcyyapk.model.DcyyVersion;
import com.alvoria.dcyyapk.utils.DBUtils;
import com.huawei.hmf.tasks.Tasks;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.storage.UserStorage;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void firstRunShowsPrivacyDialogAndWaits() throws Exception {
        SplashScreenActivity splash = start().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog).contains("我们非常重视您的隐私保护"));
        // Even after 4 seconds nothing is started while the dialog waits for an answer.
        settle(4000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void agreeNeedsTickThenStoresAgreementAndOpensLogin() throws Exception {
        SplashScreenActivity splash = start().get();

        Dialog unticked = ShadowDialog.getLatestDialog();
        // Agreeing without the tick is refused: a toast appears and a new dialog instance replaces
        // the old one, while the preference stays "false".
        click(unticked, AlertDialog.BUTTON_POSITIVE);
        assertEquals("请先阅读并同意隐私政策", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(unticked, dialog);
        assertTrue(dialog.isShowing());
        assertEquals("false", UserStorage.getPrefString("privacy_agreed", "false"));

        // The checkbox sits in the dialog's custom view, so it is found by type from the decor
        // view.
        TestSupport.findView(dialog.getWindow().getDecorView(), CheckBox.class::isInstance).performClick();
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("true", UserStorage.getPrefString("privacy_agreed", "false"));
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refuseClosesTheApp() throws Exception {
        SplashScreenActivity splash = start().get();

        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void policyOpensAndDialogShowsAgainWhenClosed() throws Exception {
        ActivityController<SplashScreenActivity> controller = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The neutral button opens the privacy policy, and pause and stop model the splash going
        // to the background.
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        controller.pause().stop();

        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        TextView text = policy.findViewById(R.id.policy_text);
        assertTrue(text.getText().toString().contains("打卡地点"));
        policy.findViewById(R.id.back_button).performClick();
        assertTrue(policy.isFinishing());

        // Coming back to the foreground shows a new privacy dialog, because no answer has been
        // given yet.
        controller.restart().resume();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
    }

    @Test
    public void laterRunWhenLoggedInGoesToMain() throws Exception {
        TestSupport.signIn("user-1", "小明", "xiaoming@example.com");
        UserStorage.putPrefString("privacy_agreed", "true");

        SplashScreenActivity splash = start().get();
        // Agreement is already stored, so no dialog is shown and the splash moves on by itself
        // after its delay.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void cachesTheAndroidVersionTheDatabaseHolds() throws Exception {
        DcyyVersion version = new DcyyVersion();
        version.setPlatformVersion("Android");
        version.setVersionNumber(3010000);
        version.setVerstionStr("v3.1.0");
        // Tasks.await blocks until the version record is stored, so the splash's query is sure to
        // find it.
        Tasks.await(DBUtils.getCloudDBZone().executeUpsert(version));

        start();
        // The cache is written asynchronously after the query answers, so the test polls the
        // preference.
        TestSupport.waitUntil(() -> "v3.1.0".equals(UserStorage.getPrefString("dcyyAppVersion", null)));
    }

    private static ActivityController<SplashScreenActivity> start() throws InterruptedException {
        ActivityController<SplashScreenActivity> controller =
                Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The 200 ms settle lets the first posted work, such as showing the dialog, run before the
        // test looks.
        settle(200);
        return controller;
    }

    /** The screen the splash starts once its delay is over. */
    private static Intent next(SplashScreenActivity splash) throws InterruptedException {
        Intent intent = null;
        // Polls up to 100 times at 100 ms each, about 10 seconds of settled time, and returns null
        // if nothing was started.
        for (int i = 0; i < 100 && intent == null; i++) {
            settle(100);
            intent = shadowOf(splash).getNextStartedActivity();
        }
        return intent;
    }

    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Idling runs what the button click posted, such as the toast, the new dialog or the next
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog) {
        // An AlertDialog's message text lives in the platform's android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
