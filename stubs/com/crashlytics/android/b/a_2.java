// Stand-in for Crashlytics' Beta kit (not served here): nothing to do.
package com.crashlytics.android.b;

public final class a_2 {
}
