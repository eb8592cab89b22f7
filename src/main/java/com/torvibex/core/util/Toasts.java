/*
 * Long, short and centered toasts built from the application context.
 */
package com.torvibex.core.util;

import android.view.Gravity;
import android.widget.Toast;

final public class Toasts extends AppHolder {

    public static void showLong(int stringId) {
        showToast(Toast.makeText(app, stringId, Toast.LENGTH_LONG), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * All toasts share this path, so each is lifted 32dp from its gravity anchor, including the
     * centered one.
     */
    private static void showToast(Toast toast, int gravity) {
        toast.setGravity(gravity, 0, Dimens.dpToPx(32));
        toast.show();
    }

    public static void showLong(String message) {
        showToast(Toast.makeText(app, message, Toast.LENGTH_LONG), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public static void showShort(int stringId) {
        showToast(Toast.makeText(app, stringId, Toast.LENGTH_SHORT), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public static void showShortCentered(String message) {
        showToast(Toast.makeText(app, message, Toast.LENGTH_SHORT), Gravity.CENTER);
    }
}
