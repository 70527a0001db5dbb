/*
 * Stages writes for one cloud database zone and keeps the objects read inside the same
 * transaction. executeUpsert and executeDelete convert each batch into native handles and append
 * it to transactionList under its OperationType code, adding each object's size to a running
 * total. executeQuery must run before any write, and it files its results by object type name in
 * needVerifyObjectsMap. sortNeedVerifyObjects later moves those read objects into
 * needVerifyObjects in primary-key order. release frees every staged handle and clears the lists,
 * the map and the size counter.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

/**
 * <p>
 * Provide object transaction operations within a single zone.
 * </p>
 */
public class Transaction {
    private static final String TAG = "Transaction";
    private static final int INITIAL_CAPACITY = 2;

    /**
     * One entry for each non-empty write batch, in call order. The key is the OperationType code
     * and the value holds the native handles of that batch's objects. executeQuery checks whether
     * this list is empty to keep reads ahead of writes.
     */
    List<AbstractMap.SimpleEntry<Integer, long[]>> transactionList = new ArrayList<>(INITIAL_CAPACITY);

    private final CloudDBZone mCloudDBZone;

    /**
     * Running total of getObjectSize over every staged write object; only release resets it.
     */
    private long mTransactionObjectsSize = 0;

    /**
     * Read objects in primary-key order, grouped by type; only sortNeedVerifyObjects fills it and
     * only release clears it.
     */
    private List<CloudDBZoneObject> needVerifyObjects = new ArrayList<>();

    /**
     * Objects returned by executeQuery, keyed by type name; as a TreeMap it gives
     * sortNeedVerifyObjects the types in name order.
     */
    private Map<String, List<CloudDBZoneObject>> needVerifyObjectsMap = new TreeMap<>();

    /**
     * Transaction object.
     *
     * @param cloudDBZone Database access object.
     */
    public Transaction(CloudDBZone cloudDBZone) {
        this.mCloudDBZone = cloudDBZone;
    }

    /**
     * Execute the deletion in transaction.
     *
     * @param cloudDBZoneObjectList The list of objects.
     * @return transaction.
     */
    public Transaction executeDelete(List<? extends CloudDBZoneObject> cloudDBZoneObjectList) {
        return executeTransactionInternal(OperationType.DELETE, cloudDBZoneObjectList);
    }

    /**
     * Execute the query in transaction.
     *
     * @param query query.
     * @param <T> object type.
     * @return the queried objects.
     * @throws AGConnectCloudDBException if the query fails.
     */
    public <T extends CloudDBZoneObject> List<T> executeQuery(CloudDBZoneQuery<T> query)
            throws AGConnectCloudDBException {
        Utils.checkNotNull(query, "CloudDBZoneQuery must not be null.");

        // Once any write is staged, a query throws here without reaching the cloud.
        if (!transactionList.isEmpty()) {
            throw new IllegalStateException("All transaction read need before all transaction write.");
        }

        // The query always reads from the cloud and never from the local cache, and the caller
        // blocks until the task ends.
        Task<CloudDBZoneSnapshot<T>> task = mCloudDBZone.executeQuery(query,
            CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY);

        try {
            Tasks.await(task);
        } catch (InterruptedException e) {
            // Interruption is rethrown without the original cause.
            throw new IllegalStateException("Await for query task fail.");
        } catch (ExecutionException e) {
            // An execution failure is only logged here; the isSuccessful check below turns it into
            // the exception that is thrown.
            Log.w(TAG, "executeQuery: query task failed, execution exception occurred.");
        }
        // Rethrows the task's own AGConnectCloudDBException or IllegalArgumentException; any other
        // failure, including a missing exception, becomes IllegalStateException.
        if (!task.isSuccessful()) {
            Log.e(TAG, "executeQuery: query task is failed.");
            Exception e = task.getException();
            if (e == null) {
                throw new IllegalStateException();
            } else if (e instanceof AGConnectCloudDBException) {
                throw (AGConnectCloudDBException) e;
            } else if (e instanceof IllegalArgumentException) {
                throw (IllegalArgumentException) e;
            } else {
                throw new IllegalStateException(e);
            }
        }

        CloudDBZoneSnapshot<T> snapshot = task.getResult();
        CloudDBZoneObjectList<T> objectList = snapshot.getSnapshotObjects();

        final int numOfObjects = objectList.size();
        List<T> objectListCopy = new ArrayList<>(numOfObjects);
        // The objects are copied into two separate lists. The caller gets one, and
        // needVerifyObjectsMap keeps the other, so later appends to the map's list never change
        // what the caller holds.
        List<CloudDBZoneObject> needVerifyObjectsCopy = new ArrayList<>(numOfObjects);

        for (int i = 0; i < numOfObjects; ++i) {
            objectListCopy.add(objectList.get(i));
            needVerifyObjectsCopy.add(objectList.get(i));
        }
        updateNeedVerifyObjectsMap(needVerifyObjectsCopy);
        // The snapshot is released only after all of its objects have been copied out.
        snapshot.release();
        return objectListCopy;
    }

