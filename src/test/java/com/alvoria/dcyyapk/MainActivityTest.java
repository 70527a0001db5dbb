package com.alvoria.dcyyapk;

import static com.alvoria.dcyyapk.TestSupport.saveStamp;
import static com.alvoria.dcyyapk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserInfo;
import com.alvoria.dcyyapk.utils.DBUtils;
import com.huawei.hms.maps.CameraUpdate;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.storage.StampRouteCache;
import app.storage.UserStorage;

/**
 * The main screen, opened as the splash or login screen opens it (privacy policy agreed), the device's last GPS
 * fix at the West Lake. The map is read and tapped through the HMS maps stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final double LAT = 30.25, LNG = 120.15;
    private static final long HOUR = 60L * 60 * 1000;

    private MainActivity activity;
    private HuaweiMap map;

    @Before
    public void agreedAndLocated() {
        TestSupport.openZone();
        UserStorage.putPrefString("privacy_agreed", "true");
        locate(LAT, LNG);
    }

    @Test
    public void mapCentresOnTheUserAndTheLocateButtonRecentres() {
        open(true);
        assertCameraAt(LAT, LNG);
        assertEquals(15f, map.getCamera().zoom, 0f);
        assertEquals("我的位置", map.getMarkers().get(0).getTitle());

        locate(30.26, 120.16);
        activity.findViewById(R.id.LOCATE_BUTTON).performClick();
        idle(0);
        assertEquals("正在定位到您的当前位置...", ShadowToast.getTextOfLatestToast());
        assertCameraAt(30.26, 120.16);
    }

    @Test
    public void permissionIsAskedForAndTheMapWorksOnceGranted() {
        open(false);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("位置权限申请", shadowOf(rationale).getTitle().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        grantLocation();
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(0);
        assertCameraAt(LAT, LNG);
    }

    @Test
    public void refusedPermissionLeadsToTheAppSettingsAndIsNotAskedAgainUnprompted() {
        open(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals("位置权限被拒绝，无法使用周边功能", ShadowToast.getTextOfLatestToast());

        // refused in the system dialog: the screen offers the app's settings page
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle(500);
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("位置权限被拒绝", shadowOf(denied).getTitle().toString());
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.alvoria.dcyyapk", settings.getDataString());

        // the next start doesn't ask by itself; the map stays on the default place
        ShadowAlertDialog.reset();
        open(false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertCameraAt(39.9, 116.4);
    }

    @Test
    public void refusedInTheSystemDialogBelowAndroid12IsSavedAndTheRationaleShowsAgain() {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            open(false);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(300);
            activity.onRequestPermissionsResult(1, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            idle(500);
            assertEquals("true", UserStorage.getPrefString("location_permission_denied", "false"));

            ShadowAlertDialog.reset();
            activity.findViewById(R.id.LOCATE_BUTTON).performClick();
            assertEquals("位置权限申请", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void withoutConsentItClosesAndStopsReadingHideRequests() {
        UserStorage.putPrefString("privacy_agreed", "false");
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        UserStorage.putPrefString("hideStampId", "recent");
        idle(1000);
        assertEquals("recent", UserStorage.getPrefString("hideStampId", ""));
    }

    @Test
    public void nearbyShowsAGuestTheLastDaysStampsAndTheirMarkersOpenAndHide() {
        seedNearbyStamps();
        open(true);
        showNearby();
        assertEquals(List.of("recent"), stampUuids());
        assertEquals("找到1条打卡记录", ShadowToast.getTextOfLatestToast());

        Marker marker = stampMarkers().get(0);
        assertTrue(map.clickMarker(marker));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(StampDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("recent", details.getStringExtra("stampUuid"));

        map.longClick(marker.getPosition());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(marker.isVisible());
        assertEquals("打卡记录已隐藏", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.NEARBY_BUTTON).performClick();
        assertTrue(stampMarkers().isEmpty());
    }

    @Test
    public void nearbyShowsAMemberTheDaysOfTheirOwnSettings() throws Exception {
        TestSupport.signInAccount("walker@example.com", "registered"); // visibility 5 days, as new accounts get
        seedNearbyStamps();
        open(true);
        showNearby();
        assertEquals(List.of("recent", "threeDaysOld"), stampUuids());
    }

    @Test
    public void keywordSearchOpensTheResultsAndAnEmptyKeywordIsRefused() throws Exception {
        UserInfo user = TestSupport.signInAccount("finder@example.com", "registered");
        open(true);
        EditText search = activity.findViewById(R.id.SEARCH_EDIT_TEXT);

        search.setText("   ");
        activity.findViewById(R.id.SEARCH_BUTTON).performClick();
        assertEquals("请先输入关键字再进行搜索", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        search.setText(" 断桥 ");
        activity.findViewById(R.id.SEARCH_BUTTON).performClick();
        Intent results = assertStarted(KeywordResultsActivity.class);
        assertEquals("断桥", results.getStringExtra("searchKeyword"));
        assertFalse(results.getBooleanExtra("isHotContentSearch", true));
        assertEquals(user.getUserId(), results.getStringExtra("currentUserId"));
    }

    @Test
    public void hotContentOpensTheResultsWithTheHotStampsAndRoutes() {
        saveStamp("liked", "u1", "游客", "断桥", LAT + 0.01, LNG, "", 9, new Date());
        StampInfoNew hidden = saveStamp("hidden", "u1", "游客", "雷峰塔", LAT, LNG, "", 20, new Date());
        hidden.setVisible(false);
        waitUntil(DBUtils.getCloudDBZone().executeUpsert(hidden)::isComplete);
        TestSupport.saveRoute("route-1", "u1", "西湖一日", "routes/u1/route-1.html", 3, new Date());
        open(true);

        activity.findViewById(R.id.HOT_CONTENT_BUTTON).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent results = assertStarted(KeywordResultsActivity.class);
        assertTrue(results.getBooleanExtra("isHotContentSearch", false));
        assertEquals(List.of("liked"), uuids(StampRouteCache.getStampList()));
        assertEquals("route-1", StampRouteCache.getRouteList().get(0).getRouteShareUuid());
    }

    @Test
    public void stampButtonSendsAGuestToLoginAndAnActiveMemberToTheStampScreen() throws Exception {
        open(true);
        activity.findViewById(R.id.STAMP_CONTAINER).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertStarted(LoginActivity.class);

        TestSupport.signInAccount("active@example.com", "registered");
        open(true);
        activity.findViewById(R.id.STAMP_CONTAINER).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertStarted(StampActivity.class);
    }

    @Test
    public void stampButtonRefusesAnAccountNoLongerActive() throws Exception {
        UserInfo user = TestSupport.signInAccount("banned@example.com", "registered");
        user.setStatus("inactive"); // by an administrator: the copy kept at login still says active
        waitUntil(DBUtils.getCloudDBZone().executeUpsert(user)::isComplete);
        open(true);

        activity.findViewById(R.id.STAMP_CONTAINER).performClick();
        waitUntil(() -> "您的账户状态异常，暂不允许打卡，请联系管理员".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("inactive", UserStorage.getUserInfo(user.getUserId() + "_settings").getStatus());
    }

    @Test
    public void settingsButtonAndAvatarOpenTheSettingsForAMemberAndLoginForAGuest() throws Exception {
        open(true);
        activity.findViewById(R.id.USER_SETTINGS_BUTTON).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertStarted(LoginActivity.class);
        activity.findViewById(R.id.USER_AVATAR).performClick();
        assertStarted(LoginActivity.class);

        TestSupport.signInAccount("me@example.com", "registered");
        open(true);
        activity.findViewById(R.id.USER_SETTINGS_BUTTON).performClick();
        assertStarted(UserSettingsActivity.class);
        activity.findViewById(R.id.USER_AVATAR).performClick();
        assertStarted(UserSettingsActivity.class);
    }

    // The splash and login screens start MainActivity without extras.
    private void open(boolean locationGranted) {
        if (locationGranted) {
            grantLocation();
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        map = TestSupport.map(activity);
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device's last GPS fix, which the HMS location stand-in reads from LocationManager. */
    private static void locate(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Near and recent, near and three days old, 5 km away, and one its author hid. */
    private static void seedNearbyStamps() {
        Date now = new Date();
        saveStamp("recent", "u1", "游客", "断桥", LAT + 0.001, LNG, "", 0, new Date(now.getTime() - 2 * HOUR));
        saveStamp("threeDaysOld", "u1", "游客", "苏堤", LAT, LNG + 0.001, "", 0, new Date(now.getTime() - 72 * HOUR));
        saveStamp("far", "u1", "游客", "灵隐寺", LAT + 0.05, LNG, "", 0, now);
        StampInfoNew hidden = saveStamp("private", "u1", "游客", "白堤", LAT, LNG, "", 0, now);
        hidden.setVisible(false);
        waitUntil(DBUtils.getCloudDBZone().executeUpsert(hidden)::isComplete);
    }

    private void showNearby() {
        activity.findViewById(R.id.NEARBY_BUTTON).performClick();
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("找到.*|附近没有找到.*"));
    }

    private List<Marker> stampMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() instanceof StampInfoNew) {
                markers.add(marker);
            }
        }
        return markers;
    }

    private List<String> stampUuids() {
        List<StampInfoNew> stamps = new ArrayList<>();
        for (Marker marker : stampMarkers()) {
            stamps.add((StampInfoNew) marker.getTag());
        }
        return uuids(stamps);
    }

    private static List<String> uuids(List<StampInfoNew> stamps) {
        List<String> uuids = new ArrayList<>();
        for (StampInfoNew stamp : stamps) {
            uuids.add(stamp.getStampUuid());
        }
        return uuids;
    }

    /** The map draws in GCJ-02, a few hundred metres off the GPS fix. */
    private void assertCameraAt(double lat, double lng) {
        CameraUpdate camera = map.getCamera();
        assertEquals(lat, camera.target.latitude, 0.01);
        assertEquals(lng, camera.target.longitude, 0.01);
    }

    private Intent assertStarted(Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
