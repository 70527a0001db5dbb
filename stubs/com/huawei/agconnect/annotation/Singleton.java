/*
 * Stand-in for the AGConnect core: marks a service class of which each instance holds one object.
 */
package com.huawei.agconnect.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Singleton {
}
