// Stand-in for Crashlytics' Answers attribute validator (not served here): refuses nulls, cuts
// long strings and caps the number of attributes.
package com.crashlytics.android.a;

import android.util.Log;

public final class e {

    private static final int MAX_LENGTH = 100;

    /** The most attributes an event keeps. */
    public final int a_4 = 20;

    /** True when the value is missing. */
    public boolean a(Object value, String name) {
        if (value == null) {
            Log.w("Answers", name + " must not be null");
            return true;
        }
        return false;
    }

    public String a(String value) {
        return value.length() > MAX_LENGTH ? value.substring(0, MAX_LENGTH) : value;
    }

    public void a(RuntimeException exception) {
        Log.w("Answers", exception.getMessage());
    }
}
