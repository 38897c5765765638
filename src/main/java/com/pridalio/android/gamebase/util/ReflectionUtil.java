package com.pridalio.android.gamebase.util;

public final class ReflectionUtil {
    public static Class<?> forName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }
}
