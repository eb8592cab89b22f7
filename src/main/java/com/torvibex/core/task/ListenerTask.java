/*
 * Gives a SafeAsyncTask a single callback object: subclasses deliver results to it, and onError
 * forwards each failure to it after the stack trace is printed, so it must be non-null.
 */
package com.torvibex.core.task;

import android.support.annotation.UiThread;

public abstract class ListenerTask<Params, Progress, Result, T extends ErrorListener> extends SafeAsyncTask<Params, Progress, Result> {

    //<editor-fold desc="Members">

    protected T listener;

    //</editor-fold>

    //<editor-fold desc="Constructors">

    protected ListenerTask(T listener) {
        this.listener = listener;
    }

    //</editor-fold>

    @UiThread
    @Override
    public void onError(Exception e) {
        super.onError(e);
        listener.onError(e);
    }

}
