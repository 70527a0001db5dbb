/*
 * Collects the parts of one query on the Java side: entity and database names, SQL text, ordering,
 * limit, offset, target fields, typed selection arguments and subscription conditions. It then
 * turns them into a native request whose handle is kept in a static thread-local. Selection
 * arguments are not sent when added. Each is captured as a deferred Runnable and replayed only by
 * generateNativeFetchRequest once the native request exists, so binding order follows call order.
 * generateSnapshotCondition and destroy read the handle stored for the calling thread, so they
 * must run on the thread that called generateNativeFetchRequest, and destroy releases it.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class FetchRequest {
    /**
     * Static, so all FetchRequest instances on one thread share a single slot: creating or
     * generating another request on that thread replaces the handle an earlier one would read. A
     * stored 0 means no native request yet.
     */
    private static ThreadLocal<Long> mFetchHandleThreadLocal = new ThreadLocal<>();
    private String mClassName;
    private String mDatabaseName;
    private String mEntityName;
    private String mOffset;
    private String mLimit;
    private String mQueryCondition;
    private String mTargetFields;
    private String mTempTargetFields;
    /**
     * Rises on every addSelectionArgs call, including values whose type is later rejected, so it
     * can exceed the number of arguments the native side actually receives.
     */
    private int mArgNum;
    /**
     * Deferred native calls, one per addSelectionArgs call, kept in call order until a handle
     * exists.
     */
    private final List<Runnable> mArgList = new ArrayList<>();
    private final List<SnapshotCondition> snapshotConditions = new ArrayList<>();
    private StringBuilder mSqlRequest = new StringBuilder();
    private StringBuilder mOrder = new StringBuilder();

    public FetchRequest(String entityName, Class<? extends CloudDBZoneObject> clazz) {
        mClassName = clazz.getCanonicalName();
        mEntityName = entityName;
        mTargetFields = "";
        mTempTargetFields = "";
        // Resets this thread's handle to 0 so getFetchHandle and destroy see no native request
        // until generateNativeFetchRequest runs.
        mFetchHandleThreadLocal.set(0L);
    }

    /**
     * The handle is read when the Runnable runs, not when the value is added. Float widens to
     * double, and Short and Byte widen to int; for example, (short) 7 later binds through
     * nativeAddSelectionArgsInt as 7. Any other type, including null or Date, is only logged as a
     * warning at replay, yet still counted.
     */
    public <T> void addSelectionArgs(final T value) {
        mArgList.add(new Runnable() {
            @Override
            public void run() {
                if (value instanceof Integer) {
                    nativeAddSelectionArgsInt(getFetchHandle(), (Integer) value);
                } else if (value instanceof Boolean) {
                    nativeAddSelectionArgsBoolean(getFetchHandle(), (Boolean) value);
                } else if (value instanceof Long) {
                    nativeAddSelectionArgsLong(getFetchHandle(), (Long) value);
                } else if (value instanceof Double) {
                    nativeAddSelectionArgsDouble(getFetchHandle(), (Double) value);
                } else if (value instanceof String) {
                    nativeAddSelectionArgsString(getFetchHandle(), (String) value);
                } else if (value instanceof Float) {
                    nativeAddSelectionArgsDouble(getFetchHandle(), (double) (Float) value);
                } else if (value instanceof Short) {
                    nativeAddSelectionArgsInt(getFetchHandle(), (int) (Short) value);
                } else if (value instanceof Byte) {
                    nativeAddSelectionArgsInt(getFetchHandle(), (int) (Byte) value);
                } else {
                    Log.w("FetchRequest", "Failed to add argument into request, because value type is invalid.");
                }
            }
        });
        mArgNum++;
    }

    public void addSubscriptionCondition(SnapshotCondition condition) {
        snapshotConditions.add(condition);
    }

    /**
     * Frees the native request only when this thread holds a non-null, non-zero handle, then
     * clears the slot, so a second destroy does nothing and getFetchHandle returns 0.
     */
    public void destroy() {
        Long mFetchHandle = mFetchHandleThreadLocal.get();
        if ((mFetchHandle != null) && (mFetchHandle != 0L)) {
            nativeDestroy(mFetchHandle);
        }
        mFetchHandleThreadLocal.remove();
    }

    /**
     * Creates the native request from this object's current fields and stores its handle, then
     * replays every recorded argument against it. The setters must be finished first, and storing
     * must precede the replay because each Runnable reads the stored handle.
     */
    public void generateNativeFetchRequest() {
        mFetchHandleThreadLocal.set(nativeGenerateNativeFetchRequest(this));
        for (Runnable runnable : mArgList) {
            runnable.run();
        }
    }

    /**
     * Builds one native handle per added condition in insertion order and passes them as an array;
     * with no conditions an empty array is passed. If generateNativeFetchRequest has not run on
     * this thread, handle 0 is passed.
     */
    public void generateSnapshotCondition() {
        long[] snapshotConditionHandles = new long[snapshotConditions.size()];
        for (int i = 0; i < snapshotConditions.size(); ++i) {
            snapshotConditionHandles[i] = snapshotConditions.get(i).generateNativeHandle();
        }
        generateNativeSnapshotCondition(getFetchHandle(), snapshotConditionHandles);
    }

    public int getArgCount() {
        return mArgNum;
    }

    public String getDatabaseName() {
        return mDatabaseName;
    }

    public String getEntityName() {
        return mEntityName;
    }

    /**
     * Returns 0 when nothing is stored for this thread, for example after destroy.
     */
    public long getFetchHandle() {
        Long mFetchHandle = mFetchHandleThreadLocal.get();
        if (mFetchHandle == null) {
            return 0L;
        }
        return mFetchHandle;
    }

    public String getLimit() {
        return mLimit;
    }

    public String getOffset() {
        return mOffset;
    }

    /**
     * Returns the live builder, so callers append order clauses straight into this request, as
     * JointQueryFieldOrderBy does.
     */
    public StringBuilder getOrder() {
        return mOrder;
    }

    public String getQueryCondition() {
        return mQueryCondition;
    }

    /**
     * Also the live builder that conditions append to, while setSqlRequest swaps in a copy.
     */
    public StringBuilder getSqlRequest() {
        return mSqlRequest;
    }

    public String getTargetFields() {
        return mTargetFields;
    }

    /**
     * Restores the value saved by the last stashTargetFields; with no prior stash it restores the
     * empty string set in the constructor.
     */
    public void revertTargetFields() {
        mTargetFields = mTempTargetFields;
    }

    public void setDatabaseName(String databaseName) {
        mDatabaseName = databaseName;
    }

    public void setEntityName(String entityName) {
        mEntityName = entityName;
    }

    public void setLimit(String limit) {
        mLimit = limit;
    }

    public void setOffset(String offset) {
        mOffset = offset;
    }

    public void setOrder(StringBuilder order) {
        mOrder = order;
    }

    public void setQueryCondition(String queryCondition) {
        mQueryCondition = queryCondition;
    }

    /**
     * Copies the given text, so later edits to the caller's builder do not reach this request.
     */
    public void setSqlRequest(StringBuilder sql) {
        mSqlRequest = new StringBuilder(sql);
    }

    public void setTargetFields(String targetFields) {
        mTargetFields = targetFields;
    }

    public void stashTargetFields() {
        mTempTargetFields = mTargetFields;
    }

    private native void nativeAddSelectionArgsBoolean(long handle, boolean val);

    private native void nativeAddSelectionArgsDouble(long handle, double val);

    private native void nativeAddSelectionArgsInt(long handle, int val);

    private native void nativeAddSelectionArgsLong(long handle, long val);

    private native void nativeAddSelectionArgsString(long handle, String val);

    private static native void generateNativeSnapshotCondition(long handle, long[] cloudDBFetchHandle);

    private static native void nativeDestroy(long handle);

    private native long nativeGenerateNativeFetchRequest(FetchRequest fetchRequest);

    /**
     * Describes one subscription condition. A RELATE condition carries only a value; other types
     * also carry a DataValue whose native handle is passed along.
     */
    public static class SnapshotCondition {
        private final String fieldName;
        private final FieldType fieldType;
        private final String value;
        private final DataValue dataValue;

        /**
         * RELATE condition with no field name and no data value.
         */
        public SnapshotCondition(String value) {
            this(null, FieldType.OBJECT_FIELD_TYPE_RELATE, value, null);
        }

        public SnapshotCondition(String fieldName, FieldType fieldType, String value, DataValue dataValue) {
            this.fieldName = fieldName;
            this.fieldType = fieldType;
            this.value = value;
            this.dataValue = dataValue;
        }

        public long generateNativeHandle() {
            // For RELATE the data handle is -1 and dataValue is never read, so it may be null; any
            // other type needs a non-null dataValue or a NullPointerException is thrown.
            long dataHandle = (fieldType == FieldType.OBJECT_FIELD_TYPE_RELATE) ? -1 : dataValue.getHandle();
            return nativeCreate(fieldName, fieldType.getCode(), value, dataHandle);
        }

        private static native long nativeCreate(String fieldName, int type, String value, long dataValue);
    }

}
