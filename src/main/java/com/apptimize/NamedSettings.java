/*
 * Settings holder whose name is taken from a NamedBuilder when it is built.
 */
package com.apptimize;

public class NamedSettings {
    final String name;

    NamedSettings(NamedBuilder builder) {
        this.name = NamedBuilder.getName(builder);
    }
}
