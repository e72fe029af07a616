package org.mule.datasense.testutil;

import java.lang.reflect.Field;

/**
 * Sets private fields of the object under test.
 */
public class ReflectionTestUtils {

    /**
     * Sets the named field, declared in the target's class or any of its superclasses.
     */
    public static void setField(Object target, String fieldName, Object value) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + target.getClass());
    }
}
