/*
 * Text helpers: a blank check, and string-resource lookups through the shared application
 * instance.
 */
package com.torvibex.core.util;

import android.support.annotation.StringRes;
import android.text.TextUtils;

final public class Strings extends AppHolder {

    public static boolean isNotBlank(String trimMe) {
        if (TextUtils.isEmpty(trimMe)) {
            return false;
        }
        // Only spaces, carriage returns and line feeds are stripped, so a string holding just a
        // tab counts as not blank.
        final String cropped = trimMe.replace(" ", "").replace("\r", "").replace("\n", "");
        return !cropped.isEmpty();
    }

    public static String getString(@StringRes int resourceId) {
        return app.getString(resourceId);
    }

    public static String getFormattedString(@StringRes int messageId, Object... variables) {
        return app.getString(messageId, variables);
    }
}
