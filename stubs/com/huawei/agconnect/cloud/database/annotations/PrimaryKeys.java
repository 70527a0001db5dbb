/*
 * Stand-in for the Cloud DB SDK annotation of the same name (the SDK is not served here): read at run time by
 * AnnotationUtils and the object schema.
 */
package com.huawei.agconnect.cloud.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The mapped names of the fields that make up the primary key of an object type. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PrimaryKeys {
    String[] value();
}
