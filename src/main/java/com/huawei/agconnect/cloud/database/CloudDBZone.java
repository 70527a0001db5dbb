package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each operation runs through native calls on mNativeNSHandle, which is 0 until the zone is
 * opened. Most operations return a Task from Tasks.callInBackground and check the handle only when the task runs.
 */
public class CloudDBZone {
    private static final String TAG = "CloudDBZone";

    /**
     * This is the object limit for a batch write and for a transaction.
     */
    private static final int MAX_OBJECT_LIST_SIZE = 1000;

    /**
     * This byte limit, 2,097,152, applies to batch writes in non-persistent cloud cache zones and
     * to transaction objects.
     */
    private static final int MAX_OBJECT_LIST_CAPACITY = 2 * 1024 * 1024;

    /**
     * This byte limit, 5,242,880, applies to the objects a transaction verifies.
     */
    private static final int MAX_QUERY_OBJECT_LIST_CAPACITY = 5 * 1024 * 1024;

    /**
     * A subscription accepts 1 to 5 counted EqualTo conditions.
     */
    private static final int MAX_SUBSCRIBE_FIELD_COUNT = 5;

    private static final int MIN_SUBSCRIBE_FIELD_COUNT = 1;

    /**
     * A transaction is attempted at most this many times.
     */
    private static final int MAX_FAILED_COUNT = 5;

    private long mNativeNSHandle = 0;

    private String mRegionName;

    private String mCloudDBZoneID;

    private CloudDBZoneConfig mCloudDBZoneConfig = null;

    private final List<ListenerHandler> listenerHandlers = new ArrayList<>();

    /**
     * Removes a handler from this zone's list when that handler reports its removal, so
     * hasSnapshot stays accurate.
     */
    private final ListenerHandler.CallBack callBack = new ListenerHandler.CallBack() {
        @Override
        public void onRemoved(ListenerHandler listenerHandler) {
            listenerHandlers.remove(listenerHandler);
        }
    };

    public CloudDBZone(final String name, final CloudDBZoneConfig config) {
        mRegionName = name;
        mCloudDBZoneConfig = config;
    }

