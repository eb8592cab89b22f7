/*
 * Runs the editor's save-as and share paths end to end. For save-as it checks the type, format and
 * quality spinners, and the exported file's length, sample rate and codec. It also checks the
 * file's MediaStore row, the saved-files count and the success toast. Exported files are inspected
 * with the sox and file command-line tools through AppHost.run, and rows are read back through the
 * content resolver. Share is followed from the app chooser dialog to the ACTION_SEND intent and
 * the file it carries.
 */
package com.torvibex.ringtoneslices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torvibex.core.util.Media;
import com.torvibex.core.util.Prefs;
import com.torvibex.ringtoneslices.data.AppPreferences;
import com.torvibex.ringtoneslices.ui.activity.SoundEditActivity;
import com.torvibex.ringtoneslices.ui.widget.WaveView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SaveShareTest extends AppTest {

    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");

    /**
     * Opens the save dialog through its menu item, then returns the latest dialog Robolectric
     * recorded, cast to AlertDialog.
     */
    private static AlertDialog saveDialog(SoundEditActivity editor) {
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save_ringtone));
        AppHost.settle(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Fills the save dialog and presses OK, then waits for the save's toast. */
    private static void save(AlertDialog dialog, String name, int format) {
        ((EditText) dialog.findViewById(R.id.filename_edit_text)).setText(name);
        ((Spinner) dialog.findViewById(R.id.file_format_spinner)).setSelection(format);
        // Settles after the format change so the spinners that depend on it are refreshed before
        // OK is pressed.
        AppHost.settle(100);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast is the signal that the save has finished before the test inspects the file.
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static double selectionSeconds(WaveView wave) {
        // Selection length in seconds: both frame positions are cast to int, converted to seconds,
        // and the start is subtracted from the end.
        return wave.framesToSeconds((int) wave.getSelectionEnd()) - wave.framesToSeconds((int) wave.getSelectionStart());
    }

    /**
     * Looks up the audio row whose _data equals the path and fails the test if none matches. The
     * returned cursor is left on the first row.
     */
    private Cursor mediaRow(String path) {
        Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        assertTrue(row.moveToFirst());
        return row;
    }

    @Test
    public void saveAsExportsTheSelectionIntoTheTypesFolderAndTheMediaStore() {
        SoundEditActivity editor = EditorTest.open(AppHost.sound(new File(music, "tone.wav"), 12));
        AlertDialog dialog = saveDialog(editor);

        ((Spinner) dialog.findViewById(R.id.file_type_spinner)).setSelection(1);
        // Type position 1 and format 1 lead to the notifications folder and a .WAV file, as the
        // expected path bassy.WAV shows.
        save(dialog, "bassy", 1);
        File saved = new File(Media.getPublicDir(Environment.DIRECTORY_NOTIFICATIONS) + "bassy.WAV");

        // The exported duration must match the selection to within 0.02 seconds.
        assertEquals(selectionSeconds(editor.waveView), AppHost.duration(saved), 0.02);
        // sox --i prints the header details, which must include 22050, the expected sample rate of
        // the export.
        assertTrue(AppHost.run("sox --i \"" + saved + "\"").contains("22050"));
        Cursor row = mediaRow(saved.getPath());
        assertEquals("bassy", row.getString(row.getColumnIndex(MediaStore.Audio.Media.TITLE)));
        assertEquals(1, row.getInt(row.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION)));
        assertEquals(1, new AppPreferences(Prefs.getInstance()).getSavedFilesCount());
        // The toast shows the path in lower case, although the file on disk ends in upper-case
        // .WAV.
        assertEquals(app.getString(R.string.save_successful_toast, saved.getPath().toLowerCase()), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBlankNameKeepsTheOriginalAndAmrIsRenamedAndRegistered() {
        SoundEditActivity editor = EditorTest.open(AppHost.sound(new File(music, "tone.wav"), 12));
        AlertDialog dialog = saveDialog(editor);

        // A name of only spaces falls back to the source name, tone. With the type left at its
        // default, format 2 gives an AMR file in the ringtones folder.
        save(dialog, "  ", 2);

        File saved = new File(Media.getPublicDir(Environment.DIRECTORY_RINGTONES) + "tone.AMR");
        assertTrue(AppHost.run("file \"" + saved + "\"").contains("Adaptive Multi-Rate"));
        // No file with an -NB suffix may remain beside it, so the AMR output must end up at the
        // .AMR path itself.
        assertFalse(new File(saved.getPath() + "-NB").exists());
        Cursor row = mediaRow(saved.getPath());
        assertEquals(1, row.getInt(row.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)));
    }

    @Test
    public void theDialogStartsAtTheSavedTypeAndOffersMp3OnlyWhenEnabled() {
        // A stored save type of "2" must preselect spinner position 2, whose path hint names the
        // alarms folder.
        Prefs.getInstance().put(app.getString(R.string.shared_pref_save_type), "2");
        SoundEditActivity editor = EditorTest.open(AppHost.sound(new File(music, "tone.wav"), 12));

        AlertDialog dialog = saveDialog(editor);
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.file_type_spinner)).getSelectedItemPosition());
        assertEquals(app.getString(R.string.dialog_save_as_filepath_hint, Media.getPublicDir(Environment.DIRECTORY_ALARMS)),
                ((TextView) dialog.findViewById(R.id.file_path)).getText().toString());
        Spinner formats = dialog.findViewById(R.id.file_format_spinner);
        // While MP3 is enabled it is the first format. Choosing position 2 switches the quality
        // list to the limited AMR names, with the third entry preselected.
        assertEquals("MP3", formats.getAdapter().getItem(0).toString());
        formats.setSelection(2);
        AppHost.settle(100);
        Spinner qualities = dialog.findViewById(R.id.file_quality_spinner);
        assertEquals(app.getResources().getStringArray(R.array.save_quality_amr_names_limited)[2], qualities.getSelectedItem().toString());
        dialog.dismiss();

        // Copies the remote defaults and turns MP3 off; after that, a freshly opened dialog lists
        // WAV first.
        Map<String, Object> config = new HashMap<>(app.getRemoteDefaults());
        config.put("config_mp3_enabled", false);
        FirebaseRemoteConfig.getInstance().setDefaults(config);
        assertEquals("WAV", ((Spinner) saveDialog(editor).findViewById(R.id.file_format_spinner)).getAdapter().getItem(0).toString());
    }

    @Test
    public void mediaStoreRowsFollowTheFileType() {
        File file = new File(music, "ring.tone.mp3");
        String[] columns = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION,
                MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.IS_RINGTONE};
        // Types 0 to 3 set the ringtone, notification, alarm and music flags in turn. Type 7 lies
        // outside that range and is expected to set the ringtone flag.
        int[] types = {0, 1, 2, 3, 7};
        // The same file is registered on every pass, and each pass must still find exactly one row
        // with the title ring.tone, so only the last extension is stripped.
        for (int i = 0; i < types.length; i++) {
            Media.addToMediaStore(file, types[i]);
            Cursor row = mediaRow(file.getPath());
            assertEquals(1, row.getCount());
            assertEquals(1, row.getInt(row.getColumnIndex(columns[i])));
            assertEquals("ring.tone", row.getString(row.getColumnIndex(MediaStore.Audio.Media.TITLE)));
        }
        // The extension is the text after the last dot, in lower case, and a name with no dot
        // gives an empty string.
        assertEquals("gz", Media.getExtension("a.tar.GZ"));
        assertEquals("", Media.getExtension("tone"));
    }

    @Test
    public void shareListsAudioAppsByPackageAndSendsTheExportedSelection() throws Exception {
        for (String pkg : new String[]{"org.player", "com.mail"}) {
            ComponentName app = new ComponentName(pkg, pkg + ".Share");
            shadowOf(this.app.getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(this.app.getPackageManager()).addIntentFilterForActivity(app, new IntentFilter(Intent.ACTION_SEND, "audio/*"));
        }
        SoundEditActivity editor = EditorTest.open(AppHost.sound(new File(music, "tone.wav"), 12));

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.share_ringtone));
        AppHost.settle(100);
        ListView apps = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, apps.getAdapter().getCount());
        // com.mail is listed before org.player, so the targets are expected in package-name order.
        assertEquals("com.mail", ((android.content.pm.ResolveInfo) apps.getAdapter().getItem(0)).activityInfo.packageName);
        apps.performItemClick(null, 0, 0);
        AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent share = shadowOf(app).getNextStartedActivity();
        // The selection is exported to a fixed file in the app data folder, and the share intent
        // carries that file's URI.
        File exported = new File(Media.getAppDataDir() + "ringtone_slicer.wav");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.mail", share.getPackage());
        assertEquals("audio/*", share.getType());
        assertEquals(Uri.fromFile(exported), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(selectionSeconds(editor.waveView), AppHost.duration(exported), 0.02);
    }
}
