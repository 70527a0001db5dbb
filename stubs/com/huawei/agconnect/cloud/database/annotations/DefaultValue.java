/*
 * Stand-in for the Cloud DB SDK annotation of the same name (the SDK is not served here): read at run time by
 * AnnotationUtils and the object schema.
 */
package com.huawei.agconnect.cloud.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The value a field takes when it is written without one; only the member of the field's type counts. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DefaultValue {
    boolean booleanValue() default false;

    byte byteValue() default 0;

    short shortValue() default 0;

    int intValue() default 0;

    long longValue() default 0L;

    float floatValue() default 0F;

    double doubleValue() default 0D;

    String stringValue() default "";

    String textValue() default "";
}
