/*
 * Checks the route details screen, opened with a route serialized as Gson JSON under
 * "routeShareJson". Each test signs in a user, clears the ad manager and saves route "r1" with 3
 * likes, whose HTML document path may or may not be stored. The open helper waits until the screen
 * has fetched the route again by id and bound its title. The tests then use the web view, error
 * and retry, the like cool-down, reports, collecting and the banner ad, and confirm results
 * through DBUtils, the mail function and toasts.
 */
package com.alvoria.dcyyapk;

import static com.alvoria.dcyyapk.TestSupport.await;
import static com.alvoria.dcyyapk.TestSupport.putFile;
import static com.alvoria.dcyyapk.TestSupport.saveRoute;
import static com.alvoria.dcyyapk.TestSupport.text;
import static com.alvoria.dcyyapk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.alvoria.dcyyapk.model.AdControl;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.RouteShareReport;
import com.alvoria.dcyyapk.utils.AdsManager;
import com.alvoria.dcyyapk.utils.DBUtils;
import com.google.gson.Gson;
import com.huawei.agconnect.function.AGConnectFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import app.storage.UserStorage;

/** A travel note's details, opened as its five callers open it: with the route as Gson JSON. */
@RunWith(RobolectricTestRunner.class)
public class RouteShareDetailsActivityTest {
    /**
     * Storage path of the route's HTML document; saveRoute records it on the route, and putFile
     * stores content at it.
     */
    private static final String DOC = "routes/author/route_export_1.html";
    private RouteShareNew route;
    private RouteShareDetailsActivity activity;

    @Before
    public void setUp() {
        // A signed-in user is required by the like, report and collect actions; its display name
        // becomes the report's reportedBy.
        TestSupport.signIn("u1", "旅行者", "u1@example.com");
        // Clearing the ads singleton lets the banner test wait for the screen to create a fresh
        // one.
        AdsManager.setInstance(null);
        // The route is saved with a like count of 3, which is why the like button first reads "3
        // 喜欢".
        route = saveRoute("r1", "author", "西湖一日", DOC, 3, new Date());
    }

    @Test
    public void theRouteDocumentIsShownInTheWebView() throws Exception {
        putFile(DOC, "<html><head></head><body><h1>西湖一日</h1></body></html>".getBytes(StandardCharsets.UTF_8));
        open();

        waitUntil(() -> view(R.id.webView).getVisibility() == View.VISIBLE);
        assertEquals("3 喜欢", text(activity, R.id.btnLike));
        // The document is passed to the web view through loadDataWithBaseURL, so its last data
        // must contain the stored heading.
        assertTrue(shadowOf((WebView) view(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("<h1>西湖一日</h1>"));

        view(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingDocumentShowsTheErrorAndRetryLoadsItOnceStored() throws Exception {
        open();
        waitUntil(() -> view(R.id.errorLayout).getVisibility() == View.VISIBLE);
        // No file exists at DOC yet, so the fetch answers 404 and the error layout shows that
        // status.
        assertEquals("HTTP错误: 404，请重试", text(activity, R.id.tvMessage));

        // Storing the file only now shows that Retry fetches again rather than reusing the failed
        // result.
        putFile(DOC, "<p>灵隐寺</p>".getBytes(StandardCharsets.UTF_8));
        view(R.id.btnRetry).performClick();
        waitUntil(() -> view(R.id.webView).getVisibility() == View.VISIBLE);
        assertTrue(shadowOf((WebView) view(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("灵隐寺"));
    }

    @Test
    public void aLikeCountsOnceWithinTheCoolDown() throws Exception {
        open();
        view(R.id.btnLike).performClick();
        waitUntil(() -> "4 喜欢".equals(text(activity, R.id.btnLike)));
        // The click is persisted: the stored route record now holds 4 likes.
        assertEquals(Integer.valueOf(4), await(DBUtils.getRouteShareById("r1")).getLikedCount());

        view(R.id.btnLike).performClick();
        // A second click within the cool-down only shows a wait toast, and the stored count stays
        // at 4.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请等待"));
        assertEquals(Integer.valueOf(4), await(DBUtils.getRouteShareById("r1")).getLikedCount());
    }

    @Test
    public void aReportNeedsAReasonAndIsStoredWithTheReporterAndMailed() throws Exception {
        open();
        // Mails sent by earlier work are counted first, so the check below looks only for the one
        // this report adds.
        int mails = AGConnectFunction.getSentMails().size();

        view(R.id.btnReport).performClick();
        // A reason made only of spaces counts as empty and is refused without storing anything.
        submitReport("  ");
        assertEquals("请输入有效的举报原因", ShadowToast.getTextOfLatestToast());

        view(R.id.btnReport).performClick();
        submitReport("广告内容");
        waitUntil(() -> "举报已提交，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        List<RouteShareReport> reports = await(DBUtils.getUserRouteShareReports("u1"));
        assertEquals(1, reports.size());
        assertEquals("r1", reports.get(0).getRouteShareId());
        assertEquals("广告内容", reports.get(0).getReportReason());
        assertEquals("旅行者", reports.get(0).getReportedBy());
        // Exactly one mail is added by the accepted report.
        assertEquals(mails + 1, AGConnectFunction.getSentMails().size());
    }

    @Test
    public void collectingPutsTheRouteInMyCollectionsAndUncollectingTakesItOut() throws Exception {
        open();
        // the screen's own check has answered (updateCollectButton colours the button)
        waitUntil(() -> view(R.id.btnCollect).getBackground() instanceof ColorDrawable);
        assertEquals("收藏", text(activity, R.id.btnCollect));

        view(R.id.btnCollect).performClick();
        waitUntil(() -> "已收藏".equals(text(activity, R.id.btnCollect)));
        assertEquals("r1", await(DBUtils.loadRouteCollections("u1")).get(0).getRouteShareUuid());

        view(R.id.btnCollect).performClick();
        waitUntil(() -> "收藏".equals(text(activity, R.id.btnCollect)));
        assertTrue(await(DBUtils.loadRouteCollections("u1")).isEmpty());

        // signed out: refused
        UserStorage.setLoggedIn(false);
        view(R.id.btnCollect).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBannerIsRequestedWhenAdsAreOnAndStaysHiddenWithoutAnAd() {
        AdControl ads = new AdControl();
        ads.setAdType("HuaWeiAd");
        ads.setEnable("true");
        ads.setAdName1Prod("banner-route");
        // An enabled Huawei ad configuration with a banner id is stored before the screen opens,
        // so the screen requests a banner.
        DBUtils.getCloudDBZone().executeUpsert(ads);
        open();

        // no ad: the failed banner is destroyed and a retry scheduled
        waitUntil(() -> AdsManager.getInstance() != null && AdsManager.getInstance().getRetryCount("route_share_details") == 1);
        ViewGroup container = (ViewGroup) view(R.id.adContainer);
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
    }

    private void open() {
        // The route is sent the way its callers send it, as Gson JSON under "routeShareJson".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteShareDetailsActivity.class)
                .putExtra("routeShareJson", new Gson().toJson(route));
        activity = Robolectric.buildActivity(RouteShareDetailsActivity.class, intent).setup().get();
        // the route record has been fetched again by its id and bound
        waitUntil(() -> "西湖一日".equals(text(activity, R.id.tvTitle)));
    }

    private void submitReport(String reason) {
        // The report dialog's custom view is the reason EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(reason);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, so its toast can be
        // read right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }
}
