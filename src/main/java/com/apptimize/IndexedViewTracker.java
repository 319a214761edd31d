/*
 * Tracks a view whose path position comes from a separate item index instead of the base index,
 * and uses its own path key when building its path. Changing the index through setItemIndex
 * recomputes the tracker's state at once.
 */
package com.apptimize;

import android.view.View;

public class IndexedViewTracker extends ViewTracker {
    private Integer itemIndex;

    public IndexedViewTracker(View view, ViewNode provider, Integer itemIndex, ViewTrackerFactory factory) {
        // A null base index is passed because createPath is overridden and never reads it.
        super(view, provider, null, factory);

        // the item index takes the place of the index in this tracker's path
        this.itemIndex = itemIndex;

        // update runs only after itemIndex is assigned, so the first computed path already carries
        // the item index.
        update();
    }

    public void setItemIndex(Integer index) {
        this.itemIndex = index;
        update();
    }

    @Override
    protected EventRecord createPath(View v) {
        // Same shape as the base path, but with this class's key and itemIndex in place of the
        // inherited index.
        return ComponentFactory.createIndexed(pathKey, v.getClass(), null, itemIndex);
    }

    /**
     * Decoded at class load with a mask cycle of five values applied by character position.
     */
    private static final String pathKey;
    static {
        char[] chars = "".toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 5) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 117;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 124;
                    break;
                default:
                    mask = 68;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        pathKey = new String(chars).intern();
    }
}
