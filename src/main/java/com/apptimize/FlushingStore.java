package com.apptimize;

/**
 * Contract for a store that accepts entry builders through add and exposes flush.
 */
interface FlushingStore {
    void add(EntryBuilder entry);

    void flush();
}
