/*
 * Static slot for the latest extended zoom state; it is null until something assigns it.
 */
package com.torvibex.ringtoneslices.ui.widget;

public final class ZoomStateHolder {

    public static ZoomStateExtended lastState;
}
