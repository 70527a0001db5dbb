/*
 * Stand-in for the Cloud DB SDK object schema (the SDK is not served here): the stored fields of an object type,
 * read from the class and its annotations once, and known to the engine by its handle.
 */
package com.huawei.agconnect.cloud.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class CloudDBZoneObjectSchema {
    private static final Map<Class<?>, CloudDBZoneObjectSchema> SCHEMAS = new ConcurrentHashMap<>();

    private static final Map<Long, CloudDBZoneObjectSchema> SCHEMAS_BY_PTR = new ConcurrentHashMap<>();

    private static final AtomicLong LAST_PTR = new AtomicLong();

    private final long schemaPtr = LAST_PTR.incrementAndGet();

    private final Class<? extends CloudDBZoneObject> objectType;

    private final String objectTypeName;

    private final List<String> primaryKeys;

    /** The stored fields by mapped name, in declaration order. */
    private final Map<String, Field> fields = new LinkedHashMap<>();

    private CloudDBZoneObjectSchema(Class<? extends CloudDBZoneObject> objectType) {
        this.objectType = objectType;
        objectTypeName = AnnotationUtils.getObjectTypeName(objectType);
        primaryKeys = AnnotationUtils.getPrimaryKeys(objectType);
        for (Field field : objectType.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                continue;
            }
            if (getFieldType(field) == FieldType.OBJECT_FIELD_TYPE_INVALID) {
                throw new IllegalArgumentException("The type of field " + field.getName() + " in " + objectTypeName
                    + " is not supported.");
            }
            Utils.makeAccessible(field);
            fields.put(AnnotationUtils.getMappedFieldName(field), field);
        }
        if (!fields.keySet().containsAll(primaryKeys)) {
            throw new IllegalArgumentException("The primary keys of " + objectTypeName + " are not its fields.");
        }
    }

    /** The schema of a CloudDBZoneObject class, built on first use. */
    static CloudDBZoneObjectSchema build(Class<?> objectType) {
        return SCHEMAS.computeIfAbsent(objectType, type -> {
            CloudDBZoneObjectSchema schema = new CloudDBZoneObjectSchema(type.asSubclass(CloudDBZoneObject.class));
            SCHEMAS_BY_PTR.put(schema.schemaPtr, schema);
            return schema;
        });
    }

    /** The schema a handle from getSchemaPtr() stands for, or null. */
    static CloudDBZoneObjectSchema fromSchemaPtr(long schemaPtr) {
        return SCHEMAS_BY_PTR.get(schemaPtr);
    }

    static Field getFieldByName(String mappedName, Class<?> objectType) {
        Field field = build(objectType).fields.get(mappedName);
        if (field == null) {
            throw new IllegalArgumentException("The field name is null or does not exist.");
        }
        return field;
    }

    /** The mapped name of the field declared as fieldName. */
    static String getMappingNameByName(String fieldName, Class<?> objectType) {
        for (Map.Entry<String, Field> entry : build(objectType).fields.entrySet()) {
            if (entry.getValue().getName().equals(fieldName)) {
                return entry.getKey();
            }
        }
        throw new IllegalArgumentException("The field name is null or does not exist.");
    }

    static FieldType getFieldType(Field field) {
        return Utils.getFieldType(field.getGenericType().toString());
    }

    long getSchemaPtr() {
        return schemaPtr;
    }

    Class<? extends CloudDBZoneObject> getObjectType() {
        return objectType;
    }

    String getObjectTypeName() {
        return objectTypeName;
    }

    List<String> getPrimaryKeys() {
        return primaryKeys;
    }

    Map<String, Field> getFields() {
        return Collections.unmodifiableMap(fields);
    }
}
