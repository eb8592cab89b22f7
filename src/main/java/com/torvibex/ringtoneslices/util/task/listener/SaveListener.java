/*
 * Receives SaveFileTask's outcome in onSaveFinished, plus ErrorListener error handling.
 */
package com.torvibex.ringtoneslices.util.task.listener;

import com.torvibex.core.task.ErrorListener;

public abstract class SaveListener extends ErrorListener {

    public abstract void onSaveFinished(boolean result);
}
