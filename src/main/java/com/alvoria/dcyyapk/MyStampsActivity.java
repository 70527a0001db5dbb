/*
 * Shows the signed-in user's check-in stamps as a swipeable card pager beside a map, and lets the
 * user hide, delete or save a stamp, or bundle ticked stamps into an exported route page. onCreate
 * resolves the user id from the intent or the current auth session, then binds views, wires
 * listeners, starts the map and loads stamps asynchronously. Both the map-ready callback and the
 * load callback redraw the current card, so whichever finishes last places the marker. The stamps
 * list is shared by reference with the adapter, and selectedPositions holds pager indices that the
 * checkbox, deletion and export all read or rewrite; database callbacks hop back with
 * runOnUiThread before touching views or lists.
 */
package com.alvoria.dcyyapk;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.cloud.storage.core.AGCStorageManagement;
import com.huawei.agconnect.cloud.storage.core.StorageReference;
import com.huawei.agconnect.cloud.storage.core.StorageTask;
import com.huawei.agconnect.cloud.storage.core.UploadTask;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.alvoria.dcyyapk.model.StampInfoNew;
import com.alvoria.dcyyapk.model.UserInfo;
import com.alvoria.dcyyapk.utils.DBUtils;

import app.storage.CloudStorageUtils;
import app.storage.LocationUtils;
import app.storage.UserStorage;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Activity holding every view reference and all screen state as public fields; everything here
 * runs on the UI thread except the bodies of the three new Thread workers (export, original-image
 * download and cloud image removal).
 */
public class MyStampsActivity extends AppCompatActivity {
    public static final String TAG = "MyStampsActivity";
    /**
     * Key under which the map view's own state is nested inside the activity's saved-state bundle;
     * onSaveInstanceState writes it and initMap reads it back on recreation.
     */
    public static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    
    // HMS Core SDK相关变量
    public AGCStorageManagement storageManagement;
    
