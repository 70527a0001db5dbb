/*
 * Stand-in for the Cloud DB SDK annotation of the same name (the SDK is not served here): read at run time by
 * AnnotationUtils and the object schema.
 */
package com.huawei.agconnect.cloud.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The field is stored encrypted end to end. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EntireEncrypted {
    boolean isEncrypted() default true;
}
