/*
 * Reads the persistence annotations on CloudDBZoneObject subclasses and their fields through
 * reflection, giving callers storage names, primary-key and required-field flags, auto-increment
 * and encryption flags, and typed default values. Field names are resolved through
 * getMappedFieldName, so primary-key checks and findFieldByName compare the mapped name, not the
 * Java name. The methods keep no state, and every call reads the annotations again.
 */
package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.annotations.AutoIncrement;
import com.huawei.agconnect.cloud.database.annotations.DefaultValue;
import com.huawei.agconnect.cloud.database.annotations.EntireEncrypted;
import com.huawei.agconnect.cloud.database.annotations.FieldMapping;
import com.huawei.agconnect.cloud.database.annotations.NotNull;
import com.huawei.agconnect.cloud.database.annotations.ObjectTypeMapping;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

final class AnnotationUtils {

    public static boolean isPrimaryKey(Class<? extends CloudDBZoneObject> type, Field field) {
        // getPrimaryKeys throws when the class has no PrimaryKeys annotation, so this check and
        // isRequiredField fail the same way on such a class. A field renamed with
        // FieldMapping("id") matches a key listed as "id", whatever its Java name is.
        return getPrimaryKeys(type).contains(getMappedFieldName(field));
    }

    public static boolean isRequiredField(Class<? extends CloudDBZoneObject> type, Field field) {
        // A primary-key field counts as required even without NotNull.
        return isPrimaryKey(type, field) || field.getAnnotation(NotNull.class) != null;
    }

    public static boolean hasDefaultValue(Field field) {
        return field.getAnnotation(DefaultValue.class) != null;
    }

    public static boolean isAutoIncrement(Field field) {
        AutoIncrement autoIncrement = field.getAnnotation(AutoIncrement.class);
        // The annotation alone is not enough; its isIncreased attribute must also be true, and the
        // same pattern holds for EntireEncrypted below.
        return autoIncrement != null && autoIncrement.isIncreased();
    }

    public static boolean isEntireEncrypted(Field field) {
        EntireEncrypted entireEncrypted = field.getAnnotation(EntireEncrypted.class);
        return entireEncrypted != null && entireEncrypted.isEncrypted();
    }

    @Nullable
    public static DataValue getDefaultValue(Field field) {
        DefaultValue annotation = field.getAnnotation(DefaultValue.class);
        if (null == annotation) {
            return null;
        }
        DataValue defaultValue = null;
        // The field's generic type string decides which annotation attribute is read, so only the
        // attribute that matches the field's type matters and the others are ignored.
        FieldType fieldType = Utils.getFieldType(field.getGenericType().toString());
        switch (fieldType) {
            case OBJECT_FIELD_TYPE_TEXT:
                if (annotation.textValue().length() > 200) {
                    throw new IllegalArgumentException("String default value length cannot be greater than 200.");
                }
                // A text field's default is stored with the STRING field type. Both text and
                // string defaults are capped at 200 characters, so a 201-character default throws.
                defaultValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_STRING, annotation.textValue());
                break;
            case OBJECT_FIELD_TYPE_BOOLEAN:
                defaultValue = new DataValue(fieldType, annotation.booleanValue());
                break;
            case OBJECT_FIELD_TYPE_BYTE:
                defaultValue = new DataValue(fieldType, annotation.byteValue());
                break;
            case OBJECT_FIELD_TYPE_SHORT:
                defaultValue = new DataValue(fieldType, annotation.shortValue());
                break;
            case OBJECT_FIELD_TYPE_INT:
                defaultValue = new DataValue(fieldType, annotation.intValue());
                break;
            case OBJECT_FIELD_TYPE_LONG:
                defaultValue = new DataValue(fieldType, annotation.longValue());
                break;
            case OBJECT_FIELD_TYPE_FLOAT:
                defaultValue = new DataValue(fieldType, annotation.floatValue());
                break;
            case OBJECT_FIELD_TYPE_DOUBLE:
                defaultValue = new DataValue(fieldType, annotation.doubleValue());
                break;
            case OBJECT_FIELD_TYPE_STRING:
                if (annotation.stringValue().length() > 200) {
                    throw new IllegalArgumentException("String default value length cannot be greater than 200.");
                }
                defaultValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_STRING, annotation.stringValue());
                break;
            // Field types not listed here leave the result null even though the field carries
            // DefaultValue, so hasDefaultValue can be true while this returns null.
            default:
                break;
        }
        return defaultValue;
    }

    public static List<String> getPrimaryKeys(Class<? extends CloudDBZoneObject> type) {
        PrimaryKeys primaryKeys = type.getAnnotation(PrimaryKeys.class);
        if (primaryKeys == null) {
            throw new IllegalArgumentException("The class does not have primary key annotations.");
        }
        // Arrays.asList gives a fixed-size view of the annotation's array, so callers cannot add
        // keys to it or remove keys from it.
        return Arrays.asList(primaryKeys.value());
    }

    public static String getMappedFieldName(Field field) {
        FieldMapping fieldMapping = field.getAnnotation(FieldMapping.class);
        if (fieldMapping == null) {
            return field.getName();
        } else {
            return fieldMapping.value();
        }
    }

    public static String getObjectTypeName(Class<? extends CloudDBZoneObject> type) {
        ObjectTypeMapping objectName = type.getAnnotation(ObjectTypeMapping.class);
        if (objectName == null) {
            // Without ObjectTypeMapping the simple class name is used, so a class Book maps to
            // "Book".
            return type.getSimpleName();
        } else {
            return objectName.value();
        }
    }

    public static Field findFieldByName(Class<? extends CloudDBZoneObject> type, String fieldName) {
        // getDeclaredFields covers only the fields declared on this class, not inherited ones. The
        // first field whose mapped name matches is returned, and null means that none matched.
        for (Field field : type.getDeclaredFields()) {
            if (getMappedFieldName(field).equals(fieldName)) {
                return field;
            }
        }
        return null;
    }
}
