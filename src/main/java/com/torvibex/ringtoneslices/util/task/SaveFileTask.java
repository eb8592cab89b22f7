/*
 * Trims the wave view's current selection from an input file into an output file by building an
 * argument string for ShellRunner. A horizontal progress dialog is shown while it runs, and the
 * outcome goes to a SaveListener. Static fields, shared by every instance, hold the selection,
 * zoom, output name and settings of the last completed save, so a repeat save with nothing changed
 * returns true without running anything. reset clears that record. Positions reported through
 * onProgress become dialog percentages.
 */
package com.torvibex.ringtoneslices.util.task;

import android.app.ProgressDialog;
import android.text.TextUtils;

import com.torvibex.core.analytics.Analytics;
import com.torvibex.core.util.Media;
import com.torvibex.core.util.Rounder;
import com.torvibex.core.util.Toasts;
import com.torvibex.core.task.SafeAsyncTask;
import com.torvibex.ringtoneslices.R;
import com.torvibex.ringtoneslices.ui.activity.SoundEditActivity;
import com.torvibex.ringtoneslices.ui.widget.WaveView;
import com.torvibex.ringtoneslices.util.AudioSettings;
import com.torvibex.ringtoneslices.util.DurationParser;
import com.torvibex.ringtoneslices.util.ShellRunner;
import com.torvibex.ringtoneslices.util.task.listener.ProgressListener;
import com.torvibex.ringtoneslices.util.task.listener.SaveListener;

import java.util.HashMap;
import java.util.Map;

public final class SaveFileTask extends SafeAsyncTask<String, Integer, Boolean> implements ProgressListener {

    /**
     * The zoom is stored one above the view's level, matching currentZoom in doWork. The value -1
     * means no save has been recorded.
     */
    private static float lastSelectionStart = 0;
    private static float lastSelectionEnd = 0;
    private static int lastZoomLevel = -1;
    private static String lastFileName;
    private static AudioSettings lastOptions;

    private SoundEditActivity activity;
    ProgressDialog progressDialog;
    private int progress;
    private SaveListener listener;

    public SaveFileTask(SoundEditActivity activity, int messageResId, final SaveListener listener) {
        this.activity = activity;
        this.listener = listener;

        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setTitle(R.string.dialog_progress_wait);
        progressDialog.setMessage(activity.getString(messageResId));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
    }

    public static void reset() {
        lastSelectionStart = 0;
        lastSelectionEnd = 0;
        lastZoomLevel = -1;
        lastFileName = "";
        lastOptions = new AudioSettings();
    }

    @Override
    public final void onError(Exception error) {
        super.onError(error);
        progressDialog.dismiss();
        Toasts.showLong(R.string.save_temp_file_error);
        listener.onError(error);
    }

