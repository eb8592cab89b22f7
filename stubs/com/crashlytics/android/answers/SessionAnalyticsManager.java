// Stand-in for Crashlytics' Answers implementation (not served here): holds the event sink.
package com.crashlytics.android.answers;

public final class SessionAnalyticsManager {
    public AnswersEventsHandler eventsHandler = new AnswersEventsHandler();
}
