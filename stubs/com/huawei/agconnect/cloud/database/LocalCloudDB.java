/*
 * Stand-in for the Cloud DB native engine (library naturalbase_cloud_jni) and its server, which can't be had: an
 * in-memory store that keeps records, registered object types and zones, upserts and deletes by primary key, and
 * evaluates the JSON condition list of a query. The package's native methods reach it through the Robolectric
 * shadows nested below (listed in src/test/resources/robolectric.properties). Natives no job of the app reaches
 * throw UnsupportedOperationException.
 */
package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

public final class LocalCloudDB {
    private static long lastHandle = 0;

    private static final Map<Long, Record> RECORDS = new HashMap<>();

    /** Zone name of each zone config. */
    private static final Map<Long, String> CONFIGS = new HashMap<>();

    private static final Map<Long, Query> QUERIES = new HashMap<>();

    private static final Map<String, CloudDBZoneObjectSchema> OBJECT_TYPES = new HashMap<>();

    private static final Map<Long, Zone> ZONES = new HashMap<>();

    private LocalCloudDB() {
    }

    /** One record: the field names, values and FieldType codes of an object. */
    static final class Record {
        private String[] names;

        private final Object[] values;

        private final int[] types;

        Record(int size) {
            names = new String[size];
            values = new Object[size];
            types = new int[size];
        }

        int indexOf(String name) {
            return Arrays.asList(names).indexOf(name);
        }

        int at(String name) {
            int index = indexOf(name);
            if (index < 0) {
                throw new IllegalArgumentException("The record has no field " + name + ".");
            }
            return index;
        }

        Object get(int index) {
            return values[index];
        }

        /** The value of a field, or null when the record has no such field. */
        Object get(String name) {
            int index = indexOf(name);
            return index < 0 ? null : values[index];
        }

        boolean put(int index, Object value, int type) {
            if (index < 0 || index >= values.length) {
                return false;
            }
            values[index] = value;
            types[index] = type;
            return true;
        }
    }

    /** A fetch request: the object type, the JSON condition list and the bound arguments. */
    private static final class Query {
        private final String entityName;

        private final String queryCondition;

        private final List<Object> args = new ArrayList<>();

        Query(String entityName, String queryCondition) {
            this.entityName = entityName;
            this.queryCondition = queryCondition;
        }
    }

    /** An opened zone and its rows: object type name to rows by primary key, in insertion order. */
    private static final class Zone {
        private final String name;

        private final Map<String, Map<List<Object>, Record>> tables = new HashMap<>();

        Zone(String name) {
            this.name = name;
        }

        Map<List<Object>, Record> rows(String typeName) {
            return tables.computeIfAbsent(typeName, key -> new LinkedHashMap<>());
        }
    }

    private static long newHandle() {
        return ++lastHandle;
    }

    static UnsupportedOperationException unsupported(String what) {
        return new UnsupportedOperationException(what + " is not supported by the local Cloud DB stand-in");
    }

    private static AGConnectCloudDBException error(String message, ErrorCode code) {
        return new AGConnectCloudDBException(message, code.getCode());
    }

    /** Clears the rows of every zone between tests; object types and open zone handles stay valid. */
    @Resetter
    public static synchronized void clearRows() {
        for (Zone zone : ZONES.values()) {
            zone.tables.clear();
        }
    }

    static synchronized long createRecord(int size) {
        long handle = newHandle();
        RECORDS.put(handle, new Record(size));
        return handle;
    }

    static synchronized void destroyRecord(long handle) {
        RECORDS.remove(handle);
    }

    static synchronized Record record(long handle) {
        Record record = RECORDS.get(handle);
        if (record == null) {
            throw new IllegalStateException("No record has the handle " + handle + ".");
        }
        return record;
    }

    static synchronized long createConfig(CloudDBZoneConfig config) {
        long handle = newHandle();
        CONFIGS.put(handle, config.getCloudDBZoneName());
        return handle;
    }

    static synchronized void destroyConfig(long handle) {
        CONFIGS.remove(handle);
    }

