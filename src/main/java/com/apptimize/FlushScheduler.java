package com.apptimize;

/**
 * Abstract base that declares one flush operation for subclasses to define.
 */
abstract class FlushScheduler {
    abstract void flush();
}
