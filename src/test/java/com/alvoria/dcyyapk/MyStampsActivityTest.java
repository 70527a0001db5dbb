/*
 * Tests the my-stamps screen for user u1. Before each test it stores a small JPEG through
 * CloudStorageUtils and reuses the returned path as every stamp's photo. Stamps are saved with
 * chosen ages, the activity is opened with the userId extra, and the test waits for a map marker.
 * The tests cover paging in a ViewPager2 that keeps one marker for the current stamp, opening a
 * map app from that marker, deleting, hiding, exporting a travel note, saving the photo and
 * showing it full screen. The helpers share the activity field set by open(). confirm() presses
 * the latest dialog's positive button and drains the main looper. page() forces a layout so the
 * current page view exists.
 */
package com.alvoria.dcyyapk;

import static com.alvoria.dcyyapk.TestSupport.await;
import static com.alvoria.dcyyapk.TestSupport.getFile;
import static com.alvoria.dcyyapk.TestSupport.map;
import static com.alvoria.dcyyapk.TestSupport.text;
import static com.alvoria.dcyyapk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserInfo;
import com.alvoria.dcyyapk.utils.DBUtils;
import com.huawei.hms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import app.storage.CloudStorageUtils;
import app.storage.UserStorage;

/** My stamps, opened from settings with the user's id, over stamps and photos in the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MyStampsActivityTest {
    /**
     * Set by open() and read by every helper below, so open() must be called before any of them.
     */
    private MyStampsActivity activity;
    /**
     * The storage path from the upload; every stamp made by stamp() points at it, so deleting a
     * stamp can be checked by this file disappearing.
     */
    private String photoPath;

    @Before
    public void signIn() throws Exception {
        UserInfo me = TestSupport.signIn("u1", "旅行者", "u1@example.com");
        me.setStatus("active");
        // The profile is stored with status "active" under "u1_settings"; the travel-notes screen
        // reads this key to refuse users whose status is not active.
        UserStorage.saveUserInfo("u1_settings", me);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        // A 64 by 48 JPEG is written to the cache directory so there is a real file to upload.
        Files.write(file.toPath(), TestSupport.jpeg(64, 48, false));
        // The upload runs through offMainThread, and the path it returns is kept for the stamps
        // and the file checks.
        photoPath = TestSupport.offMainThread(() ->
                CloudStorageUtils.uploadImage(RuntimeEnvironment.getApplication(), file.getPath(), "u1", "p.jpg"));
    }

    @Test
    public void myStampsArePagedWithTheirPlaceOnTheMap() {
        stamp("s-old", "u1", "灵隐寺", 30.2420, 120.1010, 60);
        stamp("s-new", "u1", "西湖断桥", 30.2590, 120.1480, 1);
        // This stamp belongs to u2, so the pager must hold only u1's two stamps.
        stamp("s-theirs", "u2", "别人的", 31.0, 121.0, 1);
        open();

        assertEquals(2, pager().getAdapter().getItemCount());
        // Stamps are ordered newest first: s-new, 1 minute old, is page 0 and s-old, 60 minutes
        // old, is page 1.
        assertEquals("s-new", text(activity, R.id.current_stamp_uuid));
        assertEquals("西湖断桥", text(activity, R.id.current_stamp_description));
        // The index label is the page position plus one over the page count.
        assertEquals("1/2", ((TextView) page().findViewById(R.id.stamp_index)).getText().toString());
        Marker marker = map(activity).getMarkers().get(0);
        // the marker stands on the GCJ-02 point, a few hundred metres off the stored WGS-84 one
        assertEquals(30.2590, marker.getPosition().latitude, 0.01);
        assertTrue(Math.abs(marker.getPosition().longitude - 120.1480) > 0.001);

        // Changing the page without smooth scrolling and then idling the main looper lets the
        // page-change callback run before the details are read.
        pager().setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("灵隐寺", text(activity, R.id.current_stamp_description));
        // Still one marker after the page change, so the marker of the previous stamp was replaced
        // and not added to.
        assertEquals(1, map(activity).getMarkers().size());
        assertEquals(30.2420, map(activity).getMarkers().get(0).getPosition().latitude, 0.01);
    }

    @Test
    public void tappingTheMarkerOpensThePlaceInAMapApp() {
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // A package with this name is registered in the shadow package manager, so the marker's
        // chooser dialog offers that app's button.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        stamp("s1", "u1", "西湖断桥", 30.2590, 120.1480, 1);
        open();

        map(activity).clickMarker(map(activity).getMarkers().get(0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TestSupport.findView(dialog.getWindow().getDecorView(),
                v -> v instanceof Button && "高德地图".contentEquals(((Button) v).getText())).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", intent.getPackage());
        // The URI carries the destination latitude, whose converted value for 30.2590 begins
        // 30.25.
        assertTrue(intent.getDataString(), intent.getDataString().startsWith("amapuri://route/plan?dlat=30.25"));
        // The stamp description is passed as the destination name in the "dname" query parameter.
        assertEquals("西湖断桥", intent.getData().getQueryParameter("dname"));
    }

    @Test
    public void deletingTheLastStampRemovesItsRecordAndPhotoAndReturnsToSettings() throws Exception {
        stamp("s1", "u1", "西湖断桥", 30.2590, 120.1480, 1);
        open();
        // The uploaded photo exists before the delete, so its later absence is caused by the
        // delete.
        assertNotNull(getFile(photoPath));

        activity.findViewById(R.id.my_stamps_delete_button).performClick();
        confirm();
        waitUntil(() -> pager().getAdapter().getItemCount() == 0);
        assertEquals("打卡记录已删除", ShadowToast.getTextOfLatestToast());
        // A missing stamp comes back as an object with a null uuid, not as null, so the uuid is
        // the thing checked.
        assertNull(await(DBUtils.getStampById("s1")).getStampUuid());
        // The photo is removed asynchronously, so this polls until getFile returns null.
        waitUntil(() -> fileGone(photoPath));

        // The return to settings comes only after a delay, so the looper clock is moved forward
        // one second before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(UserSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hidingAndShowingTheStampChangesItsVisibilityToOthers() throws Exception {
        stamp("s1", "u1", "西湖断桥", 30.2590, 120.1480, 1);
        open();
        Button visibility = activity.findViewById(R.id.my_stamps_visibility_button);
        // A visible stamp offers the "隐藏" label; the label flips after each confirmed change.
        assertEquals("隐藏", visibility.getText().toString());

        visibility.performClick();
        confirm();
        waitUntil(() -> "显示".equals(visibility.getText().toString()));
        assertEquals("打卡记录已隐藏", ShadowToast.getTextOfLatestToast());
        // Hiding sets the stored visible flag to false, which is what hides the stamp from other
        // users.
        assertFalse(await(DBUtils.getStampById("s1")).getVisible());

        visibility.performClick();
        confirm();
        waitUntil(() -> "隐藏".equals(visibility.getText().toString()));
        assertTrue(await(DBUtils.getStampById("s1")).getVisible());
    }

    @Test
    public void aTravelNoteIsMadeFromTheSelectedStampsAndShownInMyTravelNotes() throws Exception {
        stamp("s-old", "u1", "灵隐寺", 30.2420, 120.1010, 60);
        stamp("s-new", "u1", "西湖断桥", 30.2590, 120.1480, 1);
        // s-gone is saved with no photo and without the age reset, so it is the newest stamp and
        // sits on page 0, with s-new on page 1 and s-old on page 2.
        TestSupport.saveStamp("s-gone", "u1", "旅行者", "雷峰塔", 30.2310, 120.1480, null, 0);
        open();
        Button export = activity.findViewById(R.id.my_stamps_export_button);

        export.performClick();
        // Export refuses to run with no stamp selected.
        assertEquals("请先选择要分享的打卡记录", ShadowToast.getTextOfLatestToast());
        // The checkboxes of pages 1 and 2, s-new and s-old, are ticked; page 0 is left unselected.
        for (int page = 1; page <= 2; page++) {
            pager().setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            ((CheckBox) activity.findViewById(R.id.select_checkbox)).setChecked(true);
        }
        // the newest page, before the selected ones, is deleted: the selection stays with its stamps
        pager().setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting page 0 shifts the selected pages down by one, which checks that the selection
        // follows the stamps and not the positions.
        activity.findViewById(R.id.my_stamps_delete_button).performClick();
        confirm();
        waitUntil(() -> pager().getAdapter().getItemCount() == 2);
        export.performClick();
        // With stamps selected, a title is the next thing export requires.
        assertEquals("请输入游记标题", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.title_input)).setText("杭州一日");
        export.performClick();
        // Export builds and uploads the document asynchronously, so this waits for the success
        // toast before reading the started intent.
        waitUntil(() -> "游记生成成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyTotalRouteActivity.class.getName(), next.getComponent().getClassName());

        List<RouteShareNew> routes = TestSupport.routesOf("u1");
        assertEquals(1, routes.size());
        RouteShareNew route = routes.get(0);
        assertEquals("杭州一日", route.getRouteTitle());
        // The document path is routes/u1/route_export_ followed by digits and .html.
        assertTrue(route.getRouteDocPath(), route.getRouteDocPath().matches("routes/u1/route_export_\\d+\\.html"));
        // The note's leading image is the photo of a selected stamp, which here is the shared
        // upload path.
        assertEquals(photoPath, route.getLeadingImagePath());
        String html = new String(getFile(route.getRouteDocPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("<h1>杭州一日</h1>"));
        // the stamps in date order, their photo from the bucket's own URL
        assertTrue(html.indexOf("灵隐寺") < html.indexOf("西湖断桥"));
        assertFalse(html.contains("雷峰塔"));
        // Images are linked by the bucket URL joined directly with the stored path.
        assertTrue(html.contains(CloudStorageUtils.getBucketUrl() + photoPath));

        // Opening the travel-notes screen with the same intent must list exactly the new note.
        MyTotalRouteActivity notes = Robolectric.buildActivity(MyTotalRouteActivity.class, next).setup().get();
        waitUntil(() -> "1 条记录".equals(((TextView) notes.findViewById(R.id.txt_total)).getText().toString()));
    }

    @Test
    public void theOriginalPhotoIsSavedToTheGalleryAndShownFullScreen() {
        stamp("s1", "u1", "西湖断桥", 30.2590, 120.1480, 1);
        open();
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // the gallery (MediaStore) is a device part: the first row inserted gets id 1; its bytes land here
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);

        // The original-image button asks for confirmation before saving, so confirm() follows.
        page().findViewById(R.id.original_image_button).performClick();
        confirm();
        waitUntil(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(gallery.size() > 0);

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The child count is taken before the tap, so the overlay added by the tap is at this
        // index.
        int children = decor.getChildCount();
        page().findViewById(R.id.stamp_image).performClick();
        View full = decor.getChildAt(children);
        assertTrue(full instanceof FrameLayout);
        // The full-screen flag is set while the overlay is shown; tapping the overlay removes it
        // and clears the flag.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        full.performClick();
        assertEquals(children, decor.getChildCount());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void stamp(String uuid, String userId, String description, double lat, double lng, int minutesAgo) {
        StampInfoNew stamp = TestSupport.saveStamp(uuid, userId, "旅行者", description, lat, lng, photoPath, 0);
        // The age is set after saving: 60 minutes ago is now minus 3,600,000 ms. The long literal
        // keeps the multiplication in long, and the upsert overwrites the first save.
        stamp.setStampDate(new Date(System.currentTimeMillis() - minutesAgo * 60_000L));
        DBUtils.getCloudDBZone().executeUpsert(stamp);
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyStampsActivity.class).putExtra("userId", "u1");
        activity = Robolectric.buildActivity(MyStampsActivity.class, intent).setup().get();
        // The first marker appears only after the stamps have loaded, so this is the signal that
        // the screen is ready.
        waitUntil(() -> !map(activity).getMarkers().isEmpty());
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs everything the confirmed action posted to the main thread before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewPager2 pager() {
        return activity.findViewById(R.id.paddingPager);
    }

    /** The pager's current page, laid out. */
    private View page() {
        View root = activity.getWindow().getDecorView();
        // Measuring at exactly 1080 by 1920 and laying out makes ViewPager2's inner RecyclerView
        // create the page views.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // ViewPager2 holds its pages in a RecyclerView that is its first child.
        RecyclerView pages = (RecyclerView) pager().getChildAt(0);
        return pages.getLayoutManager().findViewByPosition(pager().getCurrentItem());
    }

    /**
     * Checked exceptions from getFile become an AssertionError, so this can be called inside a
     * waitUntil condition.
     */
    private static boolean fileGone(String path) {
        try {
            return getFile(path) == null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
