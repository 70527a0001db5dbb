/*
 * Constants for the storage package: folder names, user-info keys, request codes, page size, and
 * the date pattern that DateUtils turns into its shared formatter.
 */
package app.storage;

/**
 * 应用程序常量
 */
public class AppConstants {
    // 文件夹名称相关常量
    public static final String FOLDER_NAME = "dcyy";
    public static final String SYNCED_FOLDER_NAME = "dcyy_Synced";

    
    // 用户信息相关常量
    public static final String USER_ID_KEY = "user_id";
    public static final String USER_NAME_KEY = "user_name";
    public static final String USER_EMAIL_KEY = "user_email";
    public static final String USER_PHONE_KEY = "user_phone";
    public static final String USER_AVATAR_KEY = "user_avatar";
    
    // 请求代码
    public static final int REQUEST_CODE_FIRST = 1001;
    public static final int REQUEST_CODE_SECOND = 1002;
    
    // 分页相关常量
    public static final int PAGE_SIZE = 20;
    
    // 日期格式
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

}