    /**
     * Execute the insertion in transaction.
     *
     * @param cloudDBZoneObjectList The list of objects.
     * @return transaction.
     */
    public Transaction executeUpsert(List<? extends CloudDBZoneObject> cloudDBZoneObjectList) {
        return executeTransactionInternal(OperationType.UPSERT, cloudDBZoneObjectList);
    }

    /**
     * Get the size of objects in need verify in transaction.
     *
     * @return size.
     */
    public long getNeedVerifyObjectsSize() {
        // Generates each object's native data map and releases it right away, then reads the
        // object's size. Returns 0 until sortNeedVerifyObjects has filled the list.
        long objectsSize = 0;
        for (CloudDBZoneObject object : needVerifyObjects) {
            CloudDBZoneObject.releaseNativeObject(object.generateDataMap(object));
            objectsSize += object.getObjectSize();
        }
        return objectsSize;
    }

    /**
     * Get the size of objects in transaction.
     *
     * @return size.
     */
    public long getTransactionObjectsSize() {
        return mTransactionObjectsSize;
    }

    /**
     * Checks whether the transaction list is empty.
     *
     * @return {@code true} if the transaction list is empty.
     */
    public boolean isTransactionEmpty() {
        // executeTransactionInternal never stages an empty batch, so this is true exactly when no
        // write batch has been staged.
        for (AbstractMap.SimpleEntry<Integer, long[]> simpleEntry : transactionList) {
            if (simpleEntry.getValue().length != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Release this transaction.
     */
    public void release() {
        // Every native handle must be freed before the list is cleared, because clearing alone
        // would lose the pointers.
        for (AbstractMap.SimpleEntry<Integer, long[]> simpleEntry : transactionList) {
            long[] objectsPtr = simpleEntry.getValue();
            for (long ptr : objectsPtr) {
                CloudDBZoneObject.releaseNativeObject(ptr);
            }
        }
        transactionList.clear();
        needVerifyObjects.clear();
        needVerifyObjectsMap.clear();
        mTransactionObjectsSize = 0;
    }

    public List<CloudDBZoneObject> getNeedVerifyObjects() {
        return needVerifyObjects;
    }

    /**
     * Sorts each type's read objects by that type's primary keys and appends them to
     * needVerifyObjects, one type after another in name order. The list is appended to and not
     * replaced, so calling this again without release adds the objects a second time.
     */
    public void sortNeedVerifyObjects() {
        List<CloudDBZoneObject> newListType = new ArrayList<>();

        for (Map.Entry<String, List<CloudDBZoneObject>> mapElemList : needVerifyObjectsMap.entrySet()) {
            List<CloudDBZoneObject> list = mapElemList.getValue();
            if (list == null || list.isEmpty()) {
                continue;
            }

            // The key order is taken from the first object's class and used for the whole list.
            final List<String> primaryKeys = AnnotationUtils.getPrimaryKeys(list.get(0).getClass());
            Collections.sort(list, new Comparator<CloudDBZoneObject>() {
                @Override
                public int compare(CloudDBZoneObject lhs, CloudDBZoneObject rhs) {
                    return compareCloudDBZoneObject(primaryKeys, lhs, rhs);
                }
            });
            newListType.addAll(list);
        }
        needVerifyObjects.addAll(newListType);
    }

    /**
     * The type of the operation executed in the transaction.
     */
    public enum OperationType {
        /**
         * These codes become the keys in transactionList: an upsert batch is staged under 1 and a
         * delete batch under 2.
         */
        NONE(0),
        UPSERT(1), // Upsert
        DELETE(2), // Deletion
        QUERY(3); // Query

        private final int code;

        OperationType(int code) {
            this.code = code;
        }

        public static int getCodeOf(OperationType type) {
            return type.code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Function applied to a transaction.
     */
    public interface Function {
        /**
         * Transaction process.
         *
         * @param transaction the transaction.
         * @return {@code true} or {@code false}.
         */
        boolean apply(Transaction transaction);
    }

    /**
     * Shared body of executeUpsert and executeDelete. An empty list stages nothing and a mix of
     * object types is rejected. For example, upserting three objects and then deleting one stages
     * [(1,[h1,h2,h3]),(2,[h4])] and adds all four sizes to mTransactionObjectsSize.
     */
    private Transaction executeTransactionInternal(OperationType operationType,
        List<? extends CloudDBZoneObject> cloudDBZoneObjectList) {
        Utils.checkNotNull(cloudDBZoneObjectList, "The object list must not be null.");

        int numOfElements = cloudDBZoneObjectList.size();
        if (numOfElements <= 0) {
            return this;
        }

        if (!CloudDBZoneObjectUtil.isSingleObjectType(cloudDBZoneObjectList)) {
            throw new IllegalArgumentException("Only one object type is supported for batch operations.");
        }

        long[] dataMap = new long[numOfElements];
        CloudDBZoneObject item;
        for (int i = 0; i < numOfElements; ++i) {
            item = cloudDBZoneObjectList.get(i);
            dataMap[i] = item.generateDataMap(item);
            mTransactionObjectsSize += item.getObjectSize();
        }
        transactionList.add(new AbstractMap.SimpleEntry<>(OperationType.getCodeOf(operationType), dataMap));
        return this;
    }

    /**
     * The first batch for a type name is stored as the list itself, and later batches with that
     * name are appended to it. An empty batch is ignored.
     */
    private void updateNeedVerifyObjectsMap(List<CloudDBZoneObject> objectList) {
        if (objectList.isEmpty()) {
            return;
        }
        String name = objectList.get(0).getObjectTypeName();
        if (!needVerifyObjectsMap.containsKey(name)) {
            needVerifyObjectsMap.put(name, objectList);
        } else {
            List<CloudDBZoneObject> temp = needVerifyObjectsMap.get(name);
            if (null != temp) {
                temp.addAll(objectList);
            }
        }
    }

    /**
     * Compares the objects key by key in the given order and returns the first non-zero result.
     * With keys [id, name] and equal ids, the names decide; if every key is equal, the result is
     * 0.
     */
    public int compareCloudDBZoneObject(List<String> primaryKeys, CloudDBZoneObject lhs, CloudDBZoneObject rhs) {
        for (String primaryKey : primaryKeys) {
            int cmp = getComparisonResult(lhs, rhs, primaryKey);
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    /**
     * Reads the named field from both objects by reflection and compares the values according to
     * the FieldType derived from the declared type. Strings compare lexicographically, so "10"
     * sorts before "9". Any other type, a null on either side, or an access failure counts as
     * equal (0).
     */
    public int getComparisonResult(CloudDBZoneObject lhs, CloudDBZoneObject rhs, String fieldName) {
        Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, lhs.getClass());
        String typeName = field.getGenericType().toString();
        FieldType fieldType = Utils.getFieldType(typeName);
        Utils.makeAccessible(field);
        try {
            Object lhValue = field.get(lhs);
            Object rhValue = field.get(rhs);
            if (lhValue != null && rhValue != null) {
                switch (fieldType) {
                    case OBJECT_FIELD_TYPE_STRING:
                        return String.valueOf(lhValue).compareTo(String.valueOf(rhValue));
                    case OBJECT_FIELD_TYPE_INT:
                    case OBJECT_FIELD_TYPE_SHORT:
                        // Both parsed values widen to long, and compareLongs returns -1, 0 or 1;
                        // for example, 7 against 12 gives -1.
                        return Utils.compareLongs(Integer.parseInt(lhValue.toString()),
                            Integer.parseInt(rhValue.toString()));
                    case OBJECT_FIELD_TYPE_LONG:
                        return Utils.compareLongs(Long.parseLong(lhValue.toString()),
                            Long.parseLong(rhValue.toString()));
                    default:
                        return 0;
                }
            } else {
                Log.w(TAG, "Object field is null.");
                return 0;
            }
        } catch (IllegalAccessException e) {
            Log.w(TAG, "getComparisonResult: " + e.getMessage());
            return 0;
        }
    }
}
