/*
 * Weak handle to a view for use as a map key. Its hash is the view's identity hash, fixed at
 * construction. Two handles are equal only while both still resolve to the same live view
 * instance.
 */
package com.apptimize;

import android.view.View;

import java.lang.ref.WeakReference;

final class ViewRef {
    private final WeakReference<View> reference;
    private final int hash;

    ViewRef(View view) {
        this.reference = new WeakReference<View>(view);
        this.hash = System.identityHashCode(view);
    }

    View get() {
        return reference.get();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ViewRef)) {
            return false;
        }
        View view = get();
        // After the view is collected, a handle equals only itself, so a map entry keyed by it can
        // no longer be found through another handle.
        return view != null && view == ((ViewRef) o).get();
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
