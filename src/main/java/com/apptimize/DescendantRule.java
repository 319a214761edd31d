package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class DescendantRule implements Event {
    private final List<Event> children;

    DescendantRule(List<Event> children) {
        this.children = Collections.unmodifiableList(new ArrayList<>(children));
    }

    @Override
    public boolean accept(SelectorVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<Event> getChildren() {
        return children;
    }
}
