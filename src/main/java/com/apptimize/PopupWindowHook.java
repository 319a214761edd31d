/*
 * Popup window hook built with the shown flag set to false; the rest is inherited.
 */
package com.apptimize;

class PopupWindowHook extends PopupWindowLayoutHook {
    PopupWindowHook(WindowHookManager manager) {
        super(manager, false);
    }
}
