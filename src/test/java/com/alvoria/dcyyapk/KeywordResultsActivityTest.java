/*
 * Runs KeywordResultsActivity under Robolectric, once from a typed keyword and once from the
 * hot-content button of MainActivity. It searches seven cloud rows and one author user row written
 * in seed(). The seeded dates lie a day or more apart, so the newest-first order is fixed. The
 * tests check that order, the shortened titles, five rows a page, the type filter buttons and
 * which screen each row opens. search() builds the intent MainActivity sends for a keyword and
 * waits for loading to end; row() and rows() read the list through its adapter.
 */
package com.alvoria.dcyyapk;

import static com.alvoria.dcyyapk.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.UserInfo;
import com.alvoria.dcyyapk.utils.DBUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.storage.UserStorage;

/** KeywordResultsActivity started as MainActivity starts it: a typed keyword, or the hot content it found. */
@RunWith(RobolectricTestRunner.class)
public class KeywordResultsActivityTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, used to age the seeded rows.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String AUTHOR = "author0001";
    private static final String NAME = "打卡达人_0001";
    private KeywordResultsActivity activity;

    @Before
    public void seed() throws Exception {
        TestSupport.signIn("reader01", "读者", "reader@example.com");
        // a user row as the main screen writes it for a new user: login name 打卡达人_<last 4 of the id>
        DBUtils.createDefaultUserInfo(AUTHOR);
        // Polls until the user row can be read, so the keyword search below can find the author
        // under that login name.
        TestSupport.waitForRow(UserInfo.class, "userId", AUTHOR);
        long now = System.currentTimeMillis();
        // Ages in days: s1 1, s5 2, r1 2, s2 3, s3 5, r2 6, s4 7; keyword results follow this
        // order after the author row.
        TestSupport.saveStamp("s1", AUTHOR, NAME, "达人看西湖断桥", 30.25, 120.14, "stamps/s1.jpg", 4, new Date(now - DAY));
        TestSupport.saveStamp("s2", AUTHOR, NAME, "达人登雷峰塔", 30.23, 120.14, "stamps/s2.jpg", 1, new Date(now - 3 * DAY));
        TestSupport.saveStamp("s3", AUTHOR, NAME, "达人游灵隐寺", 30.24, 120.10, null, 0, new Date(now - 5 * DAY));
        TestSupport.saveStamp("s4", AUTHOR, NAME, "达人夜游河坊街", 30.24, 120.16, null, 2, new Date(now - 7 * DAY));
        TestSupport.saveStamp("s5", "other0002", "游客", "雷峰塔夕照", 30.23, 120.14, null, 9, new Date(now - 2 * DAY));
        TestSupport.saveRoute("r1", AUTHOR, "达人西湖一日游", "routes/author0001/r1.html", 5, new Date(now - 2 * DAY));
        TestSupport.saveRoute("r2", AUTHOR, "达人杭州三日慢游全记录", "routes/author0001/r2.html", 3, new Date(now - 6 * DAY));
    }

    @Test
    public void keywordFindsStampsRoutesAndAuthorsNewestFirstFivePerPage() {
        search("达人");
        // The keyword 达人 matches the author's name, four stamp titles and both route titles, but
        // not s5 or its author 游客. Seven items make two pages. Stamp titles are cut to five
        // characters, so 达人看西湖断桥 shows as 达人看西湖, while the seven-character route title is shown
        // whole.
        assertEquals(List.of("作者 " + NAME, "打卡 达人看西湖", "游记 达人西湖一日游", "打卡 达人登雷峰", "打卡 达人游灵隐"), rows());
        assertEquals("第 1/2 页", activity.pageLabel.getText().toString());
        assertTrue(activity.nextButton.isEnabled());
        assertFalse(activity.prevButton.isEnabled());
        View row = row(1);
        // The content view shows the stamp's full text, unlike the shortened title above it.
        assertEquals("达人看西湖断桥", text(row, R.id.tv_result_content));
        assertEquals("作者: " + NAME, text(row, R.id.tv_result_author));
        assertEquals("4", text(row, R.id.tv_result_likes));

        // a keyword nothing matches: the empty view, no list
        search("不存在的内容");
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertEquals(View.GONE, activity.resultList.getVisibility());
        // With no results, the label reports page 1 of 0 pages.
        assertEquals("第 1/0 页", activity.pageLabel.getText().toString());
    }

    @Test
    public void hotContentFromTheMainScreenShowsStampsAndRoutesWithoutAuthors() {
        // the main screen's hot-content button (MainActivityTest checks what it hands on); location allowed
        UserStorage.putPrefString("privacy_agreed", "true");
        // Same preconditions MainActivityTest sets before opening the main screen: the privacy
        // prompt agreed and both location permissions granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.HOT_CONTENT_BUTTON).performClick();
        // The hot-content lookup is asynchronous; once it starts an intent, that intent is
        // replayed to open KeywordResultsActivity.
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        activity = Robolectric.buildActivity(KeywordResultsActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();

        // In hot mode the author filter is hidden.
        assertEquals(View.GONE, activity.authorButton.getVisibility());
        // No keyword filters hot content, so s5 by the other user is included, yet the order is
        // still by date and not by its nine likes.
        assertEquals(List.of("打卡 达人看西湖", "打卡 雷峰塔夕照", "游记 达人西湖一日游", "打卡 达人登雷峰", "打卡 达人游灵隐"), rows());
        assertEquals("第 1/2 页", activity.pageLabel.getText().toString());
        // hot routes show their description ("无描述": a route has none), not their title
        assertEquals("无描述", text(row(2), R.id.tv_result_content));
        activity.routeButton.performClick();
        // Route titles are cut to ten characters: 达人杭州三日慢游全记录 has eleven and loses its last one.
        assertEquals(List.of("游记 达人西湖一日游", "游记 达人杭州三日慢游全记"), rows());
        assertEquals(View.GONE, activity.authorButton.getVisibility());
    }

    @Test
    public void filterByTypeAndPageThrough() {
        search("达人");
        activity.nextButton.performClick();
        // Page two holds the two oldest keyword results: r2, six days old, and s4, seven days old.
        assertEquals(List.of("游记 达人杭州三日慢游全记", "打卡 达人夜游河"), rows());
        assertEquals("第 2/2 页", activity.pageLabel.getText().toString());
        assertFalse(activity.nextButton.isEnabled());
        activity.prevButton.performClick();
        assertEquals("第 1/2 页", activity.pageLabel.getText().toString());
        assertEquals(5, rows().size());

        activity.stampButton.performClick();
        assertEquals(List.of("打卡 达人看西湖", "打卡 达人登雷峰", "打卡 达人游灵隐", "打卡 达人夜游河"), rows());
        // Four stamps fit on one page, so next stays disabled.
        assertEquals("第 1/1 页", activity.pageLabel.getText().toString());
        assertFalse(activity.nextButton.isEnabled());
        activity.routeButton.performClick();
        assertEquals(List.of("游记 达人西湖一日游", "游记 达人杭州三日慢游全记"), rows());
        activity.authorButton.performClick();
        assertEquals(List.of("作者 " + NAME), rows());
        activity.allButton.performClick();
        // All brings back the seven unfiltered items, which span two pages again.
        assertEquals(7, activity.filteredItems.size());
        assertTrue(activity.nextButton.isEnabled());
    }

    @Test
    public void openingARowStartsItsDetailsOrTheAuthorsPage() {
        search("达人");
        // A click on a row view taken straight from the adapter starts the details screen. Each
        // getNextStartedActivity call consumes the intent started by the click just before it.
        row(1).performClick();
        Intent stamp = shadowOf(activity).getNextStartedActivity();
        assertEquals(StampDetailsActivity.class.getName(), stamp.getComponent().getClassName());
        assertEquals("s1", stamp.getStringExtra("stampUuid"));

        row(2).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteShareDetailsActivity.class.getName(), route.getComponent().getClassName());
        // A route is handed on as its whole serialized object, not only its uuid.
        RouteShareNew sent = new Gson().fromJson(route.getStringExtra("routeShareJson"), RouteShareNew.class);
        assertEquals("r1", sent.getRouteShareUuid());
        assertEquals("达人西湖一日游", sent.getRouteTitle());

        // The author row hands on the extras that AuthorResultsActivityTest.open() builds by hand,
        // with the id of the user row written in seed().
        row(0).performClick();
        Intent author = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthorResultsActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(NAME, author.getStringExtra("authorName"));
        assertEquals("user", author.getStringExtra("userType"));
        assertEquals(20, author.getIntExtra("recordViewLimit", 0));
        assertEquals(AUTHOR, author.getStringExtra("authorId"));
    }

    /** MainActivity.searchStampById: the typed keyword, not hot content, the signed-in user's id. */
    private void search(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeywordResultsActivity.class);
        intent.putExtra("searchKeyword", keyword);
        intent.putExtra("isHotContentSearch", false);
        intent.putExtra("currentUserId", "reader01");
        activity = Robolectric.buildActivity(KeywordResultsActivity.class, intent).setup().get();
        // Results load asynchronously; assertions wait until the loading view is hidden.
        TestSupport.waitUntil(() -> activity.loadingView.getVisibility() == View.GONE);
    }

    private View row(int position) {
        // A null convertView asks the adapter for a new row view instead of a recycled one, so
        // rows can be read without laying out the list.
        return activity.resultList.getAdapter().getView(position, null, activity.resultList);
    }

    /** Each row of the page as its type label and title. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.resultList.getAdapter().getCount(); i++) {
            View row = row(i);
            rows.add(text(row, R.id.tv_result_type) + " " + text(row, R.id.tv_result_title));
        }
        return rows;
    }
}
