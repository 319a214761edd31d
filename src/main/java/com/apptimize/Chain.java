/*
 * Immutable singly linked list built from a List, read front to back through head and tail. An
 * empty list gives a null chain.
 */
package com.apptimize;

import java.util.List;

final class Chain<T> {
    private final T head;
    private final Chain<T> tail;

    private Chain(T head, Chain<T> tail) {
        this.head = head;
        this.tail = tail;
    }

    static <T> Chain<T> of(List<T> items) {
        Chain<T> chain = null;
        // Building from the last item backward keeps the original order: for [a, b], a's tail is b
        // and b's tail is null.
        for (int i = items.size() - 1; i >= 0; i--) {
            chain = new Chain<>(items.get(i), chain);
        }
        return chain;
    }

    T head() {
        return head;
    }

    Chain<T> tail() {
        return tail;
    }
}
