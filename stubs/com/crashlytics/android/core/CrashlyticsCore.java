// Stand-in for Crashlytics' core kit (not served here): keeps its settings.
package com.crashlytics.android.core;

public final class CrashlyticsCore {

    public final float delay;
    public final boolean disabled;

    public CrashlyticsCore() {
        this(1f, null, null, false);
    }

    public CrashlyticsCore(float delay, Object listener, Object pinningInfoProvider, boolean disabled) {
        this.delay = delay;
        this.disabled = disabled;
    }

    /** The core kit's builder. */
    public static final class Builder {
        public float delay;
        public Object listener;
        public Object pinningInfoProvider;
        public boolean disabled;
    }
}
