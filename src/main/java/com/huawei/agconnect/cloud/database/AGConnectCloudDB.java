package com.huawei.agconnect.cloud.database;

import android.content.Context;
import android.util.Log;

import com.huawei.agconnect.AGCRoutePolicy;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AGConnectCloudDB is the main entry of the CloudDB client SDK.
 */
public class AGConnectCloudDB {
    /**
     * createObjectType rejects any ObjectTypeInfo whose format version differs from this.
     */
    private static final int CURRENT_FORMAT_VERSION = 2;

    /**
     * Serializes creation in getInstance, so one route policy never triggers nativeGetInstance
     * twice.
     */
    private static final Object LOCK = new Object();

    private static final String TAG = "AGConnectCloudDB";

    private static final String LIBRARY_NATURALBASE_CLOUD = "naturalbase_cloud_jni";

    /**
     * One instance per route policy. AGConnectInstances that share a policy also share a CloudDB.
     */
    private static final Map<AGCRoutePolicy, AGConnectCloudDB> CLOUDDB_MAP = new ConcurrentHashMap<>();

    /**
     * Set by initialize. Until then getInstance throws, and zone paths would start with "null".
     */
    private static String sDatabasePath = null;

    private final AGCRoutePolicy routePolicy;

    /**
     * Becomes true only after nativeCreateObjectType returns without throwing, and is never reset.
     * Opening a zone requires it.
     */
    private volatile boolean isCreateObjectTypeSuccess = false;

    private volatile String mRegionName = "UNKNOWN";

    private AGConnectCloudDB(AGCRoutePolicy routePolicy, String mRegionName) {
        this.routePolicy = routePolicy;
        this.mRegionName = mRegionName;
    }

