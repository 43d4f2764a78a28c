package com.meldalio.tolino.util.configuration.application.util;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads the platform's system properties (ro.product.model and the like) through the hidden class
 * android.os.SystemProperties, found by reflection.
 */
public class SystemPropertiesProxy {

    private SystemPropertiesProxy() {
    }

    /**
     * @return the property's value, or def if it is unset or the platform class can't be reached
     */
    public static String get(Context context, String key, String def) {
        try {
            final Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            final Method get = systemProperties.getMethod("get", String.class, String.class);
            final String value = (String) get.invoke(null, key, def);
            return value != null ? value : def;
        } catch (Exception e) {
            return def;
        }
    }
}
