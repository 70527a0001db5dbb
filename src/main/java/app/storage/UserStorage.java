/*
 * Keeps a user's login flag, id, profile and per-user hidden stamp ids in one private
 * SharedPreferences file named user_preferences. init saves the context and opens that file into
 * static state that the other methods read, so it must run before most of them are called.
 * saveHiddenStamp and clearHiddenStamps open the file themselves if it is missing, and
 * getHiddenStamps returns an empty set instead. Hidden stamp ids are stored as a string set under
 * a key built from the stored user type and id, so each account keeps its own list. Profiles are
 * stored as one JSON string, with dates written as UTC text and read back by trying several
 * patterns.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alvoria.dcyyapk.model.UserInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStorage {
    public static final String logTag = "StorageUtil";
    public static final String PREFS_NAME = "user_preferences";
    /**
     * Null until init runs. Most methods use it without a null check, so calling them earlier
     * throws a NullPointerException.
     */
    public static SharedPreferences preferences;
    public static Context appContext;

    // 初始化方法
    public static void init(Context context) {
        appContext = context;
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // 用户登录状态
    public static boolean isLoggedIn() {
        return preferences.getBoolean("isLoggedIn", false);
    }

    public static void setLoggedIn(boolean isLoggedIn) {
        // commit writes synchronously and returns whether the write succeeded, which is then
        // logged. putPrefString, saveUserInfo and clearLogin use apply instead, which returns
        // nothing.
        boolean result = preferences.edit().putBoolean("isLoggedIn", isLoggedIn).commit();
        Log.d(logTag, "设置登录状态: " + isLoggedIn + ", 保存结果: " + result);
    }

    // 用户ID
    public static String getUserId() {
        // Defaults to an empty string, while hiddenStampKey reads the same key with guest as its
        // default.
        String userId = preferences.getString("userId", "");
        Log.d(logTag, "获取用户ID: " + userId);
        return userId;
    }

    public static void setUserId(String userId) {
        boolean result = preferences.edit().putString("userId", userId).commit();
        Log.d(logTag, "设置用户ID: " + userId + ", 保存结果: " + result);
    }

    // 隐藏的打卡ID集合存取
    /**
     * 保存隐藏的打卡ID
     * @param context 上下文
     * @param stampId 要保存的打卡ID
     */
    public static void saveHiddenStamp(Context context, String stampId) {
        try {
            // Null or empty ids are rejected before storage is touched, so an empty string never
            // enters the set.
            if (context == null || stampId == null || stampId.isEmpty()) {
                Log.e(logTag, "无效的参数: context或stampId为空");
                return;
            }

            // 确保preferences已初始化
            if (preferences == null) {
                // Opens the file from the given context when init has not run yet.
                init(context);
            }

            if (preferences == null) {
                Log.e(logTag, "保存隐藏打卡ID失败: preferences未初始化");
                return;
            }

            // 获取现有的隐藏打卡ID集合
            String storageKey = hiddenStampKey();
            Log.d(logTag, "用户特定的隐藏打卡键: " + storageKey);

            // 获取集合，如果不存在则创建新集合（使用空集合初始化）
            Set<String> hiddenStampIds = preferences.getStringSet(storageKey, new HashSet<>());

            // 如果获取的集合为null，创建新集合
            if (hiddenStampIds == null) {
                hiddenStampIds = new HashSet<>();
            }

            // The new id is added to a copy, so the set returned by getStringSet is left unchanged
            // and putStringSet gets a new object. Adding an id that is already present leaves the
            // contents the same, but the set is still written.
            Set<String> updatedStamps = new HashSet<>(hiddenStampIds);

            // 添加新的隐藏打卡ID
            updatedStamps.add(stampId);

            // 保存更新后的集合
            boolean saveResult = preferences.edit()
                    .putStringSet(storageKey, updatedStamps)
                    .commit();

            if (saveResult) {
                Log.d(logTag, "已保存隐藏的打卡ID: " + stampId + " 到用户特定存储");
            } else {
                Log.e(logTag, "保存隐藏打卡ID失败: commit操作返回false");
            }

        } catch (Exception e) {
            Log.e(logTag, "保存隐藏打卡ID时发生异常: " + e.getMessage(), e);
        }
    }

    /**
     * 获取所有隐藏的打卡ID集合
     * @return 隐藏的打卡ID集合，如果未设置则返回空集合
     */    public static Set<String> getHiddenStamps() {
        // This method has no context to open storage with, so before init it reports that nothing
        // is hidden.
        if (preferences == null) {
            Log.w(logTag, "preferences未初始化");
            // 返回一个新的空HashSet而不是null，避免后续空指针异常
            return new HashSet<>();
        }
        // 使用用户特定的键
        String storageKey = hiddenStampKey();
        Log.d(logTag, "获取用户特定的隐藏打卡键: " + storageKey);
        // The set is returned as read from the preferences; isStampHidden only calls contains on
        // it.
        Set<String> result = preferences.getStringSet(storageKey, new HashSet<>());
        // 确保返回非空集合
        return result != null ? result : new HashSet<>();
    }

    /**
     * Builds the key as a prefix, then the user type, an underscore and the user id. For type
     * registered and id 42 it gives hidden_stamp_ids_registered_42, and with neither value stored
     * it gives hidden_stamp_ids_guest_guest. clearLogin removes userId but not user_type, so after
     * logout the key becomes the prefix plus the same type and guest.
     */
    public static String hiddenStampKey() {
        String userId = getPrefString("userId", "guest");
        String userType = getPrefString("user_type", "guest");
        // 为不同用户创建独立的键
        return "hidden_stamp_ids_" + userType + "_" + userId;
    }

    /**
     * 清空用户特定的所有隐藏打卡ID
     * @param context 上下文
     */
    public static void clearHiddenStamps(Context context) {
        if (context == null) {
            Log.e(logTag, "无效的参数: context为空");
            return;
        }

        // 确保preferences已初始化
        if (preferences == null) {
            init(context);
        }

        // 清空用户特定的隐藏打卡ID存储
        String storageKey = hiddenStampKey();
        // Only the current user's key is removed, so other users' lists stay. apply updates the
        // in-memory values at once and writes to disk in the background.
        preferences.edit()
                .remove(storageKey)
                .apply();
        Log.d(logTag, "已清空用户特定的所有隐藏打卡ID: " + storageKey);
    }

    /**
     * 检查指定ID的打卡是否已被隐藏
     * @param stampId 要检查的打卡ID
     * @return 如果已隐藏返回true，否则返回false
     */    public static boolean isStampHidden(String stampId) {
        // Null or empty ids return false without reading storage.
        if (stampId == null || stampId.isEmpty()) {
            return false;
        }
        Set<String> hiddenStamps = getHiddenStamps();
        // 使用contains方法检查
        boolean result = hiddenStamps.contains(stampId);

        return result;
    }    // 保存用户信息到SharedPreferences
    /**
     * Writes the profile under a key chosen by the caller; getUserInfo must be given the same key
     * to read it back.
     */
    public static void saveUserInfo(String key, UserInfo userinfo) {
        try {
            JSONObject userObj = new JSONObject();
            userObj.put("userId", userinfo.getUserId());
            userObj.put("loginName", userinfo.getLoginName());
            userObj.put("userName", userinfo.getUserName());
            userObj.put("email", userinfo.getEmail());
            userObj.put("phone", userinfo.getPhone());
            userObj.put("visibility", userinfo.getVisibility());
            userObj.put("userType", userinfo.getUserType());
            userObj.put("avatarImagePath", userinfo.getAvatarImagePath());
            userObj.put("gender", userinfo.getGender());

            // 处理出生日期
            if (userinfo.getBirthDate() != null) {
                // Formats in UTC with milliseconds and a literal Z, which is the first pattern
                // getUserInfo tries. A null date leaves the birthDate field out of the JSON.
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                userObj.put("birthDate", sdf.format(userinfo.getBirthDate()));
            }

            userObj.put("recordViewLimit", userinfo.getRecordViewLimit());
            userObj.put("viewAroundDistance", userinfo.getViewAroundDistance());

            // 处理注册日期
            if (userinfo.getSignupDate() != null) {
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                userObj.put("signupDate", sdf.format(userinfo.getSignupDate()));
            }

            userObj.put("status", userinfo.getStatus());

            String userJson = userObj.toString();
            // apply stores the value asynchronously. If any put throws a JSONException, the error
            // is logged and nothing is stored.
            preferences.edit().putString(key, userJson).apply();
            Log.i(logTag, "用户信息已保存到本地preference");
        } catch (JSONException e) {
            // 记录错误日志
            Log.e(logTag, "保存用户信息失败:", e);
        }
    }

    // 从SharedPreferences获取用户信息
    /**
     * 从本地存储中获取用户信息
     * @param key 存储用户信息的键名
     * @return 用户信息对象，如果未找到或解析失败则返回null
     */
    public static UserInfo getUserInfo(String key) {
        try {
            String userJson = preferences.getString(key, "");
            // A missing key gives the empty default, which counts as no saved profile and returns
            // null.
            if (userJson.isEmpty()) {
                Log.d(logTag, "未找到用户信息");
                return null;
            }

            JSONObject userObj = new JSONObject(userJson);
            UserInfo userinfo = new UserInfo();
            userinfo.setUserId(userObj.optString("userId", ""));
            userinfo.setLoginName(userObj.optString("loginName", ""));
            userinfo.setUserName(userObj.optString("userName", ""));
            userinfo.setEmail(userObj.optString("email", ""));
            userinfo.setPhone(userObj.optString("phone", ""));
            // Absent fields fall back to fixed defaults: visibility 5, user type registered,
            // status active, and zero for the two numeric limits.
            userinfo.setVisibility(userObj.optInt("visibility", 5));
            userinfo.setUserType(userObj.optString("userType", "registered"));
            userinfo.setAvatarImagePath(userObj.optString("avatarImagePath", ""));
            // Uses a null default, so a profile saved without a gender reads back with a null
            // gender.
            userinfo.setGender(userObj.optString("gender", null));

            // 处理出生日期，支持多种格式
            if (!userObj.isNull("birthDate")) {
                try {
                    String birthDateStr = userObj.optString("birthDate");
                    if (!birthDateStr.isEmpty()) {
                        // 尝试多种日期格式解析
                        Date birthDate = null;
                        // The patterns run from most to least specific. A value with seconds but
                        // no milliseconds fails the first pattern at the missing dot and matches
                        // the second. A value with only year, month and day fails both and matches
                        // the third.
                        SimpleDateFormat[] formats = {
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"),
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"),
                            new SimpleDateFormat("yyyy-MM-dd")
                        };
                        for (SimpleDateFormat sdf : formats) {
                            try {
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                // A failed parse throws ParseException and the loop tries the next
                                // pattern. If all three fail, birthDate stays null and the field
                                // is left unset.
                                birthDate = sdf.parse(birthDateStr);
                                if (birthDate != null && !Double.isNaN(birthDate.getTime())) {
                                    break;
                                }
                            } catch (ParseException ignored) {}
                        }
                        if (birthDate != null) {
                            userinfo.setBirthDate(birthDate);
                        }
                    }
                } catch (Exception e) {
                    // Any other error while handling the date is logged as a warning, and the rest
                    // of the profile still loads.
                    Log.w(logTag, "解析出生日期失败: " + e.getMessage());
                }
            }

            userinfo.setRecordViewLimit(userObj.optInt("recordViewLimit", 0));
            userinfo.setViewAroundDistance(userObj.optInt("viewAroundDistance", 0));

            // 处理注册日期，支持多种格式
            if (!userObj.isNull("signupDate")) {
                try {
                    String signupDateStr = userObj.optString("signupDate");
                    if (!signupDateStr.isEmpty()) {
                        // 尝试多种日期格式解析
                        Date signupDate = null;
                        // Uses the same order as the birth date: milliseconds first, then seconds,
                        // then date only.
                        SimpleDateFormat[] formats = {
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"),
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"),
                            new SimpleDateFormat("yyyy-MM-dd")
                        };

                        for (SimpleDateFormat sdf : formats) {
                            try {
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                signupDate = sdf.parse(signupDateStr);
                                if (signupDate != null && !Double.isNaN(signupDate.getTime())) {
                                    break;
                                }
                            } catch (ParseException ignored) {
                            }
                        }

                        if (signupDate != null) {
                            userinfo.setSignupDate(signupDate);
                        }
                    }
                } catch (Exception e) {
                    Log.w(logTag, "解析注册日期失败: " + e.getMessage());
                }
            }

            userinfo.setStatus(userObj.optString("status", "active"));

            return userinfo;
        } catch (JSONException e) {
            // Stored text that is not valid JSON returns null, the same result as a missing
            // profile.
            Log.e(logTag, "解析用户信息失败:", e);
            return null;
        }
    }

    // 登出用户
    public static void clearLogin() {
        // Removes only the login flag and user id; the saved profile, user_type and hidden stamp
        // sets stay. Afterwards isLoggedIn reads false and hiddenStampKey uses the guest id.
        preferences.edit().remove("isLoggedIn").remove("userId").apply();
    }

    // 其他简单字符串数据的存取
    public static void putPrefString(String key, String value) {
        // Writes with apply and reports no result, unlike setLoggedIn and setUserId, which commit
        // and log the outcome.
        preferences.edit().putString(key, value).apply();
    }

    public static String getPrefString(String key, String defaultValue) {
        // Requires init to have run. hiddenStampKey reads both parts of its key through this
        // method, so storing user_type or userId changes which hidden stamp set is used.
        return preferences.getString(key, defaultValue);
    }

}