    static {
        // A failed load is only logged. The class still initializes, and native calls then throw
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary(LIBRARY_NATURALBASE_CLOUD);
        } catch (Throwable e) {
            Log.e(TAG, "Load jni library failed for: " + e.getMessage());
        }
    }

    private static void checkDatabasePath() {
        if (sDatabasePath == null || sDatabasePath.isEmpty()) {
            throw new IllegalStateException("Should call initialize first.");
        }
    }

    /**
     * initialize keeps only the parent directory of this canonical path.
     */
    private static String getDatabasePath(Context context) {
        String databasePath;
        try {
            databasePath = context.getDatabasePath("privatedefault").getCanonicalPath();
        } catch (IOException e) {
            Log.e(TAG, "getDatabasePath: get database canonical path failed.");
            throw new IllegalStateException("Failed to get database path.");
        }
        return databasePath;
    }

    /**
     * UNKNOWN adds no subdirectory. Otherwise the route name is lower-cased after a separator, so
     * a route named "ABC" gives "/abc" on Android.
     */
    private static String getRegionPath(AGCRoutePolicy routePolicy) {
        if (AGCRoutePolicy.UNKNOWN.equals(routePolicy)) {
            return "";
        }
        return File.separator + routePolicy.getRouteName().toLowerCase(Locale.ENGLISH);
    }

    /**
     * This API is deprecated, please call getInstance(AGConnectInstance, AGConnectAuth) instead.
     *
     * @return AGConnectCloudDB instance
     */
    @Deprecated
    public static AGConnectCloudDB getInstance() {
        return getInstance(AGConnectInstance.getInstance(), AGConnectAuth.getInstance());
    }

    /**
     * This API is deprecated, please call setUserKey(String, String, boolean) instead.
     *
     * @param userKey the user key string
     * @param userReKey the user rekey string
     * @return result
     */
    @Deprecated
    public Task<Boolean> setUserKey(String userKey, String userReKey) {
        return setUserKey(userKey, userReKey, false);
    }

    /**
     * Obtain an instance of CloudDB for the specified AGConnectInstance.
     * <p>
     * Each instance is indexed by route policy.
     *
     * @param instance  agconnect instance
     * @param auth  agconnect auth
     * @return AGConnectCloudDB instance
     */
    public static AGConnectCloudDB getInstance(AGConnectInstance instance, AGConnectAuth auth) {
        // initialize must run first. The default instance's route policy must be known, because
        // its route name is passed to the native layer.
        checkDatabasePath();
        if (instance == null) {
            throw new IllegalArgumentException("AGConnectInstance should not be null.");
        }
        AGConnectInstance defaultInstance = AGConnectInstance.getInstance();
        if (defaultInstance == null || defaultInstance.getOptions() == null
            || defaultInstance.getOptions().getRoutePolicy() == AGCRoutePolicy.UNKNOWN) {
            throw new IllegalStateException("Failed to get default region info.");
        }
        synchronized (LOCK) {
            AGCRoutePolicy routePolicy = instance.getOptions().getRoutePolicy();
            // A cached instance is returned as is; the auth passed on later calls for the same
            // policy is ignored.
            AGConnectCloudDB clouddb = CLOUDDB_MAP.get(routePolicy);
            if (clouddb != null) {
                return clouddb;
            }
            String tempDatabasePath = sDatabasePath + File.separator;
            // NFKC turns compatibility characters into one form, so equivalent paths map to the
            // same directory.
            tempDatabasePath = Normalizer.normalize(tempDatabasePath, Normalizer.Form.NFKC);
            CertificateService certificateService = new CertificateService(instance, auth);
            // Native setup runs before caching. If it throws, nothing is cached and the next call
            // tries again.
            nativeGetInstance(certificateService, "1.9.3.302", tempDatabasePath, routePolicy.getRouteName(),
                defaultInstance.getOptions().getRoutePolicy().getRouteName());
            // The region name is the route name, and is handed to every CloudDBZone this instance
            // opens.
            clouddb = new AGConnectCloudDB(routePolicy, routePolicy.getRouteName());
            CLOUDDB_MAP.put(routePolicy, clouddb);
            return clouddb;
        }
    }

    private static native void nativeGetInstance(CertificateService certificateService, String versionName, String path, String regionName, String defaultRegion);

    /**
     * Set the user key and the user rekey asynchronously.
     *
     * @param userKey the user key string
     * @param userReKey the user rekey string
     * @param isStrongCheck the isStrongCheck identifying strengthening verification
     * @return the task to identify whether the user key is set successfully, true means set successfully
     */
    public Task<Boolean> setUserKey(final String userKey, final String userReKey, final boolean isStrongCheck) {
        Utils.checkNotNull(userKey, "User key must not be null.");
        // The null check on userKey throws to the caller before any task exists. A null rekey is
        // passed to native code as an empty string.
        final String tempUserRekey = userReKey == null ? "" : userReKey;

        return Tasks.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                nativeSetUserKey(userKey, tempUserRekey, isStrongCheck);
                // True is returned only when the native call does not throw; failures come out as
                // the exception from call.
                return true;
            }
        });
    }

    private native void nativeSetUserKey(String userKey, String newUserKey, boolean isStrongCheck) throws AGConnectCloudDBException;

    /**
     * Must be called before getInstance. It keeps the directory that holds the database file, so
     * ".../databases/privatedefault" becomes ".../databases".
     */
    public static void initialize(@NonNull Context context) {
        Utils.checkNotNull(context, "Context must not be null.");
        String databasePath = getDatabasePath(context);
        sDatabasePath = databasePath.substring(0, databasePath.lastIndexOf(File.separator));
    }

    /**
     * Add a data encryption key listener.
     *
     * @param listener the listener to be added
     */
    public void addDataEncryptionKeyListener(OnDataEncryptionKeyChangeListener listener) {
        Utils.checkNotNull(listener, "DataEncryptionKeyListener must not be null.");
        nativeAddDataEncryptionKeyListener(listener);
    }

    private native void nativeAddDataEncryptionKeyListener(OnDataEncryptionKeyChangeListener listener);

    /**
     * Add user key change event listeners.
     *
     * @param listener the event listener
     */
    public void addEventListener(EventListener listener) {
        Utils.checkNotNull(listener, "EventListener must not be null.");
        nativeAddEventListener(listener);
    }

    private native void nativeAddEventListener(EventListener listener);

    private native void nativeCloseNaturalStore(String nsName) throws AGConnectCloudDBException;

    private native void nativeCreateObjectType(long[] objectTypes, long annotationTypeVersion)
        throws AGConnectCloudDBException;

    private native void nativeDeleteNaturalStore(String nsName, String path) throws AGConnectCloudDBException;

    private native void nativeDisableNetwork(String nsName);

    private native void nativeEnableNetwork(String nsName);

    private native void nativeGetNaturalStoreConfigs(List<CloudDBZoneConfig> configList)
        throws AGConnectCloudDBException;

    private native void nativeOpenNaturalStore(boolean allowCreate, long nscfg, CloudDBZone cloudDBZone, String path, boolean isAsyncOpen)
        throws AGConnectCloudDBException;

    private native void nativeUpdateDataEncryptionKey() throws AGConnectCloudDBException;

    private CloudDBZone innerOpenCloudDBZone(@NonNull CloudDBZoneConfig config, boolean allowCreate, boolean isAsyncOpen)
        throws AGConnectCloudDBException {
        Utils.checkNotNull(config, "Config must not be null.");
        // A local-only zone must have persistence enabled.
        if (!config.getPersistenceEnabled()
            && config.getSyncProperty() == CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY) {
            throw new IllegalArgumentException("Local only mode must be with persistence enabled.");
        }
        // createObjectType must have succeeded on this instance first.
        if (!isCreateObjectTypeSuccess) {
            throw new IllegalStateException("Failed to open the CloudDBZone because the object type has not been created.");
        }
        CloudDBZone cloudDBZone = new CloudDBZone(mRegionName, config);
        Log.d(TAG, "innerOpenCloudDBZone: start open the CloudDBZone.");
        // Zone directory is <database dir>[/<route>]/<zone name>. deleteCloudDBZone builds the
        // same path, so both must change together.
        String tempDatabasePath = sDatabasePath + getRegionPath(routePolicy) + File.separator + config.getCloudDBZoneName();
        tempDatabasePath = Normalizer.normalize(tempDatabasePath, Normalizer.Form.NFKC);
        try {
            nativeOpenNaturalStore(allowCreate, config.generateCloudDBZoneConfig(), cloudDBZone, tempDatabasePath, isAsyncOpen);
        } finally {
            config.destroy();
        }
        return cloudDBZone;
    }

    /**
     * Close the CloudDB zone.
     *
     * @param dbZone the zone to be closed
     * @throws AGConnectCloudDBException when failed to close
     */
    public void closeCloudDBZone(@Nullable CloudDBZone dbZone) throws AGConnectCloudDBException {
        // A null zone, or one with an empty ID (already closed), is only logged. A zone with a
        // registered snapshot throws instead.
        if (dbZone == null) {
            Log.w(TAG, "closeCloudDBZone: the zone to be closed is null.");
            return;
        }
        String dbZoneId = dbZone.getID();
        if (Utils.isNullOrEmpty(dbZoneId)) {
            Log.w(TAG, "closeCloudDBZone: zone may have been closed.");
            return;
        }
        if (dbZone.hasSnapshot()) {
            throw new IllegalStateException("There is registered subscriber, please remove it first.");
        }
        // The native store is closed before the Java-side resources are released.
        nativeCloseNaturalStore(dbZoneId);
        dbZone.releaseNSResources();
    }

    /**
     * Create a schema in the local environment.
     *
     * @param objectTypeInfo the object type information
     * @throws AGConnectCloudDBException when failed to create schema
     */
    public void createObjectType(@NonNull ObjectTypeInfo objectTypeInfo) throws AGConnectCloudDBException {
        Utils.checkNotNull(objectTypeInfo, "The object type info must not be null.");
        List<Class<?>> objectTypes = objectTypeInfo.getObjectTypes();
        if (objectTypes == null) {
            throw new IllegalArgumentException("The object type list must not be null.");
        }
        long objectTypeVersion = objectTypeInfo.getObjectTypeVersion();
        if (objectTypeVersion <= 0) {
            throw new IllegalArgumentException("The version of object type should be greater than 0.");
        }
        int formatVersion = objectTypeInfo.getFormatVersion();
        if (formatVersion != CURRENT_FORMAT_VERSION) {
            throw new IllegalArgumentException(String.format(Locale.ENGLISH,
                "The format version of input object types is %d, but current supported version is %d.", formatVersion,
                CURRENT_FORMAT_VERSION));
        }
        int objTypeSize = objectTypes.size();
        long[] objectTypeNativeArray = new long[objTypeSize];
        // Names are compared after lower-casing, so "Book" and "book" count as duplicates.
        Set<String> tableNameSet = new HashSet<>(CollectionUtils.getInitialCapacity(objTypeSize));
        for (int i = 0; i < objTypeSize; ++i) {
            Class<?> objectType = objectTypes.get(i);
            if (objectType == null) {
                throw new IllegalArgumentException("The class of table to be created is null.");
            }
            if (!tableNameSet.add(AnnotationUtils.getObjectTypeName(objectType.asSubclass(CloudDBZoneObject.class)).toLowerCase(Locale.ENGLISH))) {
                throw new IllegalArgumentException("There are the same object type name in list.");
            }
            // Index i in the native array matches index i in the list.
            objectTypeNativeArray[i] = CloudDBZoneObjectSchema.build(objectType).getSchemaPtr();
        }

        nativeCreateObjectType(objectTypeNativeArray, objectTypeVersion);
        isCreateObjectTypeSuccess = true;
    }

    /**
     * Delete the CloudDB zone.
     *
     * @param zoneName the zone name to be deleted
     * @throws AGConnectCloudDBException when failed to delete the zone
     */
    public void deleteCloudDBZone(@Nullable String zoneName) throws AGConnectCloudDBException {
        // Null or empty names are only logged, while enable/disableNetwork throw for them.
        if (Utils.isNullOrEmpty(zoneName)) {
            Log.w(TAG, "deleteCloudDBZone: invalid zone name.");
            return;
        }
        String storeDir = sDatabasePath + getRegionPath(routePolicy) + File.separator + zoneName;
        storeDir = Normalizer.normalize(storeDir, Normalizer.Form.NFKC);
        nativeDeleteNaturalStore(zoneName, storeDir);
    }

    /**
     * Disable the network of the given CloudDBZone.
     *
     * @param name     clouddbzone name
     */
    public void disableNetwork(@NonNull String name) {
        if (Utils.isNullOrEmpty(name)) {
            Log.e(TAG, "disableNetwork: the CloudDBZone name is null or empty!");
            throw new IllegalArgumentException("Input CloudDBZone name is invalid.");
        }
        nativeDisableNetwork(name);
        Log.i(TAG, "disableNetwork: disable network success!");
    }

    /**
     * Enable the network of the given CloudDBZone.
     *
     * @param name     clouddbzone name
     */
    public void enableNetwork(@NonNull String name) {
        if (Utils.isNullOrEmpty(name)) {
            Log.e(TAG, "enableNetwork: the CloudDBZone name is null or empty.");
            throw new IllegalArgumentException("Input CloudDBZone name is invalid.");
        }
        nativeEnableNetwork(name);
        Log.i(TAG, "enableNetwork: enable network success!");
    }

    /**
     * Get the CloudDBZone configuration.
     *
     * @return the config list
     * @throws AGConnectCloudDBException when failed to get the config list
     */
    public List<CloudDBZoneConfig> getCloudDBZoneConfigs() throws AGConnectCloudDBException {
        // The native call fills this list.
        List<CloudDBZoneConfig> configList = new ArrayList<>();
        nativeGetNaturalStoreConfigs(configList);
        return configList;
    }

    /**
     * Open the CloudDB zone.
     *
     * @param cloudDBZoneConfig the CloudDB zone config
     * @param allowCreate the creation authority of the CloudDB zone
     * @return the CloudDB zone
     * @throws AGConnectCloudDBException when failed to open the CloudDB zone
     */
    @Deprecated
    public CloudDBZone openCloudDBZone(@NonNull CloudDBZoneConfig cloudDBZoneConfig, boolean allowCreate)
        throws AGConnectCloudDBException {
        // Opens synchronously; openCloudDBZone2 passes isAsyncOpen as true.
        return innerOpenCloudDBZone(cloudDBZoneConfig, allowCreate, false);
    }

    /**
     * Open the CloudDB zone asynchronously.
     *
     * @param config the CloudDB zone config
     * @param allowCreate the creation authority of the CloudDB zone
     * @return the CloudDB zone
     */
    public Task<CloudDBZone> openCloudDBZone2(@NonNull final CloudDBZoneConfig config,
        final boolean allowCreate) {
        return Tasks.callInBackground(new Callable<CloudDBZone>() {
            @Override
            public CloudDBZone call() throws Exception {
                // Null-config and state checks fail inside call, not at the openCloudDBZone2 call.
                return innerOpenCloudDBZone(config, allowCreate, true);
            }
        });
    }

    /**
     * Update the data encryption key asynchronously.
     */
    public Task<Boolean> updateDataEncryptionKey() {
        return Tasks.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                nativeUpdateDataEncryptionKey();
                return true;
            }
        });
    }

    /**
     * Interface for adding a data encryption key listener.
     */
    public interface OnDataEncryptionKeyChangeListener {
        /**
         * Callback fired when client needs to fetch data encryption key.
         */
        boolean needFetchDataEncryptionKey();
    }

    /**
     * The EventType of user key change event.
     */
    public enum EventType {
        /**
         * The user key changed event
         */
        USER_KEY_CHANGED
    }

    /**
     * Interface for adding a user key change event listeners.
     */
    public interface EventListener {
        /**
         * The event listener.
         *
         * @param eventType the event type
         */
        void onEvent(EventType eventType);
    }
}
