/*
 * Base for a condition on one field of the query's class. It holds the field name and query type,
 * resolves the name by reflection to a declared Field, reports the annotation-mapped column name,
 * and writes the quoted name followed by the type's SQL operator. Subclasses call prepareField
 * before writing request text, so encryption and type checks throw before anything is recorded.
 */
package com.huawei.agconnect.cloud.database;

import java.lang.reflect.Field;

abstract class JointQueryAbstractField<T extends CloudDBZoneObject> implements JointQuery {
    private final String fieldName;
    private final CloudDBZoneQuery<T> query;
    private final QueryType queryType;
    /**
     * Cached reflected field, filled by prepareField, setField or the first getFieldName call.
     */
    private Field field;

    public JointQueryAbstractField(CloudDBZoneQuery<T> query, String fieldName, QueryType queryType) {
        this.fieldName = fieldName;
        this.query = query;
        this.queryType = queryType;
    }

    public void setField(Field field) {
        this.field = field;
    }

    /**
     * On an encrypted field only types listed in the EQUALITY, COMPARISON or ORDERING groups pass;
     * unencrypted fields accept every type.
     */
    public void checkEncryptedSupport(boolean encrypted) {
        String queryTypeName = getQueryType().getName();
        if (!(Precondition.EQUALITY.contains(queryTypeName) || Precondition.COMPARISON
            .contains(queryTypeName) || Precondition.ORDERING.contains(queryTypeName))) {
            if (encrypted) {
                throw new IllegalArgumentException(
                    "Encrypted field does not support " + queryTypeName + ".");
            }
        }
    }

    /**
     * Accepts only the six boxed numeric classes known to FieldType, so primitive-typed, String,
     * Boolean and Date fields throw.
     */
    public void checkNumericField(Field field) {
        String fieldClassName = field.getType().getName();
        if (!FieldType.isBoxedClassName(fieldClassName)) {
            throw new IllegalArgumentException(
                "The field type is not numeric.");
        }
    }

    /**
     * getDeclaredField finds only fields declared directly on the query class, not inherited ones;
     * a null name fails the null check before reflection.
     */
    public Field resolveField() {
        Utils.checkNotNull(fieldName, "Field name must not be null.");
        Field field;
        try {
            field = query.getClazz().getDeclaredField(fieldName);
        } catch (NoSuchFieldException exception) {
            throw new IllegalArgumentException(
                "The field name is null or does not exist.");
        }
        return field;
    }

    public CloudDBZoneQuery<T> getQuery() {
        return query;
    }

    /**
     * Returns the annotation-mapped column name, which may differ from the Java field name passed
     * to the constructor.
     */
    public String getFieldName() {
        if (field == null) {
            field = resolveField();
        }
        return AnnotationUtils.getMappedFieldName(field);
    }

    public QueryType getQueryType() {
        return queryType;
    }

    @Override
    public void prepareField() {
        field = resolveField();
        // IS_NULL and IS_NOT_NULL skip the encryption check, so they are allowed on encrypted
        // fields.
        if (getQueryType() != PredicateQueryType.IS_NULL && getQueryType() != PredicateQueryType.IS_NOT_NULL) {
            checkEncryptedSupport(AnnotationUtils.isEntireEncrypted(field));
        }
    }

    /**
     * Goes through getFieldName, so the field is resolved on first use even if prepareField has
     * not run.
     */
    public void appendFieldName(StringBuilder request) {
        request.append(JointQueryUtils.quote(getFieldName()))
            .append(getQueryType().getSqlOperator());
    }
}
