/*
 * Runs process-wide startup. onCreate stores the instance in a static field, then initServices
 * checks the app's signing certificate and initializes AGConnect, handing its instance to DBUtils.
 * The signature check only sets the signatureValid flag and writes to the log. Neither a failed
 * check nor a failed AGConnect setup stops startup; both end in a log line and the app keeps
 * running. onTerminate asks DBUtils to shut down, and checkAgConnectConfig can be called later to
 * log whether the default AGConnect instance can be reached.
 */
package com.alvoria.dcyyapk;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.AGConnectOptionsBuilder;
import com.alvoria.dcyyapk.utils.DBUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyApplication extends Application {
    public static final String TAG = "MyApplication";
    /**
     * Assigned in onCreate before initServices runs; until then getInstance returns null.
     */
    public static MyApplication instance; // 存储应用实例的静态变量
    /**
     * Becomes true only when verifySignature finds the first certificate's hash in its allowed
     * list. A missing signature or a caught exception returns without touching it, so after
     * startup it stays at its initial false.
     */
    public boolean signatureValid = false; // 标记签名是否有效
    
    /**
     * 获取应用实例
     */
    public static MyApplication getInstance() {
        return instance;
    }

    public final void initServices() {
        try {
            Log.d(TAG, "开始初始化AGConnect和数据库");
            
            // 只验证签名是否有效，不阻止应用继续
            verifySignature();
            
            // 输出应用签名有效性警告，但不阻止继续运行
            if (!signatureValid) {
                Log.e(TAG, "安全警告：签名验证未通过，某些功能可能受限");
            }
            
            // dbInitialized has no check of its own: it simply mirrors whether AGConnect
            // initialization and the DBUtils handoff both completed without throwing.
            boolean agconnectInitialized = false;
            boolean dbInitialized = false;
            
            try {
                // 初始化AGConnect
                AGConnectOptionsBuilder builder = new AGConnectOptionsBuilder();
                // DBUtils receives the instance only after initialize returns normally; if
                // initialize throws, setAgconnectInstance is skipped and DBUtils gets no instance.
                AGConnectInstance.initialize(this, builder);
                
                // 保存AGConnect实例
                DBUtils.setAgconnectInstance(AGConnectInstance.getInstance());
                agconnectInitialized = true;
                Log.d(TAG, "AGConnect初始化成功");
            } catch (Exception e) {
                Log.e(TAG, "AGConnect初始化失败: " + e.getMessage());
            }
            
            // 记录数据库初始化状态
            dbInitialized = agconnectInitialized;
            
            // 输出初始化状态
            if (dbInitialized) {
                Log.d(TAG, "数据库初始化成功");
            } else {
                Log.w(TAG, "数据库初始化失败，但应用将继续运行");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "初始化过程中出错: " + e.getMessage());
            // 记录错误状态
            Log.w(TAG, "AGConnect或数据库不可用，应用将以离线模式运行");
        }
    }
    
    /**
     * 检查AGConnect配置是否正确加载
     */
    public final void checkAgConnectConfig() {
        try {
            // 尝试获取默认实例
            AGConnectInstance instance = AGConnectInstance.getInstance();
            // A null instance logs nothing, so seeing neither message means getInstance returned
            // null without throwing.
            if (instance != null) {
                Log.d(TAG, "AGConnect配置验证通过");
            }
        } catch (Exception e) {
            Log.e(TAG, "AGConnect配置验证失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 验证应用签名
     */
    public final void verifySignature() {
        try {
            int flags = android.content.pm.PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), flags);
            Signature[] signatures = packageInfo.signatures;
            
            // Returning here leaves signatureValid unchanged.
            if (signatures == null || signatures.length == 0) {
                Log.e(TAG, "未找到应用签名，可能是应用被篡改！");
                return;
            }
            
            // 获取签名的SHA256哈希（大写十六进制）
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Only the first certificate in the array is hashed; any further signers are ignored.
            byte[] signatureBytes = signatures[0].toByteArray();
            digest.update(signatureBytes);
            StringBuilder hashBuilder = new StringBuilder();
            for (byte hashByte : digest.digest()) {
                // %02X renders each byte as two uppercase hex digits, reading negative bytes as
                // unsigned: 0x0A becomes "0A" and -1 becomes "FF". The 32-byte SHA-256 result
                // therefore gives a 64-character string.
                hashBuilder.append(String.format("%02X", hashByte));
            }
            String signatureHash = hashBuilder.toString();
            
            Log.d(TAG, "应用签名SHA256哈希: " + signatureHash);
            
            // 定义允许的签名哈希列表
            String[] allowedSignatureHashes = {
                "0C0DE4064364C2DBA109D50787E56299FE348EB261E02C302327840C657E3761",
                "9355E5A15DFB90602B866CEA58974DC7235380B8A097A947063E06A053EC299F"
            };
            
            // 检查签名哈希是否在允许列表中
            boolean isSignatureValid = false;
            for (String allowedHash : allowedSignatureHashes) {
                // equals is case-sensitive, so the allowed entries must stay uppercase to match
                // the formatted hash.
                if (signatureHash.equals(allowedHash)) {
                    isSignatureValid = true;
                    break;
                }
            }
            
            // 如果签名无效，记录状态但不阻止应用继续运行
            if (!isSignatureValid) {
                Log.e(TAG, "警告：应用签名无效！可能被篡改。");
                signatureValid = false;
            } else {
                Log.d(TAG, "应用签名验证通过");
                signatureValid = true;
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // Only these two checked exceptions are caught here. A runtime exception escapes the
            // method; when called from initServices, it reaches that method's outer catch.
            Log.e(TAG, "验证应用签名失败: " + e.getMessage(), e);
        }
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // 设置应用实例
        instance = this;
        
        // 调试日志
        Log.d(TAG, "MyApplication onCreate() 开始");
        
        // 初始化服务 
        initServices();
        
        // 调试日志
        Log.d(TAG, "MyApplication onCreate() 完成");
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(TAG, "应用即将退出，释放资源");
        
        // 释放DBUtils的资源
        DBUtils.shutdown();
    }
}
