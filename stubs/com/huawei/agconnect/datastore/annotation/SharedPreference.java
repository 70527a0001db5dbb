/*
 * Stand-in for the AGConnect core: marks a field kept by SharedPrefUtil (file, key, protection).
 */
package com.huawei.agconnect.datastore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface SharedPreference {
    String fileName();

    String key();

    Class<?> crypto();

    boolean isDynamic();
}
