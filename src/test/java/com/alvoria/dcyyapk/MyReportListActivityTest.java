/*
 * Exercises the reports screen, which merges the signed-in user's stamp reports and route reports
 * into one newest-first list. The test writes six of each kind alternately, plus one report from
 * another user. It then sets statuses on the oldest report of each kind by direct upserts. It
 * checks paging in tens, the type and status spinners, opening each kind of report, and deleting
 * from a row. filter() sets both spinners and waits until the activity's typeFilter and
 * statusFilter fields match. row() waits for a bound holder with no pending layout.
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

import com.alvoria.dcyyapk.model.ReportList;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.RouteShareReport;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.utils.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

/** My reports, opened from UserSettingsActivity without extras; a tall screen shows a page's first rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyReportListActivityTest {

    @Test
    public void reportsAreMergedPagedFilteredOpenedAndDeleted() throws Exception {
        // Every report below is filed under this id, and the final database check reads reports
        // back by it.
        String uid = TestSupport.signInAccount("reporter@example.com", "registered").getUserId();
        StampInfoNew stamp = TestSupport.saveStamp("stamp-0001", "author", "walker", "西湖断桥", 30.259, 120.148, null, 0);
        RouteShareNew route = TestSupport.saveRoute("route-0001", "author", "杭州一日游", "routes/author/r.html", 0, new Date());
        // StampDetailsActivity: addStampReport(stamp, reason, uid, loginName);
        // RouteShareDetailsActivity: addRouteShareReport(route, reason, uid, loginName); alternately, oldest first
        for (int i = 0; i < 6; i++) {
            // Stamp and route reports alternate with 2 ms pauses, so creation order is 不实内容0, 广告0,
            // 不实内容1 … 广告5, and newest-first order starts 广告5, 不实内容5.
            assertTrue(await(DBUtils.addStampReport(stamp, "不实内容" + i, uid, "reporter")));
            Thread.sleep(2);
            assertTrue(await(DBUtils.addRouteShareReport(route, "广告" + i, uid, "reporter")));
            Thread.sleep(2);
        }
        // This report is filed by another user, so the screen must show 12 rows, not 13.
        assertTrue(await(DBUtils.addStampReport(stamp, "别人的举报", "someone-else", "other")));
        // an administrator decides the two oldest (server side)
        ReportList resolved = await(DBUtils.getUserStampReports(uid)).get(5);
        resolved.setResolveStatus("resolved");
        resolved.setResolveDecision("已删除");
        await(DBUtils.getCloudDBZone().executeUpsert(resolved));
        // Index 5 of the route reports is 广告0, which is rejected with no decision set.
        RouteShareReport rejected = await(DBUtils.getUserRouteShareReports(uid)).get(5);
        rejected.setResolveStatus("rejected");
        await(DBUtils.getCloudDBZone().executeUpsert(rejected));

        MyReportListActivity activity = Robolectric.buildActivity(MyReportListActivity.class).setup().get();
        // 12 reports with 10 per page give page 1 of 2.
        waitUntil(() -> activity.adapter.getItemCount() == 10 && activity.recyclerView.getChildCount() > 0);
        assertEquals("第1/2页", activity.pageText.getText().toString());
        View newest = row(activity, 0);
        // The newest report is a route report, which is titled 游记举报.
        assertEquals("游记举报", text(newest, R.id.tv_report_title));
        assertEquals("举报原因: 广告5", text(newest, R.id.tv_report_reason));
        assertEquals("待处理", text(newest, R.id.tv_status));
        assertEquals("举报原因: 不实内容5", text(row(activity, 1), R.id.tv_report_reason));

        activity.nextButton.performClick();
        waitUntil(() -> activity.adapter.getItemCount() == 2);
        assertEquals("第2/2页", activity.pageText.getText().toString());
        // Page 2 holds the two oldest reports, 广告0 then 不实内容0.
        assertEquals("举报原因: 不实内容0", text(row(activity, 1), R.id.tv_report_reason));

        // each status shows the reports in that status
        assertEquals(List.of("举报原因: 不实内容0 已解决 处理结果: 已删除"), filter(activity, 0, 2));
        // The rejected row has no visible decision, so the helper adds an empty string and the
        // line ends in a space.
        assertEquals(List.of("举报原因: 广告0 已拒绝 "), filter(activity, 0, 3));
        filter(activity, 0, 1);
        // Status 1 is pending: 12 reports minus the resolved and the rejected one leave 10, which
        // fill exactly one page.
        assertEquals(10, activity.adapter.getItemCount());
        filter(activity, 2, 1);
        // Type 2 limits the list to route reports; the pending ones are 广告1 to 广告5, so 5 rows.
        assertEquals(5, activity.adapter.getItemCount());

        row(activity, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteShareDetailsActivity.class.getName(), started.getComponent().getClassName());
        // A route report opens the route details with the route as JSON, checked here through its
        // routeShareId field.
        assertTrue(started.getStringExtra("routeShareJson").contains("\"routeShareId\":\"route-0001\""));

        // Type 1 with status 1 lists the pending stamp reports, newest first, starting with 不实内容5.
        filter(activity, 1, 1);
        row(activity, 0).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StampDetailsActivity.class.getName(), started.getComponent().getClassName());
        // A stamp report opens the stamp details with only the stamp's uuid as an extra.
        assertEquals("stamp-0001", started.getStringExtra("stampUuid"));

        // A click on tv_container deletes the row's report; no dialog is confirmed before the list
        // reloads.
        row(activity, 0).findViewById(R.id.tv_container).performClick();
        // Five pending stamp reports minus the deleted 不实内容5 leave 4, and 不实内容4 moves to the top.
        waitUntil(() -> activity.adapter.getItemCount() == 4);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("举报原因: 不实内容4", text(row(activity, 0), R.id.tv_report_reason));
        List<ReportList> left = await(DBUtils.getUserStampReports(uid));
        // The user had 6 stamp reports; one deleted leaves 5, and the other user's report is not
        // counted.
        assertEquals(5, left.size());
        assertTrue(left.stream().noneMatch(r -> "不实内容5".equals(r.getReportReason())));
    }

    @Test
    public void signedOutUserSeesNoReports() {
        TestSupport.openZone();
        MyReportListActivity activity = Robolectric.buildActivity(MyReportListActivity.class).setup().get();
        // With nobody signed in, this screen shows its own message and stays open with the empty
        // view, instead of finishing.
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
    }

    /** Picks a type and a status in the spinners; returns reason, status chip and decision of each row shown. */
    private static List<String> filter(MyReportListActivity activity, int type, int status) throws Exception {
        activity.typeSpinner.setSelection(type);
        activity.statusSpinner.setSelection(status);
        // The spinner listeners update the filter fields, so waiting on both fields keeps the rows
        // from being read under the old filter.
        waitUntil(() -> activity.typeFilter == type && activity.statusFilter == status);
        List<String> rows = new java.util.ArrayList<>();
        // At most two rows are read, which covers every filter check made with the returned list.
        for (int i = 0; i < Math.min(2, activity.adapter.getItemCount()); i++) {
            View row = row(activity, i);
            // A hidden decision view adds an empty string, so a row without a decision still has
            // three parts.
            String decision = row.findViewById(R.id.tv_decision).getVisibility() == View.VISIBLE
                    ? text(row, R.id.tv_decision) : "";
            rows.add(text(row, R.id.tv_report_reason) + " " + text(row, R.id.tv_status) + " " + decision);
        }
        return rows;
    }

    private static View row(MyReportListActivity activity, int position) {
        // The isLayoutRequested check keeps a holder bound under the old data from being read
        // right after the adapter changed.
        waitUntil(() -> activity.recyclerView.findViewHolderForAdapterPosition(position) != null
                && !activity.recyclerView.isLayoutRequested());
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }
}
