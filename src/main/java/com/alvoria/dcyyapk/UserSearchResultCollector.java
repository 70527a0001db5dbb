/*
 * Collects the author search result. onSuccess stores the delivered list as is, even when null or
 * empty, in slot 0, and each callback counts the latch down once. If null is stored,
 * runRemoteSearch skips the author items.
 */
package com.alvoria.dcyyapk;

import android.util.Log;

import com.alvoria.dcyyapk.model.UserInfo;
import com.alvoria.dcyyapk.utils.DBUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 用户搜索结果收集器
 */
public class UserSearchResultCollector implements DBUtils.UserSearchCallback {
    private final List[] authorResult;
    private final CountDownLatch latch;
    private final KeywordResultsActivity activity;

    public UserSearchResultCollector(KeywordResultsActivity activity, List[] authorResult, CountDownLatch latch) {
        this.activity = activity;
        this.authorResult = authorResult;
        this.latch = latch;
    }

    @Override
    public void onFailure(String errorMessage) {
        Log.e("UserSearch", "搜索用户失败: " + errorMessage);
        latch.countDown();
    }

    @Override
    public void onSuccess(List<UserInfo> userInfoList) {
        authorResult[0] = userInfoList;
        latch.countDown();
    }
}
