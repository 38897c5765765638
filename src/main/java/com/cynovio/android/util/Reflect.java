/*
 * Thin wrappers over Java reflection: calling a public no-argument static method by class name,
 * and looking up and invoking methods. Failures reach the caller as checked exceptions.
 */
package com.cynovio.android.util;

import java.lang.reflect.Method;

public class Reflect {
    public static Object invokeStatic(String className, String methodName) throws Exception {
        // Passing null as the target works only because the method is static; getMethod finds
        // public methods only.
        return Class.forName(className).getMethod(methodName).invoke(null);
    }

    public static Method getMethod(Class<?> type, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        return type.getMethod(name, parameterTypes);
    }

    public static Object invoke(Object target, Method method, Object... args) throws Exception {
        return method.invoke(target, args);
    }
}
