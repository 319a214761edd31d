/*
 * Stores a name through a chained setter that returns self(); build passes the builder to
 * NamedSettings, and getName reads the field, which is null if never set.
 */
package com.apptimize;

public abstract class NamedBuilder<T extends NamedBuilder<T>> extends BaseBuilder<T, NamedSettings> {
    private String name;

    public NamedBuilder(BuilderContext context) {
        super(context);
    }

    public T setName(String str) {
        this.name = str;
        return self();
    }

    @Override
    public NamedSettings build() {
        return new NamedSettings(this);
    }

    static String getName(NamedBuilder builder) {
        return builder.name;
    }
}
