/*
 * Sorts search result items newest first; compare delegates to the static
 * KeywordResultsActivity.compareByDateDescending, so it gives the same order as the method
 * reference used for hot content.
 */
package com.alvoria.dcyyapk;

import com.alvoria.dcyyapk.model.KeywordSearchResultItem;

import java.util.Comparator;

/**
 * 日期降序比较器
 */
public class DateDescendingComparator implements Comparator<KeywordSearchResultItem> {
    private final KeywordResultsActivity activity;

    public DateDescendingComparator(KeywordResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(KeywordSearchResultItem item1, KeywordSearchResultItem item2) {
        return KeywordResultsActivity.compareByDateDescending(item1, item2);
    }
}
