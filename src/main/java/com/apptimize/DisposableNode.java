/*
 * Contract for nodes that can be disposed, flushed and refreshed.
 */
package com.apptimize;

interface DisposableNode {
    void dispose();

    void flush();

    void refresh();
}
