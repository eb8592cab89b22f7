/*
 * Drives the sound editor screen through Robolectric. It opens several formats, refuses unreadable
 * files, zooms, plays the selection through the player service's temporary WAV, keeps state across
 * a return, process death and rotation, loops, seeks on taps, labels buttons and applies effects.
 * build prepares the binary and the playable paths before creating the activity. show runs the
 * activity's lifecycle, and waitForSound blocks until the sound is loaded or refused, so open
 * returns a settled editor. The helpers open, show, draw, tap and temporaryWav are shared with
 * EditorRulesTest. Each test creates its sound under the Music folder through AppHost.
 */
package com.torvibex.ringtoneslices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.torvibex.core.util.Media;
import com.torvibex.ringtoneslices.ui.activity.SoundEditActivity;
import com.torvibex.ringtoneslices.ui.widget.WaveView;
import com.torvibex.ringtoneslices.ui.widget.ZoomStateHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class EditorTest extends AppTest {

    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");

    /** The editor as SoundEditActivity.start opens it, once its file is loaded or refused. */
    static SoundEditActivity open(File file) {
        return show(file).get();
    }

    /**
     * The controller is returned rather than the activity so callers can drive later lifecycle
     * steps themselves.
     */
    static ActivityController<SoundEditActivity> show(File file) {
        ActivityController<SoundEditActivity> controller = build(file);
        SoundEditActivity editor = AppHost.show(controller);
        waitForSound(editor);
        return controller;
    }

    private static ActivityController<SoundEditActivity> build(File file) {
        // The binary and both paths are prepared before the activity exists. The editor may start
        // loading the file, and playback can switch to the temporary WAV, at any point after that.
        AppHost.installBinary();
        AppHost.playable(file.getPath());
        // This is the same path that temporaryWav returns, so playback of the exported selection
        // is registered too.
        AppHost.playable(Media.getAppDataDir() + "ringtone_slicer.wav");
        // The sound's path goes in the pathToFile extra, with the player service as the intent's
        // context.
        Intent intent = new Intent(AppHost.playerService, SoundEditActivity.class).putExtra("pathToFile", file.getPath());
        // Nothing in the lifecycle has run yet. show or setup(state) runs it, which lets the
        // restore test pass a saved bundle.
        return Robolectric.buildActivity(SoundEditActivity.class, intent);
    }

    private static void waitForSound(SoundEditActivity editor) {
        // A refused file finishes the activity, and an accepted one initialises the wave view. The
        // null check covers the time before the view is assigned.
        AppHost.waitFor(() -> editor.isFinishing() || editor.waveView != null && editor.waveView.mInitialized);
    }

    /** Draws a frame of the view, as the device's renderer does. */
    static void draw(WaveView wave) {
        // The bitmap has the view's size. Some assertions on getMaxPosition and the selection end
        // only hold after a frame has been drawn.
        wave.draw(new Canvas(Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static File temporaryWav() {
        return new File(Media.getAppDataDir() + "ringtone_slicer.wav");
    }

    @Test
    public void opensEachFormatAndShowsItsWaveform() {
        // Each format gets its own sound file and its own editor instance.
        for (String name : new String[]{"tone.wav", "tone.mp3", "tone.amr"}) {
            File file = AppHost.sound(new File(music, name), 6);
            SoundEditActivity editor = open(file);

            assertEquals(name, editor.getSupportActionBar().getTitle());
            assertTrue(editor.waveView.mInitialized);
            // The expected frame count is duration × sample rate ÷ samples per frame. For example,
            // 6 s at 44100 Hz with 1152 samples per frame gives about 229.7. The 1.5 tolerance
            // allows for a partial last frame.
            double frames = AppHost.duration(file) * editor.ringtoneData.getSampleRate() / editor.ringtoneData.getSamplesPerFrame();
            assertEquals(frames, editor.ringtoneData.getNumFrames(), 1.5);
            assertEquals(0, (int) editor.waveView.getSelectionStart());
            draw(editor.waveView);
            // After drawing, the end marker sits at the maximum position, so the whole sound is
            // selected when the editor opens.
            assertEquals(editor.waveView.getMaxPosition(), (int) editor.waveView.getSelectionEnd());
        }
    }

    @Test
    public void aFileThatCantBeReadShowsTheErrorAndCloses() throws IOException {
        File bad = new File(music, "bad.wav");
        music.mkdirs();
        // The file has a .wav name but holds only text, so decoding fails.
        try (FileWriter writer = new FileWriter(bad)) {
            writer.write("not a sound");
        }

        SoundEditActivity editor = open(bad);

        assertTrue(editor.isFinishing());
        // Unlike the too-narrow case, the toast appends a space and the file's path.
        assertEquals(app.getString(R.string.load_file_error) + " " + bad.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theZoomButtonsStepTheLevel() {
        SoundEditActivity editor = open(AppHost.sound(new File(music, "tone.wav"), 12));
        // The starting level is read first because it is whatever the editor chose for this sound.
        int level = editor.waveView.getZoomLevel();

        editor.findViewById(R.id.zoom_in).performClick();
        assertEquals(level - 1, editor.waveView.getZoomLevel());
        editor.findViewById(R.id.zoom_out).performClick();
        assertEquals(level, editor.waveView.getZoomLevel());
    }

    @Test
    public void playWritesTheSelectionAndPlaysItAndStopClearsTheMarker() {
        ActivityController<SoundEditActivity> controller = show(AppHost.sound(new File(music, "tone.wav"), 12));
        SoundEditActivity editor = controller.get();
        MediaPlayer player = AppHost.playerService.player;
        WaveView wave = editor.waveView;

        editor.findViewById(R.id.action_play_stop).performClick();
        AppHost.waitFor(player::isPlaying);
        double selection = wave.framesToSeconds((int) wave.getSelectionEnd()) - wave.framesToSeconds((int) wave.getSelectionStart());
        // Playing writes the selection to the temporary WAV. Its length must match the selection's
        // length in seconds to within 0.02 s.
        assertEquals(selection, AppHost.duration(temporaryWav()), 0.02);
        AppHost.waitFor(() -> wave.getCurrentPlaybackPosition() > 0);

        editor.findViewById(R.id.action_play_stop).performClick();
        assertFalse(player.isPlaying());
        // Stopping sets the playback marker to -1.
        assertEquals(-1, wave.getCurrentPlaybackPosition());

        // Once the activity is finishing, pausing it deletes the temporary WAV.
        editor.finish();
        controller.pause();
        assertFalse(temporaryWav().exists());
    }

    @Test
    public void aReturnKeepsTheSelectionAndARestoreAfterTheProcessEndedKeepsTheZoom() {
        File file = AppHost.sound(new File(music, "tone.wav"), 12);
        ActivityController<SoundEditActivity> controller = show(file);
        WaveView wave = controller.get().waveView;
        wave.setSelectionStart(wave.millisecondsToPixels(2000));

        // Pause, stop, restart and resume keep the same activity instance, like a return to the
        // screen.
        controller.pause().stop().restart().resume();
        AppHost.settle(1000);
        assertEquals(2000, wave.pixelsToMilliseconds((int) wave.getSelectionStart()), 50);

        controller.get().findViewById(R.id.zoom_in).performClick();
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        // Clearing the static zoom holder matches the process ending. The restored editor must
        // then take its zoom from the saved bundle alone.
        ZoomStateHolder.lastState = null;
        // A new activity is created from the saved state, as after the process was killed.
        SoundEditActivity restored = build(file).setup(state).get();
        waitForSound(restored);
        // The level after the zoom-in is kept. The start, converted back to time, is still about
        // 2000 ms.
        assertEquals(wave.getZoomLevel(), restored.waveView.getZoomLevel());
        assertEquals(2000, restored.waveView.pixelsToMilliseconds((int) restored.waveView.getSelectionStart()), 50);
    }

    @Test
    public void aRotationWhileTheSoundLoadsStillLoadsIt() {
        ActivityController<SoundEditActivity> controller = build(AppHost.sound(new File(music, "tone.wav"), 12));
        // The paused executor holds the loading task, so the sound is still unloaded when the
        // activity is recreated.
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        AppHost.show(controller);

        SoundEditActivity rotated = controller.recreate().get();
        // The default executor is restored before the held tasks run. The rotated instance must
        // then still receive the loaded sound.
        ShadowPausedAsyncTask.overrideExecutor(null);
        loads.runAll();
        waitForSound(rotated);
        draw(rotated.waveView);
        assertTrue(rotated.waveView.getMaxPosition() > 0);
    }

    @Test
    public void aSoundThePlayerCantOpenStartsNothingAndAnIdlePlayerIsReleased() {
        // The service is created on its own, without an editor.
        ServiceController<MediaPlayerService> controller = Robolectric.buildService(MediaPlayerService.class).create();
        MediaPlayer player = controller.get().player;
        // With ASSERT, any player call made in a wrong state fails the test, including calls made
        // later by destroy.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);

        // The file does not exist, so the player cannot open it.
        controller.get().play(new File(music, "gone.wav").getPath(), 0, false);
        assertEquals(app.getString(R.string.media_player_error), ShadowToast.getTextOfLatestToast());
        assertFalse(player.isPlaying());
        // Destroying the service releases the idle player without an invalid-state call.
        controller.destroy();
    }

    @Test
    public void loopTogglesLoopingInTheService() {
        SoundEditActivity editor = open(AppHost.sound(new File(music, "tone.wav"), 12));

        editor.findViewById(R.id.action_loop).performClick();

        assertTrue(AppHost.playerService.player.isLooping());
        // The click turns on looping in the service's player and marks the button as selected.
        assertTrue(editor.findViewById(R.id.action_loop).isSelected());
    }

    @Test
    public void aTapOutsideTheSelectionSeeksInTheFileAndInsidePlaysTheSelection() {
        File file = AppHost.sound(new File(music, "tone.wav"), 12);
        SoundEditActivity editor = open(file);
        WaveView wave = editor.waveView;
        // The selection now runs from 4000 ms to the end.
        wave.setSelectionStart(wave.millisecondsToPixels(4000));

        MediaPlayer player = AppHost.playerService.player;

        // 1000 ms lies before the selection, so the tap seeks the original file to about 1000 ms.
        tap(wave, wave.millisecondsToPixels(1000));
        AppHost.waitFor(() -> player.getCurrentPosition() >= 1000);
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player).getDataSource());
        assertEquals(1000, player.getCurrentPosition(), 100);

        // 6000 ms lies inside the selection, so the player switches to the temporary WAV. It
        // starts 6000 − 4000 = 2000 ms into that file.
        tap(wave, wave.millisecondsToPixels(6000));
        AppHost.waitFor(() -> DataSource.toDataSource(temporaryWav().getPath()).equals(shadowOf(player).getDataSource()));
        assertEquals(2000, player.getCurrentPosition(), 100);
    }

    /** A tap on the waveform, x pixels from its left edge. */
    static void tap(WaveView wave, float x) {
        long now = SystemClock.uptimeMillis();
        wave.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, wave.getHeight() / 2f, 0));
        // Down and up come 50 ms apart at mid-height, far shorter than the one-second hold that
        // counts as a long press.
        wave.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, wave.getHeight() / 2f, 0));
    }

    @Test
    public void aLongPressOnAButtonShowsItsLabel() {
        SoundEditActivity editor = open(AppHost.sound(new File(music, "tone.wav"), 12));

        editor.findViewById(R.id.action_loop).performLongClick();

        assertEquals(app.getString(R.string.action_loop), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void effectsKeptWithDoneChangeTheNextExport() {
        SoundEditActivity editor = open(AppHost.sound(new File(music, "tone.wav"), 12));
        editor.findViewById(R.id.action_play_stop).performClick();
        AppHost.waitFor(AppHost.playerService.player::isPlaying);
        editor.findViewById(R.id.action_play_stop).performClick();
        // The RMS line from sox's stat of the plain export is kept for comparison.
        String plain = AppHost.run("sox \"" + temporaryWav() + "\" -n stat 2>&1 | grep 'RMS.*amplitude'");

        editor.findViewById(R.id.action_fx).performClick();
        AppHost.settle(100);
        // The short settle lets the effects dialog appear before it is read as the latest one.
        Dialog fx = ShadowDialog.getLatestDialog();
        ((SeekBar) fx.findViewById(R.id.fade_in)).setProgress(6);
        ((AlertDialog) fx).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the positive button copies the dialog's values into the editor's settings.
        assertEquals(6, editor.audioSettings.fadeIn);

        // The old export is deleted, so the stat read below comes from a newly written file.
        temporaryWav().delete();
        editor.findViewById(R.id.action_play_stop).performClick();
        AppHost.waitFor(AppHost.playerService.player::isPlaying);
        // The fade-in changes the export, so its RMS amplitude differs from the plain one.
        assertNotEquals(plain, AppHost.run("sox \"" + temporaryWav() + "\" -n stat 2>&1 | grep 'RMS.*amplitude'"));
    }
}
