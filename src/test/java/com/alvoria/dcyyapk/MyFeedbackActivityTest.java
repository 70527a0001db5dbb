/*
 * Checks the feedback screen. Eleven entries from the signed-in user and one from another user are
 * written through DBUtils, and one entry is marked resolved with an admin comment by a direct
 * upsert. The activity is then built without extras, and its paging, status filter and confirmed
 * delete are checked against the views and the records left in the database. A second test expects
 * a toast and a finish when nobody is signed in.
 */
package com.alvoria.dcyyapk;

import static com.alvoria.dcyyapk.TestSupport.await;
import static com.alvoria.dcyyapk.TestSupport.text;
import static com.alvoria.dcyyapk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.alvoria.dcyyapk.model.UserFeedback;
import com.alvoria.dcyyapk.utils.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** My feedback, opened from UserSettingsActivity without extras. */
@RunWith(RobolectricTestRunner.class)
public class MyFeedbackActivityTest {

    @Test
    public void feedbackIsListedPagedFilteredByStatusAndDeletedAfterConfirm() throws Exception {
        // All entries below are written for this id and read back with getUserFeedbacks(uid) at
        // the end.
        String uid = TestSupport.signInAccount("writer@example.com", "registered").getUserId();
        // UserSettingsActivity: addUserFeedback(UserStorage.getUserId(), title + "\n" + content, content), eleven times
        for (int i = 1; i <= 11; i++) {
            assertTrue(await(DBUtils.addUserFeedback(uid, "反馈" + i + "\n内容" + i, "内容" + i)));
            // A 2 ms pause gives each entry a distinct creation time, so newest-first order is
            // fixed and 反馈11 is shown first.
            Thread.sleep(2);
        }
        // This entry belongs to another user, so it must never be counted in the signed-in user's
        // 11.
        assertTrue(await(DBUtils.addUserFeedback("someone-else", "别人的反馈", "")));
        // an administrator answers the first one (server side)
        UserFeedback answered = DBUtils.getUserFeedbacks(uid).stream()
                .filter(f -> f.getFeedbackDesc().startsWith("反馈1\n")).findFirst().get();
        // The first entry is changed in memory and then written back with executeUpsert; the
        // activity only sees the change because the upsert happens before it is built.
        answered.setStatus("resolved");
        answered.setAdminComment("已修复");
        await(DBUtils.getCloudDBZone().executeUpsert(answered));

        MyFeedbackActivity activity = Robolectric.buildActivity(MyFeedbackActivity.class).setup().get();
        waitUntil(() -> activity.recyclerView.getChildCount() > 0);
        // Pages hold 10 entries: 11 entries give 10 on page 1 and 1 on page 2, so the page-number
        // container holds 2 buttons.
        assertEquals(10, activity.adapter.getItemCount());
        assertEquals(View.VISIBLE, activity.pagerLayout.getVisibility());
        assertEquals(2, activity.pageNumberContainer.getChildCount());
        View newest = activity.recyclerView.getChildAt(0);
        assertEquals("反馈内容: 反馈11\n内容11", text(newest, R.id.feedbackDescText));
        // A new entry carries the pending status label.
        assertEquals("待处理", text(newest, R.id.statusText));

        activity.nextButton.performClick();
        // Page 2 holds only the oldest entry, the eleventh.
        assertEquals(1, activity.adapter.getItemCount());

        // Only the answered entry is resolved, so the filtered list has one row and the pager is
        // hidden because a single page remains.
        activity.statusSpinner.setSelection(2); // 已解决
        waitUntil(() -> activity.pageFeedbacks.size() == 1 && activity.recyclerView.getChildCount() == 1);
        View row = activity.recyclerView.getChildAt(0);
        assertEquals("已解决", text(row, R.id.statusText));
        // The admin comment set by the upsert is shown with a "管理员回复：" prefix.
        assertEquals("管理员回复：已修复", text(row, R.id.adminReplyText));
        assertEquals(View.GONE, activity.pagerLayout.getVisibility());

        // The delete button only opens a confirmation dialog; nothing is removed until the
        // positive button is pressed.
        row.findViewById(R.id.deleteButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确认删除", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the toast and the empty layout are polled together because the delete and the
        // reload finish asynchronously.
        waitUntil(() -> "反馈记录删除成功".equals(ShadowToast.getTextOfLatestToast())
                && activity.emptyLayout.getVisibility() == View.VISIBLE);
        List<UserFeedback> left = DBUtils.getUserFeedbacks(uid);
        // 11 entries minus the deleted one leave 10.
        assertEquals(10, left.size());
        assertTrue(left.stream().noneMatch(f -> f.getFeedbackDesc().startsWith("反馈1\n")));
    }

    @Test
    public void signedOutUserIsSentBack() {
        TestSupport.openZone();
        MyFeedbackActivity activity = Robolectric.buildActivity(MyFeedbackActivity.class).setup().get();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
