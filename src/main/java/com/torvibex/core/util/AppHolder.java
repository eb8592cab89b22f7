/*
 * Holds the application instance, captured once when this class first loads.
 */
package com.torvibex.core.util;

import com.torvibex.core.arch.BaseApplication;

public class AppHolder {

    public static BaseApplication app = BaseApplication.getInstance();

}
