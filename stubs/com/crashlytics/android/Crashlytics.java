// Stand-in for Crashlytics (not served here), with the members CrashlyticsTracker uses: what it
// reports goes to the log.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    public final Answers answers;
    public final Beta beta;
    public final CrashlyticsCore core;

    public Crashlytics(Answers answers, Beta beta, CrashlyticsCore core) {
        this.answers = answers;
        this.beta = beta;
        this.core = core;
    }

    /**
     * This and both setters below only write to the log, whereas Crashlytics records them with its
     * crash reports.
     */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, "attribute " + key + "=" + value);
    }

    public static void setUserIdentifier(String user) {
        Log.i(TAG, "user " + user);
    }

    public static final class Builder {
        public Answers answers;
        public Beta beta;
        public CrashlyticsCore core;
        public CrashlyticsCore.Builder coreBuilder;
    }
}
