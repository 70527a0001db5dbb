/*
 * Collects the stamp search result for runRemoteSearch. onSuccess stores a non-null, non-empty
 * list in slot 0 and otherwise logs and keeps the preset empty list. Each callback counts the
 * shared latch down once, on success or failure.
 */
package com.alvoria.dcyyapk;

import android.util.Log;

import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.utils.DBUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 邮戳搜索结果收集器
 */
public class StampSearchResultCollector implements DBUtils.StampSearchCallback {
    private final List[] stampResult;
    private final CountDownLatch latch;
    private final KeywordResultsActivity activity;

    public StampSearchResultCollector(KeywordResultsActivity activity, List[] stampResult, CountDownLatch latch) {
        this.activity = activity;
        this.stampResult = stampResult;
        this.latch = latch;
    }

    @Override
    public void onFailure(String errorMessage) {
        Log.e("查询错误", errorMessage);
        // Counting down here keeps a failed stamp query from holding the wait until its 10-second
        // timeout.
        latch.countDown();
    }

    @Override
    public void onSuccess(List<StampInfoNew> stampList) {
        if (stampList != null && !stampList.isEmpty()) {
            stampResult[0] = stampList;
        } else {
            Log.e("查询错误", "未查询到相关记录！");
        }
        latch.countDown();
    }
}
