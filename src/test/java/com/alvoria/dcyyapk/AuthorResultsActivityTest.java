/*
 * Drives AuthorResultsActivity under Robolectric with an intent shaped like the one an author row
 * sends. Before each test, cloud rows are seeded: four stamps and two routes by one author, and
 * one stamp by another user. The first test checks the header, the count, the likes-descending
 * order at five rows a page, the paging buttons and which details screen each row starts. The
 * second opens an author with no shares. Each test calls open() first, which waits for the
 * asynchronous load, and reads the list through rows(), which forces a layout pass.
 */
package com.alvoria.dcyyapk;

import static com.alvoria.dcyyapk.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alvoria.dcyyapk.model.RouteShareNew;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** AuthorResultsActivity started as KeywordResultsActivity starts it from an author row. */
@RunWith(RobolectricTestRunner.class)
public class AuthorResultsActivityTest {
    /**
     * Display name on every seeded row of the author; the intent passes it apart from the id, so
     * the empty-result toast still shows it for an id with no shares.
     */
    private static final String NAME = "打卡达人_0001";
    private AuthorResultsActivity activity;

    @Before
    public void seed() {
        TestSupport.signIn("reader01", "读者", "reader@example.com");
        // All seven rows share one timestamp, so only the likes decide the order asserted below.
        long now = System.currentTimeMillis();
        TestSupport.saveStamp("s1", "author0001", NAME, "达人看西湖断桥", 30.25, 120.14, "stamps/s1.jpg", 4, new Date(now));
        TestSupport.saveStamp("s2", "author0001", NAME, "达人登雷峰塔", 30.23, 120.14, null, 1, new Date(now));
        TestSupport.saveStamp("s3", "author0001", NAME, "达人游灵隐寺", 30.24, 120.10, null, 0, new Date(now));
        TestSupport.saveStamp("s4", "author0001", NAME, "达人夜游河坊街", 30.24, 120.16, null, 2, new Date(now));
        TestSupport.saveStamp("s5", "other0002", "游客", "雷峰塔夕照", 30.23, 120.14, null, 9, new Date(now));
        TestSupport.saveRoute("r1", "author0001", "达人西湖一日游", "routes/author0001/r1.html", 5, new Date(now));
        TestSupport.saveRoute("r2", "author0001", "达人杭州三日", "routes/author0001/r2.html", 3, new Date(now));
    }

    @Test
    public void authorsStampsAndRoutesByLikesFivePerPageEachOpeningItsDetails() {
        open("author0001");
        assertEquals(NAME + "的分享", activity.headerText.getText().toString());
        // Six counts the four stamps and two routes of author0001; s5 by the other user is left
        // out even though it has the most likes.
        assertEquals("6条", activity.resultCountText.getText().toString());
        // Likes descending across both kinds: 5, 4, 3, 2 and 1 fill page one and s3 with 0 likes
        // goes to page two, so six items at five a page give 第 1/2 页.
        assertEquals(List.of("游记 达人西湖一日游 点赞 5", "打卡 达人看西湖断桥 点赞 4", "游记 达人杭州三日 点赞 3",
                "打卡 达人夜游河坊街 点赞 2", "打卡 达人登雷峰塔 点赞 1"), rows());
        assertEquals("第 1/2 页", activity.pageText.getText().toString());
        assertFalse(activity.prevButton.isEnabled());

        // Child 1 is s1 and child 0 is r1, as laid out by the rows() call above; a stamp is handed
        // on by uuid, a route as its whole object in JSON.
        activity.recyclerView.getChildAt(1).performClick();
        Intent stamp = shadowOf(activity).getNextStartedActivity();
        assertEquals(StampDetailsActivity.class.getName(), stamp.getComponent().getClassName());
        assertEquals("s1", stamp.getStringExtra("stampUuid"));
        activity.recyclerView.getChildAt(0).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteShareDetailsActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("r1", new Gson().fromJson(route.getStringExtra("routeShareJson"), RouteShareNew.class).getRouteShareUuid());

        activity.nextButton.performClick();
        assertEquals(List.of("打卡 达人游灵隐寺 点赞 0"), rows());
        assertEquals("第 2/2 页", activity.pageText.getText().toString());
        assertTrue(activity.prevButton.isEnabled());
        assertFalse(activity.nextButton.isEnabled());
        activity.prevButton.performClick();
        // Going back rebuilds the five rows of the first page.
        assertEquals(5, rows().size());
    }

    @Test
    public void authorWithNothingSharedShowsTheEmptyText() {
        open("reader01");
        assertEquals(View.VISIBLE, activity.emptyText.getVisibility());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
        // The toast quotes the name from the intent, not the id reader01 the screen was opened
        // with.
        assertEquals("未找到作者\"" + NAME + "\"的相关内容", ShadowToast.getTextOfLatestToast());
    }

    /** KeywordResultsActivity.openItemDetail for an author row. */
    private void open(String authorId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorResultsActivity.class);
        intent.putExtra("authorName", NAME);
        intent.putExtra("userType", "user");
        intent.putExtra("recordViewLimit", 20);
        intent.putExtra("authorId", authorId);
        activity = Robolectric.buildActivity(AuthorResultsActivity.class, intent).setup().get();
        // The shares load asynchronously, so the test polls until the progress bar is hidden
        // before any assertion reads the screen.
        TestSupport.waitUntil(() -> activity.progressBar.getVisibility() == View.GONE);
    }

    /** The rows on screen as type, title and likes. */
    private List<String> rows() {
        // RecyclerView creates its child views only during layout, so it is measured and laid out
        // at a fixed 1080 by 4000 pixels, tall enough for a full page, before getChildAt is read.
        activity.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        activity.recyclerView.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.recyclerView.getChildCount(); i++) {
            View row = activity.recyclerView.getChildAt(i);
            rows.add(text(row, R.id.type_text) + " " + text(row, R.id.title_text) + " " + text(row, R.id.likes_text));
        }
        return rows;
    }
}
