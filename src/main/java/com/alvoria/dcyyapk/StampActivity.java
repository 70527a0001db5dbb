/*
 * Check-in screen where a logged-in user takes a photo, a location is tracked, and on submit a
 * background thread compresses and watermarks the photo, uploads it and upserts a StampInfoNew
 * record into the cloud database. onCreate sends users without a login to LoginActivity and
 * finishes; otherwise it wires the views and starts location either at once or after the location
 * permission result. The camera path runs takePhoto, the rationale dialog, a delayed
 * CameraPermissionRequestTask, onRequestPermissionsResult, then dispatchTakePictureIntent, whose
 * capturePath becomes photoPath only when onActivityResult reports success. Mutable fields such as
 * photoPath, location, submitting and permissionDialogShowing carry state between these callbacks
 * and the submit thread, which posts its UI updates back through mainHandler.
 */
package com.alvoria.dcyyapk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.huawei.agconnect.cloud.database.AGConnectCloudDB;
import com.huawei.agconnect.cloud.database.CloudDBZone;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserInfo;
import com.alvoria.dcyyapk.utils.DBUtils;

import app.storage.CloudStorageUtils;
import app.storage.LocationUtils;
import app.storage.NetworkUtils;
import app.storage.UserStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡页面，负责拍照、获取位置信息并提交打卡记录
 */
public class StampActivity extends AppCompatActivity {
    public static final String TAG = "StampActivity";
    /**
     * Request codes: the camera and location permission codes are told apart in
     * onRequestPermissionsResult, and REQUEST_IMAGE_CAPTURE is matched in onActivityResult, so the
     * values must stay distinct.
     */
    public static final int CAMERA_PERMISSION_REQUEST = 100;
    public static final int REQUEST_IMAGE_CAPTURE = 101;
    public static final int LOCATION_PERMISSION_REQUEST = 102;
    
    // UI 组件
    public ImageView previewImage;
    /**
     * These view fields are assigned in initUI and stay null when onCreate redirects to login, so
     * code that touches them must only run after initUI.
     */
    public TextView hintView;
    public EditText descriptionInput;
    public Button takePhotoButton;
    public Button submitButton;
    public ProgressBar progressBar;
    
    // 数据和对象
    public AGConnectCloudDB cloudDb;
    public CloudDBZone cloudDbZone;
    /**
     * Bound to the main looper so the submit thread and its delayed-finish thread can post toasts,
     * view changes and finish() back onto the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Empty means no photo has been taken yet, and onSubmitClick refuses to submit while it is
     * empty. It is set in onActivityResult once the camera reports a successful capture.
     */
    public String photoPath = "";
    /**
     * Set in dispatchTakePictureIntent before the camera starts and copied to photoPath only on a
     * successful capture, so a cancelled shot never replaces an earlier photo.
     */
    public String capturePath = "";
    /**
     * Holds whatever compressImage returned on the submit thread; when compression falls back,
     * this is the same path as photoPath.
     */
    public String compressedPath = "";
    /**
     * Null until the first fix or the fallback coordinate; every non-null update from
     * locationListener overwrites it, and onSubmitClick refuses to submit while it is null.
     */
    public Location location = null;
    
    // 状态变量
    public boolean submitting = false;
    /**
     * Stops repeated taps from stacking rationale dialogs; takePhoto sets it, and it is cleared by
     * the dialog's cancel and negative paths or by either camera permission result. The submitting
     * flag above is cleared only on the failure path, because success finishes the activity.
     */
    public boolean permissionDialogShowing = false;

