/*
 * Runs doWork on the AsyncTask worker and turns its outcome into one main-thread call: onResult on
 * success or onError when an Exception is thrown. A failure sets a flag that makes onPostExecute
 * skip onResult for the null that doInBackground returned.
 */
package com.torvibex.core.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;

public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    //<editor-fold desc="Members">

    private boolean failed;

    /**
     * Bound to the main looper so onError runs on the main thread wherever the task was created.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    //</editor-fold>

    //<editor-fold desc="Lifecycle">

    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return doWork(params);
        } catch (final Exception e) {
            failed = true;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    onError(e);
                }
            });

            return null;
        }
    }

    @Override
    protected final void onPostExecute(Result result) {
        if (!failed) {
            onResult(result);
        }
    }

    //</editor-fold>

    @CallSuper
    public void onError(Exception e) {
        e.printStackTrace();
    }

    public abstract Result doWork(Params... params);

    public abstract void onResult(Result result);

}
