/*
 * Loads the audio file named by the activity's filePath into a SoundFile and times the load with
 * an analytics event tagged with that path. Success and failure both end in onFileLoaded. A null
 * result shows an error naming the file and finishes the activity. A loaded file is passed on to a
 * new BuildWaveformTask, whose onResult hides the loading indicator.
 */
package com.torvibex.ringtoneslices.util.task;

import com.torvibex.core.analytics.Analytics;
import com.torvibex.core.util.Toasts;
import com.torvibex.core.task.SafeAsyncTask;
import com.torvibex.ringtoneslices.R;
import com.torvibex.ringtoneslices.ui.activity.SoundEditActivity;
import com.torvibex.ringtoneslices.util.audio.SoundFile;

import java.util.HashMap;
import java.util.Map;

public final class LoadFileTask extends SafeAsyncTask<Void, Void, SoundFile> {

    private SoundEditActivity activity;

    public LoadFileTask(SoundEditActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final SoundFile doWork(Void... params) {
        String path = activity.filePath;

        Map<String, String> map = new HashMap<String, String>();
        map.put("open_file", path);
        Analytics.getInstance().startTimedEvent("file_loading", map);

        SoundFile soundFile = SoundFile.create(path);

        Analytics.getInstance().stopTimedEvent("file_loading");
        return soundFile;
    }

    @Override
    public final void onResult(SoundFile result) {
        onFileLoaded(result);
    }

    @Override
    public final void onError(final Exception error) {
        // An exception from SoundFile.create arrives here instead of in onResult, so it takes the
        // same null path as a failed load.
        super.onError(error);
        onFileLoaded(null);
    }

    /**
     * Called on success and on error.
     *
     * @param result is the SoundFile loaded, null if fail.
     */
    private void onFileLoaded(final SoundFile result) {
        if (result == null) {
            activity.showLoading(false);

            final String fileName = activity.filePath;

            String errorMsg = activity.getString(R.string.load_file_error) + " " + fileName;
            Toasts.showLong(errorMsg);
            activity.finish();
            return;
        }
        new BuildWaveformTask(activity).execute(result);
    }
}