    public ViewPager2 viewPager;
    public MapView mapView;
    public Button backButton;
    public Button deleteButton;
    public Button visibilityButton;
    public Button exportButton;
    public EditText titleInput;
    public CheckBox selectCheckBox;
    public TextView dateText;
    public TextView uuidText;
    public TextView descriptionText;
    public StampAdapter adapter;
    public HuaweiMap huaweiMap;
    /**
     * Marker currently on the map; showStampInfo removes it before adding the next one, so at most
     * one stamp marker is shown at a time.
     */
    public Marker marker;
    /**
     * Backing list for the pager; the same instance is handed to StampAdapter, so clearing or
     * adding here changes what the adapter sees, and each change must be followed by
     * notifyDataSetChanged.
     */
    public List<StampInfoNew> stamps = new ArrayList<>();
    /**
     * Pager indices the user ticked for export, not stamp ids, so removing a stamp must shift the
     * larger ones down (see deleteCurrentStamp); onSelectionChanged keeps each index at most once.
     */
    public List<Integer> selectedPositions = new ArrayList<>();
    public String userId;
    /**
     * True while an export worker runs; startExport ignores clicks while it is set, and the
     * worker's finally block clears it again on the UI thread.
     */
    public boolean exporting = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_stamps);
        
        // 初始化HMS Core SDK
        storageManagement = AGCStorageManagement.getInstance();
        
        // 获取用户ID
        userId = getIntent().getStringExtra("userId");
        // With no id passed in the intent, fall back to the current auth session; when nobody is
        // signed in or the lookup throws, a toast is shown and the activity finishes and returns
        // before initUI, so nothing below runs.
        if (userId == null || userId.isEmpty()) {
            // 从云认证获取当前登录用户
            try {
                AGConnectAuth auth = AGConnectAuth.getInstance();
                AGConnectUser currentUser = auth.getCurrentUser();
                if (currentUser != null) {
                    userId = currentUser.getUid();
                } else {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, "获取用户ID失败: " + e.getMessage());
                Toast.makeText(this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        
        // 初始化UI
        initUI();
        
        // 设置监听器
        setListeners();
        
        // 初始化地图
        initMap(savedInstanceState);

        // 加载打卡记录
        loadStamps();
    }
    
    /**
     * The map view needs each activity lifecycle event forwarded to it; these overrides pass them
     * on one-for-one after the superclass call.
     */
    @Override
    public void onStart() {
        super.onStart();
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
        // mapView is still null when onCreate finished early, before initUI had assigned it.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Reuse a nested bundle if one already sits under the key, otherwise create and attach it,
        // then let the map view write its own state into that bundle.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }
        
        mapView.onSaveInstanceState(mapViewBundle);
    }
    
    /**
     * Binds the layout's views to fields and attaches the adapter; it must run before setListeners
     * and initMap, which both dereference these fields.
     */
    public final void initUI() {
        viewPager = findViewById(R.id.paddingPager);
        backButton = findViewById(R.id.my_stamps_back_button);
        deleteButton = findViewById(R.id.my_stamps_delete_button);
        visibilityButton = findViewById(R.id.my_stamps_visibility_button);
        exportButton = findViewById(R.id.my_stamps_export_button);
        titleInput = findViewById(R.id.title_input);
        selectCheckBox = findViewById(R.id.select_checkbox);
        mapView = findViewById(R.id.gmap_view);
        dateText = findViewById(R.id.current_stamp_date);
        uuidText = findViewById(R.id.current_stamp_uuid);
        descriptionText = findViewById(R.id.current_stamp_description);
        // The adapter receives the very same stamps list, not a copy, which is why loadStamps and
        // deleteCurrentStamp only edit stamps and then notify the adapter.
        adapter = new StampAdapter(this, stamps);
        viewPager.setAdapter(adapter);
        
        // OFFSCREEN_PAGE_LIMIT_DEFAULT leaves retention of off-screen pages to the underlying
        // RecyclerView's own caching, and the transformer below adds a 10 px gap between pages.
        viewPager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        
        // 设置页面间距
        viewPager.setPageTransformer(new MarginPageTransformer(10));
    }
    
    /**
     * Hands the saved map state, or null on a first start, to the map view, then asks for the map
     * asynchronously.
     */
    public final void initMap(Bundle savedInstanceState) {
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }
        
        // onCreate must reach the map view before getMapAsync and before the forwarded onStart and
        // onResume calls.
        mapView.onCreate(mapViewBundle);
        // 设置地图回调，当地图可用时会回调
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(HuaweiMap map) {
                huaweiMap = map;
                huaweiMap.getUiSettings().setZoomControlsEnabled(true);
                
                // 如果已经有打卡记录，则更新地图位置
                if (!stamps.isEmpty()) {
                    // Covers the case where loadStamps filled the list before the map became
                    // ready; in the opposite order, loadStamps' own callback draws the current
                    // stamp once data arrives.
                    updateMapPosition(viewPager.getCurrentItem());
                    showStampInfo(viewPager.getCurrentItem());
                }
            }
        });
    }
    
    public final void setListeners() {
        // 返回按钮监听器
        backButton.setOnClickListener(this::onBackClick);
        
        // 删除按钮监听器
        deleteButton.setOnClickListener(v -> {
            // 检查用户状态
            if (!checkUserStatus()) {
                return;
            }
            // Deletion only proceeds through the dialog's positive button, which calls
            // onDeleteConfirmed and then deleteCurrentStamp; the negative button just closes the
            // dialog.
            new AlertDialog.Builder(this)
                .setTitle("确认删除")
                .setMessage("删除后不可恢复，确定要删除这条打卡记录吗？")
                .setPositiveButton("确定", this::onDeleteConfirmed)
                .setNegativeButton("取消", null)
                .show();
        });
        
        // 隐藏按钮监听器
        visibilityButton.setOnClickListener(v -> {
            // 检查用户状态
            if (!checkUserStatus()) {
                return;
            }
            // With an empty list, getCurrentItem would be used to index nothing, so the click is
            // ignored.
            if (stamps.isEmpty()) return;
            
            int currentPosition = viewPager.getCurrentItem();
            // The stamp and its visibility are captured when the dialog opens; confirming acts on
            // this captured stamp even if the user swipes to another page while the dialog is
            // showing.
            StampInfoNew stamp = stamps.get(currentPosition);
            boolean isVisible = stamp.getVisible();
            
            // 明确设置按钮文字
            String actionText = isVisible ? "隐藏" : "显示";
            // Title and message follow the captured state: a visible stamp asks to hide, and
            // confirming calls setStampVisibility(stamp, false); a hidden one asks to show and
            // passes true.
            new AlertDialog.Builder(this)
                .setTitle("确认" + actionText)
                .setMessage(isVisible ? 
                          "隐藏后只有您自己能浏览该打卡记录，其他人无法查看，确定要隐藏吗？" : 
                          "显示后所有人都能查看该打卡记录，确定要显示吗？")
                .setPositiveButton("确定", (dialog, which) -> onVisibilityConfirmed(stamp, isVisible, dialog, which))
                .setNegativeButton("取消", null)
                .show();
        });
        
        // 设置ViewPager2页面变化监听器
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Every page change syncs the checkbox with selectedPositions and redraws the text
                // fields, visibility label and map marker for the new position.
                super.onPageSelected(position);
                // 更新地图位置
                updateMapPosition(position);
                // 更新复选框状态
                updateCheckboxState(position);
                // 显示当前打卡点信息
                showStampInfo(position);
            }
        });
        
        // 导出按钮监听器
        exportButton.setOnClickListener(v -> startExport());
        
        // 复选框监听器
        selectCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSelectionChanged(buttonView, isChecked));
    }
    
    /**
     * 读取指定位置打卡点的坐标
     */
    public final void updateMapPosition(int position) {
        // Returns without reading anything while the map is not ready or when position lies
        // outside 0..size-1, which also covers an empty list.
        if (huaweiMap == null || position < 0 || position >= stamps.size()) return;
        
        // Reads the stamp's stored coordinates; camera movement and the marker itself are handled
        // in showStampInfo.
        StampInfoNew stamp = stamps.get(position);
        double lat = stamp.getLatitude();
        double lng = stamp.getLongitude();
    }
    
    /**
     * 更新复选框状态
     */
    public final void updateCheckboxState(int position) {
        // 确保复选框的状态与当前位置的选中状态一致
        // 注意：不添加或移除selectedPositions中的元素，只更新复选框的显示状态
        boolean isSelected = selectedPositions.contains(position);
        // setChecked fires the checked-change listener when the state actually changes, so
        // onSelectionChanged runs for the current page; because the value matches
        // selectedPositions for that page, the add or remove there finds nothing to change.
        selectCheckBox.setChecked(isSelected);
    }
    
    /**
     * 显示打卡点信息
     */
    public final void showStampInfo(int position) {
        // Out-of-range positions are ignored, which also covers the empty list during loading or
        // after the last deletion.
        if (position < 0 || position >= stamps.size()) return;
        
        StampInfoNew stamp = stamps.get(position);
        
        // 设置日期和描述
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Shown to the minute here, while the exported page prints seconds through formatDateTime;
        // both use the device's default time zone.
        dateText.setText(sdf.format(stamp.getStampDate()));
        // 显示打卡ID
        if (stamp.getStampUuid() != null && !stamp.getStampUuid().isEmpty()) {
            uuidText.setText(stamp.getStampUuid());
        } else {
            uuidText.setText("无ID");
        }
        if (stamp.getDescription() != null && !stamp.getDescription().isEmpty()) {
            descriptionText.setText(stamp.getDescription());
        } else {
            descriptionText.setText("暂无描述");
        }

        // 更新隐藏按钮文字
        if (visibilityButton != null) {
            // The button names the action, not the state: a visible stamp shows the hide label, a
            // hidden one shows the show label, matching the dialog in setListeners.
            boolean isVisible = stamp.getVisible();
            visibilityButton.setText(isVisible ? "隐藏" : "显示");
        }

        // 检查地图是否已初始化
        if (huaweiMap == null) return;

        // 转换坐标后移动地图
        LatLng location = LocationUtils.convertCoordinateBlocking(this, new LatLng(stamp.getLatitude(), stamp.getLongitude()));
        // Centres the camera directly, without animation, on the stamp at zoom level 15.
        huaweiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));

        // 清除旧标记
        if (marker != null) {
            // Drop the previous stamp's marker so only the current stamp stays marked.
            marker.remove();
        }

        // 添加新标记
        MarkerOptions markerOptions = new MarkerOptions()
                .position(location)
                .title("打卡位置")
                .snippet("纬度: " + stamp.getLatitude() + ", 经度: " + stamp.getLongitude())
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        // addMarker's result replaces the field so the next call to this method can remove it.
        marker = huaweiMap.addMarker(markerOptions);
        
        // 确保标记可点击
        if (marker != null) {
            marker.setClickable(true);
        }
        
        // 设置标记点击监听器
        huaweiMap.setOnMarkerClickListener(clickedMarker -> {
            // The click listener is replaced on every call and captures this stamp, so tapping the
            // marker opens navigation to the stamp last shown, using its stored coordinates and
            // its description, or a fixed default, as the label. Returning true consumes the
            // click.
            Double lat = stamp.getLatitude();
            Double lng = stamp.getLongitude();
            String title = stamp.getDescription() != null && !stamp.getDescription().isEmpty() ? 
                          stamp.getDescription() : "打卡位置";
            LocationUtils.showNavigationDialog(MyStampsActivity.this, lat, lng, title);
            return true;
        });
    }
    
    /**
     * 设置打卡记录的可见性
     */
    public final void setStampVisibility(StampInfoNew stamp, boolean newVisibility) {
        // 使用异步方式更新打卡记录可见性
        DBUtils.updateStampVisibilityAsync(userId, stamp.getStampUuid(), newVisibility, new DBUtils.DBResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                runOnUiThread(() -> {
                    // false means the database call completed but reported no update; it gets the
                    // same retry toast as an exception, and the local stamp and button keep their
                    // old state.
                    if (result) {
                        // The local flag and button label change only after the database confirms,
                        // so the next dialog opened for this stamp reflects the stored value.
                        stamp.setVisible(newVisibility);

                        // 更新按钮文字
                        visibilityButton.setText(newVisibility ? "隐藏" : "显示");

                        Toast.makeText(MyStampsActivity.this,
                            "打卡记录已" + (newVisibility ? "显示" : "隐藏"),
                            Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MyStampsActivity.this, "更新失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    Log.e(TAG, "更新打卡记录可见性失败: " + e.getMessage());
                    Toast.makeText(MyStampsActivity.this, "更新失败，请重试", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }
    
    /**
     * 检查用户状态
     */
    public final boolean checkUserStatus() {
        // Looks up cached user info under the user id plus a settings suffix. Only a record whose
        // status is something other than active blocks the action; a missing record or a lookup
        // exception both return true, and the action goes ahead.
        try {
            // 获取用户信息
            String settingsKey = userId + "_settings";
            UserInfo userInfo = UserStorage.getUserInfo(settingsKey);
            // equals is called on the literal, so a record with a null status also counts as not
            // active and blocks the action.
            if (userInfo != null && !"active".equals(userInfo.getStatus())) {
                Toast.makeText(this, "用户状态异常，请联系管理员", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "检查用户状态失败: " + e.getMessage());
            // 即使检查失败，也允许操作继续
            return true;
        }
    }
    
    /**
     * 删除当前显示的打卡记录
     */
    public final void deleteCurrentStamp() {
        // Nothing to delete on an empty list; otherwise the current page's index and stamp are
        // captured before the asynchronous call, and the callback works with those captured
        // values.
        if (stamps.isEmpty()) return;

        int currentPosition = viewPager.getCurrentItem();
        StampInfoNew stampToDelete = stamps.get(currentPosition);

        // 异步删除数据库记录
        DBUtils.deleteStampAsync(userId, stampToDelete.getStampUuid(), new DBUtils.DBResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                runOnUiThread(() -> {
                    if (result) {
                        // 异步删除云端图片
                        if (stampToDelete.getStampImagePath() != null && !stampToDelete.getStampImagePath().isEmpty()) {
                            // Image removal runs on its own thread once the record is deleted. Its
                            // failure is only logged and never undoes the record deletion.
                            new Thread(() -> deleteCloudImage(stampToDelete)).start();
                        }

                        // 从列表中移除
                        stamps.remove(currentPosition);
                        // The Integer cast makes remove drop the value currentPosition instead of
                        // the element at that index; with selections [1, 2, 4] and card 2 deleted,
                        // it removes the entry 2.
                        selectedPositions.remove((Integer) currentPosition);
                        // Larger selections shift down by one so they keep pointing at the same
                        // stamps: continuing the example, [1, 4] becomes [1, 3].
                        for (int i = 0; i < selectedPositions.size(); i++) {
                            if (selectedPositions.get(i) > currentPosition) {
                                selectedPositions.set(i, selectedPositions.get(i) - 1);
                            }
                        }
                        // A full refresh makes the pager rebind every page, so the 1-based index
                        // labels recompute against the new size.
                        adapter.notifyDataSetChanged();

                        // 调整ViewPager位置
                        if (!stamps.isEmpty()) {
                            // Stay on the same index, which now holds the next stamp, or step back
                            // when the last card went: deleting index 4 of 5 leaves 4 items and
                            // moves to index 3.
                            int newPosition = Math.min(currentPosition, stamps.size() - 1);
                            viewPager.setCurrentItem(newPosition, true);
                            updateCheckboxState(newPosition);
                            updateMapPosition(newPosition);
                            showStampInfo(newPosition);
                        } else {
                            // 如果没有更多打卡记录，返回用户设定页面
                            Toast.makeText(MyStampsActivity.this, "暂无打卡记录", Toast.LENGTH_SHORT).show();
                            // 延迟返回，让用户看到提示
                            new Handler().postDelayed(() -> {
                                // 返回用户设定页面
                                Intent intent = new Intent(MyStampsActivity.this, UserSettingsActivity.class);
                                // Runs one second after the empty-list toast, opening the user
                                // settings screen and finishing this one so the empty pager is not
                                // left showing.
                                startActivity(intent);
                                finish();
                            }, 1000);
                        }

                        // This confirmation appears in both branches; when the list is now empty
                        // it follows the empty-list toast.
                        Toast.makeText(MyStampsActivity.this, "打卡记录已删除", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MyStampsActivity.this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    Log.e(TAG, "删除打卡记录失败: " + e.getMessage());
                    Toast.makeText(MyStampsActivity.this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * 删除云删除打卡图片
     */
    public static void deleteCloudImage(StampInfoNew stamp) {
        // Static, so it keeps no reference to the activity and depends only on the stamp's image
        // path; it is run on its own thread from deleteCurrentStamp.
        try {
            // 删除打卡图片
            CloudStorageUtils.deleteFile(stamp.getStampImagePath());
            Log.i(TAG, "删除打卡图片成功: " + stamp.getStampImagePath());
        } catch (Exception e) {
            Log.e(TAG, "删除云删除打卡图片失败: " + e.getMessage());
        }
    }

    /**
     * 比较两个打卡记录的日期
     */
    public static int compareByStampDate(StampInfoNew s1, StampInfoNew s2) {
        // Orders stamps by ascending timestamp in milliseconds; Long.compare avoids the overflow
        // that subtracting two long times and casting to int could cause. Both dates must be
        // non-null.
        return Long.compare(s1.getStampDate().getTime(), s2.getStampDate().getTime());
    }
    
    /**
     * 开始导出
     */
    public final void startExport() {
        // 1. 检查是否有选中的打卡记录
        if (selectedPositions.isEmpty()) {
            // Export needs at least one ticked card and a non-empty title; either missing shows a
            // toast and the button keeps its normal state.
            Toast.makeText(this, "请先选择要分享的打卡记录", Toast.LENGTH_SHORT).show();
            return;
        }

        // 2. 检查标题是否为空
        String title = titleInput.getText().toString().trim();
        // The title is trimmed, so input of only spaces counts as empty.
        if (title.isEmpty()) {
            Toast.makeText(this, "请输入游记标题", Toast.LENGTH_SHORT).show();
            return;
        }

        // 防止重复点击
        if (exporting) return;
        // The flag and the disabled button are set on the UI thread before the worker starts, so a
        // second click sees exporting already true.
        exporting = true;
        exportButton.setText("导出中...");
        exportButton.setEnabled(false);

        // 在后台线程中处理导出逻辑
        new Thread(() -> {
            // Worker thread: builds the page, writes it into the cache directory, uploads it,
            // blocks until the upload reports back, then inserts a share record; every UI change
            // is posted back with runOnUiThread.
            try {
                // 获取选中的打卡记录
                List<StampInfoNew> selectedStamps = new ArrayList<>();
                // Positions are turned into stamps at this moment, skipping any that no longer
                // fall inside the list; order follows the order of ticking until buildRouteHtml
                // sorts by date.
                for (int pos : selectedPositions) {
                    if (pos >= 0 && pos < stamps.size()) {
                        selectedStamps.add(stamps.get(pos));
                    }
                }

                // 生成HTML内容
                String htmlContent = buildRouteHtml(selectedStamps);

                // 保存HTML到本地临时文件
                File cacheDir = getCacheDir();
                // The name carries the current time in milliseconds, as in
                // route_export_<millis>.html, so repeated exports get distinct names both locally
                // and in storage.
                String fileName = "route_export_" + System.currentTimeMillis() + ".html";
                File htmlFile = new File(cacheDir, fileName);

                // try-with-resources flushes and closes the stream before the upload reads the
                // file; the page is written as UTF-8, matching the charset declared in its head.
                try (FileOutputStream fos = new FileOutputStream(htmlFile)) {
                    fos.write(htmlContent.getBytes(StandardCharsets.UTF_8));
                }

                // 上传到华为云
                String uploadPath = "routes/" + userId + "/" + fileName;

                // Stored under routes/<userId>/<fileName>, the same string later saved in the
                // record as routeDocPath.
                StorageReference ref = storageManagement.getStorageReference(uploadPath);
                StorageTask<UploadTask.UploadResult> task = ref.putFile(htmlFile);

                // 使用同步等待上传完成
                java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
                // The latch turns the asynchronous upload into a blocking wait on this worker;
                // success and lastError are atomics because the listeners run on another thread
                // than the one reading them.
                java.util.concurrent.atomic.AtomicBoolean success = new java.util.concurrent.atomic.AtomicBoolean(false);
                java.util.concurrent.atomic.AtomicReference<String> lastError = new java.util.concurrent.atomic.AtomicReference<>();

                task.addOnSuccessListener(result -> {
                    success.set(true);
                    latch.countDown();
                }).addOnFailureListener(e -> {
                    lastError.set(e.getMessage());
                    latch.countDown();
                });

                // 等待上传完成
                latch.await(60, java.util.concurrent.TimeUnit.SECONDS);

                // If 60 seconds pass without either listener firing, await returns with success
                // still false, so a timeout is reported like a failure, with a null error text.
                if (!success.get()) {
                    throw new Exception("文件上传失败: " + lastError.get());
                }

                // 生成分享UUID
                String shareUuid = UUID.randomUUID().toString().replace("-", "");

                // 保存分享记录
                Map<String, Object> record = new HashMap<>();
                // Record fields: likedCount starts at 0, generate and update dates are the same
                // moment, routeShareUuid is a random UUID with its dashes stripped to 32 hex
                // characters, and visible starts true.
                record.put("userId", userId);
                record.put("routeDocPath", uploadPath);
                record.put("likedCount", 0);
                record.put("routeTitle", title);
                record.put("routeGenerateDate", new Date());
                record.put("routeUpdateDate", new Date());
                if (!selectedStamps.isEmpty()) {
                    // lastUpdatedBy and leadingImagePath come from the first stamp in ticking
                    // order, not the earliest by date; selectedStamps can be empty when every
                    // ticked position fell out of range.
                    record.put("lastUpdatedBy", selectedStamps.get(0).getLoginName());
                    // 记录第一张打卡记录的图片路径
                    if (selectedStamps.get(0).getStampImagePath() != null) {
                        record.put("leadingImagePath", selectedStamps.get(0).getStampImagePath());
                    }
                }
                record.put("routeShareUuid", shareUuid);
                record.put("visible", true);

                // Called synchronously on the worker; an exception here lands in the catch below
                // and is reported as a failed export.
                DBUtils.insertRouteShareRecord(record);

                // 成功时的UI操作
                runOnUiThread(() -> {
                    // 显示导出成功的消息提示
                    Toast.makeText(this, "游记生成成功", Toast.LENGTH_SHORT).show();
                    // 取消所有打卡记录的选择状态
                    selectedPositions.clear();
                    // 刷新当前卡片的复选框状态
                    updateCheckboxState(viewPager.getCurrentItem());
                    // 打开"我的游记"界面
                    Intent intent = new Intent(this, MyTotalRouteActivity.class);
                    // Only on success: selections are cleared and the checkbox redrawn before the
                    // route list screen opens.
                    startActivity(intent);
                });
            } catch (Exception e) {
                Log.e(TAG, "生成游记失败: " + e.getMessage(), e);
                runOnUiThread(() -> {
                    Toast.makeText(this, "生成游记失败，请重试: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            } finally {
                // finally posts this reset on both the success and the failure path, so the button
                // always returns enabled with its normal label.
                runOnUiThread(() -> {
                    exporting = false;
                    exportButton.setText("做游记");
                    exportButton.setEnabled(true);
                });
            }
        }).start();
    }
    
    /**
     * 生成路线HTML内容
     */
    public final String buildRouteHtml(List<StampInfoNew> selectedStamps) {
        // 按打卡日期排序
        List<StampInfoNew> sortedStamps = new ArrayList<>(selectedStamps);
        // A copy is sorted by ascending stamp date, so the caller's list keeps its own order and
        // the publisher name comes from the earliest stamp.
        sortedStamps.sort(MyStampsActivity::compareByStampDate);

        // 获取用户名（取第一个打卡记录的用户名）
        String userName = sortedStamps.isEmpty() ? "未知用户" : sortedStamps.get(0).getLoginName();

        // 获取游记标题
        String title = titleInput.getText().toString().trim();

        // 生成HTML内容
        StringBuilder html = new StringBuilder();
        // Builds one self-contained HTML string: a head with inline CSS, a header with title,
        // stamp count and publisher, one card per stamp, then a closing line.
        html.append("<!DOCTYPE html>");
        html.append("<html lang=\"zh-CN\">");
        html.append("<head>");
        html.append("<meta charset=\"UTF-8\">");
        html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">");
        // The title and every other user-supplied value pass through escapeHtml before insertion,
        // so characters such as < or & show as text instead of markup.
        html.append("<title>").append(escapeHtml(title)).append("</title>");
        html.append("<link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/6.0.0/css/all.min.css\">");
        html.append("<style>");
        // 基础样式
        html.append("body { font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', 'Roboto', 'Helvetica Neue', Arial, sans-serif; margin: 0; padding: 20px; background-color: #f5f5f5; }");
        html.append(".header { text-align: center; margin-bottom: 30px; }");
        html.append(".stamp-list { display: grid; grid-template-columns: repeat(auto-fill, minmax(300px, 1fr)); gap: 20px; }");
        html.append(".stamp-item { background: white; border-radius: 8px; padding: 20px; box-shadow: 0 2px 4px rgba(0,0,0,0.1); }");
        html.append(".stamp-image { width: 100%; height: auto; max-height: 400px; object-fit: contain; border-radius: 4px; margin: 10px 0; display: block; }");
        html.append(".stamp-date { color: #666; font-size: 14px; }");
        html.append(".stamp-location { margin-top: 10px; }");

        // 地图图标样式
        html.append(".map-icon-link { display: inline-flex; align-items: center; padding: 8px 12px; background-color: #007AFF; color: white; text-decoration: none; border-radius: 20px; font-size: 14px; transition: background-color 0.3s; }");
        html.append(".map-icon-link:hover { background-color: #0056b3; text-decoration: none; }");
        html.append(".map-icon-link i { margin-right: 5px; font-size: 16px; }");

        // 坐标信息样式
        html.append(".coordinates { margin-bottom: 8px; font-size: 14px; color: #666; }");

        // 地图预览样式
        html.append(".map-preview { width: 100%; height: 120px; background-color: #f5f5f5; border-radius: 4px; margin-bottom: 8px; overflow: hidden; position: relative; }");
        html.append(".map-preview-img { width: 100%; height: 100%; object-fit: cover; }");
        html.append(".map-marker { position: absolute; top: 50%; left: 50%; transform: translate(-50%, -50%); color: #ff4d4f; font-size: 24px; text-shadow: 0 1px 2px rgba(0,0,0,0.3); }");
        html.append(".map-loading { display: flex; align-items: center; justify-content: center; width: 100%; height: 100%; background-color: #f5f5f5; color: #666; }");
        html.append(".map-error { display: flex; align-items: center; justify-content: center; width: 100%; height: 100%; background-color: #f5f5f5; color: #ff4d4f; }");
        
        // 打卡ID容器样式
        html.append(".stamp-uuid { margin-top: 10px; padding: 10px; background-color: #f5f5f5; border-radius: 4px; font-size: 14px; word-break: break-all; }");
        html.append("</style>");
        html.append("</head>");
        html.append("<body>");

        // 页面标题和发布者信息
        html.append("<div class=\"header\">");
        html.append("<h1>").append(escapeHtml(title)).append("</h1>");
        // The count printed is the number of stamps actually rendered after out-of-range positions
        // were dropped.
        html.append("<p>共 ").append(sortedStamps.size()).append(" 个打卡点</p>");
        html.append("<p>发布者: ").append(escapeHtml(userName)).append("</p>");
        html.append("</div>");

        // 打卡点列表
        html.append("<div class=\"stamp-list\">");
        for (StampInfoNew stamp : sortedStamps) {
            html.append("<div class=\"stamp-item\">");

            // 日期
            html.append("<p class=\"stamp-date\">").append(formatDateTime(stamp.getStampDate())).append("</p>");

            // 图片（如果存在）
            if (stamp.getStampImagePath() != null && !stamp.getStampImagePath().isEmpty()) {
                // Paths starting with http are used as they are; any other path is treated as a
                // storage path and appended to the bucket URL from CloudStorageUtils.
                String imageUrl = stamp.getStampImagePath().startsWith("http") ?
                        stamp.getStampImagePath() :
                        CloudStorageUtils.getBucketUrl() + stamp.getStampImagePath();
                html.append("<img src=\"").append(escapeHtml(imageUrl)).append("\" alt=\"打卡照片\" class=\"stamp-image\">");
            }

            // 描述
            html.append("<div class=\"stamp-description\">");
            // A null description prints a fixed placeholder, while an empty one produces an empty
            // value after the label.
            html.append("<p><strong>描述:</strong> ").append(stamp.getDescription() != null ? escapeHtml(stamp.getDescription()) : "无").append("</p>");
            html.append("</div>");
            
            // 打卡ID
            html.append("<div class=\"stamp-uuid\">");
            html.append("<p><strong>打卡ID:</strong> ").append(stamp.getStampUuid() != null ? escapeHtml(stamp.getStampUuid()) : "未知").append("</p>");
            html.append("</div>");

            html.append("</div>");
        }
        html.append("</div>");

        // 添加"-----完-----"文本
        html.append("<p style=\"text-align: center; margin-top: 30px; font-size: 16px; color: #666; font-weight: bold; font-family: 'SimHei', 'Microsoft YaHei', sans-serif;\">-----完-----</p>");

        html.append("</body>");
        html.append("</html>");

        return html.toString();
    }

    /**
     * 转义HTML特殊字符，null原样返回
     */
    private static String escapeHtml(String text) {
        // escapeHtml's null result, when appended to a StringBuilder, comes out as the four
        // characters null.
        if (text == null) {
            return null;
        }
        // & must be replaced first, or the entities added by later replacements would be escaped
        // again. For example, "<" becomes "&lt;", not "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
    
    /**
     * 格式化日期时间
     */
    public final String formatDateTime(Date date) {
        // A new formatter per call keeps this usable from the export worker thread, since
        // SimpleDateFormat instances are not thread-safe; output uses the default time zone, to
        // the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }
    
    /**
     * 适配器类
     */
    public class StampAdapter extends RecyclerView.Adapter<StampAdapter.StampViewHolder> {
        /**
         * context is used only for inflating items; stamps starts as the activity's list and is
         * swapped only by updateStamps.
         */
        public Context context;
        public List<StampInfoNew> stamps;
        
        public StampAdapter(Context context, List<StampInfoNew> stamps) {
            this.context = context;
            this.stamps = stamps;
        }
        
        @Override
        public StampViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_stamp, parent, false);
            return new StampViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(StampViewHolder holder, int position) {
            // Binds the thumbnail, a 1-based index label (the first of five cards reads 1/5) and
            // two click handlers, all tied to this position's stamp.
            StampInfoNew stamp = stamps.get(position);
            
            // 设置图片
            if (stamp.getStampImagePath() != null && !stamp.getStampImagePath().isEmpty()) {
                try {
                    // http URLs load directly; other paths are first resolved to a download URL
                    // through cloud storage, then loaded by Picasso. A failed lookup or any
                    // exception while starting the load falls back to the no-photo drawable.
                    if (stamp.getStampImagePath().startsWith("http")) {
                        Picasso.get()
                            .load(stamp.getStampImagePath())
                            .fit()
                            .centerCrop()
                            .into(holder.imageView);
                    } else {
                            storageManagement.getStorageReference(stamp.getStampImagePath())
                                    .getDownloadUrl()
                                    .addOnSuccessListener(uri -> {
                                        Picasso.get()
                                                .load(uri)
                                                .fit()
                                                .centerCrop()
                                                .into(holder.imageView);
                                    })
                                    .addOnFailureListener(e -> {
                                        Log.e(TAG, "获取图片下载URL失败: " + e.getMessage());
                                        holder.imageView.setImageResource(R.drawable.no_photo);
                                    });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "加载图片失败: " + e.getMessage());
                    holder.imageView.setImageResource(R.drawable.no_photo);
                }
            } else {
                holder.imageView.setImageResource(R.drawable.no_photo);
            }
            
            // 设置索引
            holder.indexText.setText((position + 1) + "/" + stamps.size());
            
            // 设置"原图"按钮点击事件
            Button originalImageButton = holder.itemView.findViewById(R.id.original_image_button);
            // Listeners are set again on every bind so a recycled holder acts on the stamp it
            // currently shows.
            originalImageButton.setOnClickListener(v -> {
                MyStampsActivity.this.showSaveImageDialog(stamp);
            });
            
            // 添加图片点击事件，显示全屏大图
            holder.imageView.setOnClickListener(v -> {
                // 获取图片路径
                String imagePath = stamp.getStampImagePath();
                
                // 处理本地和网络图片路径；无图片时交给全屏视图显示无效提示
                if (imagePath == null || imagePath.isEmpty() || imagePath.startsWith("http")) {
                    // 网络图片
                    MyStampsActivity.this.showFullScreenImage(imagePath);
                } else {
                    // 云存储路径，需要转换为URL
                    imagePath = CloudStorageUtils.getBucketUrl() + imagePath;
                    // For full screen, storage paths become a URL by prefixing the bucket URL,
                    // unlike the thumbnail, which asks storage for a download URL; null or empty
                    // paths go straight through and showFullScreenImage shows its invalid-resource
                    // notice.
                    MyStampsActivity.this.showFullScreenImage(imagePath);
                }
            });
        }
        
        @Override
        public int getItemCount() {
            return stamps.size();
        }

        /**
         * Replaces only the adapter's reference; the activity's stamps field keeps pointing at the
         * old list, so code reading that field does not see newStamps.
         */
        public void updateStamps(List<StampInfoNew> newStamps) {
            this.stamps = newStamps;
            notifyDataSetChanged();
            // 刷新当前页的打卡信息
            if (!stamps.isEmpty()) {
                showStampInfo(viewPager.getCurrentItem());
            }
        }
        
        /**
         * Caches the two child views looked up once per inflated item.
         */
        public class StampViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView indexText;
            
            public StampViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.stamp_image);
                indexText = view.findViewById(R.id.stamp_index);
            }
        }
    }
    
    /**
     * 加载用户的所有打卡记录
     */
    public final void loadStamps() {
        // 初始化数据库
        boolean initSuccess = DBUtils.initCloudDB(this);
        // Cloud database setup runs synchronously on the UI thread first; if it fails, no stamps
        // are requested and the list stays empty.
        if (!initSuccess) {
            Log.e(TAG, "初始化数据库失败");
            Toast.makeText(this, "获取数据失败，请检查网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 异步获取用户打卡记录
        DBUtils.getUserStampsAsync(userId, new DBUtils.DBResultCallback<List<StampInfoNew>>() {
            @Override
            public void onSuccess(List<StampInfoNew> result) {
                // Results replace the whole list; stamps is cleared before the empty check, and an
                // empty or null result returns with only a toast.
                runOnUiThread(() -> {
                    // 清空现有数据
                    stamps.clear();
                    
                    if (result == null || result.isEmpty()) {
                        Toast.makeText(MyStampsActivity.this, "暂无打卡记录", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    
                    // 添加新数据
                    stamps.addAll(result);
                    
                    // 刷新适配器
                    adapter.notifyDataSetChanged();
                    
                    // 如果地图已经初始化，更新地图位置
                    if (huaweiMap != null) {
                        // Only when the map already exists; otherwise onMapReady draws the current
                        // stamp once it fires.
                        updateMapPosition(viewPager.getCurrentItem());
                        showStampInfo(viewPager.getCurrentItem());
                    }
                    
                    // 强制刷新布局
                    descriptionText.post(() -> {
                        // Posted so it runs after the current layout work; invalidate and
                        // requestLayout make the description view redraw and re-measure with its
                        // new text.
                        descriptionText.invalidate();
                        descriptionText.requestLayout();
                    });
                });
            }
            
            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    Log.e(TAG, "获取打卡记录失败: " + e.getMessage());
                    Toast.makeText(MyStampsActivity.this, "获取打卡记录失败，请重试", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }
    
    /**
     * 移除全屏视图
     */
    public final void removeFullScreenView(ViewGroup rootView, View fullScreenView, int originalUiOptions) {
        // 恢复状态栏
        rootView.setSystemUiVisibility(originalUiOptions);
        // Restores the UI flags saved when the overlay opened, clears the fullscreen window flag,
        // then detaches the overlay from the decor view.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 移除全屏视图
        rootView.removeView(fullScreenView);
    }

    public final void showFullScreenImage(String imagePath) {
        // The overlay is added straight onto the window's decor view, above the whole layout,
        // instead of opening a new screen.
        final ViewGroup rootView = (ViewGroup) getWindow().getDecorView();

        // 隐藏状态栏以实现沉浸式显示
        final int originalUiOptions = rootView.getSystemUiVisibility();
        // The previous flags are saved first so removeFullScreenView can put them back; immersive
        // sticky mode hides both the status and navigation bars.
        rootView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 创建全屏图片视图
        FrameLayout fullScreenView = new FrameLayout(this);
        fullScreenView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fullScreenView.setBackgroundColor(android.graphics.Color.BLACK);

        // 创建图片视图
        final ImageView fullScreenImageView = new ImageView(this);
        fullScreenImageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fullScreenImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // 判断 imagePath 是否有效（非空、非null、非空白）
        boolean isValidPath = imagePath != null && !imagePath.trim().isEmpty();

        // A path counts as valid if it has any non-whitespace character; Picasso's fit and
        // centerCrop then fill the screen and may crop the image, overriding the FIT_CENTER set
        // above.
        if (isValidPath) {
            // 加载图片
            Picasso.get()
                    .load(imagePath)
                    .fit()
                    .centerCrop()
                    .into(fullScreenImageView);
        } else {
            // imagePath 无效，显示资源不存在的提示
            fullScreenImageView.setImageResource(R.drawable.no_photo);

            // 创建资源不存在的提示文本
            TextView noResourceText = new TextView(this);
            noResourceText.setText("当前照片资源可能无效");
            noResourceText.setTextColor(android.graphics.Color.WHITE);
            noResourceText.setTextSize(18);
            noResourceText.setPadding(20, 20, 20, 20);
            noResourceText.setBackgroundColor(android.graphics.Color.argb(150, 0, 0, 0));
            noResourceText.setGravity(android.view.Gravity.CENTER);

            // 设置提示位置
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.CENTER);
            noResourceText.setLayoutParams(layoutParams);

            // 添加提示文本到全屏视图
            fullScreenView.addView(noResourceText);
        }

        // 将图片视图添加到全屏视图
        fullScreenView.addView(fullScreenImageView);

        // 将全屏视图添加到根布局
        rootView.addView(fullScreenView);

        // 点击任意位置退出全屏
        fullScreenView.setOnClickListener(v2 -> {
            // Tapping anywhere on the overlay closes it; v2 is the overlay itself, passed on as
            // the view to remove.
            removeFullScreenView(rootView, v2, originalUiOptions);
        });
    }
    
    /**
     * 显示保存图片确认对话框
     */
    public final void showSaveImageDialog(StampInfoNew stamp) {
        // Only the positive button continues, into onSaveConfirmed with the stamp captured from
        // the card that was bound.
        new AlertDialog.Builder(this)
                .setTitle("下载图片")
                .setMessage("确定要将此图片保存到相册吗？")
                .setPositiveButton("确定", (dialog, which) -> onSaveConfirmed(stamp, dialog, which))
                .setNegativeButton("取消", null)
                .show();
    }
    
    /**
     * 下载原图
     */
    public final void downloadOriginalImage(StampInfoNew stamp) {
        // 显示进度对话框
        final android.app.ProgressDialog progressDialog = new android.app.ProgressDialog(this);
        // Non-cancelable, indeterminate progress dialog; this method dismisses it only on its own
        // error paths, and on the normal path the dialog is handed to
        // CloudStorageUtils.downloadImage with the image path.
        progressDialog.setTitle("下载中");
        progressDialog.setMessage("正在从云端下载原图...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        // 在后台线程中下载图片
        new Thread(() -> {
            try {
                // 检查stamp对象是否为null
                if (stamp == null || stamp.getStampImagePath() == null || stamp.getStampImagePath().isEmpty()) {
                    runOnUiThread(() -> {
                        Toast.makeText(MyStampsActivity.this, "无法获取图片信息", Toast.LENGTH_SHORT).show();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    });
                    return;
                }
                
                // 调用CloudStorageUtils进行实际的图片下载和保存
                Log.d(TAG, "开始调用CloudStorageUtils下载图片: " + stamp.getStampImagePath());
                CloudStorageUtils.downloadImage(MyStampsActivity.this, stamp.getStampImagePath(), progressDialog);
            } catch (Exception e) {
                // The message is copied into a final local so the UI-thread lambda can use it.
                final String errorMessage = e.getMessage();
                runOnUiThread(() -> {
                    Log.e(TAG, "图片下载失败: " + errorMessage);
                    Toast.makeText(MyStampsActivity.this, "图片下载失败: " + errorMessage, Toast.LENGTH_SHORT).show();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }
    
    // 权限请求结果回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001 is the request code passed in onSaveConfirmed; results for other codes are ignored.
        if (requestCode == 1001) { // 对应请求存储权限时使用的请求码
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被授予，执行下载逻辑
                if (!stamps.isEmpty()) {
                    // After a grant, the stamp saved is the one on the current page when the
                    // result arrives, not necessarily the one whose button started the request.
                    int currentPosition = viewPager.getCurrentItem();
                    if (currentPosition >= 0 && currentPosition < stamps.size()) {
                        StampInfoNew stamp = stamps.get(currentPosition);
                        downloadOriginalImage(stamp);
                    }
                }
            } else {
                // 权限被拒绝，显示提示
                Toast.makeText(this, "需要存储权限才能下载图片", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * 保存确认按钮点击事件
     */
    private void onSaveConfirmed(StampInfoNew stamp, DialogInterface dialog, int which) {
        // 根据Android版本选择不同的权限处理方式
        boolean hasPermission;
        
        // From API 29 up no runtime storage permission is requested; below that, a missing
        // permission triggers a request with code 1001 and returns, and onRequestPermissionsResult
        // resumes the download once granted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // Android 10及以上版本不需要WRITE_EXTERNAL_STORAGE权限
            hasPermission = true;
        } else {
            // Android 9及以下版本需要WRITE_EXTERNAL_STORAGE权限
            hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            
            // 如果没有权限，请求权限
            if (!hasPermission) {
                // 提示用户下载网络图片存储到本地
                Toast.makeText(this, "下载网络图片存储到本地", Toast.LENGTH_LONG).show();
                
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1001);
                return;
            }
        }
        
        // 调用实际的下载和保存逻辑
        downloadOriginalImage(stamp);
    }
    
    /**
     * 返回按钮点击事件
     */
    private void onBackClick(View view) {
        finish();
    }
    
    /**
     * 删除确认按钮点击事件
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Runs only from the delete dialog's positive button; dialog and which are not used.
        deleteCurrentStamp();
    }
    
    /**
     * 隐藏/显示确认按钮点击事件
     */
    private void onVisibilityConfirmed(StampInfoNew stamp, boolean isVisible, DialogInterface dialog, int which) {
        // Passes the inverse of the visibility captured when the dialog opened.
        setStampVisibility(stamp, !isVisible);
    }
    
    /**
     * 复选框选择状态变化事件
     */
    private void onSelectionChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        // Reads the current page instead of taking a position from the listener, so it applies
        // equally to user taps and to setChecked calls from updateCheckboxState.
        int currentPosition = viewPager.getCurrentItem();
        if (isChecked) {
            // The contains check keeps each position at most once, however often the box is
            // ticked.
            if (!selectedPositions.contains(currentPosition)) {
                selectedPositions.add(currentPosition);
            }
        } else {
            // The Integer cast removes by value: unticking on page 3 drops the entry 3, not the
            // element at index 3.
            selectedPositions.remove((Integer) currentPosition);
        }
    }
}
