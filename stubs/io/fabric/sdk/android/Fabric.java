// Stand-in for Fabric (not served here): starts the kits it is given and logs.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;

public final class Fabric {

    private static final Logger logger = new Logger();

    /**
     * Only Answers, given alone or held by a Crashlytics kit, is started, and the context is
     * ignored; Fabric starts every kit it is given.
     */
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            if (kit instanceof Answers) {
                Answers.start((Answers) kit);
            } else if (kit instanceof Crashlytics && ((Crashlytics) kit).answers != null) {
                Answers.start(((Crashlytics) kit).answers);
            }
        }
    }

    public static Logger getLogger() {
        return logger;
    }

    public static final class Logger {

        public void d(String tag, String message) {
            Log.d(tag, message);
        }
    }
}
