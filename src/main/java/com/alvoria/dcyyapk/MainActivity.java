package com.alvoria.dcyyapk;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Outline;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.cloud.database.CloudDBZoneObjectList;
import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationServices;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.SupportMapFragment;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserInfo;
import com.alvoria.dcyyapk.utils.DBUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.storage.LocationUtils;
import app.storage.StampRouteCache;
import app.storage.UserStorage;

public class MainActivity extends AppCompatActivity implements OnMapReadyCallback{

    // 状态检查辅助类
    public static class QueryState {
        /**
         * QueryState holds one flag per hot-content query. Each flag is set true by its callback
         * on success or failure.
         */
        public boolean stampsDone = false;
        public boolean routesDone = false;
    }
    private static final String TAG = "MainActivity";
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";

    private FusedLocationProviderClient fusedLocationClient;
    private Location lastKnownLocation;
    private HuaweiMap mMap;
    private boolean isMapReady = false;
    private boolean locationPermissionGranted = false;

    // 搜索相关UI组件
    private EditText searchEditText;
    private Button searchButton;
    private TextView copyrightTextView; // 版权信息TextView

    /**
     * True while a rationale dialog is open or was opened and not yet resolved.
     */
    private boolean permissionRationaleShown = false; // 跟踪权限说明对话框是否已显示

    // 用户设置相关UI组件
    private ImageView nearbyButtonImage;
    private ImageView userAvatarImageView;

    // 地图不可用替代容器
    private View mapAlternativeContainer;

    private SupportMapFragment mapFragment;

    // 保存当前用户信息
    private UserInfo currentUserInfo = new UserInfo();

    // 保存用户头像相关信息
    private String localUserAvatarImagePath = "";
    private String currentUserId = "";

    private boolean isFirstLocationCheck = true;
    private static final String LOCATION_PERMISSION_DENIED_KEY = "location_permission_denied";
    private static final String LOCATION_PERMISSION_DENIED_TIMESTAMP_KEY = "location_permission_denied_timestamp";

    private MapView mMapView;

    // 用于存储附近打卡点标记
    private List<Marker> nearbyMarkers = new ArrayList<>();

    private List<StampInfoNew> nearbyStamps = new ArrayList<>();
    private Marker customLocationMarker; // 自定义位置标记
    private boolean isShowingNearby = false;
    // 存储被手动隐藏的打卡点ID
    private Set<String> hiddenStampIds = new HashSet<>();

    private static final int REQUEST_HMS_RESOLUTION = 2;

