// Stand-in for Crashlytics' Answers event attributes (not served here).
package com.crashlytics.android.a;

import java.util.LinkedHashMap;
import java.util.Map;

public final class c {
    public final e a = new e();
    public final Map<String, Object> b = new LinkedHashMap<>();
}
