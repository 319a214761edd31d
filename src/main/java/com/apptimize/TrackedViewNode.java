/*
 * View node that can be refreshed, frozen and updated, given a provider at an index, and asked for
 * its descendants; it also reacts to property changes and runs start and end actions.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Set;

interface TrackedViewNode extends ViewNode {
    void refresh();

    void updateProvider(ViewNode provider, Integer index);

    void freeze();

    void update();

    void replaceChildren();

    void collectDescendants(Set<ViewNode> descendants);

    void onPropertyChanged(Binding<?, ?, ?> binding, Method property);

    void runStartActions();

    void runEndActions();
}
