/*
 * Helps the app find the device location, convert coordinates between the WGS-84, GCJ-02 and BD09
 * systems, and hand a destination to an installed third-party map app for driving directions.
 * Location lookups and coordinate conversions run as tasks on one shared single-thread executor,
 * and the blocking variants wait on a CountDownLatch for up to five seconds for those tasks.
 * showNavigationDialog ties the parts together: it checks which map apps are installed, converts
 * the destination once to GCJ-02 and then to BD09, and builds one button per installed app that
 * dismisses the dialog and fires a VIEW intent. Every member is static, so the executor and its
 * queue are shared by all callers.
 */
package app.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.huawei.hms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 定位工具类
 */
public class LocationUtils {
    /**
     * Log tag used by every log call in this class.
     */
    public static final String TAG = "LocationUtils";
    
    /**
     * 地理常量定义
     */
    public static final double PI_VALUE = 3.141592653589793;
    /**
     * Used only in transformToGcj02, together with ECCENTRICITY_SQUARED, to turn the raw
     * polynomial offsets into latitude-dependent degree shifts.
     */
    public static final double EARTH_RADIUS = 6378245.0;
    public static final double ECCENTRICITY_SQUARED = 0.006693421622965943;
    
    /**
     * 位置请求配置
     */
    public static final long LOCATION_MIN_TIME_MS = 60000; // 1分钟
    /**
     * Used as the minimum interval and minimum distance for both providers in
     * requestLocationUpdates.
     */
    public static final float LOCATION_MIN_DISTANCE_M = 10; // 10米
    
    /**
     * 默认位置（北京）
     */
    public static final double DEFAULT_LATITUDE = 39.9042;
    /**
     * Returned by createMockLocation whenever no real fix is available; this point lies inside the
     * isWithinChinaBounds box.
     */
    public static final double DEFAULT_LONGITUDE = 116.4074;
    
    /**
     * 地图应用包名
     */
    public static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
    /**
     * Each package name is probed with isPackageInstalled and also set on the launch intent, so
     * the intent resolves only inside that app.
     */
    public static final String AUTONAVI_MAP_PACKAGE = "com.autonavi.minimap";
    public static final String TENCENT_MAP_PACKAGE = "com.tencent.map";
    
    /**
     * ExecutorService用于异步操作
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    
    /**
     * 位置请求回调
     */
    public interface LocationCallback {
        /**
         * Called on the executor thread, except for the early null-context and permission errors,
         * which requestLocation reports synchronously on the calling thread.
         */
        void onLocation(Location location);
        void onError(Exception e);
    }
    
    /**
     * 坐标转换回调
     */
    public interface LatLngCallback {
        /**
         * Receives the converted point or, when the input is outside the China box or conversion
         * throws, the input object unchanged.
         */
        void onResult(LatLng gcjLatLng);
    }
    
    /**
     * 坐标列表转换回调
     */
    public interface LatLngListCallback {
        /**
         * Receives the converted points only after every input has produced a result.
         */
        void onSuccess(List<LatLng> gcjLatLngList);
    }
    
