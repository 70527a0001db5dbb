/*
 * Date condition built on the numeric one: the Date becomes epoch milliseconds via getTime() and
 * is tagged DATE.
 */
package com.huawei.agconnect.cloud.database;

import java.util.Date;

class JointQueryFieldDate<T extends CloudDBZoneObject> extends JointQueryFieldNumber<Long, T> {
    public JointQueryFieldDate(CloudDBZoneQuery<T> query, String fieldName, Date value, PredicateQueryType queryType) {
        super(query, fieldName, value.getTime(), queryType, FieldType.OBJECT_FIELD_TYPE_DATE);
    }
}
