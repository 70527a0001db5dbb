/*
 * Receives the result of the DBUtils route query that runSearch starts. A non-empty list goes into
 * slot 0 of the shared holder array; a null or empty one leaves the initial empty list. Success
 * and failure both count down the shared latch once.
 */
package com.alvoria.dcyyapk;

import android.util.Log;

import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.utils.DBUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class RouteSearchHandler implements DBUtils.RouteSearchCallback {
    public final AuthorResultsActivity activity;
    public final List<RouteShareNew>[] lists;
    public final CountDownLatch latch;

    public RouteSearchHandler(AuthorResultsActivity activity, List<RouteShareNew>[] lists, CountDownLatch latch) {
        this.activity = activity;
        this.lists = lists;
        this.latch = latch;
    }

    @Override
    public void onSuccess(List<RouteShareNew> routeList) {
        // Unlike the stamp handler, an empty result here is not logged.
        if (routeList != null && !routeList.isEmpty()) {
            lists[0] = routeList;
        }
        // Must run on every path; otherwise runSearch would sit out the full 10-second wait.
        latch.countDown();
    }

    @Override
    public void onFailure(String error) {
        Log.e("查询错误", error);
        latch.countDown();
    }
}
