/*
 * Abstract callback reporting whether a load finished, plus ErrorListener handling.
 */
package com.torvibex.ringtoneslices.util.task.listener;

import com.torvibex.core.task.ErrorListener;

public abstract class LoadListener extends ErrorListener {

    public abstract void onLoadFinished(boolean result);
}
