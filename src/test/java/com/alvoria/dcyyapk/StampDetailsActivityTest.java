package com.alvoria.dcyyapk;

import static com.alvoria.dcyyapk.TestSupport.map;
import static com.alvoria.dcyyapk.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvoria.dcyyapk.model.ReportList;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.utils.DBUtils;
import com.huawei.agconnect.function.AGConnectFunction;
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
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.storage.CloudStorageUtils;
import app.storage.UserStorage;

/** StampDetailsActivity opened as its five callers open it: extra "stampUuid" only. */
@RunWith(RobolectricTestRunner.class)
public class StampDetailsActivityTest {
    private static final String UUID = "STAMP_1700000000000_427";
    private StampInfoNew saved;
    private StampDetailsActivity activity;

    @Before
    public void seed() throws Exception {
        TestSupport.signIn("reader", "读者", "reader@example.com");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        Files.write(file.toPath(), TestSupport.jpeg(64, 48, false));
        String path = TestSupport.offMainThread(() ->
                CloudStorageUtils.uploadImage(RuntimeEnvironment.getApplication(), file.getPath(), "author", "p.jpg"));
        saved = TestSupport.saveStamp(UUID, "author", "作者", "西湖断桥", 30.2590, 120.1480, path, 3);
    }

    @Test
    public void showsPhotoAuthorIdTimeDescriptionLikesAndPlace() {
        open();
        assertEquals("用户: 作者", text(activity, R.id.user_name_text));
        assertEquals("ID号: " + UUID.substring(UUID.length() - 20), text(activity, R.id.stamp_id_text));
        assertEquals("时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(saved.getStampDate()),
                text(activity, R.id.stamp_date_text));
        assertEquals("描述: 西湖断桥", text(activity, R.id.description_text));
        ImageView image = activity.findViewById(R.id.stamp_image);
        // the photo fetched from the storage server (placeholder and error image are a grey shape)
        TestSupport.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);

