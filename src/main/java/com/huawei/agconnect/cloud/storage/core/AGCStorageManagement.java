/*
 * Holds storage settings for one bucket, namely timeouts in milliseconds and a retry count, and
 * builds StorageReference objects inside that bucket. The static getInstance overloads fill in a
 * missing AGConnectInstance or bucket name from the default instance and its options. They then
 * ask a shared container service, fetched lazily from the first instance used, for the object for
 * that bucket. A reference can be the bucket root built from the configured storage URL, a child
 * path under it, or a parsed full URL. Each of these ends in the private getStorageReference,
 * which checks that the URI's second path segment names this bucket.
 */
package com.huawei.agconnect.cloud.storage.core;

import android.net.Uri;
import android.text.TextUtils;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.core.net.ssl.util.UrlStorageUtil;
import com.huawei.agconnect.cloud.storage.internal.common.AGConnectStorageConfig;
import com.huawei.agconnect.cloud.storage.internal.common.detection.PreDetection;
import com.huawei.agconnect.cloud.storage.internal.common.utils.UriPathUtil;

import java.util.List;
import java.util.Locale;

/**
 * AGC storage options, providing business logic such as setting time and retry times.
 */
public class AGCStorageManagement implements AGCStorageService {
    /**
     * Locale.ENGLISH.
     */
    private static final Locale LOCALE_ENGLISH = Locale.ENGLISH;

    private static final String TAG = "AGCStorageManagement";

    /**
     * Converts the seconds the setters take into the milliseconds the getters return.
     */
    private static final long MILL_SECONDS = 1000;

    /**
     * Storage container.
     */
    private static AGCStorageContainerService container;

    /**
     * Passed to every reference this object builds; null when the object was created without a
     * factory.
     */
    private final HttpURLConnectionFactory factory;
    private final String bucketName;

    // Upload timeout.
    private long maxUploadTimeout = 120000;

    // download timeout.
    private long maxDownloadTimeout = 60000;

    // request timeout.
    private long maxRequestTimeout = 20000;

    // retry times
    private int retryTimes = 3;
    private AGConnectInstance agcInstance;

    public AGCStorageManagement(String bucketName, AGConnectInstance connectInstance) {
        this(bucketName, connectInstance, null);
    }

    public AGCStorageManagement(String bucketName, AGConnectInstance connectInstance, HttpURLConnectionFactory factory) {
        this.bucketName = bucketName;
        this.agcInstance = connectInstance;
        this.factory = factory;
    }

    /**
     * Gets instance.
     *
     * @return instance instance.
     */
    public static synchronized AGCStorageManagement getInstance() {
        return getInstance(AGConnectInstance.getInstance());
    }

    /**
     * Gets instance.
     *
     * @param agcInstance agcInstance.
     * @return instance instance.
     */
    public static AGCStorageManagement getInstance(AGConnectInstance agcInstance) {
        PreDetection.checkArgument(agcInstance != null, "Oh, oh, please Call AGConnectInstance.initialize() first.");
        // The default bucket is read from the service/cloudstorage/default_storage option, and a
        // missing value is rejected.
        String bucketName = agcInstance.getOptions().getString("service/cloudstorage/default_storage");
        PreDetection.checkArgument(bucketName != null, "Oh, the default storage instance does not exist.");
        return getInstance(agcInstance, bucketName);
    }

    /**
     * Gets instance.
     *
     * @param agcInstance agcInstance.
     * @param factory factory.
     * @return AGC storage management instance.
     */
    public static AGCStorageManagement getInstance(AGConnectInstance agcInstance, HttpURLConnectionFactory factory) {
        PreDetection.checkArgument(agcInstance != null, "Oh, oh, please Call AGConnectInstance.initialize() first.");
        String bucketName = agcInstance.getOptions().getString("service/cloudstorage/default_storage");
        PreDetection.checkArgument(bucketName != null, "Oh, the default storage instance does not exist.");
        return getInstance(agcInstance, bucketName, factory);
    }

    /**
     * Gets get instance.
     *
     * @param factory factory.
     * @return AGC storage management instance.
     */
    public static AGCStorageManagement getInstance(HttpURLConnectionFactory factory) {
        return getInstance(AGConnectInstance.getInstance(), factory);
    }

    /**
     * Gets get instance.
     *
     * @param bucketName instance.
     * @return AGC storage management instance.
     */
    public static AGCStorageManagement getInstance(String bucketName) {
        return getInstance(AGConnectInstance.getInstance(), bucketName);
    }

    /**
     * Gets get instance.
     *
     * @param bucketName bucketName.
     * @param factory factory.
     * @return AGC storage management instance.
     */
    public static AGCStorageManagement getInstance(String bucketName, HttpURLConnectionFactory factory) {
        return getInstance(AGConnectInstance.getInstance(), bucketName, factory);
    }