    /**
     * 显示导航方式选择对话框
     * @param context 上下文
     * @param latitude 目的地纬度
     * @param longitude 目的地经度
     * @param locationName 位置名称（可为null）
     */
    public static void showNavigationDialog(Context context, double latitude, double longitude, String locationName) {
        // The three map apps are probed first so that, when none is installed, a plain notice is
        // shown and no coordinate conversion runs.
        PackageManager packageManager = context.getPackageManager();
        boolean hasBaiduMap = isPackageInstalled(packageManager, BAIDU_MAP_PACKAGE);
        boolean hasAutonavi = isPackageInstalled(packageManager, AUTONAVI_MAP_PACKAGE);
        boolean hasTencentMap = isPackageInstalled(packageManager, TENCENT_MAP_PACKAGE);

        // 检查是否有任何地图应用安装
        if (!hasBaiduMap && !hasAutonavi && !hasTencentMap) {
            // The notice has only a dismiss button, and the method returns before any conversion
            // or layout work.
            new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("未找到导航软件，请先安装一个导航地图软件！")
                .setPositiveButton("确定", (di, which) -> di.dismiss())
                .create()
                .show();
            return;
        }

        // 构建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择导航地图");
        
        // 格式化内容
        String content = locationName != null ? locationName : 
            "纬度: " + latitude + "\n经度: " + longitude;
        // A non-null name replaces the coordinates entirely; with null the message shows the raw
        // input latitude and longitude on two lines.
        builder.setMessage(content);
        
        // 创建内容视图
        android.widget.LinearLayout contentView = new android.widget.LinearLayout(context);
        // The horizontal row holds a left column for the cancel button and a right column that
        // stacks the map buttons vertically.
        contentView.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 
            LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        contentView.setPadding(20, 10, 20, 10);
        
        // 创建左右两栏（1:2比例）
        android.widget.LinearLayout leftColumn = new android.widget.LinearLayout(context);
        // Width 0 with weight 1 against the right column's weight 2 splits the row's width one
        // third to two thirds.
        leftColumn.setLayoutParams(new LinearLayout.LayoutParams(
            0, 
            LinearLayout.LayoutParams.WRAP_CONTENT, 
            1.0f
        ));
        leftColumn.setGravity(android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL);
        
        android.widget.LinearLayout rightColumn = new android.widget.LinearLayout(context);
        rightColumn.setLayoutParams(new LinearLayout.LayoutParams(
            0, 
            LinearLayout.LayoutParams.WRAP_CONTENT, 
            2.0f
        ));
        rightColumn.setOrientation(LinearLayout.VERTICAL);
        rightColumn.setGravity(android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL);

        // 先转换为GCJ02坐标系（用于高德地图和腾讯地图）
        LatLng gcj02Coord = convertCoordinateBlocking(context, new LatLng(latitude, longitude));
        // 再转换为BD09坐标系（用于百度地图）
        LatLng bd09Coord = gcj02ToBd09(gcj02Coord.latitude,gcj02Coord.longitude);
        
        // The two conversions above run on this thread before the view is attached:
        // convertCoordinateBlocking waits up to five seconds on the shared executor and keeps the
        // input point if no result comes, and bd09Coord is always derived from that GCJ-02 point,
        // so outside the China box the BD09 shift is applied to the unconverted coordinates.
        contentView.addView(leftColumn);
        contentView.addView(rightColumn);
        builder.setView(contentView);

        // 创建对话框
        AlertDialog dialog = builder.create();
        
        // 创建取消按钮
        boolean isDarkMode = (context.getResources().getConfiguration().uiMode & 
            android.content.res.Configuration.UI_MODE_NIGHT_MASK) == 
            android.content.res.Configuration.UI_MODE_NIGHT_YES;
        
        // isDarkMode is true only when the night bits of uiMode equal UI_MODE_NIGHT_YES; the
        // cancel text is then white on grey (85,85,85), otherwise black on (230,230,230).
        Button cancelButton = createNavButton(context, "取消", null, 
            isDarkMode ? Color.WHITE : Color.BLACK);
        
        // 设置圆角矩形背景
        android.graphics.drawable.GradientDrawable cancelBg = new android.graphics.drawable.GradientDrawable();
        if (isDarkMode) {
            cancelBg.setColor(Color.rgb(85, 85, 85));
        } else {
            cancelBg.setColor(Color.rgb(230, 230, 230));
        }
        cancelBg.setCornerRadius(4.0f); // 小的圆角矩形
        // This rounded background replaces the transparent one that createNavButton set.
        cancelButton.setBackground(cancelBg);
        
        // Every button listener captures the dialog created above, which is why create() has to
        // run before any button is wired; each handler dismisses it.
        cancelButton.setOnClickListener(v -> dismissDialog(dialog, v));
        leftColumn.addView(cancelButton);

        // 添加百度地图按钮
        if (hasBaiduMap) {
            // 从 drawable 资源文件中获取图标
            Integer baiduIcon = null;
            // getIdentifier returns 0 when no drawable has this name, so the icon stays null and
            // the button is text only; the same lookup is repeated for each app.
            try {
                // 尝试获取 drawable 资源
                int resId = context.getResources().getIdentifier("baidumapicon", "drawable", context.getPackageName());
                if (resId != 0) {
                    baiduIcon = resId;
                }
            } catch (Exception e) {
                // 图标资源不存在，不显示图标
            }
            Button baiduButton = createNavButton(context, "百度地图",baiduIcon,
                    Color.BLUE);
            // Baidu receives the BD09 point, while the Amap and Tencent buttons below receive the
            // GCJ-02 point.
            baiduButton.setOnClickListener(v -> openBaiduMap(dialog, context, bd09Coord, v));
            rightColumn.addView(baiduButton);
        }

        // 添加高德地图按钮
        if (hasAutonavi) {
            Integer gaodeIcon = null;
            try {
                int resId = context.getResources().getIdentifier("gaodemapicon", "drawable", context.getPackageName());
                if (resId != 0) {
                    gaodeIcon = resId;
                }
            } catch (Exception e) {
                // 图标资源不存在
            }
            Button autonaviButton = createNavButton(context, "高德地图", gaodeIcon, Color.BLUE);
            final double finalLat = gcj02Coord.latitude;
            final double finalLon = gcj02Coord.longitude;
            // Only Amap and Tencent receive locationName; each substitutes a fixed label when it
            // is null.
            autonaviButton.setOnClickListener(v -> openAmap(dialog, context, finalLat, finalLon, locationName, v));
            rightColumn.addView(autonaviButton);
        }

        // 添加腾讯地图按钮
        if (hasTencentMap) {
            Integer tencentIcon = null;
            try {
                int resId = context.getResources().getIdentifier("tencentmapicon", "drawable", context.getPackageName());
                if (resId != 0) {
                    tencentIcon = resId;
                }
            } catch (Exception e) {
                // 图标资源不存在
            }
            Button tencentButton = createNavButton(context, "腾讯地图", tencentIcon, Color.BLUE);
            final double finalLat = gcj02Coord.latitude;
            final double finalLon = gcj02Coord.longitude;
            tencentButton.setOnClickListener(v -> openTencentMap(dialog, locationName, context, finalLat, finalLon, v));
            rightColumn.addView(tencentButton);
        }

        // Shown only after all buttons are added; at least one map button exists here because the
        // no-app case returned earlier.
        dialog.show();
    }
    