    /**
     * Deletes the corresponding data from the cloud database based on the <b>objectList</b>.
     * The number of successfully deleted data records is returned.
     *
     * <p>The <b>objectList</b> must not be null, contain more than 1000 objects, or be in different
     * object types; otherwise, an exception is thrown.
     *
     * @param objectList A list of objects to be deleted in {@link CloudDBZone}
     * @return A {@link Task} instance representing the number of records deleted
     */
    public Task<Integer> executeDelete(@NonNull final List<? extends CloudDBZoneObject> objectList) {
        // The list checks run on the caller's thread. A null, over-1000 or mixed-type list throws
        // immediately instead of failing the returned Task.
        verifyObjectList(objectList);
        return Tasks.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The handle check and the empty-list case run when the task executes. An empty
                // list resolves to 0 without a native call, but only if the zone is open.
                checkCloudDBZoneHandle();
                if (objectList.isEmpty()) {
                    Log.w(TAG, "executeDelete: the object list is empty.");
                    return 0;
                }
                long[] nativeHandleArray = new long[objectList.size()];
                // The first element's type name is valid for the whole batch because
                // verifyObjectList has already required a single object type.
                String typeName = objectList.get(0).getObjectTypeName();
                generateNativeHandles(objectList, nativeHandleArray);
                Log.i(TAG, "executeDelete: before nativeDelete!");
                // On success, the generated handles go to the native call and are not released
                // here.
                int ret = nativeDelete(mNativeNSHandle, typeName, nativeHandleArray);
                Log.i(TAG, "executeDelete: after nativeDelete!");
                return ret;
            }
        });
    }

    /**
     * Upserts the corresponding data into the cloud database based on the <b>objectList</b>.
     * The number of successfully upserted data records is returned.
     *
     * <p>The <b>objectList</b> must not be null, contain more than 1000 objects, or be in different
     * object types; otherwise, an exception is thrown.
     *
     * @param objectList A list of objects to be upserted in {@link CloudDBZone}
     * @return A {@link Task} instance representing the number of records upserted
     */
    public Task<Integer> executeUpsert(@NonNull final List<? extends CloudDBZoneObject> objectList) {
        // The same caller-thread checks as executeDelete(List) apply here.
        verifyObjectList(objectList);
        return Tasks.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                checkCloudDBZoneHandle();
                if (objectList.isEmpty()) {
                    Log.w(TAG, "executeUpsert: objectList is empty when executeUpsert!");
                    return 0;
                }
                long[] nativeHandleArray = new long[objectList.size()];
                String typeName = objectList.get(0).getObjectTypeName();
                generateNativeHandles(objectList, nativeHandleArray);
                Log.i(TAG, "executeUpsert: before nativeUpsert!");
                int ret = nativeUpsert(mNativeNSHandle, typeName, nativeHandleArray);
                Log.i(TAG, "executeUpsert: after nativeUpsert!");
                return ret;
            }
        });
    }

    /**
     * Deletes the corresponding data from the cloud database based on the <b>object</b>.
     * The number of successfully deleted data records is returned.
     *
     * <p>The object must not be null. Otherwise, an exception is thrown.
     *
     * @param object A object to be deleted in {@link CloudDBZone}
     * @return A {@link Task} instance representing the number of records deleted
     */
    public Task<Integer> executeDelete(@NonNull CloudDBZoneObject object) {
        Utils.checkNotNull(object, "CloudDBZoneObject must not be null.");
        // Wrapping the single object sends it through the same list checks and native path as a
        // batch of one.
        List<CloudDBZoneObject> objects = new ArrayList<>(1);
        objects.add(object);
        return executeDelete(objects);
    }

    /**
     * Upserts the corresponding data into the cloud database based on the <b>object</b>.
     * The number of successfully upserted data records is returned.
     *
     * <p>The object must not be null. Otherwise, an exception is thrown.
     *
     * @param object A object to be upserted in {@link CloudDBZone}
     * @return A {@link Task} instance representing the number of records upserted
     */
    public Task<Integer> executeUpsert(@NonNull CloudDBZoneObject object) {
        Utils.checkNotNull(object, "CloudDBZoneObject must not be null.");
        List<CloudDBZoneObject> objects = new ArrayList<>(1);
        objects.add(object);
        return executeUpsert(objects);
    }

    // No encryption for local-only queries on a non-persistent cloud cache, nor for a persistent local-only zone.
    private boolean isNeedEncrypt(
        final CloudDBZoneConfig config, final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        boolean isNeedEncrypt = true;
        if ((!config.getPersistenceEnabled())
            && (config.getSyncProperty() == CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE)) {
            isNeedEncrypt = policy != CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY;
        }
        isNeedEncrypt = isNeedEncrypt && ((config.getSyncProperty() != CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY)
            || !config.getPersistenceEnabled());
        return isNeedEncrypt;
    }

    /**
     * Queries data in a cloud database based on the <b>query</b> of {@link CloudDBZoneQuery}.
     *
     * @param query The query object
     * @param policy The policy used to query data
     *
     * @param <T> The object type in query
     * @return A {@link Task} instance representing the <b>CloudDBZoneSnapshot</b> object queried
     * @see CloudDBZoneQuery.CloudDBZoneQueryPolicy
     */
    public <T extends CloudDBZoneObject> Task<CloudDBZoneSnapshot<T>> executeQuery(@NonNull final CloudDBZoneQuery<T> query, @NonNull final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        Utils.checkNotNull(query, "CloudDBZoneQuery must not be null.");
        Utils.checkNotNull(policy, "Query policy must not be null.");
        return Tasks.callInBackground(new Callable<CloudDBZoneSnapshot<T>>() {
            @Override
            public CloudDBZoneSnapshot<T> call() throws Exception {
                checkCloudDBZoneHandle();
                CloudDBZoneSnapshot<T> snapshot = new CloudDBZoneSnapshot<>();
                boolean isNeedEncrypt = isNeedEncrypt(mCloudDBZoneConfig, policy);
                // The query condition must be generated before getFetchRequest is called. The
                // encryption flag depends on both the zone config and the policy.
                query.generateQueryCondition(mRegionName, mNativeNSHandle, isNeedEncrypt);
                FetchRequest fetchRequest = null;
                try {
                    fetchRequest = query.getFetchRequest();
                    long fetchHandle = fetchRequest.getFetchHandle();
                    CloudDBZoneObjectList<T> queryResult = new CloudDBZoneObjectList<>(mRegionName, fetchHandle);
                    nativeQueryObjectList(mNativeNSHandle, fetchHandle, policy.getIndex(),
                        queryResult.getObjectListHandle(), snapshot);
                    Log.i(TAG, "executeQuery: after native query.");
                    snapshot.setSnapshotObjects(queryResult);
                    return snapshot;
                } catch (AGConnectCloudDBException e) {
                    // An empty query name leaves the rewritten message as "query with pagination
                    // ...", with no operation name.
                    throw modifyQueryExceptionMessage(query, "", e);
                } finally {
                    if (fetchRequest != null) {
                        // The fetch request is destroyed whether the native query succeeds or
                        // throws.
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Queries unsynchronized objects in a cloud database based on the <b>query</b> of {@link CloudDBZoneQuery}.
     *
     * <p>The query conditions must not use pagination; otherwise, an exception is thrown.
     *
     * @param query The query object
     * @param <T> The object type in query
     * @return A {@link Task} instance representing the <b>CloudDBZoneSnapshot</b> object queried
     */
    public <T extends CloudDBZoneObject> Task<CloudDBZoneSnapshot<T>> executeQueryUnsynced(@NonNull final CloudDBZoneQuery<T> query) {
        Utils.checkNotNull(query, "CloudDBZoneQuery must not be null.");
        return Tasks.callInBackground(new Callable<CloudDBZoneSnapshot<T>>() {
            @Override
            public CloudDBZoneSnapshot<T> call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;
                try {
                    // This check runs inside the task, so a paginated query fails the returned
                    // Task rather than throwing on the caller's thread.
                    if (query.getPaginateFlag()) {
                        throw new IllegalArgumentException("The query condition of pagination does not support query of unsynchronized objects.");
                    }
                    query.checkQueryConditionValidity();
                    fetchRequest = query.getFetchRequest();
                    long fetchHandle = fetchRequest.getFetchHandle();
                    CloudDBZoneObjectList<T> queryResult = new CloudDBZoneObjectList<>(mRegionName, fetchHandle);
                    nativeQueryUnsynced(mNativeNSHandle, fetchHandle, queryResult.getObjectListHandle());
                    CloudDBZoneSnapshot<T> snapshot = new CloudDBZoneSnapshot<>();
                    snapshot.setSnapshotObjects(queryResult);
                    snapshot.setIsFromCloud(false);
                    // Pending writes are reported exactly when at least one unsynchronized object
                    // was returned.
                    snapshot.setHasPendingWrites(queryResult.size() != 0);
                    return snapshot;
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Queries the maximum value of a field in the object in a cloud database based on the <b>query</b>
     * of {@link CloudDBZoneQuery}.
     *
     * @param query The query object
     * @param fieldName The name of the field for which the maximum value is queried
     * @param policy The policy used to query data
     *
     * @return A {@link Task} instance representing the maximum value queried
     * @see CloudDBZoneQuery.CloudDBZoneQueryPolicy
     */
    public Task<Number> executeMaximumQuery(@NonNull CloudDBZoneQuery<? extends CloudDBZoneObject> query, @NonNull String fieldName, @NonNull final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        return executeAggregateQuery(query, fieldName, policy, AggregateQueryType.MAX);
    }

    /**
     * Max, min and sum share this path. Null arguments are rejected on the caller's thread before
     * the task is created.
     */
    private Task<Number> executeAggregateQuery(@NonNull final CloudDBZoneQuery<? extends CloudDBZoneObject> query,
                                                 @NonNull final String fieldName,
                                                 @NonNull final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy,
                                                 @NonNull final AggregateQueryType type) {
        verifyAggregateQueryParameter(query, fieldName, policy);
        return Tasks.callInBackground(new Callable<Number>() {
            @Override
            public Number call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;
                try {
                    boolean isNeedEncrypt = isNeedEncrypt(mCloudDBZoneConfig, policy);
                    fetchRequest = query.getAggregateFetchRequest(fieldName, type, mRegionName, mNativeNSHandle, isNeedEncrypt);
                    return aggregateQuery(fieldName, query, fetchRequest, policy, type).getNumberResult();
                } catch (AGConnectCloudDBException e) {
                    throw modifyQueryExceptionMessage(query, type.getName(), e);
                }finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    private <T extends Number> CloudDBZoneQuery.AggregateQueryResult<T> aggregateQuery(String fieldName,
                                                CloudDBZoneQuery<? extends CloudDBZoneObject> query,
                                                FetchRequest request, CloudDBZoneQuery.CloudDBZoneQueryPolicy policy,
                                                AggregateQueryType aggregateType) throws AGConnectCloudDBException {
        String mappingName = CloudDBZoneObjectSchema.getMappingNameByName(fieldName, query.getClazz());
        CloudDBZoneQuery.AggregateQueryResult<T> aggregateResult = new CloudDBZoneQuery.AggregateQueryResult<>();
        nativeAggregateQuery(mNativeNSHandle, request.getFetchHandle(), mappingName, policy.getIndex(),
            aggregateType.getValue(), aggregateResult);
        return aggregateResult;
    }

    /**
     * Queries the minimum value of a field in the object in a cloud database based on the <b>query</b>
     * of {@link CloudDBZoneQuery}.
     *
     * @param query The query object
     * @param fieldName The name of the field for which the minimum value is queried
     * @param policy The policy used to query data
     *
     * @return A {@link Task} instance representing the minimum value queried
     * @see CloudDBZoneQuery.CloudDBZoneQueryPolicy
     */
    public Task<Number> executeMinimalQuery(@NonNull CloudDBZoneQuery<? extends CloudDBZoneObject> query, @NonNull String fieldName, @NonNull final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        return executeAggregateQuery(query, fieldName, policy, AggregateQueryType.MIN);
    }

    /**
     * Queries the average value of a field in the object in a cloud database based on the <b>query</b>
     * of {@link CloudDBZoneQuery}.
     *
     * @param query The query object
     * @param fieldName The name of the field for which the average value is queried
     * @param policy The policy used to query data
     *
     * @return A {@link Task} instance representing the average value queried, or 0 if there is no result
     * @see CloudDBZoneQuery.CloudDBZoneQueryPolicy
     */
    public Task<Double> executeAverageQuery(@NonNull final CloudDBZoneQuery<? extends CloudDBZoneObject> query, @NonNull final String fieldName, @NonNull final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        verifyAggregateQueryParameter(query, fieldName, policy);
        return Tasks.callInBackground(new Callable<Double>() {
            @Override
            public Double call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;
                try {
                    boolean isNeedEncrypt = isNeedEncrypt(mCloudDBZoneConfig, policy);
                    AggregateQueryType type = AggregateQueryType.AVG;
                    fetchRequest = query.getAggregateFetchRequest(fieldName, type, mRegionName, mNativeNSHandle, isNeedEncrypt);
                    Number result = aggregateQuery(fieldName, query, fetchRequest, policy, type).getNumberResult();
                    // A missing result becomes 0.0 rather than null.
                    return result == null ? 0 : result.doubleValue();
                } catch (AGConnectCloudDBException e) {
                    int error = e.getCode();
                    // This is the same rewrite as modifyQueryExceptionMessage, using the AVG name.
                    // Any other error code is rethrown unchanged.
                    if (error == ErrorCode.INDEX_NOT_FOUND.getCode()) {
                        String message = buildErrorMsgForPaginateQuery(AggregateQueryType.AVG.getName(),
                                                                       query.getIndexByQueryCondition());
                        throw new AGConnectCloudDBException(message, error);
                    } else {
                        throw e;
                    }
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Queries the sum of all values of a field in the object in a cloud database based on the <b>query</b>
     * of {@link CloudDBZoneQuery}.
     *
     * @param query The query object
     * @param fieldName The name of the field for which the sum of all values is queried
     * @param policy The policy used to query data
     *
     * @return A {@link Task} instance representing the sum of all values queried
     * @see CloudDBZoneQuery.CloudDBZoneQueryPolicy
     */
    public Task<Number> executeSumQuery(@NonNull CloudDBZoneQuery<? extends CloudDBZoneObject> query, @NonNull String fieldName, @NonNull final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        return executeAggregateQuery(query, fieldName, policy, AggregateQueryType.SUM);
    }

    /**
     * Queries the count of a field in the object in a cloud database based on the <b>query</b> of
     * {@link CloudDBZoneQuery}.
     *
     * @param query The query object
     * @param fieldName The name of the field to query
     * @param policy The policy used to query data
     *
     * @return A {@link Task} instance representing the count queried
     * @see CloudDBZoneQuery.CloudDBZoneQueryPolicy
     */
    public Task<Long> executeCountQuery(@NonNull final CloudDBZoneQuery<? extends CloudDBZoneObject> query,
                                        @NonNull final String fieldName,
                                        @NonNull final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        verifyAggregateQueryParameter(query, fieldName, policy);
        return Tasks.callInBackground(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;
                try {
                    boolean isNeedEncrypt = isNeedEncrypt(mCloudDBZoneConfig, policy);
                    AggregateQueryType type = AggregateQueryType.COUNT;
                    fetchRequest = query.getAggregateFetchRequest(fieldName, type, mRegionName,
                        mNativeNSHandle, isNeedEncrypt);
                    Number result = aggregateQuery(fieldName, query, fetchRequest, policy, type).getNumberResult();
                    // Unlike the average, a missing count stays null.
                    return result == null ? null : result.longValue();
                } catch (AGConnectCloudDBException e) {
                    throw modifyQueryExceptionMessage(query, AggregateQueryType.COUNT.getName(), e);
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Only INDEX_NOT_FOUND gets a new message, which names the index taken from the query
     * condition; the error code is kept. Any other exception is returned as it is for the caller
     * to throw.
     */
    private AGConnectCloudDBException modifyQueryExceptionMessage(
        @NonNull final CloudDBZoneQuery<? extends CloudDBZoneObject> query,
        final String queryName, AGConnectCloudDBException e) {
        int error = e.getCode();
        if (error == ErrorCode.INDEX_NOT_FOUND.getCode()) {
            String message = buildErrorMsgForPaginateQuery(queryName, query.getIndexByQueryCondition());
            return new AGConnectCloudDBException(message, error);
        } else {
            return e;
        }
    }

    /**
     * With an empty queryName and missingIndex "idx", the result is "query with pagination from
     * the cloud database failed: idx no such index for query.". A non-empty name is inserted after
     * "query " and followed by one space.
     */
    private String buildErrorMsgForPaginateQuery(final String queryName, final String missingIndex) {
        StringBuilder message = new StringBuilder();
        message.append("query ");
        if (!queryName.isEmpty()) {
            message.append(queryName).append(' ');
        }
        message.append("with pagination from the cloud database failed: ");
        message.append(missingIndex).append(" no such index for query.");
        return message.toString();
    }

    /**
     * Obtains the server status of a cloud database.
     *
     * <p>An exception is thrown when called in the local-only mode.
     *
     * @return The server status
     */
    public Task<ServerStatus> executeServerStatusQuery() {
        // The local-only check throws on the caller's thread, before any task is created.
        if (mCloudDBZoneConfig.getSyncProperty() == CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY) {
            throw new IllegalArgumentException("Cannot query the server status in CLOUDDBZONE_LOCAL_ONLY mode.");
        }
        return Tasks.callInBackground(new Callable<ServerStatus>() {
            @Override
            public ServerStatus call() throws Exception {
                checkCloudDBZoneHandle();
                final ServerStatus serverStatus = ServerStatus.build();
                nativeServerStatusQuery(mNativeNSHandle, serverStatus);
                return serverStatus;
            }
        });
    }

    /**
     * Executes a group of operations in a transaction.
     *
     * <p>The mode of {@link CloudDBZone} must be cloud cache mode; otherwise, an exception is thrown.
     *
     * <p>The number of objects to be verified must not exceed 1000 in a transaction; otherwise,
     * an exception is thrown.
     *
     * @param function The function of the transaction
     * @return The result of batch operations in a transaction
     */
    public Task<Boolean> runTransaction(@NonNull final Transaction.Function function) {
        Utils.checkNotNull(function, "Function must not be null.");
        // A zone that is not in cloud cache mode is rejected on the caller's thread, before any
        // task is created.
        if (mCloudDBZoneConfig.getSyncProperty() != CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE) {
            throw new IllegalArgumentException("Transaction is supported only in cloud cache mode.");
        }
        return Tasks.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                checkCloudDBZoneHandle();
                return getCloudDBZoneResult(function);
            }
        });
    }

    /**
     * Registers a listener in a cloud database for data that meets the query criteria.
     *
     * <p>The mode of {@link CloudDBZone} must be cloud cache mode; otherwise, an exception is thrown.
     *
     * <p>The <b>policy</b> must not be <b>POLICY_QUERY_FROM_LOCAL_ONLY</b>; otherwise, an exception is thrown.
     *
     * <p>The <b>query</b> must contain 1 to 5 EqualTo conditions, none of them on a Text field;
     * otherwise, an exception is thrown.
     *
     * @param query The query object
     * @param policy The policy used to query data
     * @param listener The listener to listen to the cloud database
     * @param <T> The object type in query
     * @return A {@link ListenerHandler} instance
     * @throws AGConnectCloudDBException A cloud database exception occurred.
     * @see CloudDBZoneQuery.CloudDBZoneQueryPolicy
     *
     */
    public <T extends CloudDBZoneObject> ListenerHandler subscribeSnapshot(
        @NonNull final CloudDBZoneQuery<T> query,
        @NonNull final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy,
        @NonNull final OnSnapshotListener<T> listener) throws AGConnectCloudDBException {
        Utils.checkNotNull(query, "CloudDBZoneQuery must not be null.");
        Utils.checkNotNull(listener, "Listener must not be null.");
        Utils.checkNotNull(policy, "Query policy must not be null.");
        if (mCloudDBZoneConfig.getSyncProperty() != CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE) {
            throw new IllegalArgumentException("Snapshot only support cloud cache mode.");
        }
        if (policy == CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY) {
            throw new IllegalArgumentException("Invalid query policy because POLICY_QUERY_FROM_LOCAL_ONLY is not supported.");
        }
        // subscribeSnapshot runs entirely on the caller's thread, not in a Task, so handle,
        // validation and native errors are thrown directly.
        checkCloudDBZoneHandle();
        boolean isNeedEncrypt = isNeedEncrypt(mCloudDBZoneConfig, policy);
        query.generateQueryCondition(mRegionName, mNativeNSHandle, isNeedEncrypt);
        FetchRequest fetchRequest = query.getFetchRequest();
        try {
            checkSubscribeQuery(fetchRequest.getQueryCondition());
        } catch (JSONException e) {
            throw new IllegalArgumentException();
        }
        // The snapshot condition is generated only after the query condition has passed the
        // subscribe checks.
        fetchRequest.generateSnapshotCondition();
        // The one-element array is an out parameter that the native call fills with the event ID.
        String[] eventID = new String[1];
        nativeAddSnapshotListener(mNativeNSHandle, fetchRequest.getFetchHandle(), policy.getIndex(), listener, eventID);
        ListenerHandler listenerHandler = new ListenerHandler(mRegionName, mNativeNSHandle, eventID[0], callBack);
        // The handler is tracked so that hasSnapshot reflects it. callBack drops it again when the
        // handler is removed.
        listenerHandlers.add(listenerHandler);
        return listenerHandler;
    }

    /**
     * Obtains the current {@link CloudDBZoneConfig}.
     *
     * @return The current {@link CloudDBZoneConfig}
     */
    public CloudDBZoneConfig getCloudDBZoneConfig() {
        return mCloudDBZoneConfig;
    }

    /**
     * Obtains the unique {@link CloudDBZone} ID.
     *
     * @return The unique {@link CloudDBZone} ID
     */
    @Nullable
    public String getID() {
        return mCloudDBZoneID;
    }

    /**
     * Checks whether any snapshot listeners exist.
     *
     * @return <b>true</b> if any snapshot listeners exist; return <b>false</b> otherwise
     */
    public boolean hasSnapshot() {
        return !listenerHandlers.isEmpty();
    }

    /**
     * Releases resources related to the native {@link CloudDBZone}.
     */
    public void releaseNSResources() {
        // Zeroing the handle makes every later operation that calls checkCloudDBZoneHandle fail
        // with IllegalArgumentException. Tasks already queued check the handle when they run.
        // Registered listener handlers are left in the list.
        mNativeNSHandle = 0;
        mCloudDBZoneID = null;
    }

    /**
     * Removes a snapshot listener from {@link CloudDBZone}.
     *
     * @param listenerHandler The {@link ListenerHandler} to remove
     */
    public void remove(ListenerHandler listenerHandler) {
        listenerHandlers.remove(listenerHandler);
    }

    private void checkCloudDBZoneHandle() {
        // A handle of 0 means the zone was never opened or has been released.
        if (mNativeNSHandle == 0) {
            throw new IllegalArgumentException("The CloudDBZone has not been created or opened.");
        }
    }

    /**
     * An empty list passes these checks; the callers turn it into a result of 0.
     */
    private void verifyObjectList(@NonNull final List<? extends CloudDBZoneObject> objectList) {
        Utils.checkNotNull(objectList, "The object list must not be null.");
        if (objectList.size() > MAX_OBJECT_LIST_SIZE) {
            throw new IllegalArgumentException("The size of object list exceeds the limit.");
        }
        if (!CloudDBZoneObjectUtil.isSameObjectType(objectList)) {
            throw new IllegalArgumentException("Only one object type is supported for batch operations.");
        }
    }

    /**
     * Only nulls are rejected here; an empty field name is passed through unchanged.
     */
    private void verifyAggregateQueryParameter(@NonNull final CloudDBZoneQuery<? extends CloudDBZoneObject> query,
                                               @NonNull final String fieldName,
                                               @NonNull final CloudDBZoneQuery.CloudDBZoneQueryPolicy policy) {
        Utils.checkNotNull(query, "CloudDBZoneQuery must not be null.");
        Utils.checkNotNull(policy, "Query policy must not be null.");
        Utils.checkNotNull(fieldName, "Field name must not be null.");
    }

    private void verifyTransaction(Transaction transaction) {
        int objectCount = 0;
        // Only UPSERT and DELETE entries count, summed across all entries. The check throws as
        // soon as the running total passes 1000; for example, entries of 600 and 401 objects fail
        // on the second one.
        for (AbstractMap.SimpleEntry<Integer, long[]> entry : transaction.transactionList) {
            if (entry.getKey() == Transaction.OperationType.UPSERT.getCode()
                || entry.getKey() == Transaction.OperationType.DELETE.getCode()) {
                objectCount += entry.getValue().length;
                if (objectCount > MAX_OBJECT_LIST_SIZE) {
                    throw new IllegalArgumentException("The size of object list exceeds the limit.");
                }
            }
        }
        // The remaining limits are 2,097,152 bytes for transaction objects, plus 1000 objects and
        // 5,242,880 bytes for objects to be verified.
        if (transaction.getTransactionObjectsSize() > MAX_OBJECT_LIST_CAPACITY) {
            throw new IllegalArgumentException("The capacity of objects exceeds the limit.");
        }
        if (transaction.getNeedVerifyObjects().size() > MAX_OBJECT_LIST_SIZE) {
            throw new IllegalArgumentException("The size of object list to be verified exceeds the limit.");
        }
        if (transaction.getNeedVerifyObjectsSize() > MAX_QUERY_OBJECT_LIST_CAPACITY) {
            throw new IllegalArgumentException("The capacity of objects to be verified exceeds the limit.");
        }
    }

    private native void nativeAddSnapshotListener(long handle, long fetchHandle, int policy,
            OnSnapshotListener<? extends CloudDBZoneObject> listener, String[] eventID)
        throws AGConnectCloudDBException;

    private native int nativeDelete(long handle, String typeName, long[] deleteInfoArray)
            throws AGConnectCloudDBException;

    private native int nativeUpsert(long handle, String typeName, long[] deleteInfoArray)
            throws AGConnectCloudDBException;

    private native void nativeQueryObjectList(long handle, long fetchHandle, int policy,
                                              long queryHandle, CloudDBZoneSnapshot<?> cloudDBZoneSnapshot)
            throws AGConnectCloudDBException;

    private native void nativeQueryUnsynced(long handle, long fetchHandle, long queryHandle)
            throws AGConnectCloudDBException;

    private native void nativeAggregateQuery(long handle, long fetchHandle, String mappingName, int queryPolicy,
            int aggregateType, CloudDBZoneQuery.AggregateQueryResult<? extends Number> aggregateResult) throws AGConnectCloudDBException;

    private native void nativeServerStatusQuery(long handle, ServerStatus status)
            throws AGConnectCloudDBException;

    private native boolean nativeRunTransaction(long handle, long[] deleteHandleArray,
            List<AbstractMap.SimpleEntry<Integer, long[]>> transactionList) throws AGConnectCloudDBException;

    /**
     * A null array is accepted, which lets callers pass one that was already handed to native
     * code.
     */
    private void releaseObjects(long[] nativeHandleArray) {
        if (nativeHandleArray == null) {
            return;
        }
        for (long objectHandle: nativeHandleArray) {
            // A zero entry is a slot that was never filled, so only handles that were actually
            // created get released.
            if (objectHandle != 0) {
                CloudDBZoneObject.releaseNativeObject(objectHandle);
            }
        }
    }

    private void generateNativeHandles(@NonNull final List<? extends CloudDBZoneObject> objectList,
            long[] nativeHandleArray) throws AGConnectCloudDBException {
        long objectCapacity = 0;
        int i = 0;
        int size = objectList.size();
        while (i < size) {
            try {
                CloudDBZoneObject object = objectList.get(i);
                // The index advances only after generateDataMap returns. If a call fails, its slot
                // and every later slot stay 0, and releaseObjects skips them.
                nativeHandleArray[i++] = object.generateDataMap(object);
                objectCapacity += object.getObjectSize();
            } catch (IllegalArgumentException ex) {
                releaseObjects(nativeHandleArray);
                throw ex;
            }
        }
        // The size limit applies only to a non-persistent cloud cache zone: getObjectSize summed
        // over the list may not exceed 2 * 1024 * 1024 = 2,097,152 bytes. The check runs after
        // every handle exists, so all of them are released before throwing.
        boolean isLocalMode = (!mCloudDBZoneConfig.getPersistenceEnabled())
            && (mCloudDBZoneConfig.getSyncProperty() == CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE);
        if (isLocalMode && (objectCapacity > MAX_OBJECT_LIST_CAPACITY)) {
            releaseObjects(nativeHandleArray);
            throw new IllegalArgumentException("The capacity of objects exceeds the limit.");
        }
    }

    // Only EqualTo conditions on non-Text fields count toward the 1 to 5 subscribe conditions.
    private void checkSubscribeQuery(final String queryCondition) throws JSONException {
        JSONObject queryObj = new JSONObject(queryCondition);
        JSONArray conditions = queryObj.getJSONArray("queryConditions");
        int count = 0;
        int conditionNumber = conditions.length();
        // A query with no conditions is rejected before the loop.
        checkSubscribeQueryCondition(conditionNumber < MIN_SUBSCRIBE_FIELD_COUNT);
        for (int i = 0; i < conditionNumber; ++i) {
            JSONObject condition = conditions.getJSONObject(i);
            if (Precondition.ConditionTypeFilter.isIgnored(condition.getString("conditionType"))) {
                continue;
            }
            if (!"EqualTo".equals(condition.getString("conditionType"))) {
                throw new IllegalArgumentException("Invalid query object. Only support EqualTo condition.");
            }
            // A missing or null fieldType is treated as a non-Text field.
            if (!condition.isNull("fieldType")
                && FieldType.OBJECT_FIELD_TYPE_TEXT.getCode() == condition.getInt("fieldType")) {
                throw new IllegalArgumentException("Invalid query object. Not support EqualTo condition on Text field.");
            }
            // The pre-increment means the sixth counted condition is the one that throws.
            checkSubscribeQueryCondition(++count > MAX_SUBSCRIBE_FIELD_COUNT);
        }
    }

    private void checkSubscribeQueryCondition(boolean flag) {
        if (flag) {
            throw new IllegalArgumentException("Invalid query object. Only support 1 to 5 conditions.");
        }
    }

    // Retries the transaction up to MAX_FAILED_COUNT times until it succeeds.
    private boolean getCloudDBZoneResult(Transaction.Function function) throws AGConnectCloudDBException {
        Transaction transaction = new Transaction(this);
        boolean isTransactionSuccess = false;
        int failedCount = 0;
        while (!isTransactionSuccess && (failedCount < MAX_FAILED_COUNT)) {
            try {
                // A false return from the caller's function ends the loop at once with false and
                // is not retried.
                if (!function.apply(transaction)) {
                    Log.w(TAG, "getCloudDBZoneResult: apply caller function failed, terminate transaction.");
                    return false;
                }
                isTransactionSuccess = getTransactionResult(transaction);
            } finally {
                // The count rises after every attempt, successful or not, so apply and the native
                // run happen at most five times. The transaction is released after each attempt,
                // including when apply or the native call throws.
                ++failedCount;
                transaction.release();
            }
        }
        return isTransactionSuccess;
    }

    private boolean getTransactionResult(Transaction transaction) throws AGConnectCloudDBException {
        long[] nativeHandleArray = null;
        boolean runCloudDBZoneResult = false;
        // Sorting comes before the limit checks and before handle generation, so nativeHandleArray
        // follows the sorted order of the objects to be verified.
        transaction.sortNeedVerifyObjects();
        verifyTransaction(transaction);
        List<CloudDBZoneObject> needVerifyObjects = transaction.getNeedVerifyObjects();
        int size = needVerifyObjects.size();
        nativeHandleArray = new long[size];
        int i = 0;
        try {
            while (i < size) {
                CloudDBZoneObject needVerifyObject = needVerifyObjects.get(i);
                nativeHandleArray[i++] = needVerifyObject.generateDataMap(needVerifyObject);
            }
            // With nothing to execute, the transaction counts as successful without a native call.
            // The verify handles are then released in the finally block.
            if (!transaction.isTransactionEmpty()) {
                runCloudDBZoneResult = nativeRunTransaction(mNativeNSHandle, nativeHandleArray, transaction.transactionList);
                // Clearing the array after the native call stops the finally block from releasing
                // handles that were passed to nativeRunTransaction. If that call throws, this
                // assignment is skipped and the handles are still released.
                nativeHandleArray = null;
            } else {
                Log.i(TAG, "getTransactionResult: nothing need to execute in the transaction, transaction succeed.");
                runCloudDBZoneResult = true;
            }
        } finally {
            releaseObjects(nativeHandleArray);
        }
        return runCloudDBZoneResult;
    }
}