    @Override
    public final Boolean doWork(String... filenames) {
        WaveView waveView = activity.waveView;
        AudioSettings audioSettings = activity.audioSettings;

        String inputFile = filenames[0];
        String outputFile = filenames[1];

        float currentSelectionStart = waveView.getSelectionStart();
        float currentSelectionEnd = waveView.getSelectionEnd();
        int currentZoom = waveView.getZoomLevel();

        currentZoom++;

        boolean hasChanged;

        // Across a zoom change, the selection is rescaled by two to the power of the level gap
        // before comparing. Example: last 2 and current 3 give ratio 2, so a stored start of 800
        // against a current start of 400 counts as unchanged. Last 3 and current 1 give ratio 4,
        // which compares currentStart/4 with lastStart.
        if (currentZoom != lastZoomLevel) {
            boolean isZoomOut = currentZoom > lastZoomLevel;
            double ratio = isZoomOut
                    ? (currentZoom - lastZoomLevel)
                    : (lastZoomLevel - currentZoom);

            ratio = Math.pow(2, ratio);

            // Compare the selection scaled by the zoom difference
            boolean isSelectionStartChanged = isZoomOut
                    ? ((double) lastSelectionStart / ratio != currentSelectionStart)
                    : ((double) currentSelectionStart / ratio != lastSelectionStart);
            boolean isSelectionEndChanged = isZoomOut
                    ? ((double) lastSelectionEnd / ratio != currentSelectionEnd)
                    : ((double) currentSelectionEnd / ratio != lastSelectionEnd);

            hasChanged = isSelectionStartChanged || isSelectionEndChanged;
        } else {
            hasChanged = currentSelectionStart != lastSelectionStart || currentSelectionEnd != lastSelectionEnd;
        }

        hasChanged |= !outputFile.equals(lastFileName);
        hasChanged |= !audioSettings.equals(lastOptions);

        // Nothing differs from the last save, so the dialog and the command are both skipped and
        // success is reported.
        if (!hasChanged) {
            return Boolean.TRUE;
        }

        progress = 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });

        // The dialog is already showing at this point. onResult dismisses it and reports the
        // unmounted storage.
        if (!Media.isExternalStorageMounted()) {
            return false;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("save_file", outputFile);
        Analytics.getInstance().startTimedEvent("file_saving", map);

        double startTime = waveView.framesToSeconds((int) waveView.getSelectionStart());
        double endTime = waveView.framesToSeconds((int) waveView.getSelectionEnd());

        ShellRunner runner = new ShellRunner(this);
        double duration = endTime - startTime;
        duration = Rounder.round(duration);

        // An empty sample rate or bitrate becomes a single space, which keeps the arguments apart.
        // Example: rate 44100 with an empty bitrate puts " -r 44100 " and then " " between the
        // quoted paths.
        String sampleRate = TextUtils.isEmpty(audioSettings.getSampleRate()) ? " " : " -r " + audioSettings.getSampleRate() + " ";
        String bitrate = TextUtils.isEmpty(audioSettings.getBitrate()) ? " " : "-C " + audioSettings.getBitrate() + " ";

        String command = "--show-progress --multi-threaded --buffer " + ShellRunner.BufferConstants.BUFFER_SIZE
                + " \"" + inputFile + "\""
                + sampleRate
                + bitrate
                + "\"" + outputFile + "\""
                + " trim " + startTime
                + " " + duration
                + " " + audioSettings.buildFilterString(duration);

        // The runner holds this task as its ProgressListener and goes to DurationParser with the
        // trim range, which is how positions reach onProgress.
        ShellRunner.runCommand(command, new DurationParser(runner, startTime, endTime));

        // The record is updated only after the command returns, using the view's current values
        // and a new AudioSettings built from the active one.
        lastSelectionStart = waveView.getSelectionStart();
        lastSelectionEnd = waveView.getSelectionEnd();
        lastZoomLevel = waveView.getZoomLevel() + 1;
        lastFileName = outputFile;
        lastOptions = new AudioSettings(audioSettings);

        Analytics.getInstance().stopTimedEvent("file_saving");

        return Boolean.TRUE;
    }

    @Override
    public final void onResult(Boolean result) {
        progressDialog.dismiss();

        listener.onSaveFinished(result);

        if (!result) {
            if (!Media.isExternalStorageMounted()) {
                Toasts.showLong(R.string.external_storage_unmounted);
            }
            Toasts.showLong(R.string.save_file_error);
        }
    }

    @Override
    public final void onProgress(double startTime, double end, int nowProgress) {
        // Example: start 10.0, end 30.0 and position 15 give (int)5.0 = 5, then 500/20.0, which is
        // 25 percent. A zero-length range divides by 0.0, which gives Integer.MAX_VALUE or 0 after
        // the cast. Only a percent above the stored progress is published, and it maps onto the
        // dialog's default maximum of 100.
        final int percent = (int) ((int) (nowProgress - startTime) * 100 / (end - startTime));

        if (percent != progress) {
            if (percent > progress) {
                publishProgress(percent);
            }
        }
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressDialog.setProgress(values[0]);
    }
}
