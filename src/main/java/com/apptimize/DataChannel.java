/*
 * Contract for a channel that writes byte messages, flushes, closes and exposes its stream.
 */
package com.apptimize;

public interface DataChannel {

    void write(byte[] msg);

    void writeRaw(byte[] msg);

    void flush();

    void close();

    DataStream getStream();
}
