// Stand-in for Crashlytics' core kit (not served here): keeps its settings.
package com.crashlytics.android.c;

public final class l {

    public final float delay;
    public final boolean disabled;

    public l() {
        this(1f, null, null, false);
    }

    public l(float delay, Object listener, Object pinningInfoProvider, boolean disabled) {
        this.delay = delay;
        this.disabled = disabled;
    }

    /** The core kit's builder. */
    public static final class a_2 {
        public float a;
        public Object b;
        public Object c;
        public boolean d;
    }
}
