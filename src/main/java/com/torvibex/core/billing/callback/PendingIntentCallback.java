/*
 * Callback for a task that produces a PendingIntent; it also extends ErrorListener.
 */
package com.torvibex.core.billing.callback;

import android.app.PendingIntent;

import com.torvibex.core.task.ErrorListener;

public abstract class PendingIntentCallback extends ErrorListener {


	public abstract void onPendingIntent(PendingIntent intent);
}
