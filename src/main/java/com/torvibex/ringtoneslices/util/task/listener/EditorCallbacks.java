package com.torvibex.ringtoneslices.util.task.listener;

import com.torvibex.core.task.ErrorListener;

/**
 * Abstract callbacks for start, seek, stop and zoom events, plus ErrorListener's error handling.
 */
public abstract class EditorCallbacks extends ErrorListener {

    public abstract void onStart();

    public abstract void onSeek(int newPosition);

    public abstract void onStop();

    public abstract void onZoom(int zoom);
}
