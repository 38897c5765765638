package com.pridalio.android.gamebase.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class ReflectionUtil {
    public static Class<?> forName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /** The values of the class's public static String constants; none when the class is absent. */
    public static List<String> getStringsInClass(String className, boolean staticOnly) {
        List<String> values = new ArrayList<>();
        try {
            for (Field field : Class.forName(className).getFields()) {
                // An instance field can't be read without an object, so only static ones are.
                if (field.getType() == String.class && Modifier.isStatic(field.getModifiers())) {
                    values.add((String) field.get(null));
                }
            }
        } catch (ReflectiveOperationException | NullPointerException ignored) {
        }
        return values;
    }
}
