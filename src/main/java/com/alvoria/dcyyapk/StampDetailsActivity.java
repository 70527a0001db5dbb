package com.alvoria.dcyyapk;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.MarkerOptions;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserInfo;
import com.alvoria.dcyyapk.utils.AdRequestType;
import com.alvoria.dcyyapk.utils.AdsManager;
import com.alvoria.dcyyapk.utils.DBUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import app.storage.CloudStorageUtils;
import app.storage.LocationUtils;
import app.storage.UserStorage;

/**
 * Shows one stamp record, loaded by the "stampUuid" intent extra, with its image, map position,
 * like count and collection state. It also offers hide, report and download actions and a banner
 * ad.
 */
public class StampDetailsActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final String TAG = "StampDetailsActivity";
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";

    private ImageView stampImage;
    private TextView userNameText;
    private TextView stampIdText;
    private TextView stampDateText;
    private TextView descriptionText;
    private TextView likesText;
    private Button reportButton;
    private Button hideButton;
    private Button backButton;
    private View collectionButton;
    private TextView collectionIcon;

    private MapView mapView;
    private HuaweiMap hMap;

    private StampInfoNew stamp = null;
    private String imageUrl = "";
    private int likes = 0;
    private long lastLikeTime = 0;
    private boolean isCollected = false; // 是否已收藏
    private String currentUserType = ""; // 当前用户类型

    // 添加横排广告容器
    private LinearLayout adContainer;
    private BannerView bannerView;

    private float touchStartX = 0;
    private boolean isSwipeBack = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置布局
        setContentView(R.layout.activity_stamp_details);

        // 初始化视图
        initUI();

        // 初始化横排广告
        initBannerAd();

        // 初始化地图
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            // Map state saved under MAPVIEW_BUNDLE_KEY in onSaveInstanceState is handed back here.
            // On first launch it is null.
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }
        // The map view must get onCreate before getMapAsync. The map and the stamp arrive
        // independently, so both onMapReady and updateUI call updateMap, and each checks whether
        // the other has arrived.
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);

        // 获取传递的打卡信息
        Intent intent = getIntent();
        if (intent != null) {
            // UUID传递
            String stampUuid = intent.getStringExtra("stampUuid");
            if (stampUuid != null) {
                loadStampById(stampUuid);
            } else {
                // onCreate already runs on the main thread, so this runs at once. finish() only
                // requests closing, so the rest of onCreate still runs afterwards.
                runOnUiThread(() -> {
                    Toast.makeText(this, "无法加载打卡详情", Toast.LENGTH_SHORT).show();
                    finish();
                });
            }
        }

        // 检查并设置收藏按钮状态
        checkUserStatus();

        // 设置事件监听器
        setListeners();
    }

    private boolean isAdVisible = false;
    private String adConfig = "default"; // 广告配置

    /**
     * 初始化横排广告
     */
    private void initBannerAd() {
        // 使用AdsManager初始化广告
        AdsManager.getAdsManagerAsync(this, adsManager -> {
            // A null manager means ads are disabled. The container is already GONE from initUI, so
            // hiding it again is harmless.
            if (adsManager != null) {
                // 创建回调对象
                AdsManager.AdCallback callback = new AdsManager.AdCallback() {
                    @Override
                    public void onEvent(String event, Map<String, Object> eventData) {
                        Log.d(TAG, "广告状态变化: " + event);

                        // 处理广告状态
                        String status = eventData != null && eventData.containsKey("status")
                                ? (String) eventData.get("status") : null;

                        // A missing or unrecognised status is forwarded as "statusChanged".
                        // "opened" and "leave" are forwarded as they are and end in the default
                        // branch of handleAdStatusChange.
                        if ("loaded".equals(status)) {
                            handleAdStatusChange("loaded", eventData);
                        } else if ("failed".equals(status)) {
                            handleAdStatusChange("failed", eventData);
                        } else if ("clicked".equals(status)) {
                            handleAdStatusChange("clicked", eventData);
                        } else if ("opened".equals(status)) {
                            handleAdStatusChange("opened", eventData);
                        } else if ("closed".equals(status)) {
                            handleAdStatusChange("closed", eventData);
                        } else if ("leave".equals(status)) {
                            handleAdStatusChange("leave", eventData);
                        } else {
                            handleAdStatusChange("statusChanged", eventData);
                        }
                    }
                };

                // 使用AdsManager显示广告
                adsManager.showAd(
                        this,
                        adContainer,
                        "stamp_details",  // 页面标识
                        AdRequestType.LOCATION_BASED,  // 位置相关广告
                        callback
                );
            } else {
                Log.w(TAG, "广告功能已禁用，无法加载广告");
                // 隐藏广告容器
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 处理广告状态变化
     * @param status 广告状态
     * @param eventData 事件数据
     */
    private void handleAdStatusChange(String status, Map<String, Object> eventData) {
        // 广告状态变化
        Log.d(TAG, "处理广告状态变化: " + status);

        // Only "loaded" makes the container visible; "closed" and "failed" hide it again. The
        // other statuses only log.
        switch (status) {
            case "loaded":
                Log.d(TAG, "广告加载成功");
                isAdVisible = true;
                adConfig = "location_based";

                if (adContainer != null) {
                    adContainer.setVisibility(View.VISIBLE);
                }
                break;

            case "closed":
                Log.d(TAG, "广告被关闭");
                isAdVisible = false;

                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
                break;

            case "failed":
                Log.d(TAG, "广告加载失败");
                isAdVisible = false;

                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
                break;

            case "clicked":
                Log.d(TAG, "广告被点击");
                break;

            case "statusChanged":
                Log.d(TAG, "广告状态变化");
                if (eventData != null) {
                    Log.d(TAG, "新状态: " + (String) eventData.get("status"));
                }
                break;

            default:
                Log.w(TAG, "未知的广告状态: " + status);
                break;
        }
    }

    private void initUI() {
        stampImage = findViewById(R.id.stamp_image);
        userNameText = findViewById(R.id.user_name_text);
        stampIdText = findViewById(R.id.stamp_id_text);
        stampDateText = findViewById(R.id.stamp_date_text);
        descriptionText = findViewById(R.id.description_text);
        likesText = findViewById(R.id.likes_text);
        reportButton = findViewById(R.id.report_button);
        hideButton = findViewById(R.id.hide_button);
        backButton = findViewById(R.id.back_button);
        collectionButton = findViewById(R.id.collection_button);
        collectionIcon = findViewById(R.id.collection_icon);

        mapView = findViewById(R.id.map_view);

        adContainer = findViewById(R.id.ad_container);

        // The banner stays hidden until a "loaded" ad event arrives.
        adContainer.setVisibility(View.GONE);
    }

    private void loadStampById(String stampUuid) {
        // The callback may run off the main thread, so every view change goes through
        // runOnUiThread. this.stamp is assigned before the UI update is posted, and the collection
        // check is started from the callback thread.
        DBUtils.getStampById(stampUuid).thenAccept(stamp -> {
            if (stamp != null) {
                this.stamp = stamp;
                runOnUiThread(() -> {
                    updateUI();
                });

                // 检查收藏状态
                checkCollectionStatus();
            } else {
                runOnUiThread(() -> {
                    Toast.makeText(this, "未找到该打卡记录", Toast.LENGTH_SHORT).show();
                    finish();
                });
            }
        }).exceptionally(ex -> {
            Log.e(TAG, "加载打卡记录失败: " + ex.getMessage());
            runOnUiThread(() -> {
                Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
                finish();
            });
            return null;
        });
    }

    private void updateUI() {
        if (stamp == null || isDestroyed()) return;

        // 加载图片
        if (stamp.getStampImagePath() != null) {
            // 构建完整的URL
            imageUrl = CloudStorageUtils.getBucketUrl()
                    + stamp.getStampImagePath();
            Log.e(TAG, "打卡图片链接: " + imageUrl);
            Glide.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL) // 缓存图片
                    .into(stampImage);
        }

        // 更新地图位置
        if (hMap != null) {
            updateMap();
        }

        // 设置用户名
        String username = stamp.getLoginName() != null ? stamp.getLoginName() : "匿名用户";
        userNameText.setText("用户: " + username);

        // 设置ID号（限制20个字符）
        String id = stamp.getStampUuid() != null ? stamp.getStampUuid() : "未知";
        // Keeps the last 20 characters. For example, a 36-character UUID shows characters 17 to
        // 36.
        if (id.length() > 20) {
            id = id.substring(id.length() - 20);
        }
        stampIdText.setText("ID号: " + id);

        // 设置日期
        if (stamp.getStampDate() != null) {
            // A new formatter is created per call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            stampDateText.setText("时间: " + sdf.format(stamp.getStampDate()));
        } else {
            stampDateText.setText("时间: 未知");
        }

        // 设置描述
        String description = stamp.getDescription() != null ? stamp.getDescription() : "无描述";
        descriptionText.setText("描述: " + description);

        // 设置点赞数
        likes = stamp.getLike() != null && stamp.getLike() != 0 ? stamp.getLike() : 0;
        likesText.setText(likes + " 喜欢");
    }

    private void setListeners() {
        // 返回按钮
        backButton.setOnClickListener(v -> {
            finish();
        });

        // 下载按钮
        Button downloadButton = findViewById(R.id.download_button);
        downloadButton.setOnClickListener(v -> {
            if (!imageUrl.isEmpty()) {
                showDownloadConfirmation();
            }
        });

        // 图片点击查看大图
        stampImage.setOnClickListener(v -> {
            if (!imageUrl.isEmpty()) {
                showFullScreenImage(imageUrl);
            }
        });

        // 不良举报按钮
        reportButton.setOnClickListener(v -> showReportDialog());

        // A missing like view is logged instead of causing a crash. The rest of the listeners are
        // still set.
        LinearLayout likeButton = findViewById(R.id.like_button);
        if (likeButton != null) {
            likeButton.setOnClickListener(v -> {
                Log.d(TAG, "点赞按钮监听器被触发");
                handleLike();
            });
            likeButton.setClickable(true);
            likeButton.setFocusable(true);
        } else {
            Log.e(TAG, "找不到点赞按钮");
        }

        // 隐藏按钮
        hideButton.setOnClickListener(v -> {
            // Hiding writes the UUID to the "hideStampId" preference and also records it through
            // saveHiddenStamp. The activity stays open afterwards.
            if (stamp != null && stamp.getStampUuid() != null) {
                String stampUuid = stamp.getStampUuid();

                // 将要隐藏的打卡ID保存到UserStorage
                UserStorage.putPrefString("hideStampId", stampUuid);
                Toast.makeText(this, "打卡记录已隐藏", Toast.LENGTH_SHORT).show();

                // 记录操作
                Log.d(TAG, "通知Main页面隐藏打卡记录: " + stampUuid);

                UserStorage.saveHiddenStamp(this, stampUuid);
            } else {
                Toast.makeText(this, "无法隐藏该打卡记录", Toast.LENGTH_SHORT).show();
            }
        });

        // 收藏按钮
        collectionButton.setOnClickListener(v -> {
            toggleCollection();
        });

        // 添加到整个页面
        findViewById(R.id.root_layout).setOnTouchListener((v, event) -> {
            handleTouch(event);
            return false;
        });
    }

    private void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                isSwipeBack = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - touchStartX;
                // A rightward drag of more than 50 px from the down point arms the swipe. The flag
                // stays set until the next ACTION_DOWN, so dragging back before release still
                // closes the page.
                if (dx > 50) {
                    isSwipeBack = true;
                }

                break;

            case MotionEvent.ACTION_UP:
                // 处理返回逻辑
                if (isSwipeBack) {
                    this.finish();
                }
                break;
        }
    }


    /**
     * 切换收藏状态
     */
    private void toggleCollection() {
        // A null or empty user id counts as not logged in. On failure or an exception, isCollected
        // and the button keep their previous state.
        DBUtils.getCurrentUser(this).thenAccept(userId -> {
            if (userId != null && !"".equalsIgnoreCase(userId)) {
                if (stamp != null && stamp.getStampUuid() != null) {
                    // 使用统一的收藏方法
                    DBUtils.toggleCollection(stamp.getStampUuid(), userId, "stamp")
                            .thenAccept(result -> {
                                runOnUiThread(() -> {
                                    if (result.getSuccess()) {
                                        isCollected = result.getCollected();
                                        updateCollectionStatusUI();
                                        Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            })
                            .exceptionally(ex -> {
                                runOnUiThread(() -> {
                                    Log.e(TAG, "收藏操作失败: " + ex.getMessage());
                                    Toast.makeText(this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                });
                                return null;
                            });
                } else {
                    runOnUiThread(() -> {
                        Toast.makeText(this, "无法获取打卡信息", Toast.LENGTH_SHORT).show();
                    });
                }
            } else {
                runOnUiThread(() -> {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * 检查收藏状态
     */
    private void checkCollectionStatus() {
        if (stamp != null && stamp.getStampUuid() != null) {
            DBUtils.getCurrentUser(this).thenAccept(userId -> {
                // A null user id skips the check, so the button keeps its default look.
                if (userId != null) {
                    // 使用异步版本的checkIfCollected
                    DBUtils.checkStampCollectionAsync(
                            stamp.getStampUuid(),
                            userId
                    ).thenAccept(isCollected -> {
                        // 在UI线程中更新
                        runOnUiThread(() -> {
                            this.isCollected = isCollected;
                            updateCollectionStatusUI();
                        });
                    });
                }
            }).exceptionally(ex -> {
                Log.e(TAG, "检查用户状态失败: " + ex.getMessage());
                return null;
            });
        }
    }

    /**
     * 更新收藏按钮UI显示
     */
    private void updateCollectionStatusUI() {
        // 查找收藏按钮中的文本
        TextView collectionText = null;
        if (collectionButton instanceof LinearLayout) {
            LinearLayout buttonLayout = (LinearLayout) collectionButton;
            // The label is expected to be the second child of a LinearLayout button. Otherwise
            // only the icon and background change.
            if (buttonLayout.getChildCount() > 1 && buttonLayout.getChildAt(1) instanceof TextView) {
                collectionText = (TextView) buttonLayout.getChildAt(1);
            }
        }

        if (isCollected) {
            // 已收藏状态
            collectionIcon.setText("★"); // 实心星号
            collectionIcon.setTextColor(getResources().getColor(R.color.collected_icon));
            if (collectionText != null) {
                collectionText.setText("已收藏");
            }
            collectionButton.setBackgroundColor(getResources().getColor(R.color.collected_background));
        } else {
            // 未收藏状态
            collectionIcon.setText("☆"); // 空心星号
            collectionIcon.setTextColor(getResources().getColor(R.color.uncollected_icon));
            if (collectionText != null) {
                collectionText.setText("收藏");
            }
            collectionButton.setBackgroundColor(getResources().getColor(R.color.uncollected_background));
        }
    }

    /**
     * 处理点赞
     */
    private void handleLike() {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastLikeTime;

        // 检查点赞间隔（2分钟 = 120000毫秒）
        if (timeDiff < 120000) {
            long remainingSeconds = (120000 - timeDiff) / 1000;
            Toast.makeText(this, "请等待" + remainingSeconds + "秒后再次点赞", Toast.LENGTH_SHORT).show();
            return;
        }

        if (stamp != null && stamp.getStampUuid() != null) {
            // 计算新的点赞数，更新成功后再写入本地
            int newLikes = likes + 1;

            // 调用数据库更新方法
            DBUtils.updateStampLikes(stamp.getStampUuid(), newLikes)
                    .thenAccept(success -> {
                        if (success) {
                            runOnUiThread(() -> {
                                // Local count and cooldown are updated only after the update
                                // reports success. A false result changes nothing and shows no
                                // message, so the user can retry at once.
                                likes = newLikes;
                                lastLikeTime = currentTime;
                                likesText.setText(likes + " 喜欢");
                                Toast.makeText(this, "点赞成功！当前点赞数：" + likes, Toast.LENGTH_SHORT).show();
                            });
                        }
                    })
                    .exceptionally(ex -> {
                        Log.e(TAG, "点赞操作失败: " + ex.getMessage());
                        runOnUiThread(() -> {
                            Toast.makeText(this, "点赞失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        });
                        return null;
                    });
        } else {
            Toast.makeText(this, "无法获取打卡记录信息", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检查用户状态
     */
    private void checkUserStatus() {
        // 判断用户类型
        if (UserStorage.isLoggedIn()) {
            currentUserType = "registered";
        } else {
            currentUserType = "guest";
        }

        Log.d(TAG, "当前用户类型: " + currentUserType);

        // 检查收藏状态
        checkCollectionStatus();
    }

    private void showFullScreenImage(String imageUrl) {
        // 创建全屏图片视图
        ImageView fullScreenImageView = new ImageView(this);
        fullScreenImageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fullScreenImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        fullScreenImageView.setBackgroundColor(0xFF000000); // 黑色背景

        // 将全屏View添加到Activity的根布局
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        ViewGroup contentView = (ViewGroup) rootView.getChildAt(0);

        // 保存原始系统UI可见性标志
        final int originalSystemUiVisibility = rootView.getSystemUiVisibility();

        // 隐藏状态栏
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN, which would otherwise keep
        // the status bar shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // 隐藏导航栏和状态栏
        rootView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
                        | View.SYSTEM_UI_FLAG_FULLSCREEN      // 隐藏状态栏
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // 加载图片
        Glide.with(this)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(fullScreenImageView);

        // 添加到页面
        rootView.addView(fullScreenImageView);

        // 全屏图片点击事件
        fullScreenImageView.setOnClickListener(v -> {
            // 恢复原来的系统UI设置
            restoreOriginalState(rootView, fullScreenImageView, originalSystemUiVisibility);
        });
    }

    // 恢复原始状态
    private void restoreOriginalState(ViewGroup rootView, ImageView fullScreenImageView, int originalSystemUiVisibility) {
        // 恢复原来的系统UI设置
        rootView.setSystemUiVisibility(originalSystemUiVisibility);

        // 恢复原来的窗口标志
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Removed after the UI flags are restored so the layout underneath reappears with its
        // normal bars.
        rootView.removeView(fullScreenImageView);
    }

    private void showDownloadConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("下载图片");
        builder.setMessage("确定要将此图片保存到相册吗？");

        builder.setPositiveButton("确定", (dialog, which) -> {
            // 检查权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+ 不需要存储权限
                downloadImage();
            } else {
                // 检查存储权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    downloadImage();
                } else {
                    // 请求权限
                    Toast.makeText(this, "下载网络图片存储到本地", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1001);
                }
            }
        });

        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void downloadImage() {
        // 显示加载对话框
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("下载中");
        progressDialog.setMessage("正在从云端下载原图...");
        progressDialog.setIndeterminate(true);
        // The dialog cannot be cancelled by the user. This method dismisses it only on its error
        // paths. On the download path it is handed to CloudStorageUtils.downloadImage.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The download call runs on a worker thread. Toasts and dialog changes are posted back to
        // the main thread.
        new Thread(() -> {
            try {
                // 直接调用CloudStorageUtils的下载方法
                if (stamp != null && stamp.getStampImagePath() != null && !stamp.getStampImagePath().isEmpty()) {
                    Log.d(TAG, "开始调用CloudStorageUtils下载图片: " + stamp.getStampImagePath());

                    // 调用CloudStorageUtils的下载方法
                    CloudStorageUtils.downloadImage(this,
                            stamp.getStampImagePath(),
                            progressDialog);
                } else {
                    runOnUiThread(() -> {
                        Toast.makeText(this, "无法获取图片信息", Toast.LENGTH_SHORT).show();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    });
                }

            } catch (Exception e) {
                final String errorMessage = e.getMessage();
                runOnUiThread(() -> {
                    Log.e(TAG, "图片下载失败: " + errorMessage);
                    Toast.makeText(this, "图片下载失败: " + errorMessage, Toast.LENGTH_SHORT).show();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    private void showReportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("不良举报");

        // 创建输入框
        final EditText input = new EditText(this);
        input.setHint("请输入举报原因...");
        builder.setView(input);

        builder.setPositiveButton("提交", (dialog, which) -> {
            String reason = input.getText().toString();
            processReport(reason);
        });

        builder.setNegativeButton("取消", (dialog, which) -> {
            dialog.cancel();
        });

        builder.show();
    }

    private void processReport(String reason) {
        // 验证举报原因
        if (reason == null || reason.trim().isEmpty()) {
            Toast.makeText(this, "请输入有效的举报原因", Toast.LENGTH_SHORT).show();
            return;
        }

        // 获取当前打卡信息
        StampInfoNew stamp = this.stamp;
        if (stamp == null || stamp.getStampUuid() == null) {
            Toast.makeText(this, "无法获取打卡信息", Toast.LENGTH_SHORT).show();
            return;
        }

        // 获取当前用户信息
        UserInfo userInfo = UserStorage.getUserInfo(UserStorage.getUserId() + "_settings");
        String reporterId = userInfo == null? "unknown" :userInfo.getUserId();
        // 获取登录名
        String reporterName = userInfo != null && userInfo.getLoginName() != null ? userInfo.getLoginName() : "未知用户";

        DBUtils.addStampReport(stamp, reason.trim(), reporterId, reporterName)
                .thenAccept(result -> {
                    runOnUiThread(() -> {
                        if (result) {
                            Toast.makeText(this, "举报已提交，感谢您的反馈", Toast.LENGTH_SHORT).show();
                            Log.i(TAG, "举报提交成功");
                        } else {
                            Toast.makeText(this, "举报提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                })
                .exceptionally(ex -> {
                    runOnUiThread(() -> {
                        Log.e(TAG, "举报提交失败: " + ex.getMessage());
                        Toast.makeText(this, "举报提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    });
                    return null;
                });
    }

    // 地图相关方法
    @Override
    public void onMapReady(HuaweiMap map) {
        // Called once the map is ready. The stamp may not be loaded yet, in which case updateUI
        // places the marker later.
        hMap = map;

        // 禁用华为地图的定位按钮
        hMap.getUiSettings().setMyLocationButtonEnabled(false);

        // 启用缩放控件
        hMap.getUiSettings().setZoomControlsEnabled(true);

        if (stamp != null) {
            updateMap();
        }
    }

    private void updateMap() {
        if (stamp == null || hMap == null) return;

        Double latitude = stamp.getLatitude();
        Double longitude = stamp.getLongitude();

        // If either coordinate is missing, the map is neither moved nor given a marker.
        if (latitude != null && longitude != null) {
            // 将GPS坐标转换为华为地图坐标
            LatLng hwLatLng = new LatLng(latitude, longitude);
            // The converted position is used for the camera and the marker. The snippet and
            // navigation use the raw stored coordinates.
            LatLng convertedLatLng = LocationUtils.convertCoordinateBlocking(StampDetailsActivity.this,hwLatLng);

            // 移动地图到打卡位置
            hMap.moveCamera(CameraUpdateFactory.newLatLngZoom(convertedLatLng, 15));

            // 添加标记
            MarkerOptions options = new MarkerOptions()
                    .position(convertedLatLng)
                    .title("打卡位置")
                    .snippet(String.format("纬度: %.6f\n经度: %.6f",
                            latitude, longitude));
            // Each call adds another marker. Earlier markers are not removed.
            hMap.addMarker(options);

            // 设置标记点击监听器
            hMap.setOnMarkerClickListener(marker -> {
                LocationUtils.showNavigationDialog(this, latitude, longitude, stamp.getDescription());
                return true;
            });
        }
    }

    // 实现其他地图生命周期方法
    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle call is forwarded to the MapView after super, which the map view needs to
        // manage its own state.
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses an existing bundle under the key if there is one, so the map writes its state
        // into the bundle that onCreate reads back.
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }
        mapView.onSaveInstanceState(mapViewBundle);
    }
}
