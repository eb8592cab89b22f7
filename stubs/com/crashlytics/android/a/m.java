// Stand-in for Crashlytics' Answers custom event (not served here): a name and its attributes.
package com.crashlytics.android.a;

public final class m {

    public final String a;
    public final c c_3 = new c();

    public m(String name) {
        this.a = name;
    }

    @Override
    public String toString() {
        return a + c_3.b;
    }
}
