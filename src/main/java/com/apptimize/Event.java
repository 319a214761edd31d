package com.apptimize;

import java.util.List;

interface Event {
    boolean accept(SelectorVisitor visitor);

    List<Event> getChildren();
}