        Marker marker = map(activity).getMarkers().get(0);
        assertEquals(30.2590, marker.getPosition().latitude, 0.01);
        assertEquals(120.1480, marker.getPosition().longitude, 0.01);
    }

    @Test
    public void navigationOffersTheInstalledMapAppAndSendsItTheStamp() {
        open();
        Marker marker = map(activity).getMarkers().get(0);
        // no map app on the device: a notice only
        map(activity).clickMarker(marker);
        assertTrue(dialogText().contains("未找到导航软件"));
        ShadowDialog.getLatestDialog().dismiss();

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(activity.getPackageManager()).installPackage(amap);
        map(activity).clickMarker(marker);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains("请选择导航地图"));
        TestSupport.findView(chooser.getWindow().getDecorView(),
                v -> v instanceof TextView && "高德地图".contentEquals(((TextView) v).getText())).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("com.autonavi.minimap", sent.getPackage());
        assertEquals("amapuri://route/plan?dlat=" + marker.getPosition().latitude + "&dlon="
                + marker.getPosition().longitude + "&dname=" + Uri.encode("西湖断桥") + "&dev=0&t=0", sent.getData().toString());
        assertFalse(chooser.isShowing());
    }

    @Test
    public void likeCountsOnceWithinTheCoolDown() throws Exception {
        open();
        View like = activity.findViewById(R.id.like_button);
        like.performClick();
        TestSupport.waitUntil(() -> text(activity, R.id.likes_text).equals("4 喜欢"));
        assertEquals("点赞成功！当前点赞数：4", ShadowToast.getTextOfLatestToast());
        like.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().matches("请等待1[01]\\d秒后再次点赞"));
        TestSupport.eventually(() -> DBUtils.getStampById(UUID), stamp -> stamp.getLike() == 4);
        assertEquals("4 喜欢", text(activity, R.id.likes_text));
    }

    @Test
    public void collectThenUncollectAndHideFromMyMap() throws Exception {
        open();
        View collect = activity.findViewById(R.id.collection_button);
        // the screen's own check has answered (updateCollectionStatusUI colours the button)
        TestSupport.waitUntil(() -> collect.getBackground() instanceof ColorDrawable);
        collect.performClick();
        TestSupport.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("★", text(activity, R.id.collection_icon));
        assertEquals(List.of(UUID), uuids(TestSupport.eventually(() -> DBUtils.loadStampCollections("reader"), l -> !l.isEmpty())));
        StampDetailsActivity first = activity;
        open();
        TestSupport.waitUntil(() -> text(activity, R.id.collection_icon).equals("★"));
        activity = first;

        collect.performClick();
        TestSupport.waitUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("☆", text(activity, R.id.collection_icon));
        TestSupport.eventually(() -> DBUtils.loadStampCollections("reader"), List::isEmpty);

        activity.findViewById(R.id.hide_button).performClick();
        assertEquals("打卡记录已隐藏", ShadowToast.getTextOfLatestToast());
        assertEquals(UUID, UserStorage.getPrefString("hideStampId", ""));
        assertTrue(UserStorage.isStampHidden(UUID));
    }

    @Test
    public void reportIsStoredWithReporterStampAndReasonAndMailed() throws Exception {
        open();
        int mailsBefore = AGConnectFunction.getSentMails().size();
        activity.findViewById(R.id.report_button).performClick();
        submitReport("  ");
        assertEquals("请输入有效的举报原因", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.report_button).performClick();
        submitReport("虚假信息");
        TestSupport.waitUntil(() -> "举报已提交，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        List<ReportList> reports = TestSupport.eventually(() -> DBUtils.getUserStampReports("reader"), l -> !l.isEmpty());
        assertEquals(1, reports.size());
        assertEquals(UUID, reports.get(0).getStampUuid());
        assertEquals("虚假信息", reports.get(0).getReportReason());
        assertEquals("reader", reports.get(0).getUserId());
        assertEquals("读者", reports.get(0).getReportedBy());

        TestSupport.waitUntil(() -> AGConnectFunction.getSentMails().size() > mailsBefore);
        Map<String, String> mail = AGConnectFunction.getSentMails().get(mailsBefore);
        assertEquals("reader@example.com", mail.get("to"));
        assertTrue(mail.get("content").contains(UUID));
        assertTrue(mail.get("content").contains("虚假信息"));
    }

    @Test
    public void savesPhotoToGalleryShowsItFullScreenAndGoesBack() throws Exception {
        open();
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // the gallery (MediaStore) is a device part: the first row inserted gets id 1; its bytes land here
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        activity.findViewById(R.id.download_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("stamp_"));
        assertEquals("Pictures/dcyy", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals((byte) 0xFF, gallery.toByteArray()[0]);
        assertEquals((byte) 0xD8, gallery.toByteArray()[1]);

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int children = decor.getChildCount();
        activity.findViewById(R.id.stamp_image).performClick();
        View full = decor.getChildAt(children);
        assertTrue(full instanceof ImageView);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        full.performClick();
        assertEquals(children, decor.getChildCount());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View root = activity.findViewById(R.id.root_layout);
        swipe(root, 10, 40);
        assertFalse(activity.isFinishing());
        swipe(root, 10, 200);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backButtonCloses() {
        open();
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingBeforeTheStampLoadsStartsNoPhotoLoad() throws Exception {
        Robolectric.buildActivity(StampDetailsActivity.class, intent()).create().destroy();
        // the lookup answers after the screen is gone: no photo load, so no "加载失败" from its error
        TestSupport.settle(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private void open() {
        activity = Robolectric.buildActivity(StampDetailsActivity.class, intent()).setup().get();
        TestSupport.waitUntil(() -> text(activity, R.id.likes_text).equals("3 喜欢") && !map(activity).getMarkers().isEmpty());
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), StampDetailsActivity.class).putExtra("stampUuid", UUID);
    }

    private void submitReport(String reason) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) TestSupport.findView(dialog.getWindow().getDecorView(), EditText.class::isInstance)).setText(reason);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipe(View root, float fromX, float toX) {
        View.OnTouchListener listener = shadowOf(root).getOnTouchListener();
        listener.onTouch(root, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        listener.onTouch(root, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 100, 0));
        listener.onTouch(root, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static String dialogText() {
        StringBuilder all = new StringBuilder();
        collectText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void collectText(View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    private static List<String> uuids(List<StampInfoNew> stamps) {
        return stamps.stream().map(StampInfoNew::getStampUuid).collect(java.util.stream.Collectors.toList());
    }
}
