package com.torvibex.ringtoneslices.util.task.listener;

import com.torvibex.core.task.ErrorListener;

/**
 * Abstract callbacks for a touch on either marker, a seek and a play of the selection, plus
 * ErrorListener's error handling.
 */
public abstract class EditorCallbacks extends ErrorListener {

    public abstract void onStartMarkerTouched();

    public abstract void onSeek(int newPosition);

    public abstract void onEndMarkerTouched();

    public abstract void onPlaySelection(int millisecond);
}
