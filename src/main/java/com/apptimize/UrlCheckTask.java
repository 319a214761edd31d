/*
 * Fetches each URL in the list through the UrlFetcher, logging each one first. Every fetch gets a
 * ResponseCallback tied to this task, so responses are handled by that callback and this task only
 * starts the requests.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;

final class UrlCheckTask extends NamedRunnable {
    final List urls;
    final UrlFetcher apiClient;
    final String urlsHash;
    final ServiceManager owner;

    UrlCheckTask(ServiceManager owner, List urls, UrlFetcher apiClient, String urlsHash) {
        this.owner = owner;
        this.urls = urls;
        this.apiClient = apiClient;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {
        // The flag is read once before the loop. When it is nonzero, only the first URL is logged
        // and fetched.
        int flag = FlowFlags.flag;
        Iterator iterator = urls.iterator();
        while (iterator.hasNext()) {
            // The list is untyped, so a non-String element throws ClassCastException here and
            // stops the remaining fetches. An empty list fetches nothing.
            String url = (String)iterator.next();

            ApptimizeLogger.logForcedVerbose(ServiceManager.TAG, urlPrefix + url);
            apiClient.fetch(url, "", new ResponseCallback(this));
            if (flag != 0) {
                return;
            }
        }
    }
    private static final String urlPrefix;

    static {
        // Decode the obfuscated string constant
        char[] chars = "".toCharArray();
        // Each character is XORed with the key for its index modulo 5; for example, index 6 wraps
        // to case 1, key 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        urlPrefix = new String(chars).intern();
    }
}
