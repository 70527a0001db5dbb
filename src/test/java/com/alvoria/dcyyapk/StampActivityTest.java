/*
 * Checks the stamp screen as MainActivity starts it, without extras. A signed-out user is sent to
 * login with returnToStamp set. A signed-in user with a location fix and a photo can submit a
 * described stamp, which is saved with the latest location and a watermarked JPEG. Refusing the
 * camera leads to the app's system settings. The takePhoto helper plays the user's part of the
 * camera flow: the permission rationale and grant when needed, then either a result with a picture
 * written to the FileProvider file or a cancelled result.
 */
package com.alvoria.dcyyapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.utils.DBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** StampActivity as MainActivity starts it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class StampActivityTest {
    /**
     * The application is shared by the permission, location manager and package-name checks.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void signedOutUserIsSentToLoginToReturnHere() {
        // The database zone is opened but nobody signs in, so the screen redirects at once.
        TestSupport.openZone();
        StampActivity activity = Robolectric.buildActivity(StampActivity.class).setup().get();

        assertEquals("请先登录才能打卡", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The extra tells the login screen to return to stamping once sign-in succeeds.
        assertTrue(login.getBooleanExtra("returnToStamp", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoWithDescriptionIsUploadedWatermarkedAndSaved() throws Exception {
        TestSupport.signIn("u1", "旅行者", "u1@example.com");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2590);
        fix.setLongitude(120.1480);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A last known GPS fix with the location permission granted lets the screen get a location
        // without waiting for updates.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        StampActivity activity = Robolectric.buildActivity(StampActivity.class).setup().get();
        // The test reads the screen's location field directly to know that the first fix has
        // arrived.
        TestSupport.waitUntil(() -> activity.location != null);
        // the screen has registered for location updates (it does so on the main thread after the first fix)
        TestSupport.waitUntil(() -> !shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        // the user walks on: the screen follows the location updates
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(30.2600);
        moved.setLongitude(120.1490);
        // A second fix delivered to the registered listener replaces the first; the saved stamp
        // must carry these coordinates.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(moved);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.descriptionInput)).setText("西湖断桥");

        // no photo yet: refused
        activity.findViewById(R.id.submitButton).performClick();
        // A description alone is not enough: submitting without a photo is refused.
        assertEquals("请先拍照", ShadowToast.getTextOfLatestToast());
        // the camera is closed without a picture: still refused
        takePhoto(activity, null);
        // Resetting the toasts ensures the next assertion sees a toast raised by this click, not
        // the earlier refusal.
        ShadowToast.reset();
        activity.findViewById(R.id.submitButton).performClick();
        assertEquals("请先拍照", ShadowToast.getTextOfLatestToast());

        // A 1200 x 900 JPEG is made as the camera's picture.
        byte[] photo = TestSupport.jpeg(1200, 900, true);
        takePhoto(activity, photo);
        assertEquals(View.GONE, activity.findViewById(R.id.hintText).getVisibility());
        ImageView preview = activity.findViewById(R.id.previewImage);
        TestSupport.waitUntil(() -> preview.getDrawable() instanceof BitmapDrawable);

        activity.findViewById(R.id.submitButton).performClick();
        // The submit button is disabled while the upload and save run, so a second tap cannot
        // start another stamp.
        assertFalse(activity.findViewById(R.id.submitButton).isEnabled());
        TestSupport.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("打卡成功"));
        // The success toast ends with the new stamp id, which is cut out after the fixed prefix.
        String stampId = ShadowToast.getTextOfLatestToast().toString().substring("打卡成功, 打卡ID号为：".length());

        // Polls the database until a record with a non-null stamp id comes back, because saving
        // finishes after the toast.
        StampInfoNew saved = TestSupport.eventually(() -> DBUtils.getStampById(stampId), s -> s.getStampUuid() != null);
        assertEquals("西湖断桥", saved.getDescription());
        assertEquals("u1", saved.getUserId());
        assertEquals("旅行者", saved.getLoginName());
        // The coordinates are those of the moved fix, not the first one, so the save uses the
        // latest update.
        assertEquals(30.2600, saved.getLatitude(), 1e-9);
        assertEquals(120.1490, saved.getLongitude(), 1e-9);
        assertTrue(saved.getVisible());
        assertEquals(0, (int) saved.getLike());
        // the compressed copy with the watermark went up, not the camera's file
        assertTrue(saved.getStampImagePath(), saved.getStampImagePath().startsWith("stamps/u1/WATERMARKED_"));
        byte[] uploaded = TestSupport.getFile(saved.getStampImagePath());
        // The bytes 0xFF 0xD8 are the JPEG start-of-image marker, so the uploaded file is still a
        // JPEG.
        assertEquals((byte) 0xFF, uploaded[0]);
        assertEquals((byte) 0xD8, uploaded[1]);
        // The upload differs from the camera's bytes, since it is the compressed, watermarked
        // copy.
        assertFalse(Arrays.equals(photo, uploaded));

        TestSupport.waitUntil(activity::isFinishing);
    }

    @Test
    public void cameraRefusedLeadsToTheAppSettings() {
        TestSupport.signIn("u1", "旅行者", "u1@example.com");
        StampActivity activity = Robolectric.buildActivity(StampActivity.class).setup().get();

        activity.findViewById(R.id.takePhotoButton).performClick();
        // The rationale is accepted and the delays let the permission request be made, then the
        // request is answered as denied.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        activity.onRequestPermissionsResult(StampActivity.CAMERA_PERMISSION_REQUEST,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // A denial brings up a guide dialog whose positive button opens this app's details page in
        // system settings.
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("相机权限被拒绝", shadowOf(guide).getTitle().toString());
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this package through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }

    /**
     * The user taps the photo button and allows the camera; the camera app writes its picture and returns,
     * or with no picture is closed without one.
     */
    private void takePhoto(StampActivity activity, byte[] picture) throws Exception {
        // The camera permission persists once granted, so a second call skips the rationale and
        // grant steps.
        boolean allowed = activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        activity.findViewById(R.id.takePhotoButton).performClick();
        if (!allowed) {
            AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("相机权限申请", shadowOf(rationale).getTitle().toString());
            rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // The grant is recorded with the application as well as passed to the callback, so
            // later permission checks see it.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            activity.onRequestPermissionsResult(StampActivity.CAMERA_PERMISSION_REQUEST,
                    new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        }

        // The screen starts the system capture intent for a result, which the test completes.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        if (picture == null) {
            // A cancelled result with no data models the user closing the camera without taking a
            // picture.
            shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
            return;
        }
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's FileProvider, whose first path segment "pictures"
        // maps to external Pictures/.
        assertEquals("com.alvoria.dcyyapk.fileprovider", output.getAuthority());
        // the file behind the URI, as the FileProvider maps it (res/xml/file_paths.xml: "pictures" = Pictures/)
        assertEquals("pictures", output.getPathSegments().get(0));
        // The picture is written where the camera would write it, under the same file name as the
        // URI's last segment.
        Files.write(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment())
                .toPath(), picture);
        // RESULT_OK with an empty intent matches a camera that wrote to EXTRA_OUTPUT, so the
        // screen reads the file itself.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
