/*
 * Callbacks for a window being shown, with its token and view, and for its dismissal, by token.
 */
package com.apptimize;

import android.view.View;

interface WindowEventListener {
    void onWindowShown(ViewRef viewToken, View view);

    void onWindowDismissed(ViewRef viewToken);
}
