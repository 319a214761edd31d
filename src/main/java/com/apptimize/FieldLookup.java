/*
 * Finds a named field on a class or the nearest superclass that declares it and makes it
 * accessible. It throws NoSuchFieldException naming the field when no class in the chain has one.
 */
package com.apptimize;

import java.lang.reflect.Field;

final class FieldLookup {
    private FieldLookup() {
    }

    static Field find(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            try {
                // getDeclaredField sees only fields declared on that exact class, hence the walk
                // up the chain. A subclass field hides a superclass field of the same name.
                final Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
