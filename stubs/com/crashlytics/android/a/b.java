// Stand-in for Crashlytics' Answers kit (not served here): the instance that Fabric started.
package com.crashlytics.android.a;

public final class b {

    private static b instance;

    /** Set when events must not be forwarded. */
    public boolean a_4;
    public ab b_3 = new ab();

    /** getInstance: the kit Fabric started last, or null before that. */
    public static synchronized b c() {
        return instance;
    }

    public static synchronized void start(b kit) {
        instance = kit;
    }
}
