/*
 * Converts density-independent pixels to rounded screen pixels, e.g. 32dp at density 2.0 gives 64.
 */
package com.torvibex.core.util;

import android.util.TypedValue;

final public class Dimens extends AppHolder {

    public static int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, app.getResources().getDisplayMetrics()));
    }

}