    /**
     * Login is checked before any view is looked up; the early return after finish() skips initUI,
     * setListeners and the location request, so a redirected user gets no listeners or location
     * work.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamp);
        
        // 初始化用户信息
        UserStorage.init(getApplicationContext());
        boolean loggedIn = UserStorage.isLoggedIn();
        String uid = UserStorage.getUserId();
        
        Log.d(TAG, "登录状态检查 - isLoggedIn: " + loggedIn + ", userId: " + (uid != null ? uid : "null"));
        
        // Both the login flag and a non-empty user id are required; a stored id with the flag
        // false, or the flag with an empty id, still redirects.
        if (!loggedIn || uid == null || uid.isEmpty()) {
            Log.d(TAG, "用户未登录，跳转到登录页面");
            Toast.makeText(this, "请先登录才能打卡", Toast.LENGTH_SHORT).show();
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("returnToStamp", true);
            startActivity(loginIntent);
            finish();
            return;
        }
        
        // 初始化UI、监听器并检查位置权限
        initUI();
        // Order matters: initUI must assign takePhotoButton and submitButton before setListeners
        // attaches click handlers to them.
        setListeners();
        checkLocationPermission();
    }
    
    // 初始化UI组件
    public final void initUI() {
        // 初始化组件
        previewImage = findViewById(R.id.previewImage);
        hintView = findViewById(R.id.hintText);
        descriptionInput = findViewById(R.id.descriptionInput);
        takePhotoButton = findViewById(R.id.takePhotoButton);
        submitButton = findViewById(R.id.submitButton);
        progressBar = findViewById(R.id.progressBar);
        
        hintView.setVisibility(View.VISIBLE);
    }
    
    // 检查并请求位置权限
    public final void checkLocationPermission() {
        // Without fine-location permission the request is asynchronous and requestLocation runs
        // later from onRequestPermissionsResult only if it is granted; with it, location is
        // requested immediately.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "获取位置进行打卡");
            ActivityCompat.requestPermissions(this, 
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST);
        } else {
            // 已经有权限，请求位置
            requestLocation();
        }
    }
    
    // 请求位置信息
    public final void requestLocation() {
        // 使用LocationUtils获取位置
        LocationUtils.requestLocation(this, new LocationUtils.LocationCallback() {
            @Override
            public void onLocation(Location loc) {
                // The first fix is stored, then continuous updates are registered through
                // locationListener on the UI thread; onDestroy removes that same listener.
                location = loc;
                Log.d(TAG, "通过LocationUtils获取位置成功: " + location.getLatitude() + "," + location.getLongitude());
                // 请求定期更新位置
                runOnUiThread(() -> LocationUtils.requestLocationUpdates(StampActivity.this, locationListener));
            }

            // On failure no continuous updates are registered, so the default coordinate set below
            // stays in location for the rest of the screen's life unless something else writes it.
            @Override
            public void onError(Exception e) {
                Log.e(TAG, "获取位置失败: " + e.getMessage());
                // 显示错误消息
                runOnUiThread(() -> {
                    Log.d(TAG, "获取位置失败，请稍后重试");
                });
                
                // 使用默认位置
                location = new Location("mock");
                location.setLatitude(LocationUtils.DEFAULT_LATITUDE); // 北京市坐标
                location.setLongitude(LocationUtils.DEFAULT_LONGITUDE);
            }
        });
    }
    
    // 初始化监听器
    public final void setListeners() {
        // 返回按钮
        findViewById(R.id.backButton).setOnClickListener(this::onBackClick);
        
        // 拍照按钮
        takePhotoButton.setOnClickListener(this::onTakePhotoClick);
        
        // 提交按钮
        submitButton.setOnClickListener(v -> onSubmitClick());
    }
    
    // 处理返回按钮点击事件
    private void onBackClick(View v) {
        finish();
    }
    
    // 处理拍照按钮点击事件
    private void onTakePhotoClick(View v) {
        takePhoto();
    }
    
    // 拍照
    public final void takePhoto() {
        // 添加调试日志
        Log.d(TAG, "takePhoto方法被调用");
        
        // 检查是否已有相机权限
        boolean hasPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        
        // When permission is missing only the rationale dialog opens here; the actual system
        // request is made after the user taps its positive button, and a dialog already showing
        // suppresses another.
        if (!hasPermission) {
            Log.d(TAG, "没有相机权限，显示权限说明弹窗");
            // 避免重复弹窗
            if (!permissionDialogShowing) {
                permissionDialogShowing = true;
                // 显示相机权限用途说明弹窗
                showCameraRationaleDialog();
            }
        } else {
            Log.d(TAG, "已有相机权限，准备启动相机");
            dispatchTakePictureIntent();
        }
    }
    
    // 分发拍照意图
    public final void dispatchTakePictureIntent() {
        Log.d(TAG, "dispatchTakePictureIntent方法被调用");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        
        // createImageFile creates an empty file on disk; if it throws, the method returns without
        // touching capturePath and without launching the camera.
        File photoFile = null;
        try {
            photoFile = createImageFile();
            Log.d(TAG, "创建照片文件成功: " + photoFile.getAbsolutePath());
        } catch (IOException ex) {
            Log.e(TAG, "创建照片文件失败: " + ex.getMessage());
            return;
        }
        
        // 记录原始拍摄路径，拍照成功后才用于预览和上传
        capturePath = photoFile.getAbsolutePath(); // 这个路径记录原始拍摄路径
        
        // 创建不带水印的URI用于相机拍摄（确保相机使用原始拍摄路径）
        try {
            // The authority string must match a FileProvider registered for this app, otherwise
            // getUriForFile throws and the outer catch only logs; the content URI lets the camera
            // app write into this app's private pictures directory.
            Uri photoURI = FileProvider.getUriForFile(this,
                    "com.alvoria.dcyyapk.fileprovider",
                    photoFile);
            Log.d(TAG, "创建FileProvider URI成功: " + photoURI.toString());
            
            // 设置相机的输出路径为原始拍摄路径，确保相机使用正确的路径
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            
            // 直接启动相机，绕过resolveActivity检查
            try {
                // startActivityForResult throws when no activity handles the capture intent; the
                // fallback then checks resolveActivity and only retries if a handler is found.
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                Log.d(TAG, "调用startActivityForResult启动相机");
            } catch (Exception e) {
                Log.e(TAG, "直接启动相机失败: " + e.getMessage());
                // 尝试使用resolveActivity方式启动
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                } else {
                    Log.e(TAG, "未找到相机应用，无法启动相机");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "创建FileProvider URI或启动相机失败: " + e.getMessage());
        }
    }
    
    // 创建图片文件
    public final File createImageFile() throws IOException {
        // A second-resolution timestamp prefix plus the random digits createTempFile inserts
        // before the suffix keep names unique, giving names shaped like
        // JPEG_yyyyMMdd_HHmmss_<digits>.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir can return null when shared storage is unavailable, and
        // File.createTempFile then uses the default temporary-file directory instead.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  // prefix
                ".jpg",         // suffix
                storageDir      // directory
        );
        
    }
    
    /**
     * Only a successful capture promotes capturePath to photoPath, so a cancelled camera leaves
     * any earlier photo and preview in place. Glide loads the file asynchronously with 8-pixel
     * rounded corners and shows the placeholder if decoding fails.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            photoPath = capturePath; // 这个路径用于预览
            Log.d(TAG, "相机拍照成功，显示预览图片: " + photoPath);
            // 直接显示预览图片，不添加水印
            RequestOptions options = new RequestOptions()
                    .transform(new RoundedCorners(8));
            
            // 直接加载并显示
            hintView.setVisibility(View.GONE);
            Glide.with(this)
                    .load(photoPath)
                    .apply(options)
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .into(previewImage);
        }
    }

    /**
     * 显示相机权限用途说明弹窗
     */
    public final void showCameraRationaleDialog() {
        // Every exit route resets permissionDialogShowing except the positive button, which leaves
        // it set until onRequestPermissionsResult arrives, so taps on the photo button in between
        // open nothing. The dismiss listener only logs.
        Dialog rationaleDialog = new AlertDialog.Builder(this)
            .setTitle("相机权限申请")
            .setMessage("拍照打卡需要使用相机权限来拍摄照片。授权后您可以：\n" +
                       "• 拍摄现场照片作为打卡凭证\n" +
                       "• 记录真实的位置和场景\n" +
                       "• 上传照片与他人分享\n\n" +
                       "请授权相机权限开始您的打卡之旅！")
            .setPositiveButton("去授权", (dialog, which) -> {
                // 开始申请相机权限
                Log.d(TAG, "用户点击授权按钮");
                // 延迟请求相机权限
                Handler handler = new Handler(Looper.getMainLooper());
                // The system request is posted 300 ms later on the main looper instead of being
                // made inside the click callback, so it starts after this dialog has been
                // dismissed.
                handler.postDelayed(new CameraPermissionRequestTask(this), 300);
            })
            .setNegativeButton("取消", (dialog, which) -> {
                Log.d(TAG, "用户点击取消按钮");
                // 重置标志
                permissionDialogShowing = false;
                Log.d(TAG, "权限弹窗取消，重置相机权限弹窗显示状态");
            })
            .setOnCancelListener(dialog -> {
                permissionDialogShowing = false;
            })
            .setOnDismissListener(dialog -> {
                Log.d(TAG, "相机权限弹窗已关闭");
            })
            .create();
        
        rationaleDialog.show();
        Log.d(TAG, "显示相机权限用途说明弹窗");
    }

