/*
 * Exercises the file picker and the settings screen's use of it as a folder chooser. The checks
 * cover which entries are listed and in what order, moving into and out of folders, keeping the
 * folder across a return and a rotation, closing at the root, the empty-folder text, opening the
 * editor, the home folder menu, unmounted storage, and the storage permission prompt. Before each
 * test a Sounds tree is created with folders, a hidden folder, and files of several extensions.
 * Helpers open the picker through AppHost, read entry names from the list adapter, and tap an
 * entry by name. answer and deliver replay a permission result as the system would send it.
 */
package com.torvibex.ringtoneslices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torvibex.core.util.Prefs;
import com.torvibex.ringtoneslices.data.AppPreferences;
import com.torvibex.ringtoneslices.ui.activity.FilePickActivity;
import com.torvibex.ringtoneslices.ui.activity.SettingsActivity;
import com.torvibex.ringtoneslices.ui.activity.SoundEditActivity;
import com.torvibex.ringtoneslices.ui.adapter.FileBrowserAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FilePickTest extends AppTest {

    private File sounds;

    /**
     * Runs before each test. The tree holds two folders, one with a subfolder, and a hidden
     * folder. It also holds files with lower- and upper-case sound extensions, a text file, an ogg
     * file and a hidden mp3.
     */
    @Before
    public void makeFolders() throws IOException {
        sounds = new File(Environment.getExternalStorageDirectory(), "Sounds");
        new File(sounds, "b_folder").mkdirs();
        new File(sounds, "a_folder/inner").mkdirs();
        new File(sounds, ".hidden").mkdirs();
        for (String name : new String[]{"z.mp3", "a.wav", "m.AMR", "notes.txt", "clip.ogg", ".x.mp3"}) {
            new File(sounds, name).createNewFile();
        }
    }

    /** The picker as FilePickActivity.start opens it. */
    private FilePickActivity open(String startFolder) {
        // The folder to open goes in the startFolder extra.
        Intent intent = new Intent(app, FilePickActivity.class).putExtra("startFolder", startFolder);
        return AppHost.show(Robolectric.buildActivity(FilePickActivity.class, intent));
    }

    private static List<String> entries(Activity picker) {
        ListView list = picker.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are File objects, so each one's name stands for its row.
            names.add(((File) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void tap(Activity picker, String name) {
        ListView list = picker.findViewById(android.R.id.list);
        // The row index comes from the entry names. The view passed is null, and the id is 0.
        list.performItemClick(null, entries(picker).indexOf(name), 0);
    }

    @Test
    public void listsFoldersFirstThenSoundFiles() {
        FilePickActivity picker = open(sounds.getPath());

        // Folders come first, sorted by name, and the hidden folder is left out. Sound files
        // follow, sorted by name with ".x.mp3" before "a.wav". The upper-case .AMR extension is
        // accepted, while notes.txt and clip.ogg are left out. The title is the folder's name.
        assertEquals(List.of("a_folder", "b_folder", ".x.mp3", "a.wav", "m.AMR", "z.mp3"), entries(picker));
        assertEquals("Sounds", picker.getSupportActionBar().getTitle());
    }

    @Test
    public void goesIntoAFolderAndBackUp() {
        FilePickActivity picker = open(sounds.getPath());

        tap(picker, "a_folder");
        assertEquals(List.of("inner"), entries(picker));
        assertEquals("a_folder", picker.getSupportActionBar().getTitle());

        // The up arrow returns to the parent folder, and the back press below does the same.
        picker.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals("Sounds", picker.getSupportActionBar().getTitle());

        tap(picker, "a_folder");
        picker.onBackPressed();
        assertEquals("Sounds", picker.getSupportActionBar().getTitle());
    }

    @Test
    public void theFolderShownStaysOnReturnAndAfterARotation() {
        Intent intent = new Intent(app, FilePickActivity.class).putExtra("startFolder", sounds.getPath());
        ActivityController<FilePickActivity> controller = Robolectric.buildActivity(FilePickActivity.class, intent);
        tap(AppHost.show(controller), "a_folder");

        // A return keeps the same instance and its folder. The recreate on the next line rebuilds
        // the activity, and the inner listing must survive that too.
        controller.pause().stop().restart().resume();
        assertEquals("a_folder", controller.get().getSupportActionBar().getTitle());
        assertEquals(List.of("inner"), entries(controller.recreate().get()));
    }

    @Test
    public void backAtTheRootClosesThePicker() {
        FilePickActivity picker = open(FileBrowserAdapter.ROOT_DIRECTORY.getPath());

        // At the root there is no parent to go back to, so back closes the picker.
        picker.onBackPressed();

        assertTrue(picker.isFinishing());
    }

    @Test
    public void anEmptyFolderSaysWhatItLacks() {
        FilePickActivity picker = open(new File(sounds, "b_folder").getPath());

        assertEquals(List.of(), entries(picker));
        // The empty view shows the text saying there are no supported music files.
        assertEquals(app.getString(R.string.there_is_no_supported_music_files),
                ((TextView) picker.findViewById(android.R.id.empty)).getText().toString());
    }

    @Test
    public void tappingAFileRemembersItsFolderAndOpensTheEditor() {
        FilePickActivity picker = open(sounds.getPath());

        tap(picker, "a.wav");

        // The folder of the tapped file is saved as the last folder. The editor is then started
        // with the file's path in pathToFile.
        assertEquals(sounds.getPath(), new AppPreferences(Prefs.getInstance()).getLastFolder());
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(SoundEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(new File(sounds, "a.wav").getPath(), editor.getStringExtra("pathToFile"));
    }

    @Test
    public void theHomeFolderMenuGoesToTheSavedHomeFolderElseTheStartFolderElseTheRoot() {
        String homeKey = app.getString(R.string.shared_pref_home_folder);
        FilePickActivity picker = open(new File(sounds, "a_folder").getPath());

        // With no home folder saved, the menu goes to the start folder, so a_folder stays shown.
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.to_home_folder));
        assertEquals("a_folder", picker.getSupportActionBar().getTitle());

        // A saved home folder takes precedence over the start folder.
        Prefs.getInstance().put(homeKey, new File(sounds, "b_folder").getPath());
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.to_home_folder));
        assertEquals("b_folder", picker.getSupportActionBar().getTitle());

        Prefs.getInstance().put(homeKey, "");
        // With an empty home folder and an empty start folder, the picker goes to the root. The
        // root's title is the short app name.
        FilePickActivity noStart = open("");
        noStart.onOptionsItemSelected(new RoboMenuItem(R.id.to_home_folder));
        assertEquals(app.getString(R.string.app_name_short), noStart.getSupportActionBar().getTitle());
    }

    @Test
    public void unmountedStorageShowsAToastAndCloses() {
        // With storage reported unmounted, the picker finishes at once and explains why in a
        // toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        FilePickActivity picker = open(sounds.getPath());

        assertTrue(picker.isFinishing());
        assertEquals(app.getString(R.string.external_storage_unmounted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsPicksTheHomeFolderInFolderMode() {
        String homeKey = app.getString(R.string.shared_pref_home_folder);
        // The home folder is saved before the settings screen opens.
        Prefs.getInstance().put(homeKey, sounds.getPath());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        android.preference.PreferenceFragment fragment =
                (android.preference.PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        android.preference.Preference home = fragment.findPreference(homeKey);

        // Clicking the home preference opens the picker for a result under request code 42.
        home.getOnPreferenceClickListener().onPreferenceClick(home);
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(42, request.requestCode);
        FilePickActivity picker = Robolectric.buildActivity(FilePickActivity.class, request.intent).setup().get();
        // The pick_this_folder item being visible shows that the picker runs in folder mode.
        assertTrue(shadowOf(picker).getOptionsMenu().findItem(R.id.pick_this_folder).isVisible());
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.to_home_folder));
        // In folder mode only folders are listed, so the sound files in Sounds are missing.
        assertEquals(List.of("a_folder", "b_folder"), entries(picker));
        tap(picker, "a_folder");
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.pick_this_folder));
        // The picker's result code and intent are handed back to the settings screen, as the
        // system would on return.
        shadowOf(settings).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        String picked = new File(sounds, "a_folder").getPath();
        assertEquals(picked, Prefs.getInstance().get(homeKey, ""));
        // The picked path is saved and shown in double quotes after the toast text.
        assertEquals(app.getString(R.string.home_folder_pref_toast) + " \"" + picked + "\"", ShadowToast.getTextOfLatestToast());
        FilePickActivity next = open("");
        // A new picker with no start folder now goes to the picked home folder.
        next.onOptionsItemSelected(new RoboMenuItem(R.id.to_home_folder));
        assertEquals("a_folder", next.getSupportActionBar().getTitle());
    }

    @Test
    public void aDueRationaleShowsThePromptWhoseActionAsksAgain() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Permission is denied and a rationale is due, so opening the picker shows the explanation
        // prompt.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        FilePickActivity picker = open(sounds.getPath());
        // The short settle lets the bottom dialog appear before it is read.
        AppHost.settle(100);

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.error_title_storage_permission_is_needed_for_file_pick),
                ((TextView) prompt.findViewById(R.id.bottomDialog_title)).getText().toString());
        Button grant = prompt.findViewById(R.id.bottomDialog_ok);
        assertEquals(app.getString(R.string.error_action_grant_permission), grant.getText().toString());
        // The grant button requests WRITE_EXTERNAL_STORAGE again.
        grant.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aDenialBringsThePromptBackAndAGrantListsTheStartFolder() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, FilePickActivity.class).putExtra("startFolder", sounds.getPath());
        ActivityController<FilePickActivity> controller = Robolectric.buildActivity(FilePickActivity.class, intent);
        FilePickActivity picker = AppHost.show(controller);
        // The first request comes from opening the picker while the permission is denied.
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        // The rationale is made due only after that first request, so the prompt below comes from
        // the denial answer.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        answer(controller, request, PackageManager.PERMISSION_DENIED);
        AppHost.settle(100);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        // The tap on a_folder comes before the grant, yet the title checked afterwards is still
        // that of the start folder, Sounds.
        tap(picker, "a_folder");
        // The prompt's button asks for the permission again, and the grant is set before that new
        // request is answered.
        prompt.findViewById(R.id.bottomDialog_ok).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This answer reaches the screen while it is resumed.
        deliver(picker, shadowOf(picker).getLastRequestedPermission(), PackageManager.PERMISSION_GRANTED);
        assertEquals("Sounds", picker.getSupportActionBar().getTitle());
    }

    /** The system's permission dialog pauses the screen, hands it the answer, and resumes it. */
    static void answer(ActivityController<? extends Activity> controller, ShadowActivity.PermissionsRequest request, int result) {
        controller.pause();
        deliver(controller.get(), request, result);
        controller.resume();
    }

    private static void deliver(Activity screen, ShadowActivity.PermissionsRequest request, int result) {
        // The answer intent carries the requested names and a single result. Only the first
        // requested permission gets a value.
        Intent answer = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // The hidden Activity method is called through reflection, so the activity handles the
        // answer under the request's own code, as on a device.
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
    }
}
