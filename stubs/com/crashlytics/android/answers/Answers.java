// Stand-in for Crashlytics' Answers kit (not served here): the instance that Fabric started.
package com.crashlytics.android.answers;

public final class Answers {

    private static Answers instance;

    /** Set when events must not be forwarded. */
    public boolean firebaseEnabled;
    public SessionAnalyticsManager analyticsManager = new SessionAnalyticsManager();

    /** The kit Fabric started last, or null before that. */
    public static synchronized Answers getInstance() {
        return instance;
    }

    public static synchronized void start(Answers kit) {
        instance = kit;
    }
}
