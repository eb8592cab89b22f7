/*
 * Checks the editor's building blocks one rule at a time: frame gains read from a generated WAV,
 * WaveView's pixel and time conversions, zoom steps and touch gestures, refusal of a too-narrow
 * sound, skipping an unchanged export, the sox effect strings and quality values that
 * AudioSettings builds, and the progress that DurationParser reads from sox output. Each test
 * starts from a fresh app through AppTest and writes its sounds under the Music folder of external
 * storage. Sounds come from AppHost.sound or from a sox command run through AppHost. The editor is
 * opened with EditorTest.open and touched with the local touch helper.
 */
package com.torvibex.ringtoneslices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.torvibex.ringtoneslices.ui.activity.SoundEditActivity;
import com.torvibex.ringtoneslices.ui.widget.WaveView;
import com.torvibex.ringtoneslices.util.AudioSettings;
import com.torvibex.ringtoneslices.util.DurationParser;
import com.torvibex.ringtoneslices.util.ShellRunner;
import com.torvibex.ringtoneslices.util.audio.SoundFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditorRulesTest extends AppTest {

    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");

    @Test
    public void soundFileGivesOneRmsGainPerFrameOf1152Samples() {
        AppHost.installBinary();
        music.mkdirs();
        File half = new File(music, "half.wav");
        // AppHost.installBinary is called first because this sox command runs through AppHost.run.
        // The command builds 44100 Hz mono 16-bit audio: one second of a 441 Hz square wave at
        // half volume, then one second of silence from pad 0 1. That makes 88200 samples in all.
        AppHost.run("sox -n -r 44100 -c 1 -b 16 \"" + half + "\" synth 1 square 441 vol 0.5 pad 0 1");

        SoundFile sound = SoundFile.create(half.getPath());

        assertEquals(44100, sound.getSampleRate());
        assertEquals(1152, sound.getSamplesPerFrame());
        // The frame count is 88200 divided by 1152, rounded up: (88200 + 1151) / 1152 = 77. The
        // last frame is only partly filled.
        assertEquals((88200 + 1151) / 1152, sound.getNumFrames());
        // Frame 10 covers samples 11520 to 12671, inside the first 44100 samples of tone. The RMS
        // of a square wave equals its amplitude, about 32767 × 0.5 ≈ 16383.
        assertEquals(16383, sound.getFrameGains()[10], 50);
        // The second-to-last frame starts at sample 86400, well inside the padded silence, so its
        // gain is exactly 0.
        assertEquals(0, sound.getFrameGains()[sound.getNumFrames() - 2]);
        assertThrows(Exception.class, () -> SoundFile.create(new File(music, "missing.wav").getPath()));
    }

    @Test
    public void waveViewConvertsTimeAndStepsZoomLevels() {
        SoundEditActivity editor = EditorTest.open(AppHost.sound(new File(music, "tone.wav"), 60));
        WaveView wave = editor.waveView;
        wave.setZoomLevel(3);

        assertEquals(3, wave.getZoomLevel());
        // At level 3, 400 ms maps to 15 px, and 15 px maps back to 392 ms. Whole pixels lose the
        // remainder on the round trip.
        assertEquals(15, wave.millisecondsToPixels(400));
        assertEquals(392, wave.pixelsToMilliseconds(15));
        wave.setSelectionEnd(100);
        // Zooming in lowers the level number and doubles the pixel scale. The selection end moves
        // from 100 to 200 px, and 400 ms now maps to 31 px instead of 15.
        wave.zoomIn();
        assertEquals(2, wave.getZoomLevel());
        assertEquals(200, (int) wave.getSelectionEnd());
        assertEquals(31, wave.millisecondsToPixels(400));
        // The level asked for is capped. The assertions expect a level below 9, with half the
        // waveform's full width narrower than the view.
        wave.setZoomLevel(9);
        assertTrue(wave.getZoomLevel() < 9);
        assertTrue(wave.getMaxPosition() / 2 < wave.getWidth());
    }

    @Test
    public void aLongPressMovesTheNearMarkerAndADragMovesTheStart() {
        SoundEditActivity editor = EditorTest.open(AppHost.sound(new File(music, "tone.wav"), 60));
        WaveView wave = editor.waveView;
        AppHost.settle(100);

        // Holding for a second in the upper quarter counts as a long press. Here it moves the
        // start marker to x = 150.
        touch(wave, MotionEvent.ACTION_DOWN, 150, wave.getHeight() / 4f);
        AppHost.settle(1000);
        touch(wave, MotionEvent.ACTION_UP, 150, wave.getHeight() / 4f);
        assertEquals(150, (int) wave.getSelectionStart());

        float end = wave.getSelectionEnd();
        // A long press in the lower part of the view moves the end marker instead. The marker is
        // placed at the touched x plus the view's scroll offset.
        touch(wave, MotionEvent.ACTION_DOWN, 250, wave.getHeight() * 0.6f);
        AppHost.settle(1000);
        touch(wave, MotionEvent.ACTION_UP, 250, wave.getHeight() * 0.6f);
        assertEquals(250 + wave.getOffset(), (int) wave.getSelectionEnd());
        assertNotEquals(end, wave.getSelectionEnd(), 0);

        // 20 dp converted to pixels, a height near the top of the view.
        float y = 20 * app.getResources().getDisplayMetrics().density;
        // A frame is drawn before the drag, as a device renders between touches.
        EditorTest.draw(wave);
        // Dragging from 155 to 175 shifts the start by the same 20 px, from 150 to 170.
        touch(wave, MotionEvent.ACTION_DOWN, 155, y);
        touch(wave, MotionEvent.ACTION_MOVE, 175, y);
        touch(wave, MotionEvent.ACTION_UP, 175, y);
        assertEquals(170, (int) wave.getSelectionStart());
    }

    /**
     * Down time and event time are equal. Each call dispatches a single event, so a gesture is
     * built from separate calls with settle pauses in between.
     */
    static void touch(WaveView wave, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        wave.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aSoundNarrowerThanTheViewIsRefused() {
        // The sound is too short to fill the view's width. The editor finishes and shows the load
        // error without a path, unlike an unreadable file.
        SoundEditActivity editor = EditorTest.open(AppHost.sound(new File(music, "short.wav"), 0.2));

        assertTrue(editor.isFinishing());
        assertEquals(app.getString(R.string.load_file_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExportWithNothingChangedIsSkipped() {
        SoundEditActivity editor = EditorTest.open(AppHost.sound(new File(music, "tone.wav"), 12));
        File temporary = EditorTest.temporaryWav();
        playAndStop(editor);

        // The temporary WAV's modification time is reset to 0 after the first export. The next
        // play then shows whether it rewrote the file.
        temporary.setLastModified(0);
        // Zooming only changes the view, not the selection, so the second play must reuse the
        // existing export.
        editor.findViewById(R.id.zoom_in).performClick();
        playAndStop(editor);
        assertEquals(0, temporary.lastModified());

        // Moving the start changes the selection, so the next play writes the file again.
        editor.waveView.setSelectionStart(10);
        playAndStop(editor);
        assertNotEquals(0, temporary.lastModified());
    }

    /**
     * Play is clicked, then the code waits for the service's player to report playing before the
     * same button stops it.
     */
    private static void playAndStop(SoundEditActivity editor) {
        editor.findViewById(R.id.action_play_stop).performClick();
        AppHost.waitFor(AppHost.playerService.player::isPlaying);
        editor.findViewById(R.id.action_play_stop).performClick();
    }

    @Test
    public void audioSettingsBuildSoxEffectsForTheFormat() {
        AudioSettings settings = new AudioSettings();
        // With default settings each of the six equalizer bands has gain 0, and every entry ends
        // with a space. 12 is passed as the length.
        assertEquals("equalizer 75 0.75q 0 equalizer 125 0.75q 0 equalizer 1500 0.75q 0 equalizer 6000 0.75q 0 "
                + "equalizer 10000 0.75q 0 equalizer 15000 0.75q 0 ", settings.buildFilterString(12));

        settings.bassGain = 6;
        settings.compandPreset = 2;
        settings.fadeIn = 1;
        settings.fadeOut = 6;
        settings.format = "AMR-NB";
        // For AMR-NB only the 75, 125 and 1500 Hz bands remain. bassGain 6 raises the two lowest
        // bands, and compand preset 2 adds its curve. The fade follows sox's fade h form: 1 s in,
        // stop at the 12 s length, 6 s out.
        assertEquals("equalizer 75 0.75q 6 equalizer 125 0.75q 6 equalizer 1500 0.75q 0 "
                + "compand 0.5,0.2 6:-22,-20,-18,-16,-12,-10,-6,-4 fade h 1.0 12.0 6.0", settings.buildFilterString(12));
        // equals compares the setting values, and the copy constructor gives back an equal object.
        assertNotEquals(new AudioSettings(), settings);
        assertEquals(settings, new AudioSettings(settings));
    }

    @Test
    public void bitrateAndSampleRateFollowTheFormatsQualityIndex() {
        AudioSettings settings = new AudioSettings();
        settings.bitrateIndex = 0;
        // One index picks a value from the table of the current format. For the default format,
        // index 0 gives bitrate "128.9" and no sample rate.
        assertEquals("128.9", settings.getBitrate());
        assertEquals("", settings.getSampleRate());
        settings.format = "AMR-NB";
        settings.bitrateIndex = 2;
        assertEquals("5", settings.getBitrate());
        settings.format = "WAV";
        // For WAV the index selects a sample rate instead. Index 1 gives "48000", and the bitrate
        // is empty.
        settings.bitrateIndex = 1;
        assertEquals("", settings.getBitrate());
        assertEquals("48000", settings.getSampleRate());
    }

    @Test
    public void durationParserReadsTheTimeOfSoxProgressLines() {
        List<Integer> positions = new ArrayList<>();
        DurationParser parser = new DurationParser(new ShellRunner((start, end, position) -> positions.add(position)), 2, 6);

        // The elapsed time 00:01:05.99 is reported as 65 whole seconds. "Done." then reports 0,
        // giving positions [65, 0].
        parser.onOutput("In:66.2% 00:01:05.99 [00:00:01.01] Out:52.9k [-=====|=====-]        Clip:0");
        parser.onOutput("Done.");

        assertEquals(List.of(65, 0), positions);
    }
}
