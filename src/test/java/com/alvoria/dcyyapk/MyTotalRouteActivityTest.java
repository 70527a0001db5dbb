/*
 * Tests the travel-notes screen for user u1. Routes are saved with chosen like counts and dates,
 * the activity is opened with the userId extra, and the test waits until the progress bar is gone
 * before checking paging, sorting, opening and deletion. row() lays the RecyclerView out at 1080
 * by 5000 pixels so a whole page of rows exists as children. titles() reads each child's title
 * until row() returns null. The profile in me is stored under "u1_settings" before each test and
 * changed during the delete test to show that a non-active status blocks the action.
 */
package com.alvoria.dcyyapk;

import static com.alvoria.dcyyapk.TestSupport.getFile;
import static com.alvoria.dcyyapk.TestSupport.putFile;
import static com.alvoria.dcyyapk.TestSupport.saveRoute;
import static com.alvoria.dcyyapk.TestSupport.text;
import static com.alvoria.dcyyapk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.storage.UserStorage;

/** My travel notes, opened from settings with the user's id, over routes and documents in the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MyTotalRouteActivityTest {
    /**
     * Kept so a test can change the status and store the profile again under the same key.
     */
    private UserInfo me;
    private MyTotalRouteActivity activity;

    @Before
    public void signIn() {
        me = TestSupport.signIn("u1", "旅行者", "u1@example.com");
        me.setStatus("active");
        UserStorage.saveUserInfo("u1_settings", me);
    }

    @Test
    public void myRoutesArePagedAndSortedByTimeOrByLikes() {
        // Route i is dated i minutes after a point one hour ago, so r12 is the newest and r1 the
        // oldest.
        long start = System.currentTimeMillis() - 3_600_000;
        for (int i = 1; i <= 12; i++) {
            // newer routes have fewer likes, so the two orders differ
            saveRoute("r" + i, "u1", "游记" + i, "routes/u1/r" + i + ".html", 12 - i, new Date(start + i * 60_000L));
        }
        // Another user's route with the most likes must not be counted, which keeps the total at
        // 12.
        saveRoute("theirs", "u2", "别人的游记", "routes/u2/x.html", 99, new Date());
        open();

        assertEquals("12 条记录", text(activity, R.id.txt_total));
        assertEquals("1/2", text(activity, R.id.txt_page_indicator));
        // By time, newest first, page 1 holds r12 down to r3, 10 rows.
        assertEquals(List.of("游记12", "游记11", "游记10", "游记9", "游记8", "游记7", "游记6", "游记5", "游记4", "游记3"),
                titles());
        activity.findViewById(R.id.btn_next_page).performClick();
        assertEquals("2/2", text(activity, R.id.txt_page_indicator));
        // Page 2 holds the remaining two, r2 and r1.
        assertEquals(List.of("游记2", "游记1"), titles());

        ((Spinner) activity.findViewById(R.id.spinner_sort)).setSelection(1);
        // Changing the sort returns to page 1, so waiting for "1/2" shows that the new order has
        // been applied.
        waitUntil(() -> "1/2".equals(text(activity, R.id.txt_page_indicator)));
        assertEquals("游记1", titles().get(0));
        // Likes are 12 minus i, so r1 has 11 and comes first when sorted by likes.
        assertEquals("11 喜欢", ((TextView) row(0).findViewById(R.id.txt_like_count)).getText().toString());
    }

    @Test
    public void openingARouteShowsItsDetails() {
        saveRoute("r1", "u1", "西湖一日", "routes/u1/r1.html", 3, new Date());
        open();

        row(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteShareDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The route is passed to the details screen as JSON; the check only looks for its uuid
        // field.
        assertTrue(next.getStringExtra("routeShareJson").contains("\"routeShareUuid\":\"r1\""));
    }

    @Test
    public void deletingARouteRemovesItsRecordAndDocument() throws Exception {
        // The document is put at the route's doc path so its removal can be checked after the
        // delete.
        putFile("routes/u1/r1.html", "<html>西湖</html>".getBytes(StandardCharsets.UTF_8));
        assertNotNull(getFile("routes/u1/r1.html"));
        saveRoute("r1", "u1", "西湖一日", "routes/u1/r1.html", 3, new Date());
        // r2 is dated at the epoch, so r1 is newer and is row 0, the row that gets deleted.
        saveRoute("r2", "u1", "灵隐寺", "routes/u1/r2.html", 1, new Date(0));
        open();

        // a user whose status isn't active is refused before the dialog
        me.setStatus("frozen");
        UserStorage.saveUserInfo("u1_settings", me);
        // The status is checked when the delete button is tapped, so the changed profile takes
        // effect without reopening.
        row(0).findViewById(R.id.btn_delete).performClick();
        assertEquals("用户状态异常，请联系管理员", ShadowToast.getTextOfLatestToast());
        // No dialog may have been shown, because a refused user must never reach the confirmation.
        assertNull(ShadowDialog.getLatestDialog());

        me.setStatus("active");
        UserStorage.saveUserInfo("u1_settings", me);
        row(0).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete and the reload are asynchronous, so the total is polled until it drops to 1.
        waitUntil(() -> "1 条记录".equals(text(activity, R.id.txt_total)));
        assertEquals(List.of("灵隐寺"), titles());
        assertEquals("游迹记录已删除", ShadowToast.getTextOfLatestToast());

        assertEquals(List.of("r2"), TestSupport.routesOf("u1").stream().map(RouteShareNew::getRouteShareUuid)
                .collect(java.util.stream.Collectors.toList()));
        // The document is removed asynchronously, so this polls until getFile returns null.
        waitUntil(() -> fileGone("routes/u1/r1.html"));
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTotalRouteActivity.class).putExtra("userId", "u1");
        activity = Robolectric.buildActivity(MyTotalRouteActivity.class, intent).setup().get();
        waitUntil(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    private View row(int index) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        // 5000 pixels is tall enough for a full page of 10 rows to be laid out as children at
        // once.
        list.layout(0, 0, 1080, 5000);
        return list.getChildAt(index);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // row() lays out again on each call, and getChildAt returns null past the last child,
        // which ends the loop.
        for (int i = 0; row(i) != null; i++) {
            titles.add(((TextView) row(i).findViewById(R.id.txt_title)).getText().toString());
        }
        return titles;
    }

    private static boolean fileGone(String path) {
        try {
            return getFile(path) == null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
