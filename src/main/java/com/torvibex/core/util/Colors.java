/*
 * Looks up a color resource value through the shared application's resources.
 */
package com.torvibex.core.util;

final public class Colors extends AppHolder {

    public static int getColor(int colorId) {
        return app.getResources().getColor(colorId);

    }
}
