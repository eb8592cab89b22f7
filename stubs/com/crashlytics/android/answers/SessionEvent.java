// Stand-in for Crashlytics' Answers session event (not served here).
package com.crashlytics.android.answers;

import java.util.Map;

public final class SessionEvent {

    public enum Type {
        CUSTOM
    }

    public static final class Builder {
        public final Type type;
        public String customType;
        public Map<String, Object> customAttributes;

        public Builder(Type type) {
            this.type = type;
        }
    }
}
