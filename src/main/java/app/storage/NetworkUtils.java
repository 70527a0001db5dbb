/*
 * Reports whether the device's active network is connected, returning false rather than throwing
 * when the context, the service or the network info is missing or the lookup fails.
 */
package app.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 网络工具类
 * 
 * <p>用于检查网络连接状态。
 * 
 */
public class NetworkUtils {
    public static final String TAG = "NetworkUtils";
    
    /**
     * 检查当前设备是否已连接网络
     * 
     * @param context Android 上下文
     * @return true 如果设备已连接网络，否则 false
     */
    public static boolean isNetworkConnected(Context context) {
        // No context means no connectivity is assumed.
        if (context == null) {
            return false;
        }
        
        try {
            ConnectivityManager connectivityManager = 
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            
            if (connectivityManager == null) {
                return false;
            }
            
            // 检查当前活动网络的连接状态
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Only the active network is consulted; a null result means there is no active
            // network.
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            Log.e(TAG, "检查网络连接状态出错: " + e.getMessage(), e);
            return false;
        }
    }
}
