/*
 * Receives the result of the DBUtils stamp query that runSearch starts. A non-empty list goes into
 * slot 0 of the shared holder array; a null or empty one keeps the initial empty list. Success and
 * failure each count down the shared latch once, so the waiting thread is released.
 */
package com.alvoria.dcyyapk;

import android.util.Log;

import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.utils.DBUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class StampSearchHandler implements DBUtils.StampSearchCallback {
    public final AuthorResultsActivity activity;
    public final List<StampInfoNew>[] lists;
    public final CountDownLatch latch;

    public StampSearchHandler(AuthorResultsActivity activity, List<StampInfoNew>[] lists, CountDownLatch latch) {
        this.activity = activity;
        this.lists = lists;
        this.latch = latch;
    }

    @Override
    public void onSuccess(List<StampInfoNew> stampList) {
        if (stampList != null && !stampList.isEmpty()) {
            lists[0] = stampList;
        } else {
            // An empty result is logged under the error tag, although it reaches the same outcome
            // as an ordinary success with no rows.
            Log.e("查询错误", "未查询到相关记录！");
        }
        latch.countDown();
    }

    @Override
    public void onFailure(String error) {
        Log.e("查询错误", error);
        // A failure leaves the holder unchanged, so the activity sees an empty stamp list, not an
        // error.
        latch.countDown();
    }
}
