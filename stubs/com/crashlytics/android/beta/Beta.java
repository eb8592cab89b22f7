// Stand-in for Crashlytics' Beta kit (not served here): nothing to do.
package com.crashlytics.android.beta;

public final class Beta {
}
