// Stand-in for Crashlytics' Answers attribute validator (not served here): refuses nulls, cuts
// long strings and caps the number of attributes.
package com.crashlytics.android.answers;

import android.util.Log;

public final class AnswersEventValidator {

    private static final int MAX_LENGTH = 100;

    /** The most attributes an event keeps. */
    public final int maxNumAttributes = 20;

    /** True when the value is missing. */
    public boolean isNull(Object value, String name) {
        if (value == null) {
            Log.w("Answers", name + " must not be null");
            return true;
        }
        return false;
    }

    public String limitStringLength(String value) {
        return value.length() > MAX_LENGTH ? value.substring(0, MAX_LENGTH) : value;
    }

    public void logException(RuntimeException exception) {
        Log.w("Answers", exception.getMessage());
    }
}
