package com.apptimize;

import java.util.List;

public interface Event {
    boolean accept(SelectorVisitor visitor);

    List<Event> getChildren();
}