    // 生成唯一打卡ID
    public final String generateStampId() {
        // Builds STAMP_<current millis>_<n>, where n = (int)(Math.random() * 1000) lies in 0..999;
        // uniqueness rests on the millisecond clock plus that random part, for example
        // STAMP_<millis>_42.
        try {
            Log.i(TAG, "调用generateuuid云函数生成唯一ID");
            // 返回一个基于时间戳和随机数的ID
            return "STAMP_" + System.currentTimeMillis() + "_" + (int)(Math.random() * 1000);
        } catch (Exception e) {
            Log.e(TAG, "生成唯一ID失败: " + e.getMessage());
            return null;
        }
    }
    
    /**
     * 提交打卡
     */
    public final void onSubmitClick() {
        // Guards run in order: submit already in flight, no photo, no location, no network; each
        // returns before submitting is set, so a rejected tap leaves the button and progress bar
        // untouched. The location guard gives the user no toast, only a log line.
        if (submitting) {
            Toast.makeText(this, "提交中，请稍后", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (photoPath.isEmpty()) {
            Toast.makeText(this, "请先拍照", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (location == null) {
            Log.d(TAG, "获取位置信息失败");
            return;
        }
        
        // 检查网络连接
        if (!NetworkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "网络连接不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // The flag is set and the button disabled on the UI thread before the worker starts, so a
        // second tap is rejected by the submitting check above.
        submitting = true;
        progressBar.setVisibility(View.VISIBLE);
        submitButton.setText("提交中...");
        submitButton.setEnabled(false);
        
        // Compression, upload and the database write all run on this plain thread, keeping disk
        // and network work off the main thread.
        new Thread(this::submitStampInBackground).start();
    }
    
    /**
     * 在后台提交打卡
     */
    private void submitStampInBackground() {
        // Steps run strictly in order: compress, id, user id, login name, upload, database zone,
        // record, upsert. Any exception lands in the outer catch, which posts the error toast and
        // restores the button; that is the only place submitting is cleared.
        try {
            // 1. 压缩图片
            compressedPath = compressImage(photoPath, 512 * 1024); // 512KB
            if (compressedPath == null) {
                throw new Exception("图片压缩失败");
            }
            
            // 2. 生成唯一ID
            String stampId = generateStampId();
            if (stampId == null || stampId.isEmpty()) {
                throw new Exception("生成唯一ID失败");
            }
            
            // 3. 上传图片到云存储
            final String compressedFileName = new File(compressedPath).getName();
            // The user id is read again here on the worker thread; an empty id aborts before any
            // upload.
            final String userId = UserStorage.getUserId();
            
            if (userId.isEmpty()) {
                throw new Exception("获取用户信息失败");
            }
            
            // 获取loginName，首先尝试从用户信息中获取，如果失败则使用userId作为备选
            String loginName = resolveLoginName(userId);
            // 确保loginName不为空（再次双重检查）
            if (loginName == null || loginName.isEmpty()) {
                loginName = userId;
            }
            
            // 上传到CloudStorageUtils的uploadImage方法
            String imagePath = CloudStorageUtils.uploadImage(this, compressedPath, userId, compressedFileName);
            
            if (imagePath == null) {
                throw new Exception("图片上传失败");
            }
            
            // 4. 保存打卡信息到云数据库
            CloudDBZone zone = DBUtils.getCloudDBZone();
            // A null zone aborts after the image has already been uploaded.
            if (zone == null) {
                throw new Exception("获取数据库连接失败");
            }
            StampInfoNew stampInfo = new StampInfoNew();
            
            // 设置基本信息
            stampInfo.setStampUuid(stampId);
            stampInfo.setStampDate(new Date());
            // Trimmed text from the input field, which may be an empty string.
            stampInfo.setDescription(descriptionInput.getText().toString().trim());
            
            // 设置用户相关信息
            stampInfo.setUserId(userId);
            // 上面已经确保了loginName不为空，这里直接使用
            stampInfo.setLoginName(loginName);
            
            // 设置位置信息
            stampInfo.setLatitude(location.getLatitude());
            stampInfo.setLongitude(location.getLongitude());
            
            // 设置图片相关信息
            stampInfo.setStampImagePath(imagePath);
            
            // 设置其他属性
            stampInfo.setVisible(true);
            stampInfo.setLike(0);
            stampInfo.setPlatform("Android");
            
            // 保存到数据库
            try {
                zone.executeUpsert(stampInfo);
                Log.d(TAG, "打卡信息保存成功: " + stampId);
            } catch (Exception e) {
                Log.e(TAG, "数据库写入失败: " + e.getMessage(), e);
                // The rethrow prefixes the database error so the user-facing toast names the save
                // step.
                throw new Exception("保存打卡记录失败: " + e.getMessage());
            }
            
            // 5. 显示成功消息
            mainHandler.post(() -> {
                Toast.makeText(StampActivity.this, "打卡成功, 打卡ID号为：" + stampId, Toast.LENGTH_SHORT).show();
                Log.e(TAG, "打卡成功, 打卡ID号为：" + stampId);
                progressBar.setVisibility(View.GONE);
                
                // 延迟返回主页面
                new Thread(() -> {
                    try {
                        Thread.sleep(1500);
                        mainHandler.post(() -> {
                            // 直接关闭StampActivity，返回主页面
                            finish();
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }).start();
            });
       } catch (Exception e) {
            Log.e(TAG, "提交打卡失败: " + e.getMessage(), e);
            // The exception variable is effectively final, so the posted lambda can read its
            // message; the view and flag changes put the screen back to its state before the tap.
            mainHandler.post(() -> {
                Toast.makeText(StampActivity.this, "提交打卡失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                submitting = false;
                submitButton.setText("提交打卡");
                submitButton.setEnabled(true);
            });
        }
    }
    
    /**
     * 解析登录名
     */
    public final String resolveLoginName(String userId) {
        // Looks up "<userId>_settings" in the user_preferences file and prefers loginName, then
        // userName, then a default of 打卡达人_ plus the last four characters of the id. For example
        // id "abc123456" gives "打卡达人_3456", and an id shorter than four characters is used whole
        // because of the Math.max(0, ...) start index.
        try {
            // 从首选项中获取用户信息
            SharedPreferences prefs = getSharedPreferences("user_preferences", MODE_PRIVATE);
            String userInfoKey = userId + "_settings";
            String userInfoJson = prefs.getString(userInfoKey, "");
            
            if (userInfoJson != null && !userInfoJson.isEmpty()) {
                // 解析用户信息JSON
                try {
                    JSONObject userJson = new JSONObject(userInfoJson);
                    if (userJson.has("loginName")) {
                        String loginName = userJson.getString("loginName");
                        if (loginName != null && !loginName.isEmpty()) {
                            Log.i(TAG, "成功从preference获取loginName: " + loginName);
                            return loginName;
                        }
                    }
                    // 尝试获取userName作为备选
                    if (userJson.has("userName")) {
                        String userName = userJson.getString("userName");
                        if (userName != null && !userName.isEmpty()) {
                            Log.i(TAG, "从preference获取userName作为loginName: " + userName);
                            return userName;
                        }
                    }
                } catch (JSONException e) {
                    // A malformed JSON string is only logged; control falls through to the default
                    // name below.
                    Log.e(TAG, "解析用户信息JSON失败: " + e.getMessage());
                }
            }
            
            // 如果无法从首选项获取，生成一个默认名称
            String defaultName = "打卡达人_" + userId.substring(Math.max(0, userId.length() - 4));
            Log.i(TAG, "preference中未找到用户信息，使用默认loginName: " + defaultName);
            return defaultName;
        } catch (Exception e) {
            Log.e(TAG, "获取loginName失败: " + e.getMessage());
            return "打卡达人_" + userId.substring(Math.max(0, userId.length() - 4));
        }
    }
    
    /**
     * 压缩图片
     * @param originalPath 原始图片路径
     * @param maxFileSize 最大文件大小（字节）
     * @return 压缩后的图片路径
     */
    public final String compressImage(String originalPath, int maxFileSize) {
        // The pipeline runs size check, decode with EXIF rotation, a quality-50 JPEG, then either
        // a binary search on quality (under the limit) or downscaling (at or over it), and finally
        // the watermark. Every early exit except the null-path case returns originalPath, so a
        // caller cannot tell a fallback from success by checking for null.
        Log.d(TAG, "开始压缩图片: 路径=" + originalPath + ", 目标大小=" + (maxFileSize / 1024) + "KB");
        
        Bitmap originalBitmap = null;
        try {
            if (originalPath == null || originalPath.isEmpty()) {
                Log.e(TAG, "文件路径为空");
                return null;
            }
            
            // 检查文件是否存在
            File originalFile = new File(originalPath);
            if (!originalFile.exists()) {
                Log.e(TAG, "原始图片文件不存在: " + originalPath);
                return originalPath;
            }
            
            long originalSize = originalFile.length();
            Log.i(TAG, "图片压缩: 原始大小 " + (originalSize / 1024) + "KB");
            
            // 如果原始文件已经小于目标大小，直接返回
            if (originalSize <= maxFileSize) {
                Log.i(TAG, "图片已经小于目标大小，无需压缩");
                return originalPath;
            }
            
            // 加载并旋转图片
            originalBitmap = loadAndRotateBitmap(originalPath);
            if (originalBitmap == null) {
                Log.e(TAG, "加载和旋转图片失败");
                return originalPath;
            }
            
            // 确保调用copy()的Bitmap具有非空Bitmap.Config
            if (originalBitmap.getConfig() == null) {
                Log.i(TAG, "检测到硬件位图，转换为软件位图");
                Bitmap softwareBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    originalBitmap.recycle();
                }
                originalBitmap = softwareBitmap;
            }
            
            // 获取存储目录
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // All intermediate files go into the same pictures directory as the capture; if it
            // cannot be obtained or created, the original path is used.
            if (storageDir == null || !ensureDirectoryExists(storageDir)) {
                Log.e(TAG, "无法获取或创建存储目录");
                return originalPath;
            }
            
            // 创建临时文件名
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String baseFileName = "COMPRESSED_" + timeStamp;
            
            // 1. 首先以质量50压缩
            File firstAttempt = File.createTempFile(baseFileName, ".jpg", storageDir);
            // 从质量50开始压缩
            boolean firstCompressionSuccess = saveBitmapAsJpeg(originalBitmap, firstAttempt, 50);
            
            // A zero-length file counts as failure too; scaling at quality 50 is then tried, and
            // the original is returned only if that also produces nothing.
            if (!firstCompressionSuccess || firstAttempt.length() == 0) {
                Log.e(TAG, "初始质量压缩失败，尝试其他方法");
                // 如果初始压缩失败，删除文件并尝试缩小图片
                if (firstAttempt != null && firstAttempt.exists()) {
                    firstAttempt.delete();
                }
                
                // 尝试缩放图片
                File scaledFile = scaleBitmapToSize(originalBitmap, baseFileName, storageDir, maxFileSize);
                if (scaledFile != null && scaledFile.length() > 0) {
                    firstAttempt = scaledFile;
                } else {
                    Log.e(TAG, "缩放方法也失败，返回原图");
                    return originalPath;
                }
            }
            
            long firstAttemptSize = firstAttempt.length();
            Log.i(TAG, "最低质量压缩后大小: " + (firstAttemptSize / 1024) + "KB");
            
            File finalFile = firstAttempt;
            long finalSize = firstAttemptSize;
            
            // With the 524288-byte limit, a 300 KB quality-50 file goes to the binary search,
            // which may raise quality toward the limit; a 900 KB one keeps quality 50 and has its
            // resolution reduced instead. A size exactly equal to the limit takes the scaling
            // branch.
            if (finalSize < maxFileSize) {
                // 2. 如果已小于目标大小，使用二分查找找到最佳质量
                File binaryFile = compressByBinarySearch(originalBitmap, baseFileName, storageDir, maxFileSize);
                if (binaryFile != null && binaryFile.exists()) {
                    // 删除之前的文件
                    if (!firstAttempt.equals(binaryFile)) {
                        firstAttempt.delete();
                    }
                    finalFile = binaryFile;
                    finalSize = finalFile.length();
                }
            } else {
                // 3. 如果仍然大于目标大小，尝试缩小图片尺寸
                File scaledFile = scaleBitmapToSize(originalBitmap, baseFileName, storageDir, maxFileSize);
                if (scaledFile != null && scaledFile.exists()) {
                    // 删除之前的文件
                    if (!firstAttempt.equals(scaledFile)) {
                        firstAttempt.delete();
                    }
                    finalFile = scaledFile;
                    finalSize = finalFile.length();
                }
            }
            
            // A zero-length result is removed and the original path is used instead.
            if (finalFile.length() == 0) {
                Log.e(TAG, "压缩后文件大小为0");
                if (finalFile.exists()) {
                    finalFile.delete();
                }
                return originalPath;
            }
            
            Log.i(TAG, "图片压缩完成: 原始大小 " + (originalSize/1024) + "KB -> 压缩后 " + (finalSize/1024) + "KB");
            
            // 添加水印
            String watermarkedPath = addWatermark(finalFile.getAbsolutePath());
            if (watermarkedPath != null && !watermarkedPath.equals(finalFile.getAbsolutePath())) {
                // 成功添加水印，删除压缩后无水印的文件
                finalFile.delete();
                return watermarkedPath;
            }
            
            return finalFile.getAbsolutePath();
            
        } catch (Exception e) {
            Log.e(TAG, "图片压缩过程中发生异常: " + e.getMessage(), e);
            return originalPath;
        } finally {
            // Only the decoded bitmap is released here; intermediate files from abandoned branches
            // are deleted inline above.
            if (originalBitmap != null && !originalBitmap.isRecycled()) {
                originalBitmap.recycle();
            }
        }
    }
    
    /**
     * 使用二分查找法找到最佳的JPEG质量
     * 在目标文件大小范围内快速找到最接近的质量参数
     */
    public final File compressByBinarySearch(Bitmap bitmap, String baseFileName, File storageDir, int maxFileSize) {
        // Searches the open range (0, 100) by halving, so qualities 0 and 100 are never tried and
        // there are at most seven encodes. A file under the limit raises minQuality and any other
        // size lowers maxQuality. A size within 5% returns at once; otherwise the file nearest the
        // limit, above or below, is kept. Example: limit 524288 gives tolerance 26214; quality 50
        // at 307200 bytes sets min=50, then 75 at 491520 bytes misses by 32768, becomes best, and
        // the next try is 87.
        Log.i(TAG, "使用二分查找优化压缩质量");
        int minQuality = 0;
        int maxQuality = 100;
        int bestQuality = 0;
        long bestSize = Long.MAX_VALUE;
        File bestFile = null;
        
        // 可接受的文件大小偏差（与目标大小相差不超过5%）
        int tolerance = (int) (maxFileSize * 0.05);
        
        while (maxQuality - minQuality > 1) {
            int midQuality = (minQuality + maxQuality) / 2;
            try {
                File tempFile = File.createTempFile(baseFileName, "_Q" + midQuality + ".jpg", storageDir);
                boolean success = saveBitmapAsJpeg(bitmap, tempFile, midQuality);
                if (success && tempFile.length() > 0) {
                    long fileSize = tempFile.length();
                    
                    // 如果文件大小在可接受范围内，直接使用这个结果
                    if (Math.abs(fileSize - maxFileSize) <= tolerance) {
                        if (bestFile != null && !bestFile.equals(tempFile)) {
                            bestFile.delete();
                        }
                        return tempFile;
                    }
                    
                    // 记录最接近的结果
                    if (Math.abs(fileSize - maxFileSize) < Math.abs(bestSize - maxFileSize)) {
                        if (bestFile != null) {
                            bestFile.delete();
                        }
                        bestSize = fileSize;
                        bestQuality = midQuality;
                        bestFile = tempFile;
                    } else {
                        tempFile.delete();
                    }
                    
                    // 调整搜索范围
                    if (fileSize < maxFileSize) {
                        minQuality = midQuality;
                    } else {
                        maxQuality = midQuality;
                    }
                } else {
                    // A failed encode stops the search and returns the best found so far, possibly
                    // null, in which case compressImage keeps its quality-50 file.
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                    break;
                }
            } catch (Exception e) {
                Log.e(TAG, "二分查找过程中发生错误: " + e.getMessage());
                break;
            }
        }
        
        Log.i(TAG, "二分查找完成，最佳质量: " + bestQuality + ", 压缩后大小: " + (bestSize / 1024) + "KB");
        return bestFile;
    }
    
    /**
     * 清理临时压缩文件
     */
    public final void deleteCompressedFile() {
        // Called from onDestroy; when compression fell back, compressedPath equals photoPath and
        // the file removed is the captured photo itself.
        if (!compressedPath.isEmpty()) {
            File file = new File(compressedPath);
            if (file.exists() && file.delete()) {
                Log.d(TAG, "清理临时压缩文件成功: " + compressedPath);
            }
        }
    }
    
    /**
     * 添加水印到图片
     * 在右上角添加用户loginName和当前时间
     */
    public final String addWatermark(String imagePath) {
        // Returns imagePath unchanged on every failure, so callers detect success by getting a
        // different path back, as compressImage does.
        if (imagePath == null || imagePath.isEmpty()) {
            Log.e(TAG, "图片路径为空，无法添加水印");
            return imagePath;
        }
        
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        File watermarkedFile = null;
        
        try {
            // 加载原始图片
            bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap == null) {
                Log.e(TAG, "无法加载图片: " + imagePath);
                return imagePath;
            }
            
            // 创建可编辑的位图
            Bitmap watermarkedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (watermarkedBitmap == null) {
                Log.e(TAG, "无法创建可编辑位图");
                return imagePath;
            }
            
            Canvas canvas = new Canvas(watermarkedBitmap);
            
            // 获取用户信息
            String userId = UserStorage.getUserId();
            String watermarkText = "游客";
            
            // 尝试获取用户名
            UserInfo userInfo = UserStorage.getUserInfo(userId + "_settings");
            if (userInfo != null && userInfo.getLoginName() != null && !userInfo.getLoginName().isEmpty()) {
                watermarkText = userInfo.getLoginName();
            }
            
            // 添加时间信息
            String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
            // Two lines result, "<name>到此一游" and the time to the minute, which are split on the
            // newline below.
            String fullWatermark = watermarkText + "到此一游\n" + currentTime;
            
            // 设置画笔
            Paint paint = new Paint();
            paint.setColor(Color.WHITE); // 白色文字
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(Typeface.DEFAULT_BOLD); // 加粗字体
            paint.setTextSize(40);
            paint.setAntiAlias(true);
            
            // 计算文字位置
            String[] lines = fullWatermark.split("\\n");
            // Line height is the font's ascent-to-descent span plus 10 px of spacing; the total
            // drops the trailing 10, so two lines of span h give 2(h+10)−10 = 2h+10.
            float lineHeight = paint.descent() - paint.ascent() + 10; // 增加行间距
            float totalHeight = lines.length * lineHeight - 10; // 最后一行不计行间距
            
            // 计算每行文字的最大宽度以确定背景框宽度
            float maxLineWidth = 0;
            for (String line : lines) {
                float lineWidth = paint.measureText(line);
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
            }
            
            // 创建半透明背景
            Paint bgPaint = new Paint();
            bgPaint.setColor(Color.BLACK);
            bgPaint.setAlpha(100); // 设置透明度
            
            // 绘制右上角水印
            float padding = 20; // 边缘内边距
            float x = watermarkedBitmap.getWidth() - maxLineWidth - padding;
            float y = padding;
            
            // 绘制背景矩形（在文字后面）
            float bgPadding = 10;
            // The box extends 10 px to the left and right of the text and 10 px below it, but
            // starts at y itself, so there is no extra margin above.
            canvas.drawRect(
                x - bgPadding, 
                y, 
                x + maxLineWidth + bgPadding, 
                y + totalHeight + bgPadding, 
                bgPaint
            );
            
            // 从上到下绘制每行文字
            float textY = y - paint.ascent(); // 调整起始点以考虑文字基线
            for (String line : lines) {
                canvas.drawText(line, x, textY, paint);
                textY += lineHeight;
            }
            
            // 保存水印图片
            String watermarkFileName = "WATERMARKED_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            
            // 确保存储目录存在
            if (storageDir == null || !ensureDirectoryExists(storageDir)) {
                Log.e(TAG, "无法创建存储目录");
                return imagePath;
            }
            
            watermarkedFile = File.createTempFile(watermarkFileName, ".jpg", storageDir);
            
            fos = new FileOutputStream(watermarkedFile);
            // 添加水印时使用较高质量，确保清晰度
            watermarkedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            
            Log.i(TAG, "水印添加成功，新文件路径: " + watermarkedFile.getAbsolutePath());
            return watermarkedFile.getAbsolutePath();
            
        } catch (Exception e) {
            Log.e(TAG, "添加水印过程中发生错误: " + e.getMessage(), e);
            // 清理可能创建的文件
            if (watermarkedFile != null && watermarkedFile.exists()) {
                watermarkedFile.delete();
            }
            return imagePath;
        } finally {
            // 确保所有资源都被正确释放
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    // 忽略关闭异常
                }
            }
        }
    }
    
    /**
     * 将位图保存为JPEG文件
     */
    public final boolean saveBitmapAsJpeg(Bitmap bitmap, File outFile, int quality) {
        // Returns compress's own result, with a null or recycled bitmap, a null file or an I/O
        // exception turned into false; the stream is closed on every path.
        if (bitmap == null || bitmap.isRecycled()) {
            Log.e(TAG, "尝试压缩已回收或空的位图");
            return false;
        }
        
        FileOutputStream fos = null;
        try {
            if (outFile == null) {
                Log.e(TAG, "目标文件为null");
                return false;
            }
            
            fos = new FileOutputStream(outFile);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (Exception e) {
            Log.e(TAG, "压缩位图到文件失败: " + e.getMessage());
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    // 忽略关闭异常
                }
            }
        }
    }

    /**
     * 根据位图大小计算采样率
     * @param imagePath 图片路径
     * @param targetWidth 目标宽度
     * @param targetHeight 目标高度
     * @return 采样率
     */
    public final int calculateInSampleSize(String imagePath, int targetWidth, int targetHeight) {
        // Reads only the image header and returns a power of two. Example: a 4000×3000 file with
        // target 1000×750 has 4000 > 2000, so the sample size doubles to 2, where 2000 > 2000 is
        // false and the loop stops; the shrink loop then needs 2000 < 500, which is false, so 2 is
        // returned.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        
        if (width > targetWidth * 2 || height > targetHeight * 2) {
            // 按2的幂增大采样率，直到尺寸不超过目标尺寸的两倍
            while ((width / inSampleSize) > targetWidth * 2 || 
                   (height / inSampleSize) > targetHeight * 2) {
                inSampleSize *= 2;
            }
        }
        
        // 如果图片太小，不需要过多采样
        while (width / inSampleSize < targetWidth / 2 && 
               height / inSampleSize < targetHeight / 2 && 
               inSampleSize > 1) {
            inSampleSize /= 2;
        }
        
        return inSampleSize;
    }
    
    /**
     * 确保目录存在，如果不存在则创建
     */
    public final boolean ensureDirectoryExists(File directory) {
        if (directory.exists()) {
            return true;
        }
        
        // mkdirs returns false if it could not create the directory or one of its parents.
        return directory.mkdirs();
    }
    
    /**
     * 缩放图片到指定文件大小
     * @param bitmap 原始位图
     * @param baseFileName 基础文件名
     * @param storageDir 存储目录
     * @param maxFileSize 最大文件大小
     * @return 缩放后的图片文件
     */
    public final File scaleBitmapToSize(Bitmap bitmap, String baseFileName, File storageDir, int maxFileSize) throws IOException {
        // Starts at full size and lowers the factor by 0.2 while it stays above 0.05, encoding
        // each step at quality 50 into its own temp file; for example, a 4000×3000 bitmap at
        // factor 0.6 becomes 2400×1800.
        Log.i(TAG, "开始图片缩放处理，目标大小: " + (maxFileSize / 1024) + "KB");
        
        float scaleFactor = 1.0f;
        File bestFile = null;
        
        // 逐步缩小图片尺寸
        while (scaleFactor > 0.05f) {
            try {
                // 应用缩放
                int newWidth = Math.max(1, Math.round(bitmap.getWidth() * scaleFactor));
                int newHeight = Math.max(1, Math.round(bitmap.getHeight() * scaleFactor));
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                
                // 保存到临时文件
                File tempFile = File.createTempFile(baseFileName, "_S" + (int)(scaleFactor * 100) + ".jpg", storageDir);
                boolean success = saveBitmapAsJpeg(scaledBitmap, tempFile, 50);
                scaledBitmap.recycle();
                
                if (success && tempFile.length() > 0) {
                    long fileSize = tempFile.length();
                    // The first file within the limit ends the loop and replaces any kept file.
                    if (fileSize <= maxFileSize) {
                        Log.i(TAG, "图片缩放后满足大小要求: " + (fileSize / 1024) + "KB, 缩放比例: " + scaleFactor);
                        if (bestFile != null) {
                            bestFile.delete();
                        }
                        bestFile = tempFile;
                        break;
                    } else if (bestFile == null || fileSize < bestFile.length()) {
                        if (bestFile != null) {
                            bestFile.delete();
                        }
                        bestFile = tempFile;
                    } else {
                        tempFile.delete();
                    }
                } else {
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                }
                
                scaleFactor -= 0.2f;
            } catch (Exception e) {
                Log.e(TAG, "缩放图片时出错: " + e.getMessage());
                break;
            }
        }
        
        if (bestFile != null) {
            Log.i(TAG, "使用缩放后的图片，大小: " + (bestFile.length() / 1024) + "KB");
            // 如果缩放后的图片仍然较大，尝试再进行一次质量压缩
            File originalFile = new File(bitmap.toString());
            if (originalFile.exists() && bestFile.length() > originalFile.length() * 0.7) {
                Log.i(TAG, "缩放后仍较大，尝试进一步压缩质量");
                File finalFile = File.createTempFile(baseFileName, "_FINAL.jpg", storageDir);
                if (saveBitmapAsJpeg(bitmap, finalFile, 30)) {
                    bestFile.delete();
                    bestFile = finalFile;
                }
            }
        } else {
            Log.e(TAG, "图片缩放失败");
        }
        
        return bestFile;
    }

    
    /**
     * 加载并旋转图片以正确显示
     */
    public final Bitmap loadAndRotateBitmap(String imagePath) {
        // Decodes as RGB_565, which uses half the memory of ARGB_8888 and has no alpha channel,
        // then bakes the EXIF orientation into the pixels so later encodes, which carry no EXIF,
        // come out upright.
        try {
            // 先只解码图片尺寸，不加载实际像素数据
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            
            // 计算采样率
            int sampleSize = calculateInSampleSize(imagePath, options.outWidth, options.outHeight);
            
            // 使用采样率加载图片
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.RGB_565; // 使用16位色深减少内存
            
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            if (bitmap == null) {
                Log.e(TAG, "无法解码图片: " + imagePath);
                return null;
            }
            
            // 读取EXIF信息进行旋转
            ExifInterface exif = new ExifInterface(imagePath);
            // Only the three pure rotations are handled; mirrored or transposed orientation values
            // fall through and leave the matrix as identity.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }
            
            // With an identity matrix on an immutable bitmap, createBitmap can return the same
            // object, which is why the recycle below compares references before freeing.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, 
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            
            // 如果原图和旋转图不同，回收原图
            if (!bitmap.isRecycled() && bitmap != rotatedBitmap) {
                bitmap.recycle();
            }
            
            return rotatedBitmap;
        } catch (Exception e) {
            Log.e(TAG, "加载并旋转图片失败: " + e.getMessage());
            return null;
        }
    }
    
    /**
     * 显示相机权限被拒绝的引导对话框
     */
    public final void showCameraPermissionDialog(String title, String message) {
        // Shown after a camera denial; its positive button posts AppSettingsOpener 200 ms later on
        // the main looper, after this dialog has closed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        
        // 添加"去设置"按钮，延迟跳转到应用设置页面
        builder.setPositiveButton("去设置", (dialog, which) -> {
            Log.d(TAG, "用户点击设置按钮，准备跳转到应用设置页面");
            new Handler(Looper.getMainLooper()).postDelayed(new AppSettingsOpener(this), 200);
        });
        
        // 添加"知道了"按钮
        builder.setNegativeButton("知道了", (dialog, which) -> {
            Log.d(TAG, "用户点击知道了按钮");
        });
        
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
        
        Log.d(TAG, "显示相机权限拒绝引导对话框");
    }
    
    // 在onDestroy中清理资源
    @Override
    public void onDestroy() {
        // When onCreate redirected to login, compressedPath is still empty at this point, so
        // nothing is deleted.
        super.onDestroy();
        // 停止位置更新
        LocationUtils.removeLocationUpdates(this, locationListener);
        
        // 清理临时压缩文件
        deleteCompressedFile();
    }
    
    /**
     * 位置更新监听器
     */
    public LocationListener locationListener = new LocationListener() {
        // An instance field initialised at construction, so it already exists when requestLocation
        // passes it on, even though it is declared further down. Null fixes are ignored, keeping
        // the last position instead of clearing it.
        @Override
        public void onLocationChanged(Location loc) {
            if (loc != null) {
                location = loc;
                Log.d(TAG, "位置更新: " + location.getLatitude() + "," + location.getLongitude());
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "位置提供者已禁用: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "位置提供者已启用: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "位置提供者状态改变: " + provider + " status: " + status);
        }
    };
    
    /**
     * 权限请求结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only grantResults[0] is checked because each request in this class asks for a single
        // permission; an empty array, which a cancelled request can produce, counts as a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            Log.d(TAG, "相机权限请求结果回调");
            
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户授予了相机权限，开始拍照
                Log.d(TAG, "用户授予相机权限");
                
                // 重置权限弹窗显示状态
                permissionDialogShowing = false;
                Log.d(TAG, "相机权限已授予，重置权限弹窗显示状态");
                
                // 启动相机
                dispatchTakePictureIntent();
            } else {
                // 用户拒绝了相机权限
                Log.d(TAG, "用户拒绝相机权限");
                
                // 重置权限请求标志
                permissionDialogShowing = false;
                Log.d(TAG, "相机权限被拒绝，重置权限弹窗显示状态");
                
                // 延迟显示引导对话框，避免在权限请求结果回调中立即显示对话框
                Handler handler = new Handler(Looper.getMainLooper());
                // The explicit reference is needed because inside the anonymous Runnable below,
                // this refers to the Runnable and not the activity.
                final StampActivity context = this;
                
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 显示引导用户去设置页面授权的对话框
                        context.showCameraPermissionDialog("相机权限被拒绝", 
                            "拍照打卡功能需要相机权限来拍摄照片。请前往应用设置中授予相机权限。");
                    }
                }, 500); // 延迟500毫秒显示对话框
            }
        } else if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // A location denial only logs; location stays null, and onSubmitClick silently refuses
            // to submit for as long as this screen stays open, because nothing here asks again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户授予了位置权限，请求位置
                requestLocation();
            } else {
                Log.d(TAG, "需要位置权限才能打卡");
            }
        }
    }
}
