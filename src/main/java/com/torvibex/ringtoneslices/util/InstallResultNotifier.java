/*
 * Runnable posted to the main thread that passes the install result to the listener. A null
 * listener makes it do nothing, so install can be called without one.
 */
package com.torvibex.ringtoneslices.util;

import com.torvibex.ringtoneslices.util.task.listener.LoadListener;

final class InstallResultNotifier implements Runnable {
    final LoadListener listener;
    final boolean success;

    InstallResultNotifier(LoadListener listener, boolean success) {
        this.listener = listener;
        this.success = success;
    }

    @Override
    public final void run() {
        if (listener != null) {
            listener.onLoadFinished(success);
        }
    }
}
