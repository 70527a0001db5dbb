/*
 * Stand-in for the Cloud DB SDK annotation of the same name (the SDK is not served here): read at run time by
 * AnnotationUtils and the object schema.
 */
package com.huawei.agconnect.cloud.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Index definitions of an object type, each "indexName:fieldName". */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Indexes {
    String[] value();
}
