// Stand-in for Crashlytics' Answers implementation (not served here): holds the event sink.
package com.crashlytics.android.a;

public final class ab {
    public f b = new f();
}
