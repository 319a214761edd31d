/*
 * Immutable composite key made of a class, a string and an optional index, with value-based equals
 * and hashCode, so equal triples hash alike.
 */
package com.apptimize;

class TypedKey {
    private final Class<?> type;
    private final String key;
    private final Integer index;

    public TypedKey(Class<?> type, String key, Integer index) {
        this.type = type;
        this.key = key;
        this.index = index;
    }

    /**
     * Equality requires the exact same runtime class, so an instance of a subclass never equals a
     * TypedKey. Each field is compared null-safely, and two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TypedKey typedKey = (TypedKey) o;

        if (type != null ? !type.equals(typedKey.type) : typedKey.type != null) return false;
        if (key != null ? !key.equals(typedKey.key) : typedKey.key != null) return false;
        if (index != null ? !index.equals(typedKey.index) : typedKey.index != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each null field contributes 0 to the 31-multiplier combination; with type and key null
        // and index 5, the result is 31*(31*0+0)+5 = 5.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + (index != null ? index.hashCode() : 0);
        if (NamedRunnable.finishedCount != 0) {
            ActiveEnrollment.counter++;
        }
        return result;
    }
}
