/*
 * Takes a loaded SoundFile, stores it on the edit activity and hands it to the wave view. Its
 * onResult then hides the loading indicator, and either redraws the wave view or shows an error
 * toast and closes the activity. LoadFileTask starts it after a successful load.
 */
package com.torvibex.ringtoneslices.util.task;

import android.util.Log;

import com.torvibex.core.analytics.Analytics;
import com.torvibex.core.util.Toasts;
import com.torvibex.core.task.SafeAsyncTask;
import com.torvibex.ringtoneslices.R;
import com.torvibex.ringtoneslices.ui.activity.SoundEditActivity;
import com.torvibex.ringtoneslices.ui.widget.ZoomStateExtended;
import com.torvibex.ringtoneslices.util.audio.SoundFile;

public final class BuildWaveformTask extends SafeAsyncTask<SoundFile, Void, Boolean> {

    private SoundEditActivity activity;

    private ZoomStateExtended waveformBundle;

    public BuildWaveformTask(SoundEditActivity activity) {
        this.activity = activity;
        this.waveformBundle = null;
    }

    @Override
    public final Boolean doWork(SoundFile... params) {
        return buildWaveform(params);
    }

    @Override
    public final void onResult(Boolean result) {
        activity.showLoading(false);
        // A false result means the assignment or setSoundFile threw. No waveform can be shown, so
        // the activity is finished.
        if (!result) {
            Toasts.showLong(R.string.load_file_error);
            activity.finish();
            return;
        }

        if (waveformBundle != null) {
            activity.waveView.setWaveformViewBundle(waveformBundle);
        }
        activity.waveView.invalidate();
    }

    @SuppressWarnings("unchecked")
    private Boolean buildWaveform(SoundFile... params) {
        Analytics.getInstance().startTimedEvent("file_building_graph", null);

        // execute must be given at least one SoundFile, and only the first is read. An empty call
        // fails here, before the try block.
        SoundFile soundFile = params[0];
        try {
            activity.ringtoneData = soundFile;
            activity.waveView.setSoundFile(soundFile);
        } catch (final Exception e) {
            Log.e("BuildWaveformTask", e.toString());
            return false;
        }

        Analytics.getInstance().stopTimedEvent("file_building_graph");

        return true;
    }
}