    /**
     * WGS84 -> GCJ02 纬度转换算法
     */
    public static double transformLatitude(double x, double y) {
        // x is longitude minus 105 and y is latitude minus 35, as transformToGcj02 passes them;
        // the result is a raw offset that transformToGcj02 later scales into degrees. At x = y = 0
        // every sine term vanishes and the result is -100.
        double result = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        result += (20.0 * Math.sin(6.0 * x * PI_VALUE) + 20.0 * Math.sin(2.0 * x * PI_VALUE)) * 2.0 / 3.0;
        result += (20.0 * Math.sin(y * PI_VALUE) + 40.0 * Math.sin(y / 3.0 * PI_VALUE)) * 2.0 / 3.0;
        result += (160.0 * Math.sin(y / 12.0 * PI_VALUE) + 320 * Math.sin(y * PI_VALUE / 30.0)) * 2.0 / 3.0;
        return result;
    }

    /**
     * WGS84 -> GCJ02 经度转换算法
     */
    public static double transformLongitude(double x, double y) {
        // Takes the same x and y as transformLatitude but with a different polynomial and sine
        // terms driven by x; at x = y = 0 the result is 300.
        double result = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        result += (20.0 * Math.sin(6.0 * x * PI_VALUE) + 20.0 * Math.sin(2.0 * x * PI_VALUE)) * 2.0 / 3.0;
        result += (20.0 * Math.sin(x * PI_VALUE) + 40.0 * Math.sin(x / 3.0 * PI_VALUE)) * 2.0 / 3.0;
        result += (150.0 * Math.sin(x / 12.0 * PI_VALUE) + 300.0 * Math.sin(x / 30.0 * PI_VALUE)) * 2.0 / 3.0;
        return result;
    }

