/*
 * Formats dates with one shared formatter built from AppConstants.DATE_TIME_PATTERN, locking on it
 * because SimpleDateFormat is not thread-safe.
 */
package app.storage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static final SimpleDateFormat DATE_FORMAT = 
        new SimpleDateFormat(AppConstants.DATE_TIME_PATTERN);
    
    /**
     * 格式化日期字符串
     */
    public static String formatDateString(String dateString) {
        if (dateString == null || dateString.isEmpty()) {
            return "";
        }
        
        try {
            // Uses the legacy Date(String) parser. Text it rejects throws
            // IllegalArgumentException, and the catch then returns the input unchanged.
            Date date = new Date(dateString);
            synchronized (DATE_FORMAT) {
                return DATE_FORMAT.format(date);
            }
        } catch (Exception e) {
            return dateString;
        }
    }
    
    /**
     * 将Date对象格式化为字符串
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(date);
        }
    }
}
