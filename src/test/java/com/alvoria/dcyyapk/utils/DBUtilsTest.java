package com.alvoria.dcyyapk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * DBUtils over the Cloud DB stand-in, called as the screens call it. MyApplication (the manifest's
 * application) has initialised AGConnect and handed the instance to DBUtils; each test opens the zone
 * as SplashScreenActivity does. The store starts empty in every test.
 */
@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void openZone() {
        assertTrue(DBUtils.checkAndReinitializeCloudDBZone());
    }

    @Test
    public void stampIsFoundById() throws Exception {
        save(stamp("stamp-1", "u1", "西湖断桥", 30.2590, 120.1480, new Date()));

        StampInfoNew found = await(DBUtils.getStampById("stamp-1"));
        assertEquals("西湖断桥", found.getDescription());
        assertEquals("u1", found.getUserId());
        assertEquals(30.2590, found.getLatitude(), 1e-9);
        // an unknown id gives an empty stamp, which StampDetailsActivity shows as not found
        assertNull(await(DBUtils.getStampById("no-such-stamp")).getStampUuid());
    }

    @Test
    public void keywordSearchFindsVisibleStampsByDescriptionOrId() throws Exception {
        save(stamp("stamp-1", "u1", "西湖断桥残雪", 30.2590, 120.1480, new Date()));
        save(stamp("stamp-2", "u1", "雷峰塔", 30.2310, 120.1480, new Date()));
        StampInfoNew hidden = stamp("stamp-3", "u1", "断桥夜景", 30.2590, 120.1480, new Date());
        hidden.setVisible(false);
        save(hidden);

        assertEquals(List.of("stamp-1"), uuids(await(stamps(cb -> DBUtils.searchStampsByKeyword("断桥", cb)))));
        assertEquals(List.of("stamp-2"), uuids(await(stamps(cb -> DBUtils.searchStampsByKeyword("mp-2", cb)))));
    }

    @Test
    public void nearbyQueryKeepsStampsWithinTheRadiusAndAfterTheDate() throws Exception {
        Date now = new Date();
        save(stamp("near", "u1", "100 m north", 30.2509, 120.1500, now));
        save(stamp("far", "u1", "5 km north", 30.2950, 120.1500, now));
        save(stamp("old", "u1", "near but old", 30.2500, 120.1510, new Date(now.getTime() - 10 * DAY)));

        Date from = new Date(now.getTime() - DAY);
        List<StampInfoNew> found = await(stamps(cb -> DBUtils.queryNearbyStamps(30.25, 120.15, 1000, new UserInfo(), from, cb)));
        assertEquals(List.of("near"), uuids(found));
    }

    @Test
    public void collectedStampIsInTheUsersCollectionsUntilRemoved() throws Exception {
        save(stamp("stamp-1", "author", "西湖断桥", 30.2590, 120.1480, new Date()));

        // StampDetailsActivity: toggleCollection(stampUuid, userId, "stamp") and checkStampCollectionAsync(stampUuid, userId)
        DBUtils.CollectionResult added = await(DBUtils.toggleCollection("stamp-1", "reader", "stamp"));
        assertTrue(added.getSuccess() && added.getCollected());
        assertTrue(eventually(() -> DBUtils.checkStampCollectionAsync("stamp-1", "reader"), collected -> collected));
        // MyCollectionsActivity: loadStampCollections(userId), removeStampCollection(stampUuid, userId)
        assertEquals(List.of("stamp-1"), uuids(await(DBUtils.loadStampCollections("reader"))));
        assertTrue(await(DBUtils.loadStampCollections("author")).isEmpty());

        assertTrue(await(DBUtils.removeStampCollection("stamp-1", "reader")));
        assertTrue(eventually(() -> DBUtils.loadStampCollections("reader"), List::isEmpty).isEmpty());
    }

    @Test
    public void deletedStampIsGone() throws Exception {
        save(stamp("stamp-1", "u1", "西湖断桥", 30.2590, 120.1480, new Date()));

        CompletableFuture<Boolean> deleted = new CompletableFuture<>();
        DBUtils.deleteStampAsync("u1", "stamp-1", result(deleted));
        assertTrue(await(deleted));

        assertNull(eventually(() -> DBUtils.getStampById("stamp-1"), stamp -> stamp.getStampUuid() == null).getStampUuid());
        assertTrue(await(stamps(cb -> DBUtils.searchStampsByKeyword("断桥", cb))).isEmpty());
    }

    @Test
    public void queriesOnAnEmptyStoreGiveEmptyLists() throws Exception {
        assertTrue(await(stamps(cb -> DBUtils.searchStampsByKeyword("断桥", cb))).isEmpty());
        assertTrue(await(stamps(cb -> DBUtils.queryNearbyStamps(30.25, 120.15, 1000, new UserInfo(), new Date(0), cb))).isEmpty());
        assertTrue(await(DBUtils.loadStampCollections("u1")).isEmpty());
        CompletableFuture<List<StampInfoNew>> mine = new CompletableFuture<>();
        DBUtils.getUserStampsAsync("u1", result(mine));
        assertTrue(await(mine).isEmpty());
    }

    @Test
    public void defaultUserInfoIsFoundByIdAndByLoginName() throws Exception {
        // MainActivity: createDefaultUserInfo(userId) for a user without a row, then getUserInfoByUserId(userId, …)
        DBUtils.createDefaultUserInfo("user1234");

        UserInfo user = eventually(() -> userById("user1234"), found -> found != null);
        assertEquals("打卡达人_1234", user.getLoginName());
        assertEquals(Integer.valueOf(5), user.getVisibility());

        // KeywordResultsActivity: searchUsersByKeyword(keyword, …)
        CompletableFuture<List<UserInfo>> byName = new CompletableFuture<>();
        DBUtils.searchUsersByKeyword("达人", new DBUtils.UserSearchCallback() {
            @Override
            public void onSuccess(List<UserInfo> users) {
                byName.complete(users);
            }

            @Override
            public void onFailure(String error) {
                byName.completeExceptionally(new AssertionError(error));
            }
        });
        assertEquals("user1234", await(byName).get(0).getUserId());
    }

    private static CompletableFuture<UserInfo> userById(String userId) {
        CompletableFuture<UserInfo> found = new CompletableFuture<>();
        DBUtils.getUserInfoByUserId(userId, new DBUtils.UserInfoCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                found.complete(userInfo);
            }

            @Override
            public void onFailure(String error) {
                found.completeExceptionally(new AssertionError(error));
            }
        });
        return found;
    }

    /** Saves a stamp the way StampActivity does, through the zone DBUtils hands out. */
    private static void save(StampInfoNew stamp) throws Exception {
        Tasks.await(DBUtils.getCloudDBZone().executeUpsert(stamp));
    }

    private static StampInfoNew stamp(String uuid, String userId, String description, double lat, double lng, Date date) {
        StampInfoNew stamp = new StampInfoNew();
        stamp.setStampUuid(uuid);
        stamp.setUserId(userId);
        stamp.setDescription(description);
        stamp.setLatitude(lat);
        stamp.setLongitude(lng);
        stamp.setStampDate(date);
        return stamp;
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

    private static <T> DBUtils.DBResultCallback<T> result(CompletableFuture<T> future) {
        return new DBUtils.DBResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                future.complete(result);
            }

            @Override
            public void onFailure(Exception e) {
                future.completeExceptionally(e);
            }
        };
    }

    /** Task listeners and DBUtils' callbacks run on the main looper: run it until the future is done. */
    private static <T> T await(CompletableFuture<T> future) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!future.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        return future.get(0, TimeUnit.MILLISECONDS);
    }

    /** DBUtils doesn't wait for its collection and delete writes (nor do the screens): read until they show. */
    private static <T> T eventually(Callable<CompletableFuture<T>> read, Predicate<T> done) throws Exception {
        T value = await(read.call());
        for (int i = 0; i < 50 && !done.test(value); i++) {
            Thread.sleep(20);
            value = await(read.call());
        }
        return value;
    }
}
