/*
 * Value object holding a waveform view's zoom level, start and end scroll offsets and selection
 * bounds. The state is read through final getters. It is Serializable, so the whole snapshot can
 * be written out and restored as one object. Fields are protected so that the extended subclass
 * can build a plain copy from them.
 */
package com.torvibex.ringtoneslices.ui.widget;

import java.io.Serializable;

public class ZoomState implements Serializable {

    protected int zoom;
    protected int offsetStart;
    protected float selectionStart;
    protected float selectionEnd;
    protected int offsetEnd;

    /**
     * offsetEnd comes after both selection bounds in the argument list, so callers must not put it
     * in offsetStart's position.
     */
    public ZoomState(int zoom, int offsetStart, float selectionStart, float selectionEnd, int offsetEnd) {
        this.zoom = zoom;
        this.offsetStart = offsetStart;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
        this.offsetEnd = offsetEnd;
    }

    public final int getZoom() {
        return zoom;
    }

    public final int getOffsetStart() {
        return offsetStart;
    }

    public final float getSelectionStart() {
        return selectionStart;
    }

    public final float getSelectionEnd() {
        return selectionEnd;
    }

    public final int getOffsetEnd() {
        return offsetEnd;
    }

    @Override
    public String toString() {
        // Builds a one-line debug description that leaves out offsetEnd.
        return new StringBuilder()
                .append("Zoom ").append(zoom).append(" ")
                .append("Offset Start ").append(offsetStart).append(" ")
                .append("Selection start ").append(selectionStart).append(" ")
                .append("Selection end ").append(selectionEnd)
                .toString();
    }
}