    /**
     * Gets get instance.
     *
     * @param agcInstance instance.
     * @param bucketName name.
     * @return AGC storage management instance.
     */
    public static synchronized AGCStorageManagement getInstance(AGConnectInstance agcInstance, String bucketName) {
        PreDetection.checkArgument(agcInstance != null, "Oh, oh, please Call AGConnectInstance.initialize() first.");
        PreDetection.checkNotNull(bucketName, "Oh,oh, the Storage bucket name is null.");

        // The name is lower-cased with the English locale, so "Photos" and "photos" give the
        // container the same key.
        String name = bucketName.toLowerCase(LOCALE_ENGLISH);

        // The container is fetched once, from the first instance passed in, and is then reused for
        // every later instance and bucket.
        if (container == null) {
            container = agcInstance.getService(AGCStorageContainerService.class);
        }
        return (AGCStorageManagement)container.get(name, agcInstance);
    }

    /**
     * Gets get instance.
     *
     * @param agcInstance instance.
     * @param bucketName name.
     * @param factory factory.
     * @return AGC storage management instance.
     */
    public static synchronized AGCStorageManagement getInstance(AGConnectInstance agcInstance, String bucketName,
        HttpURLConnectionFactory factory) {
        PreDetection.checkArgument(agcInstance != null, "Oh, oh, please Call AGConnectInstance.initialize() first.");
        PreDetection.checkNotNull(bucketName, "Oh,oh, the Storage bucket name is null.");

        if (container == null) {
            container = agcInstance.getService(AGCStorageContainerService.class);
        }
        // This variant passes bucketName to the container as given, without lower-casing it.
        return (AGCStorageManagement)container.get(bucketName, agcInstance, factory);
    }

    /**
     * Gets instance.
     *
     * @return AGC instance.
     */
    public AGConnectInstance getAgcInstance() {
        return agcInstance;
    }

    /**
     * Gets area.
     *
     * @return area
     */
    public String getArea() {
        // The area is the route name of the instance's route policy.
        return getAgcInstance().getOptions().getRoutePolicy().getRouteName();
    }

    /**
     * Gets bucket name.
     *
     * @return bucketName
     */
    public String getBucketName() {
        return bucketName;
    }

    /**
     * Gets download timeout.
     *
     * @return maxDownloadTimeout
     */
    public long getMaxDownloadTimeout() {
        return maxDownloadTimeout;
    }

    /**
     * Gets max request timeout.
     *
     * @return maxRequestTimeout
     */
    public long getMaxRequestTimeout() {
        return maxRequestTimeout;
    }

    /**
     * Gets max upload timeout.
     *
     * @return maxUploadTimeout
     */
    public long getMaxUploadTimeout() {
        return maxUploadTimeout;
    }

    /**
     * Gets get reference from url.
     *
     * @param agcInstance agcInstance.
     * @param fullUrl original url.
     * @return storage reference.
     */
    public StorageReference getReferenceFromUrl(AGConnectInstance agcInstance, String fullUrl) {
        PreDetection.checkNotEmpty(fullUrl, "The location must not be null or empty");
        PreDetection.checkNotNull(agcInstance, "instance must not be null.");

        // A lower-cased copy is parsed, but the object name is cut from fullUrl, so it keeps its
        // case.
        String location = fullUrl.toLowerCase(LOCALE_ENGLISH);
        Uri uri = Uri.parse(location);
        // Only http and https URLs are accepted; any other input reaches the
        // IllegalArgumentException at the end.
        if (location.startsWith("https://") || location.startsWith("http://")) {
            String scheme = uri.getScheme();
            String authority = uri.getAuthority();
            String area = null, bucketName = null;
            List<String> segments = uri.getPathSegments();
            PreDetection.checkNotEmpty(segments, "Storage uri path must not be empty.");
            // With fewer than two segments, area and bucket stay null and the bucket check below
            // rejects the URL.
            if (segments.size() > 1) {
                area = segments.get(0);
                bucketName = segments.get(1);
            }
            PreDetection.checkArgument(UrlStorageUtil.getInstance().isUrlMatchArea(agcInstance, fullUrl),
                "The area and url does not match");
            PreDetection.checkArgument(this.bucketName.equalsIgnoreCase(bucketName),
                "The bucket in the URI does not match the bucket in the instance."
                    + "The Scheme like this: https://{Authority}/v0/{bucket_name}/{object_name}.");
            PreDetection.checkArgument("v0".equalsIgnoreCase(area),
                "The bucket in the URI does not match the bucket in the instance."
                    + "The Scheme like this: https://{Authority}/v0/{bucket_name}/{object_name}.");
            int startIndex = -1;
            if (!TextUtils.isEmpty(fullUrl)) {
                startIndex = location.indexOf("/" + area + "/" + bucketName);
            }
            PreDetection.checkArgument(startIndex != -1,
                "The bucket in the URI does not match the bucket in the instance."
                    + "The Scheme like this: https://{Authority}/v0/{bucket_name}/{object_name}.");
            int pos = Math.min(startIndex + area.length() + 2
                + (TextUtils.isEmpty(bucketName) ? 0 : bucketName.length()) + 1, fullUrl.length());
            // The rest of the path is normalized and encoded, then rebuilt into a URI with the
            // parsed scheme and authority.
            String paths = UriPathUtil.normalizePath(fullUrl.substring(pos));
            String name = UriPathUtil.encodePath(paths);
            return getStorageReference(agcInstance, new Uri.Builder().scheme(scheme)
                .encodedAuthority(authority)
                .appendEncodedPath(area)
                .appendEncodedPath(bucketName)
                .appendEncodedPath(name)
                .build());
        }
        throw new IllegalArgumentException("The storage Uri could not be parsed.");
    }

