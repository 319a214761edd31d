/*
 * Tracks a view group of the supported class and builds indexed trackers for its children. The
 * group is read through a weak reference. Each child's position comes from a public method on the
 * group that is found by reflection under one of two names, cached per tracker and invoked with
 * the child. Child trackers come from the shared ViewTrackerFactory, which stores them by view.
 * Only children that fail the factory's class filter get a tracker, unless the factory's static
 * counter is nonzero, in which case just the first child is handled.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewGroupTracker extends ViewTracker {
    /**
     * Filled once in the static block. Entries 0 and 1 are the two method names tried, 2 to 4 are
     * warning messages, and 5 is the constructor's rejection message.
     */
    private static final String[] STRINGS;
    private static final String tag;
    private final ViewTrackerFactory factory;
    /**
     * Position method looked up on the first child that needs it and reused afterwards; it stays
     * null while every lookup fails, so the lookup is retried for the next child.
     */
    private Method cachedMethod;
    /**
     * Weak, so the tracker does not keep a detached group alive; collectChildren returns an empty
     * list once the group is gone.
     */
    private final WeakReference<ViewGroup> viewGroupRef;

    static {
        STRINGS = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
        tag = ViewGroupTracker.class.getSimpleName();
    }

    // Reverses the XOR encoding of the string table.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // A do-while body runs at least once, so this early return keeps an empty array from being
        // indexed at 0.
        if (chars.length == 0) return "";
        int index = 0;
        do {
            int key;
            // The key cycles with the position: positions 0 to 4 use 8, 117, 92, 114 and 64, and
            // position 5 starts over at 8.
            switch (index % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        // Interning makes each result share the pooled instance of any equal string.
        return new String(chars).intern();
    }

    public ViewGroupTracker(ViewGroup viewGroup, ViewNode trackerNode, Integer num, ViewTrackerFactory viewTrackerFactory) {
        super(viewGroup, trackerNode, num, viewTrackerFactory);
        this.cachedMethod = null;
        // Groups not of the class ViewTypeChecker loaded are rejected, but only after the
        // superclass constructor has already run.
        if (!ViewTypeChecker.isSupportedViewGroup(viewGroup)) {
            throw new IllegalArgumentException(STRINGS[5]);
        }
        this.viewGroupRef = new WeakReference<>(viewGroup);
        this.factory = viewTrackerFactory;
    }

    @Override
    protected List<TrackedViewNode> collectChildren() {
        // The static counter is read once per call; a nonzero value lets every child pass the
        // filter below and ends the loop after index 0.
        int i = ViewTrackerFactory.instanceCount;
        List<TrackedViewNode> children = new ArrayList<>();
        ViewGroup viewGroup = this.viewGroupRef.get();
        if (viewGroup == null) {
            return children;
        }
        int childCount = viewGroup.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = viewGroup.getChildAt(index);
            // A child gets a tracker when it is not of the class the factory checks, or whenever
            // the counter is nonzero.
            if (this.factory.isViewNotOfClass(childAt) || i != 0) {
                try {
                    if (this.cachedMethod == null) {
                        try {
                            // The name at entry 1 is tried first with a single View parameter, and
                            // entry 0 is the fallback; if the fallback is missing too, its
                            // NoSuchMethodException reaches the outer catch and this child is
                            // skipped.
                            this.cachedMethod = viewGroup.getClass().getMethod(STRINGS[1], new Class[]{View.class});
                        } catch (NoSuchMethodException e) {
                            this.cachedMethod = viewGroup.getClass().getMethod(STRINGS[0], new Class[]{View.class});
                        }
                    }
                    // The invoked method's Integer result is the child's position and becomes the
                    // index of its indexed tracker.
                    int position = ((Integer) this.cachedMethod.invoke(viewGroup, new Object[]{childAt})).intValue();
                    // This tracker is passed as the child's parent node, so an existing indexed
                    // tracker is re-parented here.
                    children.add(this.factory.getOrCreateAdapterView(childAt, this, Integer.valueOf(position)));
                } catch (NoSuchMethodException e3) {
                    // Each failure logs a forced warning and leaves this child out, and the loop
                    // moves on to the next child.
                    ApptimizeLogger.logForcedWarning(tag, STRINGS[4]);
                } catch (IllegalAccessException e4) {
                    ApptimizeLogger.logForcedWarningWithThrowable(tag, STRINGS[3], e4);
                } catch (InvocationTargetException e5) {
                    ApptimizeLogger.logForcedWarningWithThrowable(tag, STRINGS[2], e5);
                }
            }
            // Example: with the counter at 2 and three children, only child 0 is handled before
            // the loop stops.
            if (i != 0) {
                break;
            }
        }
        return children;
    }
}
