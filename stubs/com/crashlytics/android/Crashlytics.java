// Stand-in for Crashlytics (not served here), under the names CrashlyticsTracker uses: what it
// reports goes to the log.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.c.l;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    public final com.crashlytics.android.a.b answers;
    public final com.crashlytics.android.b.a_2 beta;
    public final l core;

    public Crashlytics(com.crashlytics.android.a.b answers, com.crashlytics.android.b.a_2 beta, l core) {
        this.answers = answers;
        this.beta = beta;
        this.core = core;
    }

    /** logException */
    public static void a(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }

    /** setString */
    public static void a(String key, String value) {
        Log.i(TAG, "attribute " + key + "=" + value);
    }

    /** setUserIdentifier */
    public static void a(String user) {
        Log.i(TAG, "user " + user);
    }

    public static final class Builder {
        public com.crashlytics.android.a.b a;
        public com.crashlytics.android.b.a_2 b;
        public l c;
        public l.a_2 d;
    }
}
