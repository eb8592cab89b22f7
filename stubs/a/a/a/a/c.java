// Stand-in for Fabric (not served here): starts the kits it is given and logs.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public final class c {

    private static final c logger = new c();

    /** Fabric.with */
    public static void a(Context context, Object... kits) {
        for (Object kit : kits) {
            if (kit instanceof com.crashlytics.android.a.b) {
                com.crashlytics.android.a.b.start((com.crashlytics.android.a.b) kit);
            } else if (kit instanceof Crashlytics && ((Crashlytics) kit).answers != null) {
                com.crashlytics.android.a.b.start(((Crashlytics) kit).answers);
            }
        }
    }

    /** The logger. */
    public static c a() {
        return logger;
    }

    public void b(String tag, String message) {
        Log.d(tag, message);
    }
}