    static synchronized void createObjectTypes(long[] schemaPtrs) throws AGConnectCloudDBException {
        for (long schemaPtr : schemaPtrs) {
            CloudDBZoneObjectSchema schema = CloudDBZoneObjectSchema.fromSchemaPtr(schemaPtr);
            if (schema == null) {
                throw error("No object type schema has the handle " + schemaPtr + ".", ErrorCode.INVALID_HANDLE);
            }
            OBJECT_TYPES.put(schema.getObjectTypeName(), schema);
        }
    }

    /** Opens (or creates) the zone a config names and writes its handle and ID into the CloudDBZone. */
    static synchronized void openZone(long configHandle, boolean allowCreate, CloudDBZone cloudDBZone)
        throws AGConnectCloudDBException {
        String name = CONFIGS.get(configHandle);
        if (name == null) {
            throw error("No CloudDBZone config has the handle " + configHandle + ".", ErrorCode.INVALID_HANDLE);
        }
        Map.Entry<Long, Zone> opened = null;
        for (Map.Entry<Long, Zone> entry : ZONES.entrySet()) {
            if (entry.getValue().name.equals(name)) {
                opened = entry;
            }
        }
        if (opened == null) {
            if (!allowCreate) {
                throw error("The CloudDBZone " + name + " does not exist.", ErrorCode.INVALID_HANDLE);
            }
            opened = new AbstractMap.SimpleEntry<>(newHandle(), new Zone(name));
            ZONES.put(opened.getKey(), opened.getValue());
        }
        try {
            Field handle = CloudDBZone.class.getDeclaredField("mNativeNSHandle");
            Field id = CloudDBZone.class.getDeclaredField("mCloudDBZoneID");
            Utils.makeAccessible(handle);
            Utils.makeAccessible(id);
            handle.setLong(cloudDBZone, opened.getKey());
            id.set(cloudDBZone, name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Open the CloudDBZone failed.", e);
        }
    }

    private static Zone zone(long handle) throws AGConnectCloudDBException {
        Zone zone = ZONES.get(handle);
        if (zone == null) {
            throw error("No CloudDBZone is open with the handle " + handle + ".", ErrorCode.INVALID_HANDLE);
        }
        return zone;
    }

    private static CloudDBZoneObjectSchema objectType(String typeName) throws AGConnectCloudDBException {
        CloudDBZoneObjectSchema schema = OBJECT_TYPES.get(typeName);
        if (schema == null) {
            throw error("The object type " + typeName + " has not been created.", ErrorCode.OBJECT_TYPE_NOT_FOUND);
        }
        return schema;
    }

    /** Takes the records of a write (the engine owns them from now on) and keys each by its primary key. */
    private static Map<List<Object>, Record> keyedRecords(CloudDBZoneObjectSchema schema, long[] handles)
        throws AGConnectCloudDBException {
        List<Record> records = new ArrayList<>(handles.length);
        for (long handle : handles) {
            records.add(RECORDS.remove(handle));
        }
        Map<List<Object>, Record> keyed = new LinkedHashMap<>();
        for (Record record : records) {
            if (record == null) {
                throw error("A record to write has been released.", ErrorCode.INVALID_HANDLE);
            }
            for (String name : record.names) {
                if (!schema.getFields().containsKey(name)) {
                    throw error("The object type " + schema.getObjectTypeName() + " has no field " + name + ".",
                        ErrorCode.INVALID_ARGUMENT);
                }
            }
            List<Object> key = new ArrayList<>();
            for (String primaryKey : schema.getPrimaryKeys()) {
                if (record.get(primaryKey) == null) {
                    throw error("The primary key " + primaryKey + " is not set.", ErrorCode.INVALID_ARGUMENT);
                }
                key.add(record.get(primaryKey));
            }
            keyed.put(key, record);
        }
        return keyed;
    }

    /** Inserts each record or replaces the row with its primary key; returns the number written. */
    static synchronized int upsert(long zoneHandle, String typeName, long[] handles)
        throws AGConnectCloudDBException {
        Map<List<Object>, Record> rows = zone(zoneHandle).rows(objectType(typeName).getObjectTypeName());
        Map<List<Object>, Record> records = keyedRecords(objectType(typeName), handles);
        rows.putAll(records);
        return records.size();
    }

    /** Deletes the rows with the records' primary keys; returns the number deleted. */
    static synchronized int delete(long zoneHandle, String typeName, long[] handles)
        throws AGConnectCloudDBException {
        Map<List<Object>, Record> rows = zone(zoneHandle).rows(objectType(typeName).getObjectTypeName());
        int count = 0;
        for (List<Object> key : keyedRecords(objectType(typeName), handles).keySet()) {
            if (rows.remove(key) != null) {
                count++;
            }
        }
        return count;
    }

    static synchronized long createQuery(FetchRequest request) {
        long handle = newHandle();
        QUERIES.put(handle, new Query(request.getEntityName(), request.getQueryCondition()));
        return handle;
    }

    static synchronized void addArgument(long queryHandle, Object value) {
        Query query = QUERIES.get(queryHandle);
        if (query == null) {
            throw new IllegalStateException("No fetch request has the handle " + queryHandle + ".");
        }
        query.args.add(value);
    }

    static synchronized void destroyQuery(long queryHandle) {
        QUERIES.remove(queryHandle);
    }

    /**
     * Runs a query: filters the rows of its object type by the conditions, orders and limits them, and fills the
     * result list known by listHandle with one record per row, in order.
     */
    static synchronized void query(long zoneHandle, long queryHandle, long listHandle)
        throws AGConnectCloudDBException {
        Zone zone = zone(zoneHandle);
        Query query = QUERIES.get(queryHandle);
        CloudDBZoneObjectList<?> list = CloudDBZoneObjectList.take(listHandle);
        if (query == null || list == null) {
            throw error("The query or its result list is not open.", ErrorCode.INVALID_HANDLE);
        }
        CloudDBZoneObjectSchema schema = objectType(query.entityName);
        List<JSONObject> filters = new ArrayList<>();
        Comparator<Record> order = null;
        int limit = Integer.MAX_VALUE;
        int offset = 0;
        try {
            JSONArray conditions = new JSONObject(query.queryCondition).getJSONArray("queryConditions");
            for (int i = 0; i < conditions.length(); i++) {
                JSONObject condition = conditions.getJSONObject(i);
                String type = condition.getString("conditionType");
                if (PredicateQueryType.ORDER_BY.getName().equals(type)) {
                    String field = condition.getString("fieldName");
                    Comparator<Record> byField = Comparator.comparing(row -> row.get(field),
                        Comparator.nullsFirst(LocalCloudDB::compareValues));
                    if (PredicateQueryType.ORDER_BY_DESC.getName().equals(condition.getString("value"))) {
                        byField = byField.reversed();
                    }
                    order = order == null ? byField : order.thenComparing(byField);
                } else if (PredicateQueryType.LIMIT_CONDITION.getName().equals(type)) {
                    JSONObject value = condition.getJSONObject("value");
                    limit = value.getInt("number");
                    offset = value.optInt("offset", 0);
                } else {
                    filters.add(condition);
                }
            }
            Predicate<Record> filter = filters.isEmpty() ? row -> true : new ConditionParser(filters).parseOr();
            List<Record> rows = new ArrayList<>();
            for (Record row : zone.rows(schema.getObjectTypeName()).values()) {
                if (filter.test(row)) {
                    rows.add(row);
                }
            }
            if (order != null) {
                rows.sort(order);
            }
            rows = rows.subList(Math.min(offset, rows.size()), (int) Math.min((long) offset + limit, rows.size()));
            for (Record row : rows) {
                ObjectData data = new ObjectData(row.values.length);
                Record copy = record(data.getObjectDataPtr());
                copy.names = row.names.clone();
                System.arraycopy(row.values, 0, copy.values, 0, row.values.length);
                System.arraycopy(row.types, 0, copy.types, 0, row.types.length);
                list.add(schema.getObjectType(), data);
            }
        } catch (JSONException e) {
            throw error("The query condition is invalid: " + e.getMessage(), ErrorCode.INVALID_ARGUMENT);
        }
    }

    /** Orders two stored or condition values: numbers by value, strings and booleans by their natural order. */
    private static int compareValues(Object left, Object right) {
        if (left instanceof Number && right instanceof Number) {
            Number a = (Number) left;
            Number b = (Number) right;
            boolean isIntegral = !(a instanceof Double || a instanceof Float || b instanceof Double
                || b instanceof Float);
            return isIntegral ? Long.compare(a.longValue(), b.longValue()) : Double.compare(a.doubleValue(),
                b.doubleValue());
        }
        if (left instanceof String && right instanceof String) {
            return ((String) left).compareTo((String) right);
        }
        if (left instanceof Boolean && right instanceof Boolean) {
            return Boolean.compare((Boolean) left, (Boolean) right);
        }
        throw new IllegalArgumentException("Cannot compare " + left + " with " + right + ".");
    }

    /**
     * Reads the filter conditions in call order: a group binds first, then predicates next to each other (or
     * joined by And), then Or, as in SQL.
     */
    private static final class ConditionParser {
        private final List<JSONObject> conditions;

        private int position = 0;

        ConditionParser(List<JSONObject> conditions) {
            this.conditions = conditions;
        }

        private boolean isAt(RelationType relation) throws JSONException {
            return position < conditions.size()
                && relation.getName().equals(conditions.get(position).getString("conditionType"));
        }

        Predicate<Record> parseOr() throws JSONException, AGConnectCloudDBException {
            Predicate<Record> result = parseAnd();
            while (isAt(RelationType.OR)) {
                position++;
                result = result.or(parseAnd());
            }
            return result;
        }

        private Predicate<Record> parseAnd() throws JSONException, AGConnectCloudDBException {
            Predicate<Record> result = parseTerm();
            while (position < conditions.size() && !isAt(RelationType.OR) && !isAt(RelationType.END_GROUP)) {
                if (isAt(RelationType.AND)) {
                    position++;
                }
                result = result.and(parseTerm());
            }
            return result;
        }

        private Predicate<Record> parseTerm() throws JSONException, AGConnectCloudDBException {
            if (isAt(RelationType.BEGIN_GROUP)) {
                position++;
                Predicate<Record> group = parseOr();
                if (!isAt(RelationType.END_GROUP)) {
                    throw error("A group of the query is not closed.", ErrorCode.INVALID_ARGUMENT);
                }
                position++;
                return group;
            }
            if (position >= conditions.size()) {
                throw error("The query ends with a relation.", ErrorCode.INVALID_ARGUMENT);
            }
            return predicate(conditions.get(position++));
        }

        private static Predicate<Record> predicate(JSONObject condition)
            throws JSONException, AGConnectCloudDBException {
            String type = condition.getString("conditionType");
            String field = condition.getString("fieldName");
            Object value = condition.opt("value");
            switch (type) {
                case "EqualTo":
                    return compares(field, value, result -> result == 0);
                case "NotEqualTo":
                    return compares(field, value, result -> result != 0);
                case "GreaterThan":
                    return compares(field, value, result -> result > 0);
                case "GreaterThanOrEqualTo":
                    return compares(field, value, result -> result >= 0);
                case "LessThan":
                    return compares(field, value, result -> result < 0);
                case "LessThanOrEqualTo":
                    return compares(field, value, result -> result <= 0);
                case "In":
                    JSONArray values = (JSONArray) value;
                    Predicate<Record> isIn = row -> false;
                    for (int i = 0; i < values.length(); i++) {
                        isIn = isIn.or(compares(field, values.get(i), result -> result == 0));
                    }
                    return isIn;
                case "IsNull":
                    return row -> row.get(field) == null;
                case "IsNotNull":
                    return row -> row.get(field) != null;
                case "BeginsWith":
                    return row -> row.get(field) != null && row.get(field).toString().startsWith(value.toString());
                case "EndsWith":
                    return row -> row.get(field) != null && row.get(field).toString().endsWith(value.toString());
                case "Contains":
                    return row -> row.get(field) != null && row.get(field).toString().contains(value.toString());
                default:
                    throw error("The condition " + type + " is not supported by the local Cloud DB stand-in.",
                        ErrorCode.INVALID_ARGUMENT);
            }
        }

        /** A null field matches no comparison. */
        private static Predicate<Record> compares(String field, Object value, IntPredicate accepts) {
            return row -> row.get(field) != null && accepts.test(compareValues(row.get(field), value));
        }
    }

    /** Runs the resetter after each test (user shadows get no generated provider). */
    public static final class ResetProvider implements ShadowProvider {
        @Override
        public void reset(ClassTracker classTracker) {
            if (classTracker.isClassLoaded(LocalCloudDB.class.getName())) {
                clearRows();
            }
        }

        @Override
        public String[] getProvidedPackageNames() {
            return new String[0];
        }

        @Override
        public Collection<Map.Entry<String, String>> getShadows() {
            return Collections.emptyList();
        }
    }

    @Implements(AGConnectCloudDB.class)
    public static class ShadowAGConnectCloudDB {
        /** The local engine has no server to connect to, so it needs neither certificates nor the user's token. */
        @Implementation
        protected static void nativeGetInstance(CertificateService certificateService, String versionName,
            String path, String regionName, String defaultRegion) {
        }

        @Implementation
        protected void nativeCreateObjectType(long[] objectTypes, long annotationTypeVersion)
            throws AGConnectCloudDBException {
            createObjectTypes(objectTypes);
        }

        @Implementation
        protected void nativeOpenNaturalStore(boolean allowCreate, long nscfg, CloudDBZone cloudDBZone, String path,
            boolean isAsyncOpen) throws AGConnectCloudDBException {
            openZone(nscfg, allowCreate, cloudDBZone);
        }

        @Implementation
        protected void nativeSetUserKey(String userKey, String newUserKey, boolean isStrongCheck) {
            throw unsupported("nativeSetUserKey");
        }

        @Implementation
        protected void nativeAddDataEncryptionKeyListener(
            AGConnectCloudDB.OnDataEncryptionKeyChangeListener listener) {
            throw unsupported("nativeAddDataEncryptionKeyListener");
        }

        @Implementation
        protected void nativeAddEventListener(AGConnectCloudDB.EventListener listener) {
            throw unsupported("nativeAddEventListener");
        }

        /** The records are the cloud's, so the zone keeps them for its next open; the Java side drops the handle. */
        @Implementation
        protected void nativeCloseNaturalStore(String nsName) {
        }

        @Implementation
        protected void nativeDeleteNaturalStore(String nsName, String path) {
            throw unsupported("nativeDeleteNaturalStore");
        }

        @Implementation
        protected void nativeDisableNetwork(String nsName) {
            throw unsupported("nativeDisableNetwork");
        }

        @Implementation
        protected void nativeEnableNetwork(String nsName) {
            throw unsupported("nativeEnableNetwork");
        }

        @Implementation
        protected void nativeGetNaturalStoreConfigs(List<CloudDBZoneConfig> configList) {
            throw unsupported("nativeGetNaturalStoreConfigs");
        }

        @Implementation
        protected void nativeUpdateDataEncryptionKey() {
            throw unsupported("nativeUpdateDataEncryptionKey");
        }
    }

    @Implements(CloudDBZoneConfig.class)
    public static class ShadowCloudDBZoneConfig {
        @Implementation
        protected long nativeCreateNSConfig(CloudDBZoneConfig nsConfig) {
            return createConfig(nsConfig);
        }

        @Implementation
        protected void nativeDestroy(long handle) {
            destroyConfig(handle);
        }
    }

    @Implements(CloudDBZone.class)
    public static class ShadowCloudDBZone {
        @Implementation
        protected int nativeUpsert(long handle, String typeName, long[] objects) throws AGConnectCloudDBException {
            return upsert(handle, typeName, objects);
        }

        @Implementation
        protected int nativeDelete(long handle, String typeName, long[] objects) throws AGConnectCloudDBException {
            return delete(handle, typeName, objects);
        }

        /** Every write reaches the one store at once: nothing is pending, and every result is the cloud's. */
        @Implementation
        protected void nativeQueryObjectList(long handle, long fetchHandle, int policy, long queryHandle,
            CloudDBZoneSnapshot<?> snapshot) throws AGConnectCloudDBException {
            // The policy argument is ignored here. Every policy, a local-only one included, reads
            // the one in-memory store, and the snapshot is always marked as coming from the cloud
            // with no pending writes. The SDK instead answers a local-only query from the device's
            // cache and sets these snapshot flags from where the data actually came from.
            query(handle, fetchHandle, queryHandle);
            snapshot.setIsFromCloud(true);
            snapshot.setHasPendingWrites(false);
        }

        @Implementation
        protected void nativeAddSnapshotListener(long handle, long fetchHandle, int policy,
            OnSnapshotListener<? extends CloudDBZoneObject> listener, String[] eventID) {
            throw unsupported("nativeAddSnapshotListener");
        }

        @Implementation
        protected void nativeQueryUnsynced(long handle, long fetchHandle, long queryHandle) {
            throw unsupported("nativeQueryUnsynced");
        }

        @Implementation
        protected void nativeAggregateQuery(long handle, long fetchHandle, String mappingName, int queryPolicy,
            int aggregateType, CloudDBZoneQuery.AggregateQueryResult<? extends Number> aggregateResult) {
            throw unsupported("nativeAggregateQuery");
        }

        @Implementation
        protected void nativeServerStatusQuery(long handle, ServerStatus status) {
            throw unsupported("nativeServerStatusQuery");
        }

        @Implementation
        protected boolean nativeRunTransaction(long handle, long[] deleteHandleArray,
            List<AbstractMap.SimpleEntry<Integer, long[]>> transactionList) {
            throw unsupported("nativeRunTransaction");
        }
    }

    @Implements(FetchRequest.class)
    public static class ShadowFetchRequest {
        @Implementation
        protected long nativeGenerateNativeFetchRequest(FetchRequest fetchRequest) {
            return createQuery(fetchRequest);
        }

        @Implementation
        protected void nativeAddSelectionArgsBoolean(long handle, boolean val) {
            addArgument(handle, val);
        }

        @Implementation
        protected void nativeAddSelectionArgsDouble(long handle, double val) {
            addArgument(handle, val);
        }

        @Implementation
        protected void nativeAddSelectionArgsInt(long handle, int val) {
            addArgument(handle, val);
        }

        @Implementation
        protected void nativeAddSelectionArgsLong(long handle, long val) {
            addArgument(handle, val);
        }

        @Implementation
        protected void nativeAddSelectionArgsString(long handle, String val) {
            addArgument(handle, val);
        }

        @Implementation
        protected static void nativeDestroy(long handle) {
            destroyQuery(handle);
        }

        @Implementation
        protected static void generateNativeSnapshotCondition(long handle, long[] cloudDBFetchHandle) {
            throw unsupported("generateNativeSnapshotCondition");
        }
    }

    @Implements(FetchRequest.SnapshotCondition.class)
    public static class ShadowSnapshotCondition {
        @Implementation
        protected static long nativeCreate(String fieldName, int type, String value, long dataValue) {
            throw unsupported("SnapshotCondition.nativeCreate");
        }
    }

    @Implements(ListenerHandler.class)
    public static class ShadowListenerHandler {
        @Implementation
        protected void nativeUnRegisterSnapshot(long nsHandle, String registrationId) {
            throw unsupported("nativeUnRegisterSnapshot");
        }
    }

    /** Records by handle; blobs come back as char[] holding one byte each. */
    @Implements(ObjectData.class)
    public static class ShadowObjectData {
        private static final int BOOLEAN = FieldType.OBJECT_FIELD_TYPE_BOOLEAN.getCode();

        private static final int BYTE = FieldType.OBJECT_FIELD_TYPE_BYTE.getCode();

        private static final int SHORT = FieldType.OBJECT_FIELD_TYPE_SHORT.getCode();

        private static final int INT = FieldType.OBJECT_FIELD_TYPE_INT.getCode();

        private static final int LONG = FieldType.OBJECT_FIELD_TYPE_LONG.getCode();

        private static final int FLOAT = FieldType.OBJECT_FIELD_TYPE_FLOAT.getCode();

        private static final int DOUBLE = FieldType.OBJECT_FIELD_TYPE_DOUBLE.getCode();

        private static final int BLOB = FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY.getCode();

        private static final int STRING = FieldType.OBJECT_FIELD_TYPE_STRING.getCode();

        private static final int TEXT = FieldType.OBJECT_FIELD_TYPE_TEXT.getCode();

        private static Number number(long ptr, int index) {
            return (Number) record(ptr).get(index);
        }

        private static char[] chars(Object bytes) {
            byte[] value = (byte[]) bytes;
            char[] chars = new char[value.length];
            for (int i = 0; i < value.length; i++) {
                chars[i] = (char) (value[i] & 0xFF);
            }
            return chars;
        }

        @Implementation
        protected static long nativeCreate(int filedNumbers) {
            return createRecord(filedNumbers);
        }

        @Implementation
        protected static void nativeDestroy(long nativePtr) {
            destroyRecord(nativePtr);
        }

        @Implementation
        protected static int nativeSetNameTable(long nativePtr, String[] names, int count) {
            record(nativePtr).names = Arrays.copyOf(names, count);
            return count;
        }

        @Implementation
        protected static boolean nativeExist(long nativePtr, String name) {
            return record(nativePtr).indexOf(name) >= 0;
        }

        @Implementation
        protected static int nativeGetValueCount(long nativePtr) {
            return record(nativePtr).values.length;
        }

        @Implementation
        protected static String nativeGetNameByIndex(long nativePtr, int index) {
            return record(nativePtr).names[index];
        }

        @Implementation
        protected static int nativeGetTypeByIndex(long nativePtr, int index) {
            return record(nativePtr).types[index];
        }

        @Implementation
        protected static int nativeGetTypeByName(long nativePtr, String name) {
            return record(nativePtr).types[record(nativePtr).at(name)];
        }

        @Implementation
        protected static int nativeGetMode(long nativePtr) {
            throw unsupported("ObjectData.nativeGetMode");
        }

        @Implementation
        protected static boolean nativeRemove(long nativePtr, String name) {
            throw unsupported("ObjectData.nativeRemove");
        }

        @Implementation
        protected static boolean nativeIsNullByIndex(long nativePtr, int index) {
            return record(nativePtr).get(index) == null;
        }

        @Implementation
        protected static boolean nativeIsNullByName(long nativePtr, String name) {
            return nativeIsNullByIndex(nativePtr, record(nativePtr).at(name));
        }

        @Implementation
        protected static boolean nativeGetBooleanByIndex(long nativePtr, int index) {
            return (Boolean) record(nativePtr).get(index);
        }

        @Implementation
        protected static byte nativeGetInt8ByIndex(long nativePtr, int index) {
            return number(nativePtr, index).byteValue();
        }

        @Implementation
        protected static byte nativeGetInt8ByName(long nativePtr, String name) {
            return nativeGetInt8ByIndex(nativePtr, record(nativePtr).at(name));
        }

        @Implementation
        protected static short nativeGetInt16ByIndex(long nativePtr, int index) {
            return number(nativePtr, index).shortValue();
        }

        @Implementation
        protected static short nativeGetInt16ByName(long nativePtr, String name) {
            return nativeGetInt16ByIndex(nativePtr, record(nativePtr).at(name));
        }

        @Implementation
        protected static int nativeGetInt32ByIndex(long nativePtr, int index) {
            return number(nativePtr, index).intValue();
        }

        @Implementation
        protected static int nativeGetInt32ByName(long nativePtr, String name) {
            return nativeGetInt32ByIndex(nativePtr, record(nativePtr).at(name));
        }

        @Implementation
        protected static long nativeGetInt64ByIndex(long nativePtr, int index) {
            return number(nativePtr, index).longValue();
        }

        @Implementation
        protected static long nativeGetInt64ByName(long nativePtr, String name) {
            return nativeGetInt64ByIndex(nativePtr, record(nativePtr).at(name));
        }

        @Implementation
        protected static double nativeGetDoubleByIndex(long nativePtr, int index) {
            return number(nativePtr, index).doubleValue();
        }

        @Implementation
        protected static double nativeGetDoubleByName(long nativePtr, String name) {
            return nativeGetDoubleByIndex(nativePtr, record(nativePtr).at(name));
        }

        @Implementation
        protected static String nativeGetStringByIndex(long nativePtr, int index) {
            return (String) record(nativePtr).get(index);
        }

        @Implementation
        protected static String nativeGetStringByName(long nativePtr, String name) {
            return nativeGetStringByIndex(nativePtr, record(nativePtr).at(name));
        }

        @Implementation
        protected static char[] nativeGetBlobByIndex(long nativePtr, int index) {
            return chars(record(nativePtr).get(index));
        }

        @Implementation
        protected static char[] nativeGetBlobByName(long nativePtr, String name) {
            return nativeGetBlobByIndex(nativePtr, record(nativePtr).at(name));
        }

        @Implementation
        protected static boolean nativePutNullByIndex(long nativePtr, int index, int valueType) {
            return record(nativePtr).put(index, null, valueType);
        }

        @Implementation
        protected static boolean nativePutNullByName(long nativePtr, String name, int valueType) {
            return record(nativePtr).put(record(nativePtr).indexOf(name), null, valueType);
        }

        @Implementation
        protected static boolean nativePutBooleanByIndex(long nativePtr, int index, boolean flag) {
            return record(nativePtr).put(index, flag, BOOLEAN);
        }

        @Implementation
        protected static boolean nativePutInt8ByIndex(long nativePtr, int index, byte value) {
            return record(nativePtr).put(index, value, BYTE);
        }

        @Implementation
        protected static boolean nativePutInt8ByName(long nativePtr, String name, byte value) {
            return record(nativePtr).put(record(nativePtr).indexOf(name), value, BYTE);
        }

        @Implementation
        protected static boolean nativePutInt16ByIndex(long nativePtr, int index, short value) {
            return record(nativePtr).put(index, value, SHORT);
        }

        @Implementation
        protected static boolean nativePutInt16ByName(long nativePtr, String name, short value) {
            return record(nativePtr).put(record(nativePtr).indexOf(name), value, SHORT);
        }

        @Implementation
        protected static boolean nativePutInt32ByIndex(long nativePtr, int fieldIndex, int value) {
            return record(nativePtr).put(fieldIndex, value, INT);
        }

        @Implementation
        protected static boolean nativePutInt32ByName(long nativePtr, String name, int value) {
            return record(nativePtr).put(record(nativePtr).indexOf(name), value, INT);
        }

        @Implementation
        protected static boolean nativePutInt64ByIndex(long nativePtr, int index, long value) {
            return record(nativePtr).put(index, value, LONG);
        }

        @Implementation
        protected static boolean nativePutInt64ByName(long nativePtr, String name, long value) {
            return record(nativePtr).put(record(nativePtr).indexOf(name), value, LONG);
        }

        @Implementation
        protected static boolean nativePutFloatByIndex(long nativePtr, int index, float value) {
            return record(nativePtr).put(index, value, FLOAT);
        }

        @Implementation
        protected static boolean nativePutDoubleByIndex(long nativePtr, int index, double value) {
            return record(nativePtr).put(index, value, DOUBLE);
        }

        @Implementation
        protected static boolean nativePutDoubleByName(long nativePtr, String name, double value) {
            return record(nativePtr).put(record(nativePtr).indexOf(name), value, DOUBLE);
        }

        @Implementation
        protected static boolean nativePutStringByIndex(long nativePtr, int index, String value) {
            return record(nativePtr).put(index, value, STRING);
        }

        @Implementation
        protected static boolean nativePutStringByName(long nativePtr, String name, String value) {
            return record(nativePtr).put(record(nativePtr).indexOf(name), value, STRING);
        }

        @Implementation
        protected static boolean nativePutTextByIndex(long nativePtr, int index, String value) {
            return record(nativePtr).put(index, value, TEXT);
        }

        @Implementation
        protected static boolean nativePutBlobByIndex(long nativePtr, int index, byte[] arry, int len) {
            return record(nativePtr).put(index, Arrays.copyOf(arry, len), BLOB);
        }

        @Implementation
        protected static boolean nativePutBlobByName(long nativePtr, String name, char[] arry, int len) {
            byte[] bytes = new byte[len];
            for (int i = 0; i < len; i++) {
                bytes[i] = (byte) arry[i];
            }
            return record(nativePtr).put(record(nativePtr).indexOf(name), bytes, BLOB);
        }
    }
}