    // 处理隐藏请求的广播接收器
    private BroadcastReceiver hideMarkerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Must match the action added to the filter in onCreate.
            if ("com.alvoria.action.HIDE_MARKER".equals(intent.getAction())) {
                String stampId = intent.getStringExtra("stampId");
                if (stampId != null) {
                    hideMarkerById(stampId);
                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "配置变化，当前是否为深色模式: " + ((newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES));

        // 重新应用地图主题
        updateMapTheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AGConnectInstance.initialize(this);
            Log.d(TAG, "AGC 初始化成功");
        } catch (Exception e) {
            Log.e(TAG, "AGC初始化失败: " + e.getMessage(), e);
        }

        // 设置监听器...
        setupStampHideListener();

        // 初始化UserStorage
        UserStorage.init(this);

        // 首先检查隐私协议状态
        String privacyAgreed = UserStorage.getPrefString("privacy_agreed", "false");
        // Boolean.parseBoolean is true only for "true", in any case. A missing value reads as
        // "false" and sends the user to login.
        boolean isAgreed = Boolean.parseBoolean(privacyAgreed);

        // 如果用户没有同意隐私协议，跳转到登录页面
        if (!isAgreed) {
            Log.d(TAG, "用户未同意隐私条款，跳转到登录页面");
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            // Returning before setContentView means no map, buttons or receivers are set up for
            // this instance.
            finish(); // 关闭MainActivity
            return;
        }

        IntentFilter configurationFilter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 重新应用样式
                if (copyrightTextView != null) {
                    applyDarkModeStyle();
                }
            }
        }, configurationFilter, Context.RECEIVER_NOT_EXPORTED);

        // 加载已隐藏的打卡ID
        Set<String> savedHiddenIds = UserStorage.getHiddenStamps();
        if (savedHiddenIds != null && !savedHiddenIds.isEmpty()) {
            hiddenStampIds.addAll(savedHiddenIds);
            Log.d(TAG, "从StorageUtil加载了" + savedHiddenIds.size() + "个隐藏标记ID");
        }

        try {
            // 初始化地图服务
            MapsInitializer.setApiKey("YOUR_HMS_API_KEY");
            MapsInitializer.initialize(this);
            Log.d(TAG, "MapsInitializer初始化成功");
        } catch (Exception e) {
            Log.e(TAG, "MapsInitializer初始化失败: " + e.getMessage(), e);
        }

        // 设置内容视图
        setContentView(R.layout.activity_main);

        // 初始化UI组件
        initUIComponents();

        loadUserAvatar();

        // 检查用户记录
        checkUserRecord();

        // 检查HMS Core可用性
        if (checkHmsCoreAvailability()) {
            // 初始化HMS服务
            initializeHmsServices();
            // The MapView is looked up only when HMS is usable. Otherwise mMapView stays null, and
            // the lifecycle forwarding below skips it.
            mMapView = findViewById(R.id.MAP_VIEW);
            Bundle mapViewBundle = null;
            if (savedInstanceState != null) {
                // Restores the map state that onSaveInstanceState stored under MAPVIEW_BUNDLE_KEY.
                mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
            }
            mMapView.onCreate(mapViewBundle);
            mMapView.getMapAsync(this);
        } else {
            // 处理地图服务不可用的情况
            handleMapUnavailable();
        }

        // 设置按钮点击事件
        setupButtonListeners();

        // 注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvoria.action.HIDE_MARKER");
        // The action must match the string checked in hideMarkerReceiver.
        registerReceiver(hideMarkerReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }




    /**
     * 初始化UI组件
     */
    private void initUIComponents() {
        try {
            // 初始化地图相关UI组件
            searchEditText = findViewById(R.id.SEARCH_EDIT_TEXT);
            searchButton = findViewById(R.id.SEARCH_BUTTON);
            nearbyButtonImage = findViewById(R.id.NEARBY_BUTTON_IMAGE);
            userAvatarImageView = findViewById(R.id.USER_AVATAR);

            // 初始化地图不可用时的替代容器
            mapAlternativeContainer = findViewById(R.id.MAP_ALTERNATIVE);
            copyrightTextView = findViewById(R.id.COPYRIGHT_TEXT);

            applyDarkModeStyle();

            // 设置UI文本
            searchEditText.setHint(R.string.SEARCH_HINT);
            searchButton.setText(R.string.SEARCH_LABEL);

            // 设置用户头像点击事件
            userAvatarImageView.setOnClickListener(v -> {
                if (AGConnectAuth.getInstance().getCurrentUser() != null) {
                    // 用户已登录，跳转到设置页面
                    Intent intent = new Intent(MainActivity.this, UserSettingsActivity.class);
                    startActivity(intent);
                } else {
                    // 用户未登录，跳转到登录页面
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });

            // 查找打卡容器
            LinearLayout stampContainer = findViewById(R.id.STAMP_CONTAINER);
            if (stampContainer != null) {
                // 获取容器内的第一个ImageView（打卡按钮图片）
                for (int i = 0; i < stampContainer.getChildCount(); i++) {
                    View child = stampContainer.getChildAt(i);
                    if (child instanceof ImageView) {
                        // 找到了ImageView，应用圆形裁剪
                        ImageView stampButtonImage = (ImageView) child;
                        setCircleImage(stampButtonImage);
                        // Only the first ImageView in the container is clipped. Later children
                        // keep their shape.
                        break; // 只设置第一个ImageView
                    }
                }
            }

            // 为用户头像应用圆形裁剪
            setCircleImage(userAvatarImageView);

            Log.d(TAG, "UI组件初始化完成");
        } catch (Exception e) {
            Log.e(TAG, "初始化UI组件失败: " + e.getMessage(), e);
        }
    }

        /**
         * The outline is computed from the view's current size, so it applies after layout.
         * Example: a 120×80 view gives size 80 and an oval at (20, 0, 100, 80). Integer division
         * can shave one pixel off odd sizes.
         */
        private void setCircleImage(ImageView imageView) {
        if (imageView != null) {
            imageView.setClipToOutline(true);
            imageView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int size = Math.min(view.getWidth(), view.getHeight());
                    int left = view.getWidth() / 2 - size / 2;
                    int top = view.getHeight() / 2 - size / 2;
                    int right = view.getWidth() / 2 + size / 2;
                    int bottom = view.getHeight() / 2 + size / 2;
                    outline.setOval(left, top, right, bottom);
                }
            });
          }
    }

    /**
     * 在地图上添加附近的打卡点标记
     */
    private void addMarkerToMap(StampInfoNew stampInfo) {
        // With no map, the stamp is neither drawn nor added to nearbyMarkers.
        if (!isMapReady || mMap == null) return;

        // 将存储的WGS-84坐标转换为GCJ-02坐标
        LatLng wgs84Position = new LatLng(stampInfo.getLatitude(), stampInfo.getLongitude());
        // Stamps are stored in WGS-84, but the map draws in GCJ-02, so every position must be
        // converted before use. The conversion blocks the calling thread.
        LatLng gcj02Position = LocationUtils.convertCoordinateBlocking(this, wgs84Position);

        // 创建标记选项
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatted in the device's default time zone.
        String stampTimeStr = sdf.format(stampInfo.getStampDate());
        String descriptionText = stampInfo.getDescription() != null ? stampInfo.getDescription() : "无描述";

        String snippetText = "打卡时间: " + stampTimeStr + "\n描述: " + descriptionText;

        // The icon is scaled to 100×100 px. If scaling returns null, the unscaled resource is used
        // instead.
        BitmapDescriptor redFlagIcon = getScaledRedFlagIcon(100, 100);

        // 创建标记选项
        MarkerOptions markerOptions = new MarkerOptions()
                .position(gcj02Position)
                .title(stampInfo.getLoginName() != null ? stampInfo.getLoginName() : "匿名用户")
                .snippet(snippetText)
                .icon(redFlagIcon != null ? redFlagIcon : BitmapDescriptorFactory.fromResource(R.drawable.red_flag));

        // 添加标记到地图
        Marker marker = mMap.addMarker(markerOptions);

        // 设置标记的tag为stampInfo对象
        marker.setTag(stampInfo);

        // 添加标记到列表
        nearbyMarkers.add(marker);

    }


    private void applyDarkModeStyle() {
        if (copyrightTextView != null) {
            int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            boolean isDarkMode = currentNightMode == Configuration.UI_MODE_NIGHT_YES;
            if (isDarkMode) {
                copyrightTextView.setTextColor(Color.parseColor("#AAAAAA"));
                copyrightTextView.setBackgroundColor(Color.BLACK);
            } else {
                copyrightTextView.setTextColor(Color.BLUE);
                copyrightTextView.setBackgroundColor(Color.WHITE);
            }
        }
    }


    public interface UserInfoListener {
        void onUserInfoLoaded(UserInfo userInfo);

    }

    // 检查用户记录
        private void checkUserRecord() {
            try {
                boolean fromLogout = getIntent().getBooleanExtra("toHomeFromLogout", false);

                if (fromLogout) {
                    Log.d(TAG, "从登出状态进入主页，不处理用户记录");
                    return;
                }

            } catch (Exception e) {
                Log.e(TAG, "检查用户记录时发生异常: " + e.getMessage(), e);
            }
        }


        private void initializeHmsServices() {
            try {
                // 初始化HMS Location Fused Location Provider Client
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                Log.d(TAG, "HMS Location客户端初始化成功");

                // 获取位置权限
                getLocationPermission();
            } catch (Exception e) {
                Log.e(TAG, "初始化HMS服务失败: " + e.getMessage(), e);
                Toast.makeText(this, "初始化定位服务失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                handleMapUnavailable();
            }
        }


    /**
     * 从本地存储加载用户信息，未找到时返回游客信息
     */
    private UserInfo loadUserInfo() {
        try {
            String userId = UserStorage.getUserId();
            UserInfo userInfo = UserStorage.getUserInfo(userId + "_settings");
            // A stored record counts only when it has a non-empty userId. Otherwise the guest
            // defaults apply: visibility 1, distance 2, record limit 5.
            if (userInfo != null && userInfo.getUserId() != null && !userInfo.getUserId().isEmpty()) {
                Log.d(TAG, "从本地存储加载用户信息成功: " + userId);
                return userInfo;
            }

            UserInfo guestInfo = new UserInfo();
            guestInfo.setUserId("");
            guestInfo.setUserType("guest");
            guestInfo.setVisibility(1);
            guestInfo.setViewAroundDistance(2);
            guestInfo.setRecordViewLimit(5);
            Log.d(TAG, "本地存储中未找到用户信息，视为游客");
            return guestInfo;
        } catch (Exception e) {
            Log.e(TAG, "加载用户信息时发生异常: " + e.getMessage(), e);
            // The exception path returns a guest with only id and type set; the other guest
            // defaults above are not applied.
            UserInfo guestInfo = new UserInfo();
            guestInfo.setUserId("");
            guestInfo.setUserType("guest");
            return guestInfo;
        }
    }

    /**
     * 从本地存储加载用户信息到currentUserInfo
     */
    private void loadUserInfoFromPreference(String userId) {
        try {
            UserInfo userInfo = UserStorage.getUserInfo(userId + "_settings");
            if (userInfo != null && userInfo.getUserId() != null && !userInfo.getUserId().isEmpty()) {
                currentUserInfo = userInfo;
                Log.d(TAG, "从本地存储加载用户信息成功: " + userId);
            } else {
                currentUserInfo = new UserInfo();
                Log.d(TAG, "本地存储中未找到用户信息，创建新的UserInfo对象: " + userId);
            }
        } catch (Exception e) {
            Log.e(TAG, "从本地存储加载用户信息失败: " + e.getMessage(), e);
            currentUserInfo = new UserInfo();
        }
    }

    /**
     * 在后台线程从云数据库加载用户信息并保存到本地
     */
    private void loadUserInfoWithExecutor(String userId, String settingsKey) {
        // A latch turns the asynchronous DBUtils callback into a blocking wait on a private worker
        // thread, up to 5 seconds. A timeout or failure leaves currentUserInfo as an empty
        // UserInfo. The executor is created for this one task and shut down in finally.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Single-element arrays let the anonymous callback hand results back, because
                    // captured locals must be effectively final.
                    final UserInfo[] result = new UserInfo[1];
                    final Exception[] error = new Exception[1];
                    CountDownLatch latch = new CountDownLatch(1);
                    DBUtils.getUserInfoByUserId(userId, new DBUtils.UserInfoCallback() {
                        @Override
                        public void onSuccess(UserInfo userInfo) {
                            result[0] = userInfo;
                            latch.countDown();
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            error[0] = new AGConnectCloudDBException(errorMessage, 1001);
                            latch.countDown();
                        }
                    });

                    // 最多等待5秒
                    if (!latch.await(5L, TimeUnit.SECONDS)) {
                        throw new TimeoutException("获取用户信息超时");
                    }
                    if (error[0] != null) {
                        throw error[0];
                    }

                    final UserInfo userInfo = result[0];
                    if (userInfo != null) {
                        UserStorage.saveUserInfo(settingsKey, userInfo);
                        UserStorage.putPrefString("user_visibility", String.valueOf(userInfo.getVisibility()));
                        UserStorage.putPrefString("user_type", userInfo.getUserType());
                        Log.d(TAG, "用户信息从云数据库加载并保存到本地: " + settingsKey);
                    } else {
                        // A missing cloud record is replaced by a default record stored locally
                        // with visibility "5" and type "registered".
                        try {
                            UserInfo defaultInfo = DBUtils.createDefaultUserInfo(userId);
                            UserStorage.saveUserInfo(settingsKey, defaultInfo);
                            UserStorage.putPrefString("user_visibility", "5");
                            UserStorage.putPrefString("user_type", "registered");
                        } catch (Exception e) {
                            Log.e(TAG, "创建默认用户信息失败: " + e.getMessage());
                        }
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The default stored above is not kept in a variable, so the main
                                // thread builds its own when the cloud record is null.
                                UserInfo loadedInfo = userInfo;
                                if (loadedInfo == null) {
                                    try {
                                        loadedInfo = DBUtils.createDefaultUserInfo(userId);
                                    } catch (Exception e) {
                                        Log.e(TAG, "创建默认用户信息失败: " + e.getMessage());
                                        loadedInfo = new UserInfo();
                                    }
                                }
                                currentUserInfo = loadedInfo;
                                Log.d(TAG, "用户记录检查完成");
                                // The user record may have changed, so hidden ids are reloaded and
                                // marker visibility is reapplied.
                                refreshHiddenStampsOnModeChange();
                            } catch (Exception e) {
                                Log.e(TAG, "更新用户信息UI失败: " + e.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "从云数据库加载用户信息失败: " + e.getMessage(), e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "用户记录检查失败，将使用默认设置继续");
                            try {
                                currentUserInfo = new UserInfo();
                            } catch (Exception ex) {
                                Log.e(TAG, "创建默认用户对象失败");
                            }
                        }
                    });
                } finally {
                    try {
                        executor.shutdown();
                        executor.awaitTermination(2L, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        Log.w(TAG, "线程池关闭被中断");
                    }
                }
            }
        });
    }


    /**
     * 更新位置UI
     */
    private void updateLocationUI() {
        if (!isMapReady || mMap == null) return;

        try {
            if (locationPermissionGranted) {
                // The built-in my-location layer stays off in both branches. The app draws its own
                // customLocationMarker instead. Only the denied branch drops the fix and that
                // marker.
                mMap.setMyLocationEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
            } else {
                // 清除位置
                mMap.setMyLocationEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                lastKnownLocation = null;
                // 移除自定义位置标记
                removeCustomLocationMarker();
            }
        } catch (SecurityException e) {
            Log.e(TAG, "位置权限异常: " + e.getMessage(), e);
        }
    }

    // 在地图上添加或更新自定义位置标记
    private void addOrUpdateCustomLocationMarker(LatLng position) {
        if (!isMapReady || mMap == null) return;

        // 检查当前位置是否已获取
        if (lastKnownLocation == null) {
            // The marker is drawn only after a fix exists. The position passed in must already be
            // in GCJ-02.
            return;
        }

        try {
            // 尝试加载自定义图标
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.custom_location))
                    .anchor(0.5f, 0.5f) // 将锚点设置为图标中心
                    .title("我的位置")
                    .visible(true)
                    .clickable(false); // 不可点击

            // 如果已经存在标记，先移除
            if (customLocationMarker != null) {
                customLocationMarker.remove();
            }

            // 添加新标记
            customLocationMarker = mMap.addMarker(markerOptions);
            Log.d(TAG, "自定义位置标记已添加/更新");
        } catch (Exception e) {
            Log.e(TAG, "添加自定义位置标记失败: " + e.getMessage(), e);
        }
    }

    // 移除自定义位置标记
    private void removeCustomLocationMarker() {
        if (customLocationMarker != null) {
            customLocationMarker.remove();
            customLocationMarker = null;
        }
    }

    // 移动摄像机到当前位置（用于附近查询）
    private void moveCameraToCurrentLocationForNearby() {
        if (!isMapReady || mMap == null || lastKnownLocation == null) return;

        try {
            double latitude = lastKnownLocation.getLatitude();
            double longitude = lastKnownLocation.getLongitude();
            // 分别转换每个坐标
            LatLng wgs84Location = new LatLng(latitude, longitude);
            // 使用阻塞式转换方法
            LatLng gcj02Location = LocationUtils.convertCoordinateBlocking(this, wgs84Location);
            // Zoom 13 shows more area than the zoom 15 used for a single location, roughly
            // matching the 2 km nearby radius.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(gcj02Location, 13), 1500, null);
        } catch (Exception e) {
            Log.e(TAG, "移动摄像机到周边视图失败: " + e.getMessage(), e);
        }
    }


    @Override
    public void onMapReady(HuaweiMap map) {
            mMap = map;
            isMapReady = true;

            updateMapTheme();


            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setCompassEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);

            // Returning true consumes the click, so the map does not show its own info window or
            // move the camera.
            mMap.setOnMarkerClickListener(marker -> {
                showMarkerActionSheet(marker);
                return true;
            });

            // A long press counts as a press on a marker only when it lands within 5 m of the
            // marker's position. Both points are in map (GCJ-02) coordinates. Only the first match
            // is used.
            mMap.setOnMapLongClickListener(latLng -> {
                Log.d(TAG, "Map long clicked at: " + latLng.latitude + ", " + latLng.longitude);
                for (Marker marker : nearbyMarkers) {
                    LatLng markerPos = marker.getPosition();
                    double distance = calculateDistance(latLng.latitude, latLng.longitude, markerPos.latitude, markerPos.longitude);
                    Log.d(TAG, "Distance to marker: " + distance + " meters");
                    // 距离小于5米视为长按了该标记
                    if (distance < 5.0) {
                        Log.d(TAG, "Marker long pressed: " + marker.getId());
                        showMarkerHideDialog(marker);
                        break;
                    }
                }
            });

            // 设置定位按钮点击监听器
            ImageView locateButton = findViewById(R.id.LOCATE_BUTTON);
            locateButton.setOnClickListener(v -> {
                // 检查定位权限
                if (!locationPermissionGranted) {
                    // The request does not block. moveToCurrentLocation returns at once while
                    // permission is still missing.
                    getLocationPermission(true);
                }
                moveToCurrentLocation(true);
            });

            // 设置默认位置为北京
            LatLng beijing = new LatLng(39.9, 116.4);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(beijing, 3), 1000, null);

            // The first permission check, from initializeHmsServices, runs before the map is
            // ready, so moveToCurrentLocation returns early there. This second call is what moves
            // the camera once the map exists.
            getLocationPermission();
        }



    private void updateMapTheme() {
        if (mMap != null) {
            int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            boolean isNightMode = (nightModeFlags == Configuration.UI_MODE_NIGHT_YES);

            try {
                if (isNightMode) {
                    // 深色模式下也使用普通类型
                    mMap.setMapType(HuaweiMap.MAP_TYPE_NORMAL);

                    Log.d(TAG, "地图设置为深色模式兼容样式");
                } else {
                    mMap.setMapType(HuaweiMap.MAP_TYPE_NORMAL);
                    Log.d(TAG, "地图使用默认模式");
                }
            } catch (Exception e) {
                Log.e(TAG, "设置地图主题失败: " + e.getMessage());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // 对于Android 12及以上，只检查ACCESS_FINE_LOCATION权限
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationPermissionGranted = true;
                    clearLocationPermissionDenied();

                    updateLocationUI();
                    moveToCurrentLocation(false);
                } else {
                    Log.d(TAG, "需要位置权限才能使用完整功能");
                    saveLocationPermissionDenied();
                    // Clearing the flag lets the next user-initiated request show the rationale
                    // dialog again.
                    permissionRationaleShown = false;
                    Log.d(TAG, "权限被拒绝，保存拒绝记录并重置权限弹窗显示状态");

                    // 延迟显示权限拒绝引导，避免立即弹窗
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPermissionDeniedDialog(
                                    "位置权限被拒绝",
                                    "位置权限对于显示地图和周边打卡点至关重要。请前往应用设置中授予位置权限。"
                            );
                        }
                    }, 500);
                }
            } else {
                // 对于Android 12以下，检查两个权限
                if (grantResults.length >= 2 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    locationPermissionGranted = true;

                    clearLocationPermissionDenied();

                    updateLocationUI();
                    moveToCurrentLocation(false);
                } else {
                    Log.d(TAG, "需要位置权限才能使用完整功能");
                    saveLocationPermissionDenied();
                    permissionRationaleShown = false;

                    // 延迟显示权限拒绝引导，避免立即弹窗
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPermissionDeniedDialog(
                                    "位置权限被拒绝",
                                    "位置权限对于显示地图和周边打卡点至关重要。请前往应用设置中授予位置权限。"
                            );
                        }
                    }, 500);
                }
            }
        }
    }

    // 移动摄像机到当前位置（带提示）
    private void moveToCurrentLocation(boolean showToast) {
        if (!isMapReady || mMap == null || !locationPermissionGranted) return;

        if (showToast) {
            Toast.makeText(this, "正在定位到您的当前位置...", Toast.LENGTH_SHORT).show();
        }

        try {
            Task<Location> locationTask = fusedLocationClient.getLastLocation();
            // lastKnownLocation keeps the raw WGS-84 fix. Each consumer converts it when needed,
            // and the nearby query sends the raw values to the server.
            locationTask.addOnSuccessListener(location -> {
                if (location != null) {
                    lastKnownLocation = location;
                    double latitude = lastKnownLocation.getLatitude();
                    double longitude = lastKnownLocation.getLongitude();

                    // 记录原始WGS-84坐标
                    Log.d(TAG, "GPS原始位置(WGS-84): " + latitude + ", " + longitude);

                    LatLng wgs84Location = new LatLng(latitude, longitude);
                    // 使用阻塞式转换方法
                    LatLng gcj02Location = LocationUtils.convertCoordinateBlocking(this, wgs84Location);

                    // 记录转换后坐标
                    Log.d(TAG, "转换后位置(GCJ-02): " + gcj02Location.latitude + ", " + gcj02Location.longitude);

                    // 更新地图摄像机
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(gcj02Location, 15), 1500, null);

                    // 在地图上显示自定义图标标记
                    addOrUpdateCustomLocationMarker(gcj02Location);
                } else {
                    // A null fix (none cached yet) animates to the Beijing default at zoom 15. A
                    // failed lookup jumps there without animation at zoom 12. Both remove the
                    // location marker.
                    LatLng defaultLocation = new LatLng(39.9, 116.4);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 15), 1500, null);
                    Log.d(TAG, "无法获取当前位置，请检查位置服务");
                    Log.w(TAG, "无法获取当前位置，使用默认位置");
                    // 移除自定义位置标记
                    removeCustomLocationMarker();
                }
            }).addOnFailureListener(e -> {
                Log.e(TAG, "获取位置失败: " + e.getMessage(), e);
                LatLng defaultLocation = new LatLng(39.9, 116.4);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 12));
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                // 移除自定义位置标记
                removeCustomLocationMarker();
            });
        } catch (SecurityException e) {
            Log.e(TAG, "位置权限异常: " + e.getMessage(), e);
        }
    }

    // 计算两点间的球面距离（米）
    private double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        double earthRadius = 6371; // 单位：公里

        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);

        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng/2) * Math.sin(dLng/2);

        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

        return earthRadius * c * 1000; // 转换为米
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        // loadUserInfo never returns null in the shown code, so the avatar reload runs on every
        // resume.
        UserInfo userInfo = loadUserInfo();
        if (userInfo != null) {
            Log.d(TAG, "用户信息已加载: " + userInfo.getUserId());
            loadUserAvatar(); // 重新加载用户头像以更新界面
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView需要保存状态
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }
        if (mMapView != null) {
            mMapView.onSaveInstanceState(mapViewBundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMapView != null) {
            mMapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMapView != null) {
            mMapView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    /**
     * 检查HMS Core可用性
     */
    private boolean checkHmsCoreAvailability() {
        // 检查HMS Core是否可用
        int statusCode = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this);
        // A resolvable error opens the HMS resolution screen but still returns false, so this
        // launch uses the no-map layout.
        if (statusCode != ConnectionResult.SUCCESS) {
            // HMS Core不可用，尝试解决
            if (HuaweiApiAvailability.getInstance().isUserResolvableError(statusCode)) {
                HuaweiApiAvailability.getInstance().resolveError(this, statusCode, REQUEST_HMS_RESOLUTION);
            }
            Log.e(TAG, "HMS Core不可用，错误码: " + statusCode);
            return false;
        }

        // HMS Core可用，继续初始化
        try {
            MapsInitializer.initialize(this);
            Log.d(TAG, "HMS Core和地图模块可用");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "HMS Core虽然安装但地图模块初始化失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * 检查本地保存的安全配置是否完整，缺失时写入默认值
     */
    private void checkSecurityDataIntegrity() {
        // Only a missing API key is replaced with a stored default. A missing client secret is
        // just logged.
        try {
            String apiKey = UserStorage.getPrefString("com.huawei.hms.api.API_KEY", "");
            if (apiKey == null || apiKey.isEmpty()) {
                Log.w(TAG, "安全数据为空，从agconnect-services.json获取默认值");
                UserStorage.putPrefString("com.huawei.hms.api.API_KEY", "YOUR_HMS_API_KEY");
            }
            String clientSecret = UserStorage.getPrefString("agconnect_client_secret", "");
            if (clientSecret == null || clientSecret.isEmpty()) {
                Log.w(TAG, "客户端密钥为空，这可能导致AGC功能异常");
            }
        } catch (Exception e) {
            Log.e(TAG, "检查安全数据完整性失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 处理地图服务不可用
     */
    private void handleMapUnavailable() {
        // 隐藏地图视图
        if (mMapView != null) {
            mMapView.setVisibility(View.GONE);
        }

        // 隐藏地图相关的按钮
        View nearbyButton = findViewById(R.id.NEARBY_BUTTON);
        if (nearbyButton != null) {
            nearbyButton.setVisibility(View.GONE);
        }
        View stampContainer = findViewById(R.id.STAMP_CONTAINER);
        if (stampContainer != null) {
            stampContainer.setVisibility(View.GONE);
        }

        // 显示替代内容
        if (mapAlternativeContainer != null) {
            mapAlternativeContainer.setVisibility(View.VISIBLE);
        }

        // 显示提示消息
        Toast.makeText(this, "您的设备不支持地图服务，但仍可使用应用的基本功能", Toast.LENGTH_LONG).show();
    }
    
    /**
     * 设置按钮点击监听器
     */
    private void setupButtonListeners() {
        // 搜索按钮点击事件
        searchButton.setOnClickListener(v -> performSearch());

        // 搜索框回车键事件
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Handles the keyboard's search action and a hardware Enter key. Checking ACTION_DOWN
            // makes one key press search once, not again on key up.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                performSearch();
                return true;
            }
            return false;
        });

        // 附近按钮点击事件
        findViewById(R.id.NEARBY_BUTTON).setOnClickListener(v -> {
            if (!isMapReady || mMap == null) {
                Toast.makeText(this, "地图尚未准备好", Toast.LENGTH_SHORT).show();
                return;
            }

            // The query still runs. queryNearbyStamps deals with a missing location itself.
            if (!locationPermissionGranted) {
                getLocationPermission(true); // 用户主动触发
            }
            queryNearbyStamps();
        });

        // 为打卡按钮添加点击事件
        findViewById(R.id.STAMP_CONTAINER).setOnClickListener(v -> {
            if (!locationPermissionGranted) {
                getLocationPermission(true); // 用户主动触发
            }

            // 检查用户状态后跳转到打卡页面
            checkUserStatusAndNavigateToStamp();
        });

        LinearLayout stampContainer = findViewById(R.id.STAMP_CONTAINER);
        if (stampContainer != null) {
            // 获取容器内的第一个ImageView（打卡按钮图片）
            for (int i = 0; i < stampContainer.getChildCount(); i++) {
                View child = stampContainer.getChildAt(i);
                if (child instanceof ImageView) {
                    ImageView stampButtonImage = (ImageView) child;
                    break; // 只取第一个ImageView
                }
            }
        }
        
        // 热门内容按钮点击事件
        findViewById(R.id.HOT_CONTENT_BUTTON).setOnClickListener(v -> {
            try {
                searchHotContent(currentUserInfo);
            } catch (Exception e) {
                Log.e(TAG, "搜索热门内容失败: " + e.getMessage());
                Toast.makeText(this, "搜索热门内容失败，请重试", Toast.LENGTH_SHORT).show();
                
                // 针对CloudDBZone连接问题，特殊处理
                if (e.getMessage() != null && e.getMessage().contains("please close CloudDBZone first")) {
                    Log.d(TAG, "检测到CloudDBZone连接问题，尝试重置连接");
                }
            }
        });
        
        // 用户设置按钮点击事件
        findViewById(R.id.USER_SETTINGS_BUTTON).setOnClickListener(v -> {
            // 检查用户是否已登录
            boolean loginStatus = UserStorage.isLoggedIn();
            String userId = UserStorage.getUserId();
            
            // Counts as logged in only when the flag is set and the user id is non-empty.
            if (loginStatus && userId != null && !userId.isEmpty()) {
                // 已登录，跳转到用户设置页面
                startActivity(new Intent(this, UserSettingsActivity.class));
            } else {
                // 未登录，跳转到登录页面
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
            }
        });

    }

    /**
     * 检查用户状态，状态正常时跳转到打卡页面
     */
    private void checkUserStatusAndNavigateToStamp() {
        boolean isLoggedIn = UserStorage.isLoggedIn();
        String userId = UserStorage.getUserId();
        if (isLoggedIn && userId != null && !userId.isEmpty()) {
            DBUtils.checkUserStatus(userId, new DBUtils.UserStatusCallback() {
                @Override
                public void onSuccess(boolean isActive) {
                    runOnUiThread(() -> {
                        if (isActive) {
                            startActivity(new Intent(MainActivity.this, StampActivity.class));
                        } else {
                            Toast.makeText(MainActivity.this, "您的账户状态异常，暂不允许打卡，请联系管理员", Toast.LENGTH_SHORT).show();
                            // 同步更新本地保存的用户状态
                            String settingsKey = userId + "_settings";
                            UserInfo userInfo = UserStorage.getUserInfo(settingsKey);
                            if (userInfo != null) {
                                userInfo.setStatus("inactive");
                                UserStorage.saveUserInfo(settingsKey, userInfo);
                                Log.d(TAG, "已将本地preference中的用户状态更新为inactive");
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String errorMessage) {
                    // If the status check fails, stamping is allowed anyway.
                    runOnUiThread(() -> {
                        Toast.makeText(MainActivity.this, "状态检查失败，默认允许打卡", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(MainActivity.this, StampActivity.class));
                    });
                }
            });
            return;
        }
        Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * 执行关键字搜索
     */
    private void performSearch() {
        String keyword = searchEditText.getText().toString().trim();
        if (!keyword.isEmpty()) {
            // The keyword is passed on as typed. The results page decides how it is matched.
            searchStampById(keyword);
        } else {
            Toast.makeText(this, "请先输入关键字再进行搜索", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 跳转到关键字搜索结果页面
     */
    private void searchStampById(String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            Toast.makeText(this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(this, "正在搜索关键字...", Toast.LENGTH_SHORT).show();
        UserInfo userInfo = loadUserInfo();
        if (userInfo != null) {
            Intent intent = new Intent(this, KeywordResultsActivity.class);
            intent.putExtra("searchKeyword", keyword);
            intent.putExtra("isHotContentSearch", false);
            // For a guest this is the empty user id from loadUserInfo.
            intent.putExtra("currentUserId", userInfo.getUserId());
            startActivity(intent);
        }
    }


    /**
     * 在服务器端查询附近打卡信息
     */
    private void searchNearbyStampsFromServer() {
        if (!isMapReady || mMap == null) {
            Toast.makeText(this, "地图尚未准备好，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }

        if (lastKnownLocation == null) {
            Toast.makeText(this, "无法获取当前位置，请检查位置权限", Toast.LENGTH_SHORT).show();
            return;
        }

        // 获取经纬度
        double latitude = lastKnownLocation.getLatitude();
        double longitude = lastKnownLocation.getLongitude();

        // 计算可视范围
        double latSpan = 0.018; // 约2000米的纬度范围
        // Longitude degrees shrink with latitude. Example: at 60° cos is 0.5, so lngSpan is
        // 0.036°. As latitude nears ±90° the cosine nears zero and the span grows without bound.
        double lngSpan = latSpan / Math.cos(Math.toRadians(latitude)); // 考虑到纬度对经度跨度的影响

        // 获取用户可见天数，已登录默认为5天，未登录为1天
        int visibilityDays;
        boolean isLoggedIn = UserStorage.isLoggedIn();
        String userId = UserStorage.getUserId();
        if (isLoggedIn && userId != null && !userId.isEmpty()) {

            try {
                // 已登录，尝试从UserInfo获取visibility
                UserInfo userInfo = UserStorage.getUserInfo(userId + "_settings");
                if (userInfo != null) {
                    visibilityDays = userInfo.getVisibility();
                    // A stored visibility of zero or less falls back to 5 days. Guests always get
                    // 1 day.
                    if (visibilityDays <= 0) {
                        visibilityDays = 5; // 默认使用5
                    }
                    currentUserInfo = userInfo;
                    Log.d(TAG, "用户已登录，visibilityDays设置为: " + visibilityDays);
                } else {
                    Log.d(TAG, "用户已登录但本地无信息，使用默认visibilityDays: 5");
                    visibilityDays = 5;
                }
            }catch (Exception e) {
                Log.w(TAG, "获取用户visibility失败，使用默认值: " + e.getMessage());
                visibilityDays = 5;
            }
        }else {
            visibilityDays = 1;
            Log.d(TAG, "用户未登录，使用默认visibilityDays: " + visibilityDays);
        }

        // 计算可视天数之前的日期
        Calendar visibilityLimit = Calendar.getInstance();
        // Example: visibilityDays 5 makes the cutoff the same clock time five days ago.
        visibilityLimit.add(Calendar.DAY_OF_MONTH, -visibilityDays);
        Date visibilityLimitDate = visibilityLimit.getTime();

        // 执行查询
        queryNearbyStampsFromCloudDB(latitude, longitude, latSpan, lngSpan, visibilityLimitDate);
    }


    /**
     * 查询附近打卡信息
     */
    private void queryNearbyStamps() {
        if (!isMapReady || mMap == null) {
            Toast.makeText(this, "地图尚未准备好，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }

        // With no fix yet, this either starts a permission request or starts a location lookup,
        // then returns. The query itself never waits for the fix.
        if (lastKnownLocation == null) {
            // 尝试获取当前位置
            if (!locationPermissionGranted) {
                getLocationPermission();
                return;
            }

            // 再次尝试获取位置
            moveToCurrentLocation(false);
            Toast.makeText(this, "正在获取当前位置，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        // 移动相机到当前位置
        moveCameraToCurrentLocationForNearby();

        // 清空隐藏的打卡ID列表
        if (!hiddenStampIds.isEmpty()) {
            hiddenStampIds.clear();
            // 同时重置UserStorage中存储的隐藏打卡ID
            UserStorage.clearHiddenStamps(this);
            Log.d(TAG, "已清空所有隐藏的打卡ID");
        }

        // 切换显示状态
        isShowingNearby = !isShowingNearby;

        // 更新按钮图标
        if (isShowingNearby) {
            nearbyButtonImage.setImageResource(R.drawable.nearby_on);
            Toast.makeText(this, "正在查询附近打卡信息...", Toast.LENGTH_SHORT).show();

            // 清除之前的标记
            clearNearbyMarkers();

            // 在服务器查询附近打卡
            searchNearbyStampsFromServer();
        } else {
            nearbyButtonImage.setImageResource(R.drawable.nearby_off);

            // 清除标记
            clearNearbyMarkers();
        }
    }

    /**
     * 从CloudDB查询附近打卡信息
     */
    private void queryNearbyStampsFromCloudDB(double latitude, double longitude, double latSpan, double lngSpan, Date visibilityLimitDate) {
        // 计算半径，使用latSpan作为参考值
        int radius = (int)(latSpan * 111000); // 粗略换算，1度纬度约111公里

        try {
            // 使用DBUtils中的方法查询附近打卡
            DBUtils.queryNearbyStamps(latitude, longitude, radius, currentUserInfo, visibilityLimitDate, new DBUtils.StampSearchCallback() {
                @Override
                public void onSuccess(List<StampInfoNew> stamps) {
                    // 清除之前的标记
                    clearNearbyMarkers();

                    int count = 0;
                    nearbyStamps.clear();

                    // 添加新的标记
                    for (StampInfoNew stamp : stamps) {
                        if (stamp != null && !hiddenStampIds.contains(stamp.getStampUuid())) {
                            // 检查打卡时间是否在可视范围内
                            if (stamp.getStampDate() != null && stamp.getStampDate().after(visibilityLimitDate)) {
                                nearbyStamps.add(stamp);
                                addMarkerToMap(stamp);
                                count++;
                            }
                        }
                    }



                    // The lambda can only capture an effectively final local, so the counter is
                    // copied.
                    final int finalCount = count; // 创建final变量
                    runOnUiThread(() -> {
                        if (finalCount == 0) {
                            Toast.makeText(MainActivity.this, "附近没有找到打卡记录，快来做这里的打卡第一人吧！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MainActivity.this, "找到" + finalCount + "条打卡记录", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                @Override
                public void onFailure(String errorMessage) {
                    Log.e(TAG, "查询附近打卡记录失败: " + errorMessage);
                    runOnUiThread(() -> {
                        Toast.makeText(MainActivity.this, "查询失败，请重试", Toast.LENGTH_SHORT).show();
                    });
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "查询附近打卡点失败: " + e.getMessage(), e);
            runOnUiThread(() -> {
                Toast.makeText(MainActivity.this, "查询准备失败，请重试", Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * 处理CloudDB查询结果并在地图上显示
     */
    private void processQueryResult(CloudDBZoneObjectList<StampInfoNew> queryResult, double latitude, double longitude)
            throws AGConnectCloudDBException {
        clearNearbyMarkers();
        nearbyStamps.clear();

        int count = 0;
        // hasNext and next may throw AGConnectCloudDBException, which passes to the caller. The
        // camera moves only when at least one stamp was added.
        while (queryResult.hasNext()) {
            StampInfoNew stamp = queryResult.next();
            if (stamp != null && !hiddenStampIds.contains(stamp.getStampUuid())) {
                nearbyStamps.add(stamp);
                addMarkerToMap(stamp);
                count++;
            }
        }

        if (count == 0) {
            Toast.makeText(this, "附近没有找到打卡记录，快来做这里的打卡第一人吧！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "找到" + count + "条打卡记录", Toast.LENGTH_SHORT).show();
            LatLng center = new LatLng(latitude, longitude);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 15));
        }
    }

    /**
     * 清除附近打卡标记
     */
    private void clearNearbyMarkers() {
        if (!isMapReady || mMap == null) return;

        for (Marker marker : nearbyMarkers) {
            marker.remove();
        }

        nearbyMarkers.clear();
    }

    /**
     * 创建模拟的附近打卡数据
     */
    private void createMockNearbyStamps(double centerLat, double centerLng) {
        if (!isMapReady || mMap == null) return;

        // 清空现有的打卡记录
        nearbyStamps.clear();
        // Five stamps with ids "uuid_0" to "uuid_4", each offset by up to ±0.005° (about ±555 m of
        // latitude) from the centre.
        nearbyMarkers.clear();

        // 创建5个模拟的打卡记录
        for (int i = 0; i < 5; i++) {
            StampInfoNew stampInfo = new StampInfoNew();
            stampInfo.setStampUuid("uuid_" + i);
            stampInfo.setUserId("user_" + i);
            stampInfo.setLoginName("用户" + i);
            stampInfo.setDescription("这是一个打卡描述 " + i);
            stampInfo.setStampDate(new Date());
            stampInfo.setLike(i * 10);

            // 生成一个小范围内的随机位置
            double latOffset = (Math.random() - 0.5) * 0.01; // 约±500米范围
            double lngOffset = (Math.random() - 0.5) * 0.01;

            stampInfo.setLatitude(centerLat + latOffset);
            stampInfo.setLongitude(centerLng + lngOffset);

            // 检查此打卡点是否在隐藏列表中
            if (!hiddenStampIds.contains(stampInfo.getStampUuid())) {
                nearbyStamps.add(stampInfo);
                // 添加标记到地图
                addMarkerToMap(stampInfo);
            }
        }
    }

    /**
     * 缩放位图以适应目标尺寸
     */
    private BitmapDescriptor getScaledRedFlagIcon(int width, int height) {
        try {
            // 从资源加载位图
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_flag);
            if (originalBitmap != null) {
                // 缩放位图
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
                // 回收原始位图
                originalBitmap.recycle();
                return BitmapDescriptorFactory.fromBitmap(scaledBitmap);
            }
        } catch (Exception e) {
            Log.e(TAG, "缩放红旗图标失败: " + e.getMessage());
        }
        return null; // 返回null表示出错
    }


    /**
     * This returns a location only if the task has already finished successfully at call time. It
     * never waits, so it returns null while the lookup is still pending.
     */
    private Location getLastKnownLocation() {
        if (fusedLocationClient == null) return null;

        try {
            Task<Location> locationTask = fusedLocationClient.getLastLocation();
            if (locationTask.isSuccessful()) {
                return locationTask.getResult();
            }
        } catch (SecurityException e) {
            Log.d(TAG, "获取位置权限失败");
        }

        return null;
    }

    /**
     * 搜索热门内容
     */
    private void searchHotContent(UserInfo currentUserInfo) throws Exception {
        Toast.makeText(this, "正在搜索热门内容...", Toast.LENGTH_SHORT).show();

        // 获取当前位置
        Location currentLocation = getLastKnownLocation();

        // 查询状态跟踪
        final QueryState state = new QueryState();
        final List<StampInfoNew> stamps = new ArrayList<>();
        final List<RouteShareNew> routes = new ArrayList<>();

        // 并发查询对象
        DBUtils.getHotStamps("热门打卡", currentLocation, currentUserInfo, new DBUtils.StampSearchCallback() {
            @Override
            public void onSuccess(List<StampInfoNew> stampList) {

                if (stampList != null && !stampList.isEmpty()) {
                    stamps.addAll(stampList);
                } else {
                    Log.e("查询错误", "未查询到相关打卡记录！");
                }

                // 更新查询状态
                state.stampsDone = true;
                checkIfAllQueriesCompleted(state, stamps, routes);
            }

            @Override
            public void onFailure(String message) {
                Log.e("查询错误", message);
                // 更新查询状态
                state.stampsDone = true;
                checkIfAllQueriesCompleted(state, stamps, routes);
            }
        });

        DBUtils.getHotRoutes("热门游记", new DBUtils.RouteSearchCallback() {
            @Override
            public void onSuccess(List<RouteShareNew> routeSharesList) {
                if (routeSharesList != null && !routeSharesList.isEmpty()) {
                    routes.addAll(routeSharesList);
                } else {
                    Log.e("查询错误", "未查询到相关路线记录！");
                }

                // 更新查询状态
                state.routesDone = true;
                checkIfAllQueriesCompleted(state, stamps, routes);
            }

            @Override
            public void onFailure(String message) {
                Log.e("查询错误", message);
                // 更新查询状态
                state.routesDone = true;
                checkIfAllQueriesCompleted(state, stamps, routes);
            }
        });

    }

    private void checkIfAllQueriesCompleted(QueryState state, List<StampInfoNew> stamps, List<RouteShareNew> routes) {
        if (state.stampsDone && state.routesDone) {
            // 所有查询都完成了，回到主线程显示结果
            runOnUiThread(() -> {
                showHotContentResults(stamps, routes);
            });
        }
    }

    /**
     * 显示热门打卡和游记结果，使用统一的结果页面
     */
    private void showHotContentResults(List<StampInfoNew> stamps, List<RouteShareNew> routes) {
        // 跳转到结果展示页面
        Intent intent = new Intent(MainActivity.this, KeywordResultsActivity.class);
        // 设置热门内容搜索标志
        intent.putExtra("isHotContentSearch", true);
        // 传递用户ID
        intent.putExtra("currentUserId", currentUserId);

        // 传递数据
        StampRouteCache.setStampList(stamps);
        StampRouteCache.setRouteList(routes);

        startActivity(intent);
    }

    /**
     * 显示是否隐藏标记的确认对话框
     */
    private void showMarkerHideDialog(final Marker marker) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("隐藏显示")
                .setMessage("请选择是否隐藏该标记")
                .setPositiveButton("确定", (dialog, which) -> {
                    // 设置标记为不可见
                    marker.setVisible(false);
                    Log.d(TAG, "Marker " + marker.getId() + " hidden");
                    Toast.makeText(MainActivity.this, "打卡记录已隐藏", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 点击标记时跳转到打卡详情页面
     */
    private void showMarkerActionSheet(Marker marker) {
        // 获取标记关联的打卡信息
        StampInfoNew stampInfo = (StampInfoNew)marker.getTag();
        if (stampInfo == null) return;

        // 跳转到打卡详情页面
        Intent intent = new Intent(MainActivity.this, StampDetailsActivity.class);
        intent.putExtra("stampUuid", stampInfo.getStampUuid());
        startActivity(intent);
    }

    /**
     * 通过ID隐藏标记（供广播接收器调用）
     */
    private void hideMarkerById(String stampId) {
        // 保存隐藏的ID
        hiddenStampIds.add(stampId);

        // 使用工具类保存隐藏的标记
        UserStorage.saveHiddenStamp(this, stampId);
        Log.d(TAG, "隐藏标记并保存到StorageUtil: " + stampId);

        // 隐藏地图上对应的标记
        for (Marker marker : nearbyMarkers) {
            StampInfoNew info = (StampInfoNew)marker.getTag();
            if (info != null && stampId.equals(info.getStampUuid())) {
                marker.setVisible(false);
                Log.d(TAG, "成功隐藏标记: " + stampId);
                break;
            }
        }

        // 从列表中移除
        nearbyStamps.removeIf(stamp -> stamp.getStampUuid() != null && stampId.equals(stamp.getStampUuid()));
    }

    /**
     * 设置一个监听器，接收隐藏标记的请求
     */
    private void setupStampHideListener() {
        try {
            // Every 500 ms this reads the "hideStampId" preference. A non-empty value is hidden
            // and then reset to "", so each request is handled once. The loop reschedules itself
            // after every run, even one that failed, until the activity is destroyed.
            final Handler handler = new Handler(Looper.getMainLooper());
            Runnable checkForHideRequest = new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) return;
                    try {
                        String stampId = UserStorage.getPrefString("hideStampId", "");
                        if (!stampId.isEmpty()) {
                            Log.d(TAG, "收到隐藏请求: " + stampId);

                            // 隐藏标记
                            hideMarkerById(stampId);

                            // 清除保存的值
                            UserStorage.putPrefString("hideStampId", "");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "处理隐藏请求时出错: " + e.getMessage(), e);
                    }

                    try {
                        // 每500ms检查一次
                        new Handler(Looper.getMainLooper()).postDelayed(this, 500);
                    } catch (Exception e) {
                        Log.e(TAG, "设置延迟任务时出错: " + e.getMessage(), e);
                    }
                }
            };

            // 启动定期检查
            handler.postDelayed(checkForHideRequest, 500);
        } catch (Exception e) {
            Log.e(TAG, "初始化隐藏监听器失败: " + e.getMessage(), e);
        }
    }
    /**
     * Rebuilds the hidden set from storage, then makes every marker whose id is not in it visible
     * again. This includes markers hidden only through the long-press dialog.
     */
    private void refreshHiddenStampsOnModeChange() {
        try {
            Log.d(TAG, "正在刷新用户模式下的隐藏打卡设置...");

            // 清空之前的隐藏ID集合，准备重新加载
            if (hiddenStampIds != null) {
                hiddenStampIds.clear();
            } else {
                hiddenStampIds = new HashSet<>();
            }

            // 重新从存储中获取隐藏的打卡ID
            Set<String> savedHiddenIds = UserStorage.getHiddenStamps();
            if (savedHiddenIds != null) {
                hiddenStampIds.addAll(savedHiddenIds);
                Log.d(TAG, "刷新后加载的隐藏打卡数量: " + hiddenStampIds.size());
            }

            // 刷新地图上的标记可见性
            if (nearbyMarkers != null && !nearbyMarkers.isEmpty()) {
                for (Marker marker : nearbyMarkers) {
                    StampInfoNew stampInfo = (StampInfoNew)marker.getTag();
                    // 如果该标记在隐藏列表中，将其隐藏；否则设为可见
                    if (stampInfo != null && hiddenStampIds.contains(stampInfo.getStampUuid())) {
                        marker.setVisible(false);
                        Log.d(TAG, "刷新隐藏状态: 打卡点" + stampInfo.getStampUuid() + " 设为不可见");
                    } else {
                        marker.setVisible(true);
                    }
                }
            }

            // 刷新nearbyStamps列表
            if (nearbyStamps != null) {
                List<StampInfoNew> updatedStamps = new ArrayList<>();
                for (StampInfoNew stamp : nearbyStamps) {
                    if (stamp != null && !hiddenStampIds.contains(stamp.getStampUuid())) {
                        updatedStamps.add(stamp);
                    }
                }
                nearbyStamps.clear();
                nearbyStamps.addAll(updatedStamps);
                Log.d(TAG, "刷新后显示的打卡点数量: " + nearbyStamps.size());
            }

            Log.d(TAG, "用户模式隐藏打卡设置刷新完成");

        } catch (Exception e) {
            Log.e(TAG, "刷新隐藏打卡设置时发生异常: " + e.getMessage(), e);
        }
    }

    private void loadUserAvatar(){
        try {
            String userId = UserStorage.getUserId();
            currentUserId = userId; // 赋值给成员变量

            if(userId != null){
                UserStorage.setUserId(userId);
                // A null avatar path is treated as "default". "default", in any letter case, shows
                // the bundled drawable. Any other value is used as the object id in the storage
                // URL.
                if(UserStorage.getUserInfo(userId + "_settings").getAvatarImagePath() == null) {
                    localUserAvatarImagePath = "default";
                }
                else {
                    localUserAvatarImagePath = UserStorage.getUserInfo(userId + "_settings").getAvatarImagePath();
                }

                if(localUserAvatarImagePath.equalsIgnoreCase("default")) {
                    userAvatarImageView.setImageResource(R.drawable.default_avatar);
                } else {
                    String OBJECT_ID = localUserAvatarImagePath;
                    // 构建OBS文件的公共访问URL
                    String obsUrl = app.storage.CloudStorageUtils.getBucketUrl() + OBJECT_ID;
                    // 使用Picasso加载头像图片
                    Picasso.get().load(obsUrl).into(userAvatarImageView);
                }
                Log.d(TAG, "用户头像加载完成: " + userId);
            } else {
                // 用户未登录，设置默认头像
                localUserAvatarImagePath = "resources/base/media/default_avatar.png";
                userAvatarImageView.setImageResource(R.drawable.default_avatar);
                currentUserInfo = new UserInfo();
                Log.d(TAG, "未登录用户，使用默认头像");
            }
        } catch (Exception e) {
            Log.e(TAG, "加载用户头像失败: " + e.getMessage(), e);
            // 设置默认值，避免NPE
            localUserAvatarImagePath = "resources/base/media/default_avatar.png";
            userAvatarImageView.setImageResource(R.drawable.default_avatar);
            currentUserInfo = new UserInfo();
        }
    }

    /**
     * Stored as the strings "true"/"false" with a millisecond timestamp. Clearing writes "false"
     * and an empty timestamp.
     */
    private void saveLocationPermissionDenied() {
        UserStorage.putPrefString(LOCATION_PERMISSION_DENIED_KEY, "true");
        UserStorage.putPrefString(LOCATION_PERMISSION_DENIED_TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
        Log.d(TAG, "已保存位置权限拒绝记录到持久化存储");
    }

    private void clearLocationPermissionDenied() {
        UserStorage.putPrefString(LOCATION_PERMISSION_DENIED_KEY, "false");
        UserStorage.putPrefString(LOCATION_PERMISSION_DENIED_TIMESTAMP_KEY, "");
        Log.d(TAG, "已清除持久化存储中的位置权限拒绝记录");
    }

    /**
     * 显示权限说明对话框
     */
    private void showLocationPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("位置权限申请")
                .setMessage("为了提供更好的服务，应用需要位置权限：\n\n" +
                        "• 显示地图和周边打卡点\n" +
                        "• 获取当前位置进行打卡\n" +
                        "• 提供距离相关的功能\n\n" +
                        "您的隐私对我们非常重要，我们将安全处理位置信息。")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // On Android 12 and above only FINE is requested, so
                                // grantResults[0] in onRequestPermissionsResult is that
                                // permission. Below 12, FINE and COARSE are requested together and
                                // both must be granted.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            LOCATION_PERMISSION_REQUEST_CODE);
                                } else {
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                                            LOCATION_PERMISSION_REQUEST_CODE);
                                }
                            }
                        }, 300);
                    }
                })
                .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        saveLocationPermissionDenied();
                        permissionRationaleShown = false;
                        Log.d(TAG, "用户取消权限申请，保存拒绝记录并重置权限弹窗显示状态");
                        Toast.makeText(MainActivity.this, "位置权限被拒绝，无法使用周边功能", Toast.LENGTH_SHORT).show();
                    }
                })
                .setCancelable(false);

        Dialog dialog = builder.create();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "权限说明对话框已关闭");
            }
        });
    }

    private void getLocationPermission() {
        getLocationPermission(false);
    }

    /**
     * Automatic calls (isUserInitiated false) stop here once a denial record is stored, so the app
     * stops prompting on its own. Calls from the locate, nearby and stamp buttons pass true and
     * always get past this check. On a grant, automatic calls also move the camera. User-initiated
     * callers handle the follow-up themselves.
     */
    private void getLocationPermission(boolean isUserInitiated) {
        String isDenied = UserStorage.getPrefString(LOCATION_PERMISSION_DENIED_KEY, "false");
        boolean hasPreviouslyDenied = Boolean.parseBoolean(isDenied);

        if (!isUserInitiated && hasPreviouslyDenied) {
            Log.d(TAG, "用户之前已经拒绝过位置权限，跳过权限请求");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                permissionRationaleShown = false;
                locationPermissionGranted = true;
                updateLocationUI();
                if (!isUserInitiated) {
                    moveToCurrentLocation(false);
                }
            } else if (!isUserInitiated && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                saveLocationPermissionDenied();
                Log.d(TAG, "用户曾经拒绝过位置权限，保存拒绝记录");
            } else {
                // permissionRationaleShown keeps a second rationale dialog from stacking on one
                // that is already open. The dialog's "不允许" button and a denied result reset it so
                // a later request can show it again.
                if (!permissionRationaleShown) {
                    permissionRationaleShown = true;
                    showLocationPermissionRationale();
                    Log.d(TAG, "获取位置进行打卡");
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                permissionRationaleShown = false;
                locationPermissionGranted = true;
                updateLocationUI();
                if (!isUserInitiated) {
                    moveToCurrentLocation(false);
                }
            } else if (!isUserInitiated &&
                    (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                saveLocationPermissionDenied();
                Log.d(TAG, "用户曾经拒绝过位置权限，保存拒绝记录");
            } else {
                if (!permissionRationaleShown) {
                    permissionRationaleShown = true;
                    showLocationPermissionRationale();
                    Log.d(TAG, "获取位置进行打卡");
                }
            }
        }
    }


    /**
     * 显示权限拒绝引导对话框
     */
    private void showPermissionDeniedDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 延迟跳转到设置页面
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Log.e(TAG, "无法打开应用设置页面: " + e.getMessage());
                                    Toast.makeText(MainActivity.this,
                                            "请手动前往应用设置中授予位置权限",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }, 200);
                    }
                })
                .setNegativeButton("稍后", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(MainActivity.this,
                                "无法使用需要位置权限的功能",
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .setCancelable(false);
        Dialog dialog = builder.create();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "权限拒绝引导对话框已关闭");
            }
        });
    }
}
