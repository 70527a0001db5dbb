/*
 * Stand-in for the AGConnect core: keeps values in the SharedPreferences of the initialized app, each as
 * JSON (Gson), so objects such as the signed-in user come back as the class asked for.
 */
package com.huawei.agconnect.datastore.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.huawei.agconnect.AGConnectInstance;

public final class SharedPrefUtil {
    private static final String TAG = "SharedPrefUtil";
    private static final SharedPrefUtil INSTANCE = new SharedPrefUtil();

    private final Gson gson = new Gson();

    private SharedPrefUtil() {
    }

    public static SharedPrefUtil getInstance() {
        return INSTANCE;
    }

    /** The value stored under key, or defValue when none is (or it can't be read as type). */
    public <T> T get(String fileName, String key, Class<T> type, T defValue, Class<?> crypto) {
        String json = preferences(fileName).getString(key, null);
        if (json == null) {
            return defValue;
        }
        try {
            T value = gson.fromJson(json, type);
            return value != null ? value : defValue;
        } catch (JsonParseException e) {
            Log.e(TAG, "unreadable value " + fileName + "/" + key, e);
            return defValue;
        }
    }

    /** Stores value under key; a null value removes it. */
    public <T> void put(String fileName, String key, Class<T> type, T value, Class<?> crypto) {
        if (value == null) {
            remove(fileName, key);
            return;
        }
        preferences(fileName).edit().putString(key, gson.toJson(value, type)).apply();
    }

    public void remove(String fileName, String key) {
        preferences(fileName).edit().remove(key).apply();
    }

    private static SharedPreferences preferences(String fileName) {
        AGConnectInstance instance = AGConnectInstance.getInstance();
        if (instance == null) {
            throw new IllegalStateException("AGConnectInstance.initialize() must run first");
        }
        return instance.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
