/*
 * Keeps a process-wide list of view classes loaded by name at construction and answers whether a
 * view is an instance of any of them. For such a view it notifies registered observers of each
 * child along with the child's index. Observer registration and the observer snapshot are
 * synchronized on the instance. The class list is a copy-on-write list shared by every instance.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ViewRegistry {
    private static final String TAG = ViewRegistry.class.getSimpleName();
    private static final String[] CLASS_NAMES = {""};
    /**
     * The list is static, so classes loaded through one instance count in isRegisteredView
     * everywhere; the contains check stops repeat constructions from adding duplicates.
     */
    private static final List<Class<?>> registered = new CopyOnWriteArrayList<Class<?>>();
    private final ViewTrackerFactory factory;
    private final List<ChangeObserver> observers = new ArrayList<ChangeObserver>();

    ViewRegistry(ViewTrackerFactory factory, ClassLoader classLoader, ApptimizeContext config) {
        this.factory = factory;
        for (String name : CLASS_NAMES) {
            try {
                Class<?> type = classLoader.loadClass(name);
                if (!registered.contains(type)) {
                    registered.add(type);
                }
            } catch (ClassNotFoundException e) {
                ApptimizeLogger.logLocalDebug(TAG, name);
            }
        }
    }

    static boolean isRegisteredView(View view) {
        for (Class<?> type : registered) {
            if (type.isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    synchronized void addObserver(ChangeObserver observer) {
        observers.add(observer);
    }

    // Tells the observers which child a registered view shows at which position.
    void prepare(View view) {
        // Views that are unregistered or already have a tracker in the factory are skipped, so
        // children are announced only before the view's first tracker exists.
        if (!isRegisteredView(view) || factory.getViewState(view) != null) {
            return;
        }
        // The cast requires every registered class to be a ViewGroup subtype.
        ViewGroup group = (ViewGroup) view;
        List<ChangeObserver> current;
        // Observers are copied under the lock and called outside it, so callbacks run without
        // holding it and observers added during the pass are not called in that pass.
        synchronized (this) {
            current = new ArrayList<ChangeObserver>(observers);
        }
        // Example: a group with children A and B and two observers yields four calls, where each
        // observer gets (A, 0) and then each gets (B, 1).
        for (int i = 0; i < group.getChildCount(); i++) {
            for (ChangeObserver observer : current) {
                observer.onChange(group.getChildAt(i), i);
            }
        }
    }
}
