/*
 * Starts a URL fetch by passing Invoker.executeNamed a PerformUrlFetchTask built around this task,
 * under the UrlFetcher tag. The wrapper gets this task, whose fields hold the fetcher, url and
 * callback. The name passed with it is a string that the static initializer builds once, when the
 * class loads.
 */
package com.apptimize;

class UrlFetchTask
extends NamedRunnable {
    /**
     * The name given to executeNamed with the wrapper; it is set once by the static block.
     */
    private static final String key;

    static {
        // Decodes the obfuscated string constant.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int state;
        // A one-character input starts in the transform state. Longer inputs start with the
        // completion check and then alternate between the check and transforming one character.
        if (length == 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                char[] target = buffer;
                int position = index;
                while (true) {
                    char c = target[position];
                    int mask;
                    // Each character is XORed with one of five masks chosen by its position modulo
                    // 5, so positions 1 and 6 share a mask.
                    switch (index % 5) {
                        case 0:
                            mask = 16;
                            break;
                        case 1:
                            mask = 80;
                            break;
                        case 2:
                            mask = 121;
                            break;
                        case 3:
                            mask = 71;
                            break;
                        default:
                            mask = 12;
                            break;
                    }
                    target[position] = (char) (c ^ mask);
                    index++;
                    if (limit != 0) {
                        break;
                    }
                    target = buffer;
                    position = limit;
                }
                state = 1;
                continue;
            }
            if (limit <= index) {
                // The transformed buffer is interned and kept as the constant name once every
                // position has been processed.
                key = new String(buffer).intern();
                break;
            }
            state = 0;
        }
    }

    final UrlFetcher outer;
    final String url;
    final UrlFetchCallback callback;

    UrlFetchTask(UrlFetcher outer, String url, UrlFetchCallback callback) {
        this.outer = outer;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        // This task only schedules the fetch; the request itself runs in the PerformUrlFetchTask
        // that Invoker executes.
        Invoker.executeNamed(UrlFetcher.TAG, new PerformUrlFetchTask(this), key);
    }
}