    /**
     * Gets get storage reference.
     *
     * @return AGC storage management instance reference.
     */
    public StorageReference getStorageReference() {
        PreDetection.checkNotEmpty(bucketName, "Storage bucket name must not be null or empty.");
        String url = new AGConnectStorageConfig(getAgcInstance()).getStorageUrl();
        PreDetection.checkNotEmpty(url, "Storage url must not be null or empty.");
        // Builds the bucket root as {storage url}/v0/{bucket}/; a slash is added after the
        // configured URL only if it does not already end with one.
        StringBuilder output = new StringBuilder(url);
        if (!url.endsWith("/")) {
            output.append("/");
        }
        // url format + version + bucketName.
        output.append("v0")
            .append("/")
            .append(bucketName)
            .append("/");
        Uri location = Uri.parse(output.toString());

        return getStorageReference(getAgcInstance(), location);
    }

    /**
     * Gets retry times.
     *
     * @return retryTimes
     */
    public int getRetryTimes() {
        return retryTimes;
    }

    /**
     * Gets get storage reference.
     *
     * @param path path.
     * @return AGC storage management instance reference.
     */
    public StorageReference getStorageReference(String path) {
        PreDetection.checkNotEmpty(path, "Path parameter must not be null or empty.");

        String location = path.toLowerCase(LOCALE_ENGLISH);
        // The scheme check ignores case: full http, https and grs URLs are rejected here.
        PreDetection.checkArgument(!(location.startsWith("https://")
            || location.startsWith("grs://")
            || location.startsWith("http://")), "Path should not be a full URL.");
        // A path of exactly 1024 characters is allowed and one of 1025 is rejected.
        PreDetection.checkArgument(!(path.length() > 1024), "Path length should not exceed 1024.");

        // The path is resolved as a child of the bucket root reference.
        return getStorageReference().child(path);
    }

    /**
     * Sets max download timeout.
     *
     * @param timeout timeOut.
     */
    public void setMaxDownloadTimeout(long timeout) {
        // Takes seconds and stores milliseconds, so 30 becomes 30000; the other timeout setters
        // work the same way.
        this.maxDownloadTimeout = timeout * MILL_SECONDS;
    }

    /**
     * Sets max request timeout.
     *
     * @param timeout max time.
     */
    public void setMaxRequestTimeout(long timeout) {
        this.maxRequestTimeout = timeout * MILL_SECONDS;
    }

    /**
     * Sets max upload timeout.
     *
     * @param timeout upload time.
     */
    public void setMaxUploadTimeout(long timeout) {
        this.maxUploadTimeout = timeout * MILL_SECONDS;
    }

    /**
     * Sets retry times.
     *
     * @param retryTimes retry times.
     */
    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    /**
     * Every reference builder ends here. The URI needs a path whose second segment equals this
     * bucket, ignoring case, so /v0/MyBucket/x matches bucket mybucket. The stored factory is
     * passed on with the reference.
     */
    private StorageReference getStorageReference(AGConnectInstance agcInstance, Uri uri) {
        PreDetection.checkNotNull(uri, "uri must not be null.");
        PreDetection.checkNotNull(agcInstance, "instance must not be null.");
        String bucketName = null;
        List<String> pathList = uri.getPathSegments();
        PreDetection.checkNotEmpty(pathList, "Storage uri path must not be empty.");
        if (uri.getPathSegments().size() > 1) {
            bucketName = uri.getPathSegments().get(1);
        }
        PreDetection.checkArgument(this.bucketName.equalsIgnoreCase(bucketName),
            "The bucket in the URI does not match the bucket in the instance."
                + "The Scheme like this: https://{Authority}/v0/{bucket_name}/{object_name}.");

        if (factory != null) {
            return new StorageReference(agcInstance, this, uri, factory);
        }
        return new StorageReference(agcInstance, this, uri, null);
    }
}
