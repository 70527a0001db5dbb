package com.alvoria.dcyyapk;

import static com.alvoria.dcyyapk.TestSupport.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README, "Start the app"): starts the app as Android does from its launcher, under
 * Robolectric, as a first run would (no stored agreement), and saves a PNG of each screen it shows in
 * target/screens. Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppStart {
    private final File dir = new File("target/screens");

    @Test
    public void start() throws Exception {
        // The Application is the manifest's MyApplication, created before the first activity.
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splash = open(launch);
        save(splash.get(), "01-splash");

        // The user reads the full policy, then goes back to the splash screen.
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEUTRAL);
        splash.pause().stop();
        ActivityController<? extends Activity> policy = open(shadowOf(splash.get()).getNextStartedActivity());
        save(policy.get(), "02-privacy-policy");
        policy.get().findViewById(R.id.back_button).performClick();
        policy.pause().stop().destroy();
        splash.restart().resume();
        settle(200);

        // The user first agrees without ticking the box: a toast, and the dialog is asked again.
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        // The user ticks the box and agrees; the app goes on after the splash delay.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.findView(dialog.getWindow().getDecorView(), CheckBox.class::isInstance).performClick();
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        settle(1900);
        save(splash.get(), "03-splash");
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            settle(100);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        splash.pause().stop().destroy();
        save(open(next).get(), "04-" + next.getComponent().getShortClassName().replace(".", "")
                .replace("Activity", "").toLowerCase());
    }

    private ActivityController<? extends Activity> open(Intent intent) throws Exception {
        System.out.println("Starting " + intent.getComponent().getClassName());
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle(500);
        return controller;
    }

    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Context owner(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /** Draws the activity's window and, on top, a dialog it shows, and saves it as a PNG. */
    private void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && owner(dialog.getContext()) == activity) {
            View top = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getPath());
    }
}
