/*
 * Wraps the AGConnect cloud storage SDK in blocking calls. Upload, delete, existence check and
 * download-URL lookup each get a configured manager from getStorageManagement, start an
 * asynchronous task, and hold the calling thread on a CountDownLatch until a success or failure
 * listener releases it or the timeout passes. Listener results leave through one-element arrays,
 * and errors are logged and returned as null or false. downloadImage instead fetches an HTTP URL
 * built from getBucketUrl, decodes a Bitmap and passes it to saveImageToGallery. Since these calls
 * block, they belong on a worker thread; UI feedback goes back through runOnUiThread, so the
 * Context must be an Activity.
 */
package app.storage;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.huawei.agconnect.cloud.storage.core.AGCStorageManagement;
import com.huawei.agconnect.cloud.storage.core.StorageReference;
import com.huawei.agconnect.cloud.storage.core.UploadTask;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 云存储工具类，处理文件上传、下载和管理
 */
public class CloudStorageUtils {
    public static final String TAG = "CloudStorageUtils";
    // 上传超时时间（毫秒）
    public static final int UPLOAD_TIMEOUT_MS = 100000;
    /**
     * Wait limit for deleteFile, fileExists and getDownloadUrl; 60000 ms is the 60 seconds named
     * at those waits.
     */
    public static final int TIMEOUT_MS = 60000;

