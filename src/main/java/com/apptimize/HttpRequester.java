/*
 * Turns a URI, timeout settings and string pairs into a DataChannel.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

public interface HttpRequester {
    DataChannel createRequest(URI uri, TimeoutSettings options, List<Pair<String, String>> list);
}
