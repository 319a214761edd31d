/*
 * Synchronized FIFO that keeps at most capacity items by dropping the oldest one when full, so
 * with capacity 2, adding a, b and c leaves b and c. snapshot copies the items without removing
 * them, while drain copies them and then clears the queue.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

class BoundedQueue<E> {
    private final int capacity;
    private final ArrayDeque<E> items = new ArrayDeque<E>();

    BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(E item) {
        if (items.size() == capacity) {
            items.poll();
        }
        items.add(item);
    }

    synchronized List<E> snapshot() {
        return new ArrayList<E>(items);
    }

    synchronized List<E> drain() {
        List<E> all = snapshot();
        items.clear();
        return all;
    }
}
