/*
 * Checks where the launcher splash screen sends the user: to the file picker at the stored last
 * folder, or to the editor when the intent carries a file URI. The launcher case also checks
 * start-up effects: an executable at BinaryInstaller's path, a remote-config value and a
 * bin_install log event.
 */
package com.torvibex.ringtoneslices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torvibex.core.util.Prefs;
import com.torvibex.ringtoneslices.data.AppPreferences;
import com.torvibex.ringtoneslices.ui.activity.FilePickActivity;
import com.torvibex.ringtoneslices.ui.activity.SoundEditActivity;
import com.torvibex.ringtoneslices.ui.activity.SplashActivity;
import com.torvibex.ringtoneslices.util.BinaryInstaller;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

public class StartTest extends AppTest {

    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");

    @Test
    public void launcherOpensThePickerAtTheLastFolder() {
        AppHost.sound(new File(music, "tone.wav"), 2);
        // The stored last folder holds one sound, so the picker list must contain exactly that
        // file.
        new AppPreferences(Prefs.getInstance()).setLastFolder(music.getPath());

        Activity screen = AppHost.launch(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class));

        assertTrue(screen instanceof FilePickActivity);
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(new File(music, "tone.wav"), list.getAdapter().getItem(0));
        assertTrue(new File(BinaryInstaller.getBinaryPath()).canExecute());
        // The remote value saved_files_initial_impression is expected to read 1 after start-up.
        assertEquals(1, FirebaseRemoteConfig.getInstance().getLong("saved_files_initial_impression"));
        AppHost.settle(100);
        assertTrue(ShadowLog.getLogsForTag("Answers").stream().anyMatch(log -> log.msg.contains("bin_install")));
    }

    @Test
    public void aFileGivenAsDataOpensTheEditor() {
        File tone = AppHost.sound(new File(music, "tone.wav"), 2);

        // An ACTION_VIEW intent with a file URI must open the editor, which keeps that file's path
        // in filePath.
        Activity screen = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(tone))
                .setClass(app, SplashActivity.class));

        assertTrue(screen instanceof SoundEditActivity);
        assertEquals(tone.getPath(), ((SoundEditActivity) screen).filePath);
    }
}
