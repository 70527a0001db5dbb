package com.alvoria.dcyyapk.utils;

import static com.alvoria.dcyyapk.TestSupport.await;
import static com.alvoria.dcyyapk.TestSupport.saveStamp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserInfo;
import com.huawei.hmf.tasks.Tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * The rules of DBUtils' stamp queries that no screen's test reaches, over the Cloud DB stand-in. MyApplication (the
 * manifest's application) has initialised AGConnect and handed the instance to DBUtils; each test opens the zone as
 * SplashScreenActivity does. The store starts empty in every test.
 */
@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void openZone() {
        assertTrue(DBUtils.checkAndReinitializeCloudDBZone());
    }

    @Test
    public void keywordSearchFindsOnlyVisibleStampsByDescriptionOrIdAndAnUnknownIdGivesAnEmptyStamp() throws Exception {
        saveStamp("stamp-1", "u1", "游客", "西湖断桥残雪", 30.2590, 120.1480, null, 0);
        saveStamp("stamp-2", "u1", "游客", "雷峰塔", 30.2310, 120.1480, null, 0);
        StampInfoNew hidden = saveStamp("stamp-3", "u1", "游客", "断桥夜景", 30.2590, 120.1480, null, 0);
        hidden.setVisible(false);
        Tasks.await(DBUtils.getCloudDBZone().executeUpsert(hidden));

        assertEquals(List.of("stamp-1"), uuids(await(stamps(cb -> DBUtils.searchStampsByKeyword("断桥", cb)))));
        assertEquals(List.of("stamp-2"), uuids(await(stamps(cb -> DBUtils.searchStampsByKeyword("mp-2", cb)))));
        // an unknown id gives an empty stamp, which StampDetailsActivity shows as not found
        assertNull(await(DBUtils.getStampById("no-such-stamp")).getStampUuid());
    }

    @Test
    public void nearbyQueryKeepsStampsWithinTheRadiusAndAfterTheDate() throws Exception {
        Date now = new Date();
        saveStamp("near", "u1", "游客", "100 m north", 30.2509, 120.1500, null, 0, now);
        // inside the query's box around the point, but 1.3 km away: beyond the 1000 m radius
        saveStamp("corner", "u1", "游客", "box corner", 30.2585, 120.1595, null, 0, now);
        saveStamp("old", "u1", "游客", "near but old", 30.2500, 120.1510, null, 0, new Date(now.getTime() - 10 * DAY));

        Date from = new Date(now.getTime() - DAY);
        List<StampInfoNew> found = await(stamps(cb -> DBUtils.queryNearbyStamps(30.25, 120.15, 1000, new UserInfo(), from, cb)));
        assertEquals(List.of("near"), uuids(found));
    }

    private static List<String> uuids(List<StampInfoNew> stamps) {
        List<String> uuids = new ArrayList<>();
        for (StampInfoNew stamp : stamps) {
            uuids.add(stamp.getStampUuid());
        }
        return uuids;
    }

    private static CompletableFuture<List<StampInfoNew>> stamps(Consumer<DBUtils.StampSearchCallback> search) {
        CompletableFuture<List<StampInfoNew>> found = new CompletableFuture<>();
        search.accept(new DBUtils.StampSearchCallback() {
            @Override
            public void onSuccess(List<StampInfoNew> stampInfoList) {
                found.complete(stampInfoList);
            }

            @Override
            public void onFailure(String error) {
                found.completeExceptionally(new AssertionError(error));
            }
        });
        return found;
    }
}
