package com.huawei.agconnect.cloud.database;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Pattern;

/**
 * Configuration class of CloudDBZone
 *
 * <p>This class holds the settings of a {@code CloudDBZone} instance in the local database,
 * such as zone name, sync property, access property, persistence, capacity and encryption key.
 */
public class CloudDBZoneConfig {
    private static final String TAG = "CloudDBZoneConfig";

    /**
     * Matching rule of the valid cloudDBZoneName
     */
    private static final Pattern NATURAL_STORE_NAME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]{0,19}$");
    private static final int CLOUDDBZONE_NAME_MAX_LENGTH = 20;
    private static final int KEY_MAX_LENGTH = 128;
    private static final long CLOUDDBZONE_SIZE_MIN = 1024L * 1024L;
    private static final long CLOUDDBZONE_SIZE_DEFAULT = 100L * 1024L * 1024L;
    private static final long CLOUDDBZONE_SIZE_UNLIMITED = -1L;
    private static final long INVALID_ADDRESS = 0L;
    private static final String EMPTY_STRING = "";

    private String cloudDBZoneName;
    private CloudDBZoneSyncProperty syncProperty;
    private CloudDBZoneAccessProperty accessProperty;
    private boolean isPersistenceEnabled;
    private long nsCapacity;
    private boolean isEncrypted;
    private String dbEncryptedKey;
    private String dbEncryptedReKey;

    /**
     * Zero means no native config exists. It is set by generateCloudDBZoneConfig and reset by
     * destroy.
     */
    private long nativeHandle = INVALID_ADDRESS;

    /**
     * The constructor of {@code CloudDBZoneConfig}.
     *
     * <p>Persistence is enabled, encryption is off and the capacity is 100 MB by default.
     *
     * @param cloudDBZoneName Cloud zone name: 1 to 20 letters or digits, starting with a letter.
     * @param zoneProperty CloudDBZone sync property
     * @param zoneAccessProperty CloudDBZone access property
     */
    public CloudDBZoneConfig(@NonNull String cloudDBZoneName, @NonNull CloudDBZoneSyncProperty zoneProperty,
                             @NonNull CloudDBZoneAccessProperty zoneAccessProperty) {
        Utils.checkNotNull(cloudDBZoneName, "The name of CloudDBZone must not be null.");
        Utils.checkNotNull(zoneProperty, "CloudDBZoneSyncProperty must not be null.");
        Utils.checkNotNull(zoneAccessProperty, "CloudDBZoneAccessProperty must not be null.");
        checkInput(cloudDBZoneName);

        this.cloudDBZoneName = cloudDBZoneName;
        this.syncProperty = zoneProperty;
        this.accessProperty = zoneAccessProperty;
        this.isPersistenceEnabled = true;
        this.dbEncryptedKey = EMPTY_STRING;
        this.dbEncryptedReKey = EMPTY_STRING;
        this.isEncrypted = false;
        this.nsCapacity = CLOUDDBZONE_SIZE_DEFAULT;
    }

    /**
     * Does no validation. Persistence stays false, capacity 0 and the key fields null, and valueOf
     * gives a null property for unknown numbers.
     */
    private CloudDBZoneConfig(String cloudDBZoneName, int zoneProperty, int zoneAccessProperty) {
        this.cloudDBZoneName = cloudDBZoneName;
        this.syncProperty = CloudDBZoneSyncProperty.valueOf(zoneProperty);
        this.accessProperty = CloudDBZoneAccessProperty.valueOf(zoneAccessProperty);
    }

    private void checkInput(String name) {
        if (Utils.isNullOrEmpty(name) || name.length() > CLOUDDBZONE_NAME_MAX_LENGTH || !isCloudDBZoneNameValid(name)) {
            throw new IllegalArgumentException("CloudDBZone name is invalid.");
        }
    }

    private boolean isCloudDBZoneNameValid(String name) {
        return NATURAL_STORE_NAME.matcher(name).matches();
    }

    private native long nativeCreateNSConfig(CloudDBZoneConfig nsConfig);

    private native void nativeDestroy(long handle);

    /**
     * The native destroy runs only for a non-zero handle, so a second call does nothing.
     */
    public void destroy() {
        if (nativeHandle != INVALID_ADDRESS) {
            nativeDestroy(nativeHandle);
        }
        nativeHandle = INVALID_ADDRESS;
    }

    /**
     * Each call creates a new native config and replaces the stored handle. destroy releases only
     * the handle stored last.
     */
    public long generateCloudDBZoneConfig() {
        nativeHandle = nativeCreateNSConfig(this);
        return nativeHandle;
    }

    /**
     * Access property of a {@code CloudDBZone}.
     */
    public enum CloudDBZoneAccessProperty {
        /**
         * Public access.
         */
        CLOUDDBZONE_PUBLIC(1);

        private final int value;

        CloudDBZoneAccessProperty(int value) {
            this.value = value;
        }

        @Nullable
        public static CloudDBZoneAccessProperty valueOf(int value) {
            // Any number other than 1 gives null.
            switch (value) {
                case 1:
                    return CLOUDDBZONE_PUBLIC;
                default:
                    return null;
            }
        }

        public int getValue() {
            return this.value;
        }
    }

    public CloudDBZoneAccessProperty getAccessProperty() {
        return this.accessProperty;
    }

    /**
     * Throws NullPointerException when the access property is null, which the private constructor
     * allows.
     */
    public int getAccessPropertyValue() {
        return this.accessProperty.getValue();
    }

    public long getCapacity() {
        return nsCapacity;
    }

    public String getCloudDBZoneName() {
        return cloudDBZoneName;
    }

    public boolean getPersistenceEnabled() {
        return this.isPersistenceEnabled;
    }

    /**
     * Sync property of a {@code CloudDBZone}.
     */
    public enum CloudDBZoneSyncProperty {
        /**
         * Data is stored only in the local database.
         */
        CLOUDDBZONE_LOCAL_ONLY(1),

        /**
         * The local database caches data of the cloud side.
         */
        CLOUDDBZONE_CLOUD_CACHE(2);

        private final int value;

        CloudDBZoneSyncProperty(int value) {
            this.value = value;
        }

        public static CloudDBZoneSyncProperty valueOf(int value) {
            // Any number other than 1 or 2 gives null.
            switch (value) {
                case 1:
                    return CLOUDDBZONE_LOCAL_ONLY;
                case 2:
                    return CLOUDDBZONE_CLOUD_CACHE;
                default:
                    return null;
            }
        }

        public int getValue() {
            return this.value;
        }
    }

    public CloudDBZoneSyncProperty getSyncProperty() {
        return syncProperty;
    }

    public int getSyncPropertyValue() {
        return syncProperty.getValue();
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    /**
     * Sets the storage limit of the {@code CloudDBZone} zone in the local database.
     *
     * <p>Values below 1 MB, other than -1, fall back to the default of 100 MB.
     *
     * @param capacity storage size limitation for {@code CloudDBZone} zone, value=-1 means UNLIMITED.
     * @throws IllegalArgumentException if persistence is disabled
     */
    public void setCapacity(long capacity) {
        // The check applies only at call time. Disabling persistence afterwards keeps the capacity
        // already set.
        if (!isPersistenceEnabled) {
            throw new IllegalArgumentException("Not support setCapacity with persistence disabled.");
        }
        // The minimum is 1 MB (1,048,576 bytes). For example, 524,288 or 0 falls back to 100 MB,
        // while -1 is kept as unlimited.
        if (capacity < CLOUDDBZONE_SIZE_MIN && capacity != CLOUDDBZONE_SIZE_UNLIMITED) {
            Log.w(TAG, "setCapacity: Capacity out of range.");
            nsCapacity = CLOUDDBZONE_SIZE_DEFAULT;
        } else {
            nsCapacity = capacity;
        }
    }

    /**
     * Sets the key to encrypt the database of {@code CloudDBZone}.
     *
     * <p> An empty key turns encryption off; the rekey must then be empty as well.
     * The length of key and rekey cannot exceed 128 characters.
     *
     * @param key encryption or decrypting key
     * @param rekey new key if the datastore is to re-key
     */
    public void setEncryptedKey(String key, String rekey) {
        // An empty or null key turns encryption off but leaves any previously stored key strings
        // in place.
        if (Utils.isNullOrEmpty(key)) {
            if (!Utils.isNullOrEmpty(rekey)) {
                throw new IllegalArgumentException("Invalid parameters: key is null, but rekey is not null.");
            }
            isEncrypted = false;
        } else {
            // A null rekey is stored as "", so the stored rekey is never null after a key is set.
            if (rekey == null) {
                rekey = EMPTY_STRING;
            }

            // Lengths are counted in characters. Exactly 128 is accepted.
            if (key.length() > KEY_MAX_LENGTH || rekey.length() > KEY_MAX_LENGTH) {
                throw new IllegalArgumentException("Invalid parameters: length of key or rekey exceeds range of "
                    + KEY_MAX_LENGTH + ".");
            }

            this.dbEncryptedKey = key;
            this.dbEncryptedReKey = rekey;
            this.isEncrypted = true;
        }
    }

    /**
     * @param isPersistent Using disk storage or non-disk storage
     */
    public void setPersistenceEnabled(boolean isPersistent) {
        this.isPersistenceEnabled = isPersistent;
    }
}