    /**
     * Uploads the local file to remoteFilePath and waits up to UPLOAD_TIMEOUT_MS. It returns
     * remoteFilePath only if the success listener ran in time, and null on failure, timeout,
     * missing manager or exception.
     */
    public static String uploadFile(String localFilePath, String remoteFilePath) {
        try {
            AGCStorageManagement storageManagement = getStorageManagement();
            if (storageManagement == null) {
                return null;
            }

            // 创建文件引用
            StorageReference fileRef = storageManagement.getStorageReference().child(remoteFilePath);

            // 创建文件对象
            File file = new File(localFilePath);

            // 创建同步对象，以便等待异步上传完成
            final CountDownLatch latch = new CountDownLatch(1);
            // A one-element array is used because the lambdas can capture only effectively final
            // locals. The listener writes it before countDown, so the write is visible here once
            // await returns from that count-down.
            final String[] result = {null};

            // 上传文件
            UploadTask uploadTask = fileRef.putFile(file);
            uploadTask.addOnSuccessListener(uploadResult -> {
                Log.d(TAG, "文件上传成功: " + remoteFilePath);
                result[0] = remoteFilePath;
                latch.countDown();
            }).addOnFailureListener(e -> {
                Log.e(TAG, "文件上传失败: " + e.getMessage());
                latch.countDown();
            });

            // The boolean from await is not checked. On timeout result[0] is still null, so the
            // caller gets null exactly as after a failure.
            latch.await(UPLOAD_TIMEOUT_MS, TimeUnit.MILLISECONDS);

            return result[0]; // 返回远程文件路径
        } catch (Exception e) {
            Log.e(TAG, "上传文件时发生错误: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Uploads localPath to stamps/<userId>/<generatedFileName>; for example, userId 42 and a.jpg
     * give stamps/42/a.jpg. It returns that remote path, or null on failure, timeout or exception.
     */
    public static String uploadImage(Context context, String localPath, String userId, String generatedFileName) {
        try {
            AGCStorageManagement storageManagement = getStorageManagement();
            if (storageManagement == null) {
                Log.e(TAG, "存储管理实例获取失败");
                return null;
            }

            StorageReference storageRef = storageManagement.getStorageReference();

            // 按用户ID构建远程路径
            String remotePath = "stamps/" + userId + "/" + generatedFileName;

            StorageReference fileRef = storageRef.child(remotePath);
            File file = new File(localPath);

            // 创建同步对象
            final CountDownLatch uploadLatch = new CountDownLatch(1);
            final String[] uploadResult = {null};
            
            // 上传文件
            UploadTask uploadTask = fileRef.putFile(file);
            
            uploadTask.addOnSuccessListener(result -> {
                Log.d(TAG, "图片上传成功: " + remotePath);
                uploadResult[0] = remotePath;
                uploadLatch.countDown();
            }).addOnFailureListener(e -> {
                Log.e(TAG, "图片上传失败: " + e.getMessage());
                uploadLatch.countDown();
            }).addOnProgressListener(result -> {
                // 计算上传进度
                double progress = (100.0 * result.getBytesTransferred()) / result.getTotalByteCount();
                // Progress is only logged; for example, 512 of 2048 bytes logs 25.0%.
                Log.d(TAG, "上传进度: " + progress + "%");
            });
            
            // 等待上传完成，最多等待UPLOAD_TIMEOUT_MS
            boolean completed = uploadLatch.await(UPLOAD_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            
            // A success that arrives after the timeout only fills the abandoned array; the caller
            // has already received null.
            if (!completed) {
                Log.e(TAG, "图片上传超时");
                return null;
            }
            
            return uploadResult[0]; // 返回远程图片路径

        } catch (Exception e) {
            Log.e(TAG, "上传图片时发生错误: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Deletes the remote object and waits up to TIMEOUT_MS. It returns true only if the success
     * listener ran before the wait ended, and false on failure, timeout, missing manager or
     * exception.
     */
    public static boolean deleteFile(String remoteFilePath) {
        try {
            AGCStorageManagement storageManagement = getStorageManagement();
            if (storageManagement == null) {
                return false;
            }

            StorageReference fileRef = storageManagement.getStorageReference().child(remoteFilePath);
            
            // 创建同步对象，以便等待异步删除完成
            final CountDownLatch latch = new CountDownLatch(1);
            final boolean[] result = {false};

            // 删除文件
            fileRef.delete()
                .addOnSuccessListener(aVoid -> {
                    Log.d(TAG, "文件删除成功: " + remoteFilePath);
                    result[0] = true;
                    latch.countDown();
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "文件删除失败: " + e.getMessage());
                    latch.countDown();
                });

            // 等待异步操作完成，最多等待60秒
            latch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);

            return result[0];
        } catch (Exception e) {
            Log.e(TAG, "删除文件时发生错误: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Downloads the image over HTTP from a URL built from the bucket address rather than through
     * the SDK, decodes it, saves it to the gallery and returns the save result. The progress
     * dialog is dismissed after saving whether the save succeeded or not.
     */
    public static boolean downloadImage(Context context, String remotePath, ProgressDialog progressDialog) {
        try {
            // Invalid arguments return false with no toast and leave the progress dialog showing.
            if (context == null || remotePath == null || remotePath.isEmpty()) {
                Log.e(TAG, "参数无效：context或imagePath为空");
                return false;
            }

            // 获取云端URL
            String downloadImageUrl;
            // Both forms produce the same URL. For example, "a/b.jpg" and "/a/b.jpg" both give
            // getBucketUrl() + "a/b.jpg".
            if (!remotePath.startsWith("/")) {
                // 若路径不以/开头，补上分隔符
                downloadImageUrl = getBucketUrl() + remotePath;
            } else {
                downloadImageUrl = getBucketUrl() + remotePath.substring(1);
            }

            Log.d(TAG, "开始从云端下载: " + downloadImageUrl);

            // 下载图片
            java.net.URL url = new java.net.URL(downloadImageUrl);
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) url.openConnection();
            android.graphics.Bitmap bitmap;
            try {
                connection.setRequestMethod("GET");
                // The connect wait is 10 s and the read wait 30 s; exceeding either throws into
                // the outer catch.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                connection.connect();

                // 检查响应状态
                int responseCode = connection.getResponseCode();
                // Any status other than 200 becomes an exception, so the outer catch reports the
                // status code in its toast.
                if (responseCode != java.net.HttpURLConnection.HTTP_OK) {
                    throw new Exception("服务器返回错误: " + responseCode);
                }

                // 获取图片流
                try (java.io.InputStream inputStream = connection.getInputStream()) {
                    // 解码图片
                    bitmap = android.graphics.BitmapFactory.decodeStream(inputStream);
                }
            } finally {
                // Disconnect runs even when the status check or decoding throws, so the connection
                // is released before the exception reaches the outer catch.
                connection.disconnect();
            }

            // decodeStream returns null for bytes it cannot decode, and that case is turned into
            // the decode-failure exception.
            if (bitmap == null) {
                throw new Exception("图片解码失败");
            }

            // 保存到相册
            boolean saveResult = saveImageToGallery(context, bitmap);

            // 关闭进度对话框
            if (progressDialog != null && progressDialog.isShowing()) {
                ((android.app.Activity) context).runOnUiThread(() -> {
                    // The dismissal is posted to the UI thread because this method runs off it;
                    // the cast requires the Context to be an Activity.
                    progressDialog.dismiss();
                });
            }

            return saveResult;

        } catch (Exception e) {
            // Errors from URL building, connecting, the status check or decoding end up here. Save
            // errors are handled inside saveImageToGallery and arrive as a false return instead.
            Log.e(TAG, "图片下载失败: " + e.getMessage());

            // 显示失败提示
            if (context != null) {
                ((android.app.Activity) context).runOnUiThread(() -> {
                    Toast.makeText(context, "图片下载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                });
            }

            return false;
        }
    }

    /**
     * A successful metadata fetch counts as proof that the object exists. Any failure, not only a
     * missing object, and any timeout give false.
     */
    public static boolean fileExists(String remoteFilePath) {
        try {
            AGCStorageManagement storageManagement = getStorageManagement();
            if (storageManagement == null) {
                return false;
            }

            StorageReference fileRef = storageManagement.getStorageReference().child(remoteFilePath);
            
            final CountDownLatch latch = new CountDownLatch(1);
            final boolean[] result = {false};

            // 通过获取文件元数据来检查文件是否存在
            fileRef.getFileMetadata()
                .addOnSuccessListener(metadata -> {
                    // 如果能成功获取元数据，说明文件存在
                    result[0] = true;
                    latch.countDown();
                })
                .addOnFailureListener(e -> {
                    // 获取元数据失败，可能文件不存在
                    Log.e(TAG, "检查文件是否存在失败: " + e.getMessage());
                    latch.countDown();
                });

            // 等待异步操作完成，最多等待60秒
            latch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);

            return result[0];
        } catch (Exception e) {
            Log.e(TAG, "检查文件是否存在时发生错误: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returns the download URL that the service reports for the object, or null on failure,
     * timeout, missing manager or exception. Unlike downloadImage, this does not assemble the URL
     * from getBucketUrl.
     */
    public static String getDownloadUrl(String remoteFilePath) {
        try {
            AGCStorageManagement storageManagement = getStorageManagement();
            if (storageManagement == null) {
                return null;
            }

            StorageReference fileRef = storageManagement.getStorageReference().child(remoteFilePath);
            
            final CountDownLatch latch = new CountDownLatch(1);
            final String[] result = {null};

            // 获取文件下载URL
            fileRef.getDownloadUrl()
                .addOnSuccessListener(uri -> {
                    result[0] = uri.toString();
                    latch.countDown();
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "获取下载URL失败: " + e.getMessage());
                    latch.countDown();
                });

            // 等待异步操作完成，最多等待60秒
            latch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);

            return result[0];
        } catch (Exception e) {
            Log.e(TAG, "获取下载URL时发生错误: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 获取配置好的存储管理实例
     * @return 配置好的AGCStorageManagement实例，失败则返回null
     */
    public static AGCStorageManagement getStorageManagement() {
        // Every call sets the maximum upload timeout to UPLOAD_TIMEOUT_MS on the manager from
        // getInstance, so the SDK limit matches the latch wait in uploadFile and uploadImage.
        try {
            AGCStorageManagement storageManagement = AGCStorageManagement.getInstance();
            storageManagement.setMaxUploadTimeout(UPLOAD_TIMEOUT_MS);
            return storageManagement;
        } catch (Exception e) {
            Log.e(TAG, "获取存储管理实例失败: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 存储桶的访问地址：存储服务地址 + "v0/" + 存储桶名 + "/"，应用自己拼接的文件URL都以它开头
     * @return 存储桶地址，获取存储管理实例失败则返回空串
     */
    public static String getBucketUrl() {
        AGCStorageManagement storageManagement = getStorageManagement();
        // When this returns an empty string, downloadImage builds a URL with no scheme. new URL
        // then throws, and downloadImage reports it through its catch.
        return storageManagement == null ? "" : storageManagement.getStorageReference().getStorageUri().toString();
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into Pictures/FOLDER_NAME under the name
     * stamp_<current millis>.jpg. It then shows a toast on the UI thread and returns true, or
     * shows a failure toast and returns false.
     */
    public static boolean saveImageToGallery(Context context, android.graphics.Bitmap bitmap) {
        try {
            String fileName = "stamp_" + System.currentTimeMillis() + ".jpg";

            // From API 29 the image is added through MediaStore with RELATIVE_PATH. Older versions
            // write the file directly into the public Pictures directory and then call the media
            // scanner on it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, 
                    Environment.DIRECTORY_PICTURES + java.io.File.separator + AppConstants.FOLDER_NAME);

                // insert returns null when the provider rejects the row; that branch shows a toast
                // and returns false without throwing.
                android.net.Uri uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                if (uri != null) {
                    try (java.io.OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
                    }

                    android.media.MediaScannerConnection.scanFile(context, 
                        new String[]{uri.getPath()}, null, null);

                    ((android.app.Activity) context).runOnUiThread(() -> {
                        Toast.makeText(context, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                    });
                } else {
                    ((android.app.Activity) context).runOnUiThread(() -> {
                        Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                    });
                    return false;
                }
            } else {
                File picturesDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
                File appDir = new File(picturesDir, AppConstants.FOLDER_NAME);
                // The result of mkdirs is not checked. If the folder still does not exist, the
                // FileOutputStream below throws and the catch reports the failure.
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }

                File imageFile = new File(appDir, fileName);
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(imageFile)) {
                    bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
                }

                // Passes the file's absolute path and JPEG MIME type to the media scanner so that
                // gallery apps can list the new image.
                android.media.MediaScannerConnection.scanFile(context, 
                    new String[]{imageFile.getAbsolutePath()}, 
                    new String[]{"image/jpeg"}, null);

                ((android.app.Activity) context).runOnUiThread(() -> {
                    Toast.makeText(context, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                });
            }

            Log.d(TAG, "图片保存成功: " + fileName);
            return true;

        } catch (Exception e) {
            Log.e(TAG, "图片保存失败: " + e.getMessage());
            if (context != null) {
                ((android.app.Activity) context).runOnUiThread(() -> {
                    Toast.makeText(context, "图片保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
            return false;
        }
    }
}
