// Stand-in for Crashlytics' Answers session event (not served here).
package com.crashlytics.android.a;

import java.util.Map;

public final class ad {

    public enum b {
        CUSTOM
    }

    public static final class a_2 {
        public final b type;
        public String d;
        public Map<String, Object> e;

        public a_2(b type) {
            this.type = type;
        }
    }
}
