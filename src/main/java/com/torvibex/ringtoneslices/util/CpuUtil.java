/*
 * Native CPU queries; the static block loads the cpu library before any method is called.
 */
package com.torvibex.ringtoneslices.util;

public class CpuUtil {

    static {
        System.loadLibrary("cpu");
    }

    public static native boolean isArmCpu();

    public static native boolean isNeonSupport();

    public static native String getCpuFamily();
}
