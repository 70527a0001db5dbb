/*
 * Drives UserSettingsActivity under Robolectric, one scenario per test: each test signs an account
 * in through TestSupport (or none, to check the redirect to login), builds the activity with
 * setup(), then clicks its rows and buttons and checks the toasts and the Intents that the shadow
 * activity records. Work that is not finished when a click returns, such as Cloud DB reads,
 * uploads, mails and image loading, is waited for with TestSupport.waitUntil on a condition. Plain
 * navigation clicks are checked at once. Two helpers at the end compare a started Intent's target
 * and one string extra, and wait for an ImageView to hold a bitmap of a given size.
 */
package com.alvoria.dcyyapk;

import static com.alvoria.dcyyapk.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserInfo;
import com.alvoria.dcyyapk.utils.DBUtils;
import com.huawei.agconnect.function.AGConnectFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import app.storage.UserStorage;

/** Settings, started from the main screen with no extras, for a user signed in through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsActivityTest {

    @Test
    public void showsTheAccountAndOpensEachScreen() throws Exception {
        UserInfo user = TestSupport.signInAccount("lin@example.com", "registered");
        // setup() runs create, start, resume and visible, so the labels checked below are already
        // filled from the signed-in account.
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        assertEquals("用户ID：" + user.getUserId(), text(activity, R.id.user_id_text));
        assertEquals("登录账号：lin@example.com", text(activity, R.id.login_account_text));
        // A "registered" account gets neither the status line nor the admin button; the pending
        // and admin tests check the opposite cases.
        assertEquals(View.GONE, activity.findViewById(R.id.user_status_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.admin_dashboard_button).getVisibility());

        // my stamps: without any, a toast and no screen
        activity.findViewById(R.id.stamp_records_layout).performClick();
        // The stamp check has not finished when performClick returns, so the test waits for the
        // toast instead of reading it at once; no screen may have been started by then.
        TestSupport.waitUntil(() -> "您还没有打卡记录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadow.getNextStartedActivity());
        StampInfoNew stamp = new StampInfoNew();
        stamp.setStampUuid("stamp-1");
        stamp.setUserId(user.getUserId());
        stamp.setStampDate(new Date());
        // One stamp owned by this user is written to the zone, so the same click now finds a
        // record and opens the list.
        TestSupport.await(DBUtils.getCloudDBZone().executeUpsert(stamp));
        activity.findViewById(R.id.stamp_records_layout).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes each Intent it returns, so the lambda keeps the one it
        // took in the one-element array; calling it again after the wait would give null.
        TestSupport.waitUntil(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        assertOpens(started[0], MyStampsActivity.class, "userId", user.getUserId());

        activity.findViewById(R.id.route_records_layout).performClick();
        // The remaining rows start their screens before performClick returns, so each Intent is
        // read right after its click.
        assertOpens(shadow.getNextStartedActivity(), MyTotalRouteActivity.class, "userId", user.getUserId());
        activity.findViewById(R.id.my_stamp_collections_layout).performClick();
        // Both collection rows open the same activity, and only the "type" extra tells stamps from
        // routes.
        assertOpens(shadow.getNextStartedActivity(), MyCollectionsActivity.class, "type", "stamps");
        activity.findViewById(R.id.my_routes_layout).performClick();
        assertOpens(shadow.getNextStartedActivity(), MyCollectionsActivity.class, "type", "routes");
        activity.findViewById(R.id.feedback_records_layout).performClick();
        assertOpens(shadow.getNextStartedActivity(), MyFeedbackActivity.class, null, null);
        activity.findViewById(R.id.report_records_layout).performClick();
        assertOpens(shadow.getNextStartedActivity(), MyReportListActivity.class, null, null);
        activity.findViewById(R.id.user_info_container).performClick();
        assertOpens(shadow.getNextStartedActivity(), UserInfoDetailsActivity.class, null, null);
        activity.findViewById(R.id.about_us_layout).performClick();
        assertOpens(shadow.getNextStartedActivity(), AboutUsActivity.class, null, null);
    }

    @Test
    public void withoutSignInGoesToLogin() {
        // With no account signed in, the toast, the start of LoginActivity and finishing all
        // happen during setup, before any click.
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();

        assertEquals("请先登录, 获取更多操作！", ShadowToast.getTextOfLatestToast());
        assertOpens(shadowOf(activity).getNextStartedActivity(), LoginActivity.class, null, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pendingUserSeesTheStatusAndCannotChangeTheAvatar() throws Exception {
        UserInfo user = TestSupport.signInAccount("lin@example.com", "registered");
        user.setStatus("pending");
        // The status is changed only in local storage, under the "<userId>_settings" key that the
        // screen reads, and not in Cloud DB.
        UserStorage.saveUserInfo(user.getUserId() + "_settings", user);
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_status_text).getVisibility());
        assertEquals("当前状态: 待审核", text(activity, R.id.user_status_text));
        assertFalse(activity.findViewById(R.id.change_avatar_button).isEnabled());
    }

    @Test
    public void pickedImageBecomesTheAvatarHereAndOnTheMainScreen() throws Exception {
        UserInfo user = TestSupport.signInAccount("lin@example.com", "registered");
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // first time: the app explains, then asks for the permission; granted, the gallery opens
        activity.findViewById(R.id.change_avatar_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // idle() runs the work posted by the dialog click, and the extra 300 ms of main-looper
        // time lets any delayed step reach the permission request before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES}, asked.requestedPermissions);
        // Robolectric does not answer permission requests itself, so the grant is recorded on the
        // application and the result callback is called by hand with the request code the activity
        // chose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // This call also removes the Intent it returns; the same Intent is later passed to
        // receiveResult so the result reaches the matching request.
        Intent pick = shadow.getNextStartedActivityForResult().intent;

        // the user backs out of the gallery: nothing is uploaded, and the button picks again
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A cancel with null data must upload nothing, and the next click opens the gallery
        // directly, with no explanation dialog, because the permission is now granted.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.change_avatar_button).performClick();
        pick = shadow.getNextStartedActivityForResult().intent;

        // meanwhile the account is suspended in the database; this screen still shows it active
        user.setStatus("inactive");
        // Only the Cloud DB row changes, so the screen's copy still says active; the check below
        // that the row stays "inactive" shows the avatar update does not write that stale status
        // back.
        TestSupport.await(DBUtils.getCloudDBZone().executeUpsert(user));

        // the gallery answers with an image file
        File image = new File(activity.getCacheDir(), "picked.png");
        // Width and height differ (37 by 23), so assertShowsImage can tell this picture from any
        // other avatar and notices a swapped or rescaled bitmap.
        BufferedImage pixels = new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(pixels, "png", image);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        TestSupport.waitUntil(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));

        // the path the main screen and this one read (MainActivity.loadUserAvatar)
        String path = UserStorage.getUserInfo(user.getUserId() + "_settings").getAvatarImagePath();
        // For example, a user "u1" gets a path starting "avatars/u1/"; the rest of the name is not
        // checked.
        assertTrue(path, path.startsWith("avatars/" + user.getUserId() + "/"));
        // stored in the bucket, and the user's row names it
        assertArrayEquals(Files.readAllBytes(image.toPath()), TestSupport.getFile(path));
        UserInfo[] row = new UserInfo[1];
        // DBUtils answers through a callback, and the array carries the row out of it; onFailure
        // leaves row[0] null, so an error does not end the wait.
        DBUtils.getUserInfoByUserId(user.getUserId(), new DBUtils.UserInfoCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                row[0] = userInfo;
            }

            @Override
            public void onFailure(String error) {
            }
        });
        TestSupport.waitUntil(() -> row[0] != null);
        assertEquals(path, row[0].getAvatarImagePath());
        // the suspension stays
        assertEquals("inactive", row[0].getStatus());

        // shown here, on the settings screen opened again, and on the main screen
        assertShowsImage((ImageView) activity.findViewById(R.id.avatar_image), 37, 23);
        // A second activity built from scratch must read the new path from storage, because it
        // cannot take it from the first activity's views.
        UserSettingsActivity again = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        assertShowsImage((ImageView) again.findViewById(R.id.avatar_image), 37, 23);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShowsImage((ImageView) main.findViewById(R.id.USER_AVATAR), 37, 23);
    }

    @Test
    public void sentFeedbackIsMailedAndListedInMyFeedback() throws Exception {
        TestSupport.signInAccount("lin@example.com", "registered");
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();

        activity.findViewById(R.id.feedback_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.feedback_title_edit)).setText("地图太暗");
        ((EditText) dialog.findViewById(R.id.feedback_content_edit)).setText("夜间模式下看不清打卡标记");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success toast shows that the submission has finished, and only then are the sent
        // mails read.
        TestSupport.waitUntil(() -> "反馈提交成功".equals(ShadowToast.getTextOfLatestToast()));

        // the mail-alert function was asked to mail the user
        List<Map<String, String>> mails = AGConnectFunction.getSentMails();
        // Only the last entry is checked, as the mail this submission produced.
        Map<String, String> mail = mails.get(mails.size() - 1);
        assertEquals("lin@example.com", mail.get("to"));
        assertTrue(mail.get("content"), mail.get("content").contains("地图太暗"));

        // My feedback (started by the settings screen) shows what the user wrote
        activity.findViewById(R.id.feedback_records_layout).performClick();
        // The Intent that the settings row started is passed to buildActivity, so
        // MyFeedbackActivity runs with exactly the extras the settings screen gave it.
        MyFeedbackActivity feedback = Robolectric.buildActivity(MyFeedbackActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView list = feedback.findViewById(R.id.feedbackRecyclerView);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no child views until it is measured and laid out; measure(0, 0)
        // passes UNSPECIFIED specs, and the 1000 by 2000 layout gives the first row a view for
        // getChildAt(0).
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String shown = ((TextView) list.getChildAt(0).findViewById(R.id.feedbackDescText)).getText().toString();
        assertTrue(shown, shown.contains("地图太暗") && shown.contains("夜间模式下看不清打卡标记"));
    }

    @Test
    public void adminOpensTheDashboard() throws Exception {
        TestSupport.signInAccount("admin@example.com", "admin");
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();

        View button = activity.findViewById(R.id.admin_dashboard_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertOpens(intent, AdminDashboardActivity.class, null, null);
        // Building the dashboard with the started Intent shows its greeting toast, which proves
        // that the Intent opens a working screen.
        Robolectric.buildActivity(AdminDashboardActivity.class, intent).setup();
        assertEquals("管理后台页面", ShadowToast.getTextOfLatestToast());
    }

    /** Waits until Picasso has fetched and set the image of that size; its clock moves on (it sets images in batches). */
    private static void assertShowsImage(ImageView view, int width, int height) throws Exception {
        // Runs up to 2000 rounds, each a 10 ms real sleep plus 10 ms of main-looper time, about 20
        // s of each in total: the sleep lets the background fetch run, and idleFor delivers its
        // result. The loop stops once the drawable is a BitmapDrawable of the wanted width; if
        // time runs out, the assertions below fail, or throw when no bitmap was set.
        for (int i = 0; i < 2000 && !(view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Only the width ends the loop, so the height is checked separately here.
        assertEquals(width, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(height, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }

    /**
     * Compares the target class by name; a null extra skips the extra check, so screens opened
     * without extras are checked with (null, null). A null intent throws NullPointerException,
     * which also fails the test.
     */
    private static void assertOpens(Intent intent, Class<?> screen, String extra, String value) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (extra != null) {
            assertEquals(value, intent.getStringExtra(extra));
        }
    }
}
