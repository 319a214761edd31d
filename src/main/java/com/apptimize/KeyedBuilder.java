/*
 * Fluent builder base that adds a key to the shared builder state and builds a KeyedSpec from
 * itself.
 */
package com.apptimize;

public abstract class KeyedBuilder<T extends KeyedBuilder<T>> extends BaseBuilder<T, KeyedSpec> {

    public KeyedBuilder(BuilderContext parent) {
        super(parent);
    }

    String key;

    /**
     * Returns self() so chained calls keep the concrete subclass type T.
     */
    public T setKey(String key) {
        this.key = key;
        return self();
    }

    @Override
    public KeyedSpec build() {
        return new KeyedSpec(this);
    }
}
