// Stand-in for Crashlytics' Answers event sink (not served here): writes each event to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public final class AnswersEventsHandler {

    public void processEvent(SessionEvent.Builder event, boolean sync, boolean flush) {
        Log.i("Answers", event.type + " " + event.customType + " " + event.customAttributes);
    }
}
