/*
 * Launches the app from system properties and drives it like a device. It keeps its own back stack
 * of activity controllers, each paired with the intent that started it. After the launch and after
 * each step, settle() follows screens the app starts or finishes until nothing changes, then
 * print() writes the new toast, the selected logs and a summary of the top screen and any open
 * dialog. Each step is parsed by perform() into a command, a name and a value.
 */
package com.torvibex.ringtoneslices;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvibex.core.util.Media;
import com.torvibex.core.util.Prefs;
import com.torvibex.ringtoneslices.data.AppPreferences;
import com.torvibex.ringtoneslices.ui.activity.FilePickActivity;
import com.torvibex.ringtoneslices.ui.activity.SoundEditActivity;
import com.torvibex.ringtoneslices.ui.activity.SplashActivity;
import com.torvibex.ringtoneslices.ui.widget.WaveView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start command: runs the app as Android's launcher does, then the user's steps, printing
 * what each screen shows. Properties: file (a sound to open, as the launch intent's data),
 * lastFolder (the folder the picker last showed), permission (ask: the storage permission is not
 * granted beforehand), steps (separated by ';', see the README).
 */
public class AppLauncher extends AppTest {

    /**
     * Only log lines with these tags are printed; all other log output is skipped.
     */
    private static final String[] STAND_IN_TAGS = {"InterstitialAd", "AdView", "Answers", "Crashlytics"};

    /**
     * Top screen first. startIntents is pushed and popped together with screens, so its head is
     * always the intent that started the head screen, which receiveResult needs when that screen
     * closes.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Deque<Intent> startIntents = new ArrayDeque<>();
    /**
     * Index of the first entry in ShadowLog.getLogs() that has not been printed yet.
     */
    private int logsShown;
    /**
     * Toast count at the last print, so a toast is printed only once.
     */
    private int toastsShown;
    /**
     * getLastRequestedPermission keeps returning a request after it has been answered, so it is
     * stored here and pendingRequest compares against it by identity.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void run() throws Exception {
        // An empty value means the app starts from the launcher intent instead of opening a file.
        String file = System.getProperty("file", "");
        String lastFolder = System.getProperty("lastFolder", "");
        if (!lastFolder.isEmpty()) {
            // Stored before the launch so the picker opens in that folder.
            new AppPreferences(Prefs.getInstance()).setLastFolder(new File(lastFolder).getAbsolutePath());
        }
        // Registered so the shadow media player gives a duration when the app plays this path.
        AppHost.playable(Media.getAppDataDir() + "ringtone_slicer.wav");
        if ("ask".equals(System.getProperty("permission"))) {
            // Takes the storage permission away, so the app has to ask for it.
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Two apps on the device that take a shared sound.
        for (String name : new String[]{"Mail", "Messenger"}) {
            ComponentName target = new ComponentName("com.example." + name.toLowerCase(), "com.example.Share");
            // The label is set so that tap() can find these targets by name through
            // ResolveInfo.loadLabel.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(target).nonLocalizedLabel = name;
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, new IntentFilter(Intent.ACTION_SEND, "audio/*"));
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (!file.isEmpty()) {
            File sound = new File(file).getAbsoluteFile();
            AppHost.playable(sound.getPath());
            // The file is opened through a file Uri, as a file manager would pass it.
            launch = new Intent(Intent.ACTION_VIEW, Uri.fromFile(sound));
        }
        // setClass makes the intent explicit for SplashActivity, and the same intent is kept as
        // the splash's start intent.
        push(Robolectric.buildActivity(SplashActivity.class, launch.setClass(app, SplashActivity.class)), launch);
        settle();
        // Blank steps are skipped, and the remaining steps are skipped once no screen is left.
        // Each step is echoed with "> " before its output.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty() && !screens.isEmpty()) {
                System.out.println("> " + step.trim());
                perform(step.trim());
                settle();
            }
        }
    }

    private Activity top() {
        // peek() gives null on an empty stack, so callers check screens first.
        return screens.peek().get();
    }

    private void push(ActivityController<? extends Activity> controller, Intent intent) {
        if (!screens.isEmpty()) {
            // The current screen is paused and stopped before the new one is shown, as it would be
            // when covered.
            screens.peek().pause().stop();
            // Android destroys a screen that finished once the next one shows, and never resumes it.
            if (top().isFinishing()) {
                screens.pop().destroy();
                // Popped together with the screen to keep the two stacks in step.
                startIntents.pop();
            }
        }
        screens.push(controller);
        startIntents.push(intent);
        AppHost.show(controller);
    }

    /** Runs until the app is idle, following the screens it starts and closes. */
    private void settle() {
        // Each pass runs the looper for two seconds and then handles one change: a newly started
        // activity or a finished top screen. The loop ends when neither happened.
        while (!screens.isEmpty()) {
            AppHost.settle(2000);
            Activity top = top();
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                // Only activities in the app's own package are built and pushed. Implicit intents
                // and other apps' activities are just printed, because nothing here can run them.
                if (next.intent.getComponent() != null && next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    try {
                        @SuppressWarnings("unchecked")
                        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
                        push(Robolectric.buildActivity(type, next.intent), next.intent);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                } else {
                    // describeExtras unwraps an inner EXTRA_INTENT, such as a chooser carries, so
                    // the shared action and data are shown.
                    System.out.println("-> another app: " + next.intent + describeExtras(next.intent));
                }
                continue;
            }
            if (top.isFinishing()) {
                ActivityController<? extends Activity> done = screens.pop();
                Intent started = startIntents.pop();
                // The closed screen is destroyed only after it has been popped, so top() already
                // points at the screen below.
                done.pause().stop().destroy();
                System.out.println("<- " + top.getClass().getSimpleName() + " closed");
                if (!screens.isEmpty()) {
                    // Restart, then the result, then resume: the screen below gets
                    // onActivityResult before it runs onResume, with the closed screen's result
                    // code and data and the intent that started it.
                    screens.peek().restart();
                    shadowOf(top()).receiveResult(started, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                    screens.peek().resume();
                }
                continue;
            }
            // Idle: nothing new was started and the top screen is not finishing.
            break;
        }
        print();
    }

    private static String describeExtras(Intent intent) {
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) {
            return " with " + inner.getAction() + " " + inner.getDataString() + (inner.getExtras() != null ? " " + inner.getExtras() : "");
        }
        return intent.getExtras() != null ? " " + intent.getExtras() : "";
    }

    private void print() {
        // If several toasts were shown since the last print, only the latest one's text appears.
        if (ShadowToast.shownToastCount() > toastsShown) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        toastsShown = ShadowToast.shownToastCount();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Continues from where the last print stopped, so each log line is printed once.
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            for (String tag : STAND_IN_TAGS) {
                if (tag.equals(item.tag)) {
                    System.out.println("log " + item.tag + ": " + item.msg);
                }
            }
        }
        if (screens.isEmpty()) {
            System.out.println("(no screen)");
            return;
        }
        Activity top = top();
        // A request still waiting for an answer is shown before the screen itself.
        ShadowActivity.PermissionsRequest request = pendingRequest();
        if (request != null) {
            System.out.println("   the system asks: allow " + String.join(", ", request.requestedPermissions) + "?");
        }
        // Math.max(1, ...) is needed because createBitmap rejects a zero width or height, which a
        // window that has not been laid out reports.
        View window = top.getWindow().getDecorView();
        // The device's renderer draws a frame of what changed.
        window.draw(new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888)));
        // Uses the support action bar's title when the activity has one, and otherwise the
        // activity's own title.
        CharSequence title = top instanceof android.support.v7.app.AppCompatActivity
                && ((android.support.v7.app.AppCompatActivity) top).getSupportActionBar() != null
                ? ((android.support.v7.app.AppCompatActivity) top).getSupportActionBar().getTitle() : top.getTitle();
        System.out.println("== " + top.getClass().getSimpleName() + ": " + title);
        if (top instanceof FilePickActivity) {
            ListView list = top.findViewById(android.R.id.list);
            // An empty list prints the empty view's text; directories are marked with a trailing
            // "/".
            if (list.getAdapter().getCount() == 0) {
                System.out.println("   " + ((TextView) top.findViewById(android.R.id.empty)).getText());
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                File entry = (File) list.getAdapter().getItem(i);
                System.out.println("   " + entry.getName() + (entry.isDirectory() ? "/" : ""));
            }
        } else if (top instanceof SoundEditActivity) {
            SoundEditActivity editor = (SoundEditActivity) top;
            WaveView wave = editor.waveView;
            // The waveform is described only once the view is initialized. The selection edges are
            // converted from pixels to milliseconds, and the background shows as a hex colour or
            // as "gradient".
            if (wave != null && wave.mInitialized) {
                System.out.println("   waveform: " + editor.ringtoneData.getNumFrames() + " frames at "
                        + editor.ringtoneData.getSampleRate() + " Hz, zoom level " + wave.getZoomLevel()
                        + ", selection " + wave.pixelsToMilliseconds((int) wave.getSelectionStart()) + "-"
                        + wave.pixelsToMilliseconds((int) wave.getSelectionEnd()) + " ms, playback "
                        + wave.getCurrentPlaybackPosition() + " ms, playing " + AppHost.playerService.player.isPlaying()
                        + ", looping " + AppHost.playerService.player.isLooping() + ", background "
                        + (wave.getBackground() instanceof ColorDrawable
                        ? "#" + Integer.toHexString(((ColorDrawable) wave.getBackground()).getColor()) : "gradient"));
                System.out.println("   effects: " + editor.audioSettings);
            } else {
                System.out.println("   waveform: not loaded");
            }
        } else if (top.getFragmentManager().findFragmentById(android.R.id.content) instanceof PreferenceFragment) {
            PreferenceFragment settings = (PreferenceFragment) top.getFragmentManager().findFragmentById(android.R.id.content);
            printPreferences(settings.getPreferenceScreen(), "   ");
        } else {
            // Any other screen prints every shown TextView with text, in depth-first order.
            for (TextView text : views(top.getWindow().getDecorView(), TextView.class)) {
                if (text.isShown() && text.getText().length() > 0) {
                    System.out.println("   [" + text.getText() + "]");
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is printed only while it is still showing, after the screen it covers.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog:");
            for (TextView text : views(dialog.getWindow().getDecorView(), TextView.class)) {
                if (text.isShown() && text.getText().length() > 0) {
                    System.out.println("     [" + text.getText() + "]");
                }
            }
        }
    }

    private static void printPreferences(android.preference.PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            System.out.println(indent + preference.getTitle() + (preference.getSummary() != null ? ": " + preference.getSummary() : ""));
            if (preference instanceof android.preference.PreferenceGroup) {
                // Nested groups are printed recursively, each level indented two more spaces.
                printPreferences((android.preference.PreferenceGroup) preference, indent + "  ");
            }
        }
    }

    private void perform(String step) {
        // A step reads "command:name=value". For "text:title=abc" the command is text, the name
        // title and the value abc. Only the first ':' and the first '=' after it split the step,
        // so the value may contain more of either. A step without ':' has an empty name and value.
        String command = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String argument = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        String name = argument.contains("=") ? argument.substring(0, argument.indexOf('=')) : argument;
        String value = argument.contains("=") ? argument.substring(argument.indexOf('=') + 1) : "";
        Activity top = top();
        switch (command) {
            case "back":
                top.onBackPressed();
                break;
            case "up":
                // "up" acts as the action bar's home button.
                top.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
                break;
            case "menu":
                // The name is the resource id name of the menu item, resolved by id().
                top.onOptionsItemSelected(new RoboMenuItem(id(name)));
                break;
            case "tap":
                tap(name);
                break;
            case "click":
                find(id(name)).performClick();
                break;
            case "longclick":
                find(id(name)).performLongClick();
                break;
            case "button":
                // Looks in the showing dialog if there is one, otherwise in the activity, and
                // clicks the first shown button whose text matches, ignoring case.
                for (Button button : views(root(), Button.class)) {
                    if (button.isShown() && button.getText().toString().equalsIgnoreCase(name)) {
                        button.performClick();
                        return;
                    }
                }
                throw new IllegalArgumentException("no button " + name);
            case "text":
                ((EditText) find(id(name))).setText(value);
                break;
            case "seek":
                ((SeekBar) find(id(name))).setProgress(Integer.parseInt(value));
                break;
            case "select":
                ((Spinner) find(id(name))).setSelection(Integer.parseInt(value));
                break;
            case "pref":
                preference(top, name, value);
                break;
            case "tapwave":
                // The name is the one number passed on to EditorTest.tap.
                EditorTest.tap(((SoundEditActivity) top).waveView, Float.parseFloat(name));
                break;
            case "holdwave":
                // "holdwave:x,y" presses, runs the looper for a second, then releases at the same
                // point.
                String[] at = name.split(",");
                touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
                AppHost.settle(1000);
                touch(MotionEvent.ACTION_UP, at[0], at[1]);
                break;
            case "dragwave":
                // "dragwave:x1,x2,y" presses at x1, moves to x2 and releases there, all at height
                // y.
                String[] drag = name.split(",");
                touch(MotionEvent.ACTION_DOWN, drag[0], drag[2]);
                touch(MotionEvent.ACTION_MOVE, drag[1], drag[2]);
                touch(MotionEvent.ACTION_UP, drag[1], drag[2]);
                break;
            case "allow":
            case "deny":
                ShadowActivity.PermissionsRequest request = pendingRequest();
                if (request == null) {
                    throw new IllegalArgumentException("no permission request");
                }
                if (command.equals("allow")) {
                    // Allow grants every requested permission before the result is delivered.
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                } else {
                    // Deny sets the rationale flag for the first permission only, as the system
                    // does after a refusal.
                    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(request.requestedPermissions[0], true);
                }
                // Recorded so the same request no longer counts as pending.
                answered = request;
                FilePickTest.answer(screens.peek(), request,
                        command.equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                break;
            case "wait":
                // Runs the looper for the given number of milliseconds.
                AppHost.settle(Long.parseLong(name));
                break;
            default:
                // An unknown command throws, which ends the run.
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** The system's permission request that is showing, or null. */
    private ShadowActivity.PermissionsRequest pendingRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        // Identity compare: a new request object counts as pending even when it asks for the same
        // permissions.
        return request != answered ? request : null;
    }

    private void touch(int action, String x, String y) {
        // The coordinates are parsed as floats and passed to EditorRulesTest.touch on the editor's
        // wave view.
        EditorRulesTest.touch(((SoundEditActivity) top()).waveView, action, Float.parseFloat(x), Float.parseFloat(y));
    }

    private void tap(String label) {
        for (ListView list : views(root(), ListView.class)) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // Items are matched by file name, by the label of an app offered for an intent, or
                // else by String.valueOf.
                String text = item instanceof File ? ((File) item).getName()
                        : item instanceof android.content.pm.ResolveInfo
                        ? ((android.content.pm.ResolveInfo) item).loadLabel(app.getPackageManager()).toString() : String.valueOf(item);
                if (text.equals(label)) {
                    // Clicked with no view, with i as both position and id.
                    list.performItemClick(null, i, i);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no entry " + label);
    }

    private static void preference(Activity top, String key, String value) {
        PreferenceFragment settings = (PreferenceFragment) top.getFragmentManager().findFragmentById(android.R.id.content);
        Preference preference = settings.findPreference(key);
        if (preference instanceof ListPreference) {
            // A ListPreference takes the value only if its change listener accepts it, as Android
            // does. Any other preference runs its click listener, so the one used must be set.
            if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
                ((ListPreference) preference).setValue(value);
            }
        } else {
            preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        }
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // While a dialog is showing, steps act inside it rather than on the activity behind it.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private View find(int id) {
        View view = root().findViewById(id);
        // Falls back to the activity so ids behind a showing dialog can still be found.
        return view != null ? view : top().findViewById(id);
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        // getIdentifier returns 0 when no id has that name.
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    /**
     * Walks the tree depth-first, root first, and collects every view of the given type.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
