/*
 * Drives the collections screen under Robolectric for both values of the "type" extra. Each test
 * signs a user in, seeds records through TestSupport and collects them through DBUtils before the
 * activity opens, then checks rows, pull-to-refresh, row taps and uncollecting against both the
 * views and the database. open() builds the activity with the extra and runs it through setup().
 * row() waits until the RecyclerView has bound a holder at a position, because the list loads
 * asynchronously. A third test opens the zone with nobody signed in and expects a toast and a
 * finishing activity.
 */
package com.alvoria.dcyyapk;

import static com.alvoria.dcyyapk.TestSupport.await;
import static com.alvoria.dcyyapk.TestSupport.text;
import static com.alvoria.dcyyapk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.utils.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

/** My collections, opened from UserSettingsActivity with extra "type" = "stamps" / "routes". */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionsActivityTest {

    @Test
    public void collectedStampsAreListedRefreshedOpenedAndUncollected() throws Exception {
        // This id is the collector id passed to every DBUtils collection call below and is used to
        // check the result at the end.
        String uid = TestSupport.signInAccount("reader@example.com", "registered").getUserId();
        // Two stamps are saved but only the first is collected before the screen opens, so the
        // first load must show exactly one row.
        TestSupport.saveStamp("stamp-lake-0001", "author", "walker", "西湖断桥残雪，雪后初晴", 30.259, 120.148, null, 0);
        TestSupport.saveStamp("stamp-tower-002", "author", "walker", "雷峰塔", 30.231, 120.148, null, 0);
        // StampDetailsActivity: toggleCollection(stampUuid, userId, "stamp")
        assertTrue(await(DBUtils.toggleCollection("stamp-lake-0001", uid, "stamp")).getCollected());

        MyCollectionsActivity activity = open("stamps");
        assertEquals("我的打卡收藏", activity.titleView.getText().toString());
        // The load is asynchronous, so this polls the adapter count instead of asserting at once;
        // a count of 1 proves the uncollected tower stamp is left out.
        waitUntil(() -> activity.adapter.getItemCount() == 1);
        View row = row(activity, 0);
        // The description is longer than 10 characters, so the row title is its first 10
        // characters followed by "...", which is how the expected value is built.
        assertEquals("西湖断桥残雪，雪后初晴".substring(0, 10) + "...", text(row, R.id.tv_share_title));
        assertEquals("作者: walker", text(row, R.id.tv_share_author));
        // The ID line shows only the tail of the uuid after "ID: ...": "stamp-lake-0001" appears
        // as "lake-0001".
        assertEquals("ID: ...lake-0001", text(row, R.id.tv_share_id));

        // collected elsewhere meanwhile; a pull to refresh shows it
        assertTrue(await(DBUtils.toggleCollection("stamp-tower-002", uid, "stamp")).getCollected());
        SwipeRefreshLayout swipe = activity.findViewById(R.id.s2);
        // The private mListener field of SwipeRefreshLayout is read by reflection and called
        // directly, which runs the screen's refresh code without simulating a drag gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The refresh reloads from the database, so the stamp collected after opening now appears,
        // giving 2 rows.
        waitUntil(() -> activity.adapter.getItemCount() == 2);

        // After the refresh the tower stamp, collected last, sits at position 0, as the assertion
        // on the opened uuid confirms.
        row(activity, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StampDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The stamp is handed to the details screen by its uuid in the "stampUuid" extra.
        String opened = started.getStringExtra("stampUuid");

        assertEquals("stamp-tower-002", opened);

        // The action text on a row uncollects that row's item, here the tower stamp at position 0.
        row(activity, 0).findViewById(R.id.tv_share_action).performClick();
        // Waiting on the child count confirms that the removed row's view is gone from the list,
        // not just that the data changed.
        waitUntil(() -> activity.recyclerView.getChildCount() == 1);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        // The single row left is the lake stamp, so the right item was removed.
        assertEquals("ID: ...lake-0001", text(row(activity, 0), R.id.tv_share_id));
        // eventually repeats the async check until it reports false, so a server-side delete that
        // lands after the UI update still passes; it fails if the tower stamp stays collected for
        // this user.
        assertEquals(Boolean.FALSE, TestSupport.eventually(() -> DBUtils.checkStampCollectionAsync(opened, uid), c -> !c));
    }

    @Test
    public void collectedTravelNoteOpensWithItsJsonAndLeavesWhenUncollected() throws Exception {
        String uid = TestSupport.signInAccount("reader@example.com", "registered").getUserId();
        // Route collections are written with addRouteShareCollection and checked with
        // checkRouteShareCollection, unlike stamps, which use toggleCollection.
        RouteShareNew route = TestSupport.saveRoute("route-0001", "author", "杭州一日游", "routes/author/r.html", 0, new Date());
        // RouteShareDetailsActivity: addRouteShareCollection(routeShareUuid, userId)
        assertTrue(await(DBUtils.addRouteShareCollection(route.getRouteShareUuid(), uid)));

        MyCollectionsActivity activity = open("routes");
        assertEquals("我的游记收藏", activity.titleView.getText().toString());
        waitUntil(() -> activity.adapter.getItemCount() == 1);
        assertEquals("杭州一日游", text(row(activity, 0), R.id.tv_share_title));

        row(activity, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteShareDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The whole route goes to the details screen as JSON in "routeShareJson"; the check only
        // looks for the uuid field in that string.
        assertTrue(started.getStringExtra("routeShareJson").contains("\"routeShareUuid\":\"route-0001\""));

        row(activity, 0).findViewById(R.id.tv_share_action).performClick();
        // Uncollecting the only route empties the adapter, and the empty view must then be
        // visible.
        waitUntil(() -> activity.adapter.getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        // The collection record itself is deleted, not only hidden from the list.
        assertEquals(Boolean.FALSE, await(DBUtils.checkRouteShareCollection(route.getRouteShareUuid(), uid)));
    }

    @Test
    public void signedOutUserIsToldToSignIn() {
        // openZone prepares the database without a signed-in user, so the screen must refuse to
        // load.
        TestSupport.openZone();
        MyCollectionsActivity activity = open("stamps");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The screen shows a sign-in toast and finishes itself instead of showing an empty list.
        assertTrue(activity.isFinishing());
    }

    private static MyCollectionsActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCollectionsActivity.class);
        intent.putExtra("type", type);
        // setup() takes the activity through create, start and resume, so its first load has
        // already been started when this returns.
        return Robolectric.buildActivity(MyCollectionsActivity.class, intent).setup().get();
    }

    private static View row(MyCollectionsActivity activity, int position) {
        RecyclerView list = activity.recyclerView;
        // Holders exist only after the adapter has data and the list has laid out, so this polls
        // before reading itemView.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
