/*
 * Collects the route search result for runRemoteSearch. onSuccess puts a non-null, non-empty list
 * into slot 0 of the shared array and otherwise leaves the preset empty list. Both callbacks count
 * the latch down exactly once, so the waiting thread can continue.
 */
package com.alvoria.dcyyapk;

import android.util.Log;

import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.utils.DBUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 路线搜索结果收集器
 */
public class RouteSearchResultCollector implements DBUtils.RouteSearchCallback {
    private final List[] routeResult;
    private final CountDownLatch latch;
    private final KeywordResultsActivity activity;

    public RouteSearchResultCollector(KeywordResultsActivity activity, List[] routeResult, CountDownLatch latch) {
        this.activity = activity;
        this.routeResult = routeResult;
        this.latch = latch;
    }

    @Override
    public void onFailure(String errorMessage) {
        Log.e("查询错误", errorMessage);
        // Counting down on failure as well keeps the search thread from waiting out the full
        // timeout.
        latch.countDown();
    }

    @Override
    public void onSuccess(List<RouteShareNew> routeList) {
        if (routeList != null && !routeList.isEmpty()) {
            routeResult[0] = routeList;
        }
        latch.countDown();
    }
}
