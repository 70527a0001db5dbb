package com.alvoria.dcyyapk;

import com.alvoria.dcyyapk.model.KeywordSearchResultItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * 日期降序比较器
 */
public class DateDescendingComparator implements Comparator<KeywordSearchResultItem> {
    /**
     * Same ordering as KeywordResultsActivity.compareByDateDescending.
     */
    private final KeywordResultsActivity activity;

    public DateDescendingComparator(KeywordResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(KeywordSearchResultItem item1, KeywordSearchResultItem item2) {
        try {
            // A new formatter for each comparison. Items with empty or unparseable date strings
            // sort after all items with valid dates and compare equal to each other.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = dateFormat.parse(item1.getDate());
            Date date2 = dateFormat.parse(item2.getDate());
            return Long.compare(date2.getTime(), date1.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return Boolean.compare(parses(item2.getDate()), parses(item1.getDate()));
        }
    }

    private static boolean parses(String date) {
        try {
            new SimpleDateFormat("yyyy-MM-dd").parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
