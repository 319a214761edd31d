package com.apptimize;

import java.util.List;

final class Sink<T> {
    private final T head;
    private final Sink<T> tail;

    private Sink(T head, Sink<T> tail) {
        this.head = head;
        this.tail = tail;
    }

    static <T> Sink<T> of(List<T> items) {
        Sink<T> chain = null;
        for (int i = items.size() - 1; i >= 0; i--) {
            chain = new Sink<>(items.get(i), chain);
        }
        return chain;
    }

    T head() {
        return head;
    }

    Sink<T> tail() {
        return tail;
    }
}
