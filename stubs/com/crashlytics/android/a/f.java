// Stand-in for Crashlytics' Answers event sink (not served here): writes each event to the log.
package com.crashlytics.android.a;

import android.util.Log;

public final class f {

    public void a(ad.a_2 event, boolean sync, boolean flush) {
        Log.i("Answers", event.type + " " + event.d + " " + event.e);
    }
}
