/*
 * An EventRecord list that begins with the root record given to its constructor, which is also
 * kept in rootComponent.
 */
package com.apptimize;

import java.util.ArrayList;

class ComponentList extends ArrayList<EventRecord> {
    final ApptimizeRuntime runtime;
    final EventRecord rootComponent;

    ComponentList(final ApptimizeRuntime runtime, EventRecord rootComponent) {
        super();
        this.runtime = runtime;
        this.rootComponent = rootComponent;

        add(rootComponent);
    }
}
