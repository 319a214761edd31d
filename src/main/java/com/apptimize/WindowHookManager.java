/*
 * During construction, installs hooks on two PopupWindow methods and two Dialog methods. Each
 * method is found by a name from the string table and gets a hook object that holds this manager.
 * Listeners added through addListener go into a package-visible list. Each group of hooks is
 * installed between ApptimizeHooks.enterHandler and releaseHandler.
 */
package com.apptimize;

import android.app.Dialog;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public class WindowHookManager {
    private static final String[] STRINGS;
    static final String tag;
    private ApptimizeContext config;
    List<WindowEventListener> listeners = new ArrayList<>();

    static {
        STRINGS = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
        tag = WindowHookManager.class.getSimpleName();
    }

    // Reverses the XOR encoding of the string table.
    private static String decode(String encoded) {
        // Each character is XORed with the key for its index mod 5, so index 7 uses the same key
        // as index 2, and the result is interned.
        char[] chars = encoded.toCharArray();
        if (chars.length == 0) return "";
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public WindowHookManager(ActivityTaskDispatcher activityTaskDispatcher, ApptimizeContext config) {
        this.config = config;
        hookPopupWindow();
        hookDialog();
    }

    public void addListener(WindowEventListener listener) {
        this.listeners.add(listener);
    }

    private void hookPopupWindow() {
        // Nothing is hooked when enterHandler returns false, and releaseHandler runs only after it
        // returned true. The call sits in finally, so it runs even if an install throws.
        if (ApptimizeHooks.enterHandler()) {
            try {
                try {
                    // getDeclaredMethod finds only methods declared on PopupWindow itself. Both
                    // lookups share one try, so if the first method is missing the second hook is
                    // never installed, while a failure on the second leaves the first hook in
                    // place.
                    ApptimizeHooks.hookIfAbsent(PopupWindow.class.getDeclaredMethod(STRINGS[1], new Class[]{WindowManager.LayoutParams.class}), new PopupWindowLayoutHook(this));
                    ApptimizeHooks.hookIfAbsent(PopupWindow.class.getDeclaredMethod(STRINGS[2], new Class[0]), new PopupWindowHook(this));
                } catch (NoSuchMethodException e) {
                    // A missing method is reported as HOOK_INSTALLATION and logged instead of
                    // thrown, so construction still completes.
                    this.config.getErrorReporter().report(ErrorType.HOOK_INSTALLATION, e);
                    ApptimizeLogger.logErrorWithThrowable(tag, STRINGS[0], e);
                }
            } finally {
                ApptimizeHooks.releaseHandler();
            }
        }
    }

    private void hookDialog() {
        if (ApptimizeHooks.enterHandler()) {
            try {
                try {
                    // The same rule holds for Dialog: if the first method is missing, the second
                    // hook is skipped.
                    ApptimizeHooks.hookIfAbsent(Dialog.class.getDeclaredMethod(STRINGS[3], new Class[0]), new DialogHook(this));
                    ApptimizeHooks.hookIfAbsent(Dialog.class.getDeclaredMethod(STRINGS[5], new Class[0]), new DialogStateHook(this));
                } catch (NoSuchMethodException e) {
                    this.config.getErrorReporter().report(ErrorType.HOOK_INSTALLATION, e);
                    ApptimizeLogger.logErrorWithThrowable(tag, STRINGS[4], e);
                }
            } finally {
                ApptimizeHooks.releaseHandler();
            }
        }
    }
}