    /**
     * WGS84 -> GCJ-02 坐标转换算法
     * @return GCJ-02 坐标（LatLng格式）
     */
    public static LatLng transformToGcj02(LatLng wgsLatLng) {
        // The input must be non-null because its fields are read directly.
        double lat = wgsLatLng.latitude;
        double lng = wgsLatLng.longitude;
        
        // Points outside the box come back as a new LatLng with the same values rather than the
        // input object.
        if (!isWithinChinaBounds(wgsLatLng)) {
            return new LatLng(lat, lng);
        }
        
        // Both offsets are taken relative to longitude 105 and latitude 35; for an input of
        // latitude 35, longitude 105 they are -100 and 300 before scaling.
        double dLat = transformLatitude(lng - 105.0, lat - 35.0);
        double dLng = transformLongitude(lng - 105.0, lat - 35.0);
        
        // magic is 1 − e²·sin²(lat), computed from the input latitude in radians, and it feeds
        // both scalings below.
        double radLat = lat / 180.0 * PI_VALUE;
        double magic = 1 - ECCENTRICITY_SQUARED * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        
        // The latitude offset is divided by EARTH_RADIUS·(1 − e²)/magic^1.5·π/180 and the
        // longitude offset by EARTH_RADIUS/√magic·cos(lat)·π/180, turning both into degrees;
        // because of the cosine, the same raw offset shifts longitude more at higher latitudes.
        dLat = (dLat * 180.0) / ((EARTH_RADIUS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * PI_VALUE);
        dLng = (dLng * 180.0) / (EARTH_RADIUS / sqrtMagic * Math.cos(radLat) * PI_VALUE);
        
        return new LatLng(lat + dLat, lng + dLng);
    }
    
    // ==================== 公共辅助方法 ====================
    
    /**
     * 检查坐标是否在中国境内
     */
    public static boolean isInChina(LatLng latLng) {
        // Alias of isWithinChinaBounds, used by convertCoordinateAsync.
        return isWithinChinaBounds(latLng);
    }
    
    /**
     * WGS-84 坐标转换为 GCJ-02 坐标
     */
    public static LatLng toGcj02(LatLng wgsLatLng) {
        // Alias of transformToGcj02, which already returns the input values unchanged outside the
        // box.
        return transformToGcj02(wgsLatLng);
    }
    
    /**
     * 获取默认位置（北京）
     */
    public static Location getDefaultLocation() {
        // Each call builds a new Location, so callers can modify the result without affecting
        // other callers.
        return createMockLocation();
    }
    
    /**
     * GCJ02 转 BD09 坐标系转换
     * @param lat 纬度
     * @param lon 经度
     * @return 百度坐标
     */
    public static LatLng gcj02ToBd09(double lat, double lon) {
        double x_pi = PI_VALUE * 3000.0 / 180.0;
        // Works on the GCJ-02 point in polar form around (0, 0), then adds fixed shifts of 0.0065
        // to longitude and 0.006 to latitude. x_pi is PI_VALUE·3000/180, so the small corrections
        // use lat·x_pi and lon·x_pi. At (0, 0) z is 0, giving (0.006, 0.0065).
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * x_pi);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * x_pi);
        double lonBd = z * Math.cos(theta) + 0.0065;
        double latBd = z * Math.sin(theta) + 0.006;
        // LatLng takes latitude first, while the polar computation above used longitude as its x
        // axis.
        return new LatLng(latBd, lonBd);
    }

    /**
     * 创建导航按钮
     */
    public static Button createNavButton(Context context, String text, Integer iconResId, int textColor) {
        // Margins and the icon padding below are raw pixel counts, not density-independent units.
        Button button = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, 
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(10, 5, 10, 5);
        button.setLayoutParams(params);
        button.setText(text);
        button.setTextColor(textColor);
        // showNavigationDialog overrides this transparent background only for the cancel button.
        button.setBackgroundColor(Color.TRANSPARENT);
        
        if (iconResId != null) {
            // The icon is drawn to the left of the text at its intrinsic size; a null id skips
            // this and leaves the button text only.
            button.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
            button.setCompoundDrawablePadding(8);
        }
        
        return button;
    }
    
    /**
     * 创建模拟位置（北京）
     */
    public static Location createMockLocation() {
        // Uses the provider name "mock" and sets only latitude and longitude; time, accuracy and
        // altitude stay unset.
        Location defaultLocation = new Location("mock");
        defaultLocation.setLatitude(DEFAULT_LATITUDE);
        defaultLocation.setLongitude(DEFAULT_LONGITUDE);
        return defaultLocation;
    }
    
    /**
     * 请求位置信息（异步回调）
     */
    @SuppressLint("MissingPermission")
    public static void requestLocation(final Context context, final LocationCallback callback) {
        // A null context or missing permission is reported through onError on the calling thread,
        // before any task is queued.
        if (context == null) {
            Log.e(TAG, "上下文为空，无法获取位置");
            if (callback != null) {
                callback.onError(new Exception("上下文为空"));
            }
            return;
        }
        
        // Only ACCESS_FINE_LOCATION is checked, so holding the coarse permission alone leads to
        // this error.
        if (!hasLocationPermission(context)) {
            Log.e(TAG, "没有位置权限，无法获取位置");
            if (callback != null) {
                callback.onError(new Exception("没有位置权限"));
            }
            return;
        }
        
        // The lookup runs on the shared single-thread executor, so it waits behind any queued
        // conversion, and the callback runs on that executor thread.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                    // With both providers off, the default Beijing location is delivered through
                    // onLocation rather than as an error.
                    if (!isGpsEnabled && !isNetworkEnabled) {
                        Log.e(TAG, "没有开启定位服务");
                        // 没有开启定位服务时返回默认位置
                        Location defaultLocation = getDefaultLocation();
                        if (callback != null) {
                            callback.onLocation(defaultLocation);
                        }
                        return;
                    }

                    // 尝试获取GPS位置
                    if (isGpsEnabled) {
                        try {
                            // Only a cached last-known fix is read and no new fix is requested, so
                            // a null here falls through to the network provider.
                            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (lastKnownLocation != null) {
                                Log.d(TAG, "通过GPS获取位置成功: " + lastKnownLocation.getLatitude() + "," + lastKnownLocation.getLongitude());
                                if (callback != null) {
                                    callback.onLocation(lastKnownLocation);
                                }
                                return;
                            }
                        } catch (SecurityException e) {
                            Log.e(TAG, "GPS位置权限被拒绝: " + e.getMessage());
                        }
                    }

                    // 尝试获取网络位置
                    if (isNetworkEnabled) {
                        try {
                            // Same cached-fix read for the network provider; reached when GPS is
                            // off, has no cached fix, or threw SecurityException.
                            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (lastKnownLocation != null) {
                                Log.d(TAG, "通过网络获取位置成功: " + lastKnownLocation.getLatitude() + "," + lastKnownLocation.getLongitude());
                                if (callback != null) {
                                    callback.onLocation(lastKnownLocation);
                                }
                                return;
                            }
                        } catch (SecurityException e) {
                            Log.e(TAG, "网络位置权限被拒绝: " + e.getMessage());
                        }
                    }

                    // 都获取不到则返回默认位置
                    Log.e(TAG, "无法获取实际位置，使用默认位置");
                    // Final fallback when every enabled provider had no cached fix.
                    Location defaultLocation = getDefaultLocation();
                    if (callback != null) {
                        callback.onLocation(defaultLocation);
                    }
                } catch (Exception e) {
                    // Any other failure, such as a null LocationManager, reaches onError;
                    // getLocationBlocking turns that into the default location.
                    Log.e(TAG, "获取位置信息异常: " + e.getMessage(), e);
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }
        });
    }
    
    /**
     * 同步方式获取位置（会阻塞当前线程）
     */
    public static Location getLocationBlocking(Context context) {
        // Bridges the callback into a return value: either callback releases this one-count latch,
        // and the result travels in a one-element array the anonymous class can write to.
        final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        final Location[] result = new Location[1];

        // 调用带回调的 requestLocation 方法
        requestLocation(context, new LocationCallback() {
            @Override
            public void onLocation(Location location) {
                // Runs on the executor thread; countDown makes this write visible to the thread
                // waiting in await.
                result[0] = location;
                latch.countDown();
            }

            @Override
            public void onError(Exception e) {
                // 发生错误时返回默认位置
                result[0] = getDefaultLocation();
                // Errors become the default location, so the caller cannot tell an error from a
                // Beijing fix.
                latch.countDown();
            }
        });

        // If five seconds pass with no callback, await returns false, which is ignored, and
        // result[0] is still null when returned.
        try {
            // 等待最多5秒
            latch.await(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "等待位置获取完成被中断", e);
            Thread.currentThread().interrupt();
            // 被中断时返回默认位置
            return createMockLocation();
        }

        return result[0];
    }

    /**
     * 检查应用是否有位置权限
     */
    public static boolean hasLocationPermission(Context context) {
        // A null context yields false instead of an exception.
        if (context == null) return false;
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) 
            == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查指定包名的应用是否已安装
     */
    public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        // Only NameNotFoundException is treated as not installed; any other exception propagates
        // to the caller.
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 检查定位服务是否可用
     */
    public static boolean isLocationServiceEnabled(Context context) {
        if (context == null) return false;

        try {
            // True when either GPS or network is enabled, the same test requestLocation uses; any
            // exception, including a null LocationManager, yields false.
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            Log.e(TAG, "检查定位服务状态异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 检查坐标是否在中国境内（使用大致的边界框）
     * 
     * @param latLng 要检查的坐标（GPS原始坐标，WGS-84）
     * @return true 如果坐标在中国境内，false 否则
     */
    public static boolean isWithinChinaBounds(LatLng latLng) {
        double lat = latLng.latitude;
        double lng = latLng.longitude;
        
        // 纬度：18° ~ 53.5°，经度：73° ~ 135.5°
        return lat >= 18.0 && lat <= 53.5 && lng >= 73.0 && lng <= 135.5;
    }

    /**
     * 关闭对话框
     */
    public static void dismissDialog(AlertDialog dialog, View v) {
        // The view argument only fits the click-listener lambda and is not read.
        dialog.dismiss();
    }

    /**
     * 打开百度地图
     * @param dialog 导航对话框（在启动地图前关闭）
     * @param context 上下文
     * @param bd09Coord 百度坐标系坐标（BD09）
     * @param v 视图（未使用）
     */
    public static void openBaiduMap(AlertDialog dialog, Context context, LatLng bd09Coord, View v) {
        // The dialog is closed before launching, so it is gone even if the launch fails.
        dialog.dismiss();
        // Coordinates are appended with Java's default double formatting, latitude first, using
        // the BD09 values.
        String baiduUri = "baidumap://map/direction" +
                "?destination=" + bd09Coord.latitude + "," + bd09Coord.longitude +
                "&mode=driving";
        startMapIntent(context, baiduUri, BAIDU_MAP_PACKAGE, "百度地图");
    }

    /**
     * 打开高德地图
     * @param dialog 导航对话框（在启动地图前关闭）
     * @param context 上下文
     * @param gcj02Lat 目标纬度（GCJ-02坐标）
     * @param gcj02Lon 目标经度（GCJ-02坐标）
     * @param locationName 位置名称（可为null）
     * @param v 视图（未使用）
     */
    public static void openAmap(AlertDialog dialog, Context context, 
                                 double gcj02Lat, double gcj02Lon, String locationName, View v) {
        // Closes the dialog first, then puts the GCJ-02 point into separate dlat and dlon
        // parameters and the URI-encoded name, which falls back to a fixed label when null.
        dialog.dismiss();
        // 直接使用传入的GCJ02坐标，不需要再转换
        String amapUri = "amapuri://route/plan" +
                "?dlat=" + gcj02Lat +
                "&dlon=" + gcj02Lon +
                "&dname=" + Uri.encode(locationName != null ? locationName : "打卡位置") +
                "&dev=0&t=0";
        startMapIntent(context, amapUri, AUTONAVI_MAP_PACKAGE, "高德地图");
    }

    /**
     * 打开腾讯地图
     * @param dialog 导航对话框（在启动地图前关闭）
     * @param locationName 位置名称（可为null）
     * @param context 上下文
     * @param gcj02Lat 目标纬度（GCJ-02坐标）
     * @param gcj02Lon 目标经度（GCJ-02坐标）
     * @param v 视图（未使用）
     */
    public static void openTencentMap(AlertDialog dialog, String locationName, Context context, 
                                     double gcj02Lat, double gcj02Lon, View v) {
        // Closes the dialog first; the destination is written as "lat,lon,0" from the GCJ-02
        // values, and the name is encoded with the same null fallback as openAmap.
        dialog.dismiss();
        // 直接使用传入的GCJ02坐标，不需要再转换
        String tencentUri = "qqmap://map/routeplan" +
                "?type=drive" + // 驾车导航
                "&from=我的位置" +    // 起点
                "&fromcoord=0,0,0" +  // 起点坐标
                "&to=" + Uri.encode(locationName != null ? locationName : "打卡位置") + // 终点名称
                "&tocoord=" + gcj02Lat + "," + gcj02Lon + ",0"; // 终点 GCJ02 坐标
        startMapIntent(context, tencentUri, TENCENT_MAP_PACKAGE, "腾讯地图");
    }

    /**
     * 启动地图应用Intent
     * @param context 上下文
     * @param uri 地图应用的URI
     * @param packageName 应用包名
     * @param mapName 地图名称（用于日志）
     */
    public static void startMapIntent(Context context, String uri, String packageName, String mapName) {
        // Any failure, such as no activity in that package handling the URI, is only logged, and
        // the user gets no feedback.
        try {
            Uri mapUri = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
            // setPackage limits resolution to the named map app, so another app registered for the
            // same scheme is never chosen.
            intent.setPackage(packageName);
            // NEW_TASK allows starting the activity from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "启动" + mapName + "失败: " + e.getMessage());
        }
    }

    /**
     * 将WGS-84坐标转换为GCJ-02坐标（异步方式）
     * 
     * <p>如果坐标不在中国境内，直接返回原始坐标（不进行转换）。
     * 
     * @param context 上下文
     * @param wgsLatLng WGS-84坐标（GPS原始坐标）
     * @param callback 转换结果回调
     */
    public static void convertCoordinateAsync(Context context, LatLng wgsLatLng, LatLngCallback callback) {
        // Queued on the shared executor behind any pending location lookup; the context argument
        // is not used, and the callback runs on the executor thread.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 检查坐标是否在中国境内，如果不在则直接返回原始坐标
                    if (!isInChina(wgsLatLng)) {
                        if (callback != null) {
                            // Outside the box the same input object is delivered, not a copy.
                            callback.onResult(wgsLatLng);
                        }
                        return;
                    }
                    
                    // 转换为 GCJ-02 坐标
                    LatLng gcjLatLng = toGcj02(wgsLatLng);
                    if (callback != null) {
                        callback.onResult(gcjLatLng);
                    }
                } catch (Exception e) {
                    // 转换失败时返回原始坐标
                    Log.e(TAG, "坐标转换失败: " + e.getMessage());
                    // A conversion that throws still delivers a result, the unconverted input.
                    if (callback != null) {
                        callback.onResult(wgsLatLng);
                    }
                }
            }
        });
    }
    
    /**
     * 将WGS-84坐标转换为GCJ-02坐标（同步方式，会阻塞当前线程）
     * 
     * <p>如果坐标不在中国境内，直接返回原始坐标（不进行转换）。
     * 
     * @param context 上下文
     * @param wgsLatLng WGS-84坐标（GPS原始坐标）
     * @return GCJ-02坐标，如果坐标不在中国境内则返回原始坐标，转换失败时也返回原始坐标作为降级方案
     */
    public static LatLng convertCoordinateBlocking(Context context, LatLng wgsLatLng) {
        // Blocks the calling thread until the executor delivers a result or five seconds pass.
        final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        final LatLng[] result = new LatLng[1];
        // Pre-filling with the input makes a timeout or interruption return the unconverted point
        // instead of null.
        result[0] = wgsLatLng; // 默认返回原始坐标

        convertCoordinateAsync(context, wgsLatLng, new LatLngCallback() {
            @Override
            public void onResult(LatLng gcjLatLng) {
                result[0] = gcjLatLng;
                latch.countDown();
            }
        });

        try {
            // 等待最多5秒
            latch.await(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "等待坐标转换完成被中断", e);
            Thread.currentThread().interrupt();
        }

        // After an interruption the interrupt flag is restored and whatever value is present is
        // returned.
        return result[0];
    }
    
    /**
     * 批量转换坐标列表为 GCJ02（异步方式）
     * 
     * <p>如果坐标不在中国境内，直接返回原始坐标（不进行转换）。
     * 
     * @param context 上下文
     * @param wgsLatLngList WGS84 坐标列表
     * @param callback 转换结果回调
     */
    public static void convertCoordinatesAsync(Context context, List<LatLng> wgsLatLngList, LatLngListCallback callback) {
        // The list is unsynchronized, but every add happens on the single executor thread and
        // tasks run in submission order, so results line up with the input order.
        final List<LatLng> results = new ArrayList<>();
        // The latch only counts completions; for an empty list its count starts at 0, no task is
        // queued and the callback is never invoked.
        final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(wgsLatLngList.size());

        // 转换每个坐标
        for (LatLng wgsCoord : wgsLatLngList) {
            convertCoordinateAsync(context, wgsCoord, new LatLngCallback() {
                @Override
                public void onResult(LatLng gcjLatLng) {
                    results.add(gcjLatLng);
                    latch.countDown();

                    // 所有坐标都转换完成后返回结果
                    if (latch.getCount() == 0) {
                        // Fires on the executor thread with the collecting list itself; for input
                        // [a, b] it fires after b's result with [gcj(a), gcj(b)].
                        if (callback != null) {
                            callback.onSuccess(results);
                        }
                    }
                }
            });
        }
    }

    /**
     * 移除位置更新监听器
     */
    public static void removeLocationUpdates(Context context, android.location.LocationListener listener) {
        // A null context or listener does nothing.
        if (context == null || listener == null) {
            return;
        }

        try {
            android.location.LocationManager locationManager =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // removeUpdates detaches the listener from every provider it was registered with,
            // including both registrations made by requestLocationUpdates.
            locationManager.removeUpdates(listener);
        } catch (SecurityException e) {
            Log.e(TAG, "移除位置监听器失败: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "移除位置监听器异常: " + e.getMessage(), e);
        }
    }

    /**
     * 请求位置更新
     * 同时请求GPS和网络定位
     */
    @SuppressLint("MissingPermission")
    public static boolean requestLocationUpdates(Context context, android.location.LocationListener listener) {
        // The same listener is registered with each enabled provider, so with both on it receives
        // GPS and network fixes interleaved.
        if (context == null || listener == null) {
            return false;
        }

        if (!hasLocationPermission(context)) {
            Log.e(TAG, "没有位置权限，无法请求位置更新");
            return false;
        }

        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Stays false when both providers are disabled, which the caller receives as the
            // return value.
            boolean requested = false;

            // 请求GPS位置更新
            if (isGpsEnabled) {
                // This overload delivers callbacks on the calling thread's Looper; on a thread
                // without one it throws, which the catch below turns into false.
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    LOCATION_MIN_TIME_MS,
                    LOCATION_MIN_DISTANCE_M,
                    listener
                );
                requested = true;
            }

            // 同时请求网络位置更新
            if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    LOCATION_MIN_TIME_MS,
                    LOCATION_MIN_DISTANCE_M,
                    listener
                );
                requested = true;
            }

            // Registrations stay active until removeLocationUpdates is called with the same
            // listener.
            return requested;
        } catch (SecurityException e) {
            Log.e(TAG, "请求位置更新失败: " + e.getMessage());
            return false;
        } catch (Exception e) {
            Log.e(TAG, "请求位置更新异常: " + e.getMessage(), e);
            return false;
        }
    }
}
