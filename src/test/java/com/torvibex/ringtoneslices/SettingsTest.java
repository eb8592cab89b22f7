/*
 * Tests the settings screen, the rate-us dialogs and the feedback screen. Settings open as real
 * activities, preferences are found by their string-resource keys, and their click or change
 * listeners are called directly. Results are read from started intents, toasts, dialogs and
 * Answers log events. The rate-us flow branches from one ask dialog: liking leads to a store link,
 * and disliking leads to the feedback screen. The feedback screen's mail intent and its handling
 * of blank input are checked last.
 */
package com.torvibex.ringtoneslices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvibex.core.feedback.AppVersion;
import com.torvibex.core.feedback.FeedbackActivity;
import com.torvibex.core.util.Prefs;
import com.torvibex.core.util.Strings;
import com.torvibex.ringtoneslices.data.AppPreferences;
import com.torvibex.ringtoneslices.ui.activity.SettingsActivity;
import com.torvibex.ringtoneslices.ui.activity.SoundEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SettingsTest extends AppTest {

    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");

    /**
     * Shows a SettingsActivity for the intent and returns the PreferenceFragment in
     * android.R.id.content; the cast fails if a different fragment is there.
     */
    private static PreferenceFragment settings(Intent intent) {
        SettingsActivity activity = AppHost.show(Robolectric.buildActivity(SettingsActivity.class, intent));
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Finds a preference by the key held in the given string resource, or returns null when the
     * fragment does not include it.
     */
    private Preference preference(PreferenceFragment settings, int key) {
        return settings.findPreference(app.getString(key));
    }

    /**
     * Calls the click listener directly instead of clicking a view, then settles so the dialogs
     * and intents it starts are recorded.
     */
    private void click(PreferenceFragment settings, int key) {
        Preference preference = preference(settings, key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        AppHost.settle(100);
    }

    private static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        AppHost.settle(100);
    }

    private static String text(Dialog dialog, int view) {
        return ((TextView) dialog.findViewById(view)).getText().toString();
    }

    /**
     * True when an Answers line starts with CUSTOM, the event name and a space. The trailing space
     * stops the event from matching a longer name that begins with it.
     */
    private boolean tracked(String event) {
        AppHost.settle(100);
        return ShadowLog.getLogsForTag("Answers").stream().anyMatch(log -> log.msg.startsWith("CUSTOM " + event + " "));
    }

    @Test
    public void theEditorOpensSettingsWithItsProFlag() {
        SoundEditActivity editor = EditorTest.open(AppHost.sound(new File(music, "tone.wav"), 12));
        RoboMenu menu = new RoboMenu(editor);
        editor.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.settings));

        editor.onOptionsItemSelected(menu.findItem(R.id.settings));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // Without the proVersion extra the feedback preference is absent; with the extra set to
        // true it is present.
        assertNull(preference(settings(started), R.string.shared_pref_feedback));

        PreferenceFragment pro = settings(new Intent(app, SettingsActivity.class).putExtra("proVersion", true));
        assertNotNull(preference(pro, R.string.shared_pref_feedback));
    }

    @Test
    public void aNewThemeShowsInItsSummaryAndTheWaveformOnResume() {
        ActivityController<SoundEditActivity> controller = EditorTest.show(AppHost.sound(new File(music, "tone.wav"), 12));
        SoundEditActivity editor = controller.get();
        // The waveform background starts blue; after choosing theme "0" and pausing and resuming
        // the editor, it must be green.
        assertEquals(app.getColor(R.color.blue_waveform_unselected_bkgnd), ((ColorDrawable) editor.waveView.getBackground()).getColor());

        ListPreference theme = (ListPreference) preference(settings(new Intent(app, SettingsActivity.class)), R.string.shared_pref_color_theme);
        // The change listener must accept the value. setValue is then called, because calling the
        // listener alone does not store the value.
        assertTrue(theme.getOnPreferenceChangeListener().onPreferenceChange(theme, "0"));
        theme.setValue("0");
        // The pause-resume cycle is what makes the editor pick up the new theme colour.
        controller.pause().resume();

        assertEquals("Green", theme.getSummary());
        assertEquals("0", Prefs.getInstance().get(app.getString(R.string.shared_pref_color_theme), ""));
        assertEquals(app.getColor(R.color.green_waveform_unselected_bkgnd), ((ColorDrawable) editor.waveView.getBackground()).getColor());
    }

    @Test
    public void thePrivacyPolicyOpensTheRemoteLink() {
        click(settings(new Intent(app, SettingsActivity.class)), R.string.shared_pref_privacy_policy);

        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.getRemoteDefaults().get("privacy_policy_link"), browser.getDataString());
    }

    @Test
    public void likingTheAppLeadsToTheStore() {
        click(settings(new Intent(app, SettingsActivity.class)), R.string.shared_pref_feedback_google_play);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rate_us_stage_one_title, app.getString(R.string.app_name)), text(ask, R.id.bottomDialog_title));

        // OK on the ask dialog means the user likes the app and leads to the rate dialog. Its OK
        // opens the store and shows a thank-you toast.
        press(ask, R.id.bottomDialog_ok);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(tracked("rate_us_like_app_click"));
        assertTrue(text(rate, R.id.bottomDialog_content).endsWith("\uD83C\uDF1F in the store?"));
        press(rate, R.id.bottomDialog_ok);

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the package id is checked in the store link, not its scheme or host.
        assertTrue(store.getDataString().contains("details?id=" + app.getPackageName()));
        assertEquals(app.getString(R.string.rate_us_toast, app.getString(R.string.app_name)), ShadowToast.getTextOfLatestToast());
        assertTrue(tracked("rate_us_rate_app_click"));
    }

    @Test
    public void dislikingTheAppLeadsToTheFeedbackScreen() {
        click(settings(new Intent(app, SettingsActivity.class)), R.string.shared_pref_feedback_google_play);

        // Cancel on the ask dialog is the dislike answer and opens the contact dialog. Its OK
        // starts FeedbackActivity with the regular-email subject.
        press(ShadowDialog.getLatestDialog(), R.id.bottomDialog_cancel);
        Dialog contact = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rate_us_stage_neg_title), text(contact, R.id.bottomDialog_title));
        press(contact, R.id.bottomDialog_ok);

        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(app.getString(R.string.feedback_subject_regular_email), feedback.getStringExtra("subject"));
        assertTrue(tracked("rate_us_do_not_like_app_click"));
        assertTrue(tracked("rate_us_contact_us_click"));
    }

    @Test
    public void theAskStageShowsOnceEnoughFilesAreSaved() {
        new AppPreferences(Prefs.getInstance()).incrementSavedFilesCount();
        SoundEditActivity editor = EditorTest.open(AppHost.sound(new File(music, "tone.wav"), 12));

        // Calls the save-confirmed callback directly, skipping the dialog. With one file already
        // saved, the finished save must be followed by the ask dialog.
        editor.onSaveConfirmed(Environment.getExternalStorageDirectory() + "/", "x.WAV", "WAV", 0, 3);
        // Waits until the latest dialog is one that has a bottomDialog_title view.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bottomDialog_title) != null);

        assertEquals(app.getString(R.string.rate_us_stage_one_title, app.getString(R.string.app_name)),
                text(ShadowDialog.getLatestDialog(), R.id.bottomDialog_title));
    }

    /**
     * Opens FeedbackActivity with receiver, subject and hint extras, which the tests below check
     * against.
     */
    private FeedbackActivity feedback() {
        Intent intent = new Intent(app, FeedbackActivity.class).putExtra("receiver", "support@example.com")
                .putExtra("subject", "Slicer feedback").putExtra("hint", "Tell us");
        return AppHost.show(Robolectric.buildActivity(FeedbackActivity.class, intent));
    }

    /**
     * Treats the second child of the text field's parent as the button row, and clicks every
     * button whose label equals the given one.
     */
    private static void press(FeedbackActivity screen, String label) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.text).getParent()).getChildAt(1);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(label)) {
                buttons.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void feedbackIsMailedWithTheAppAndDeviceLines() {
        FeedbackActivity screen = feedback();
        ((EditText) screen.findViewById(R.id.text)).setText("More effects & #2 please");

        press(screen, app.getString(R.string.send));

        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart().split("\\?")[0]);
        // The mailto query is reparsed under a dummy scheme so Uri can decode subject and body.
        // Using the encoded part keeps the & and # inside "More effects & #2 please" from cutting
        // the body short.
        Uri query = Uri.parse("x:/?" + mail.getData().getEncodedSchemeSpecificPart().split("\\?")[1]);
        assertEquals("Slicer feedback", query.getQueryParameter("subject"));
        // The body is the user text, a blank line, then the app version, the Android release and
        // the device name. The manufacturer is put in front only when the model does not already
        // start with it.
        assertEquals("More effects & #2 please\n\n" + AppVersion.getAppVersion() + "\nAndroid version " + Build.VERSION.RELEASE + "\n"
                + (Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL),
                query.getQueryParameter("body"));
        assertEquals("App version 1.0", AppVersion.getAppVersion());
    }

    @Test
    public void blankFeedbackIsRefusedAndCancelClearsThenCloses() {
        FeedbackActivity screen = feedback();
        EditText text = screen.findViewById(R.id.text);
        assertEquals("Tell us", text.getHint().toString());

        // Whitespace-only text counts as blank, so send shows the empty-feedback toast instead of
        // mailing.
        text.setText(" \r\n");
        press(screen, app.getString(R.string.send));
        assertEquals(app.getString(R.string.feedback_cant_be_empty), ShadowToast.getTextOfLatestToast());

        text.setText("\t");
        // The first cancel clears the text, even whitespace, and keeps the screen open; a second
        // cancel on empty text finishes the activity.
        press(screen, app.getString(R.string.cancel));
        assertEquals("", text.getText().toString());
        assertFalse(screen.isFinishing());
        press(screen, app.getString(R.string.cancel));
        assertTrue(screen.isFinishing());
        assertFalse(Strings.isNotBlank(null));
    }

    @Test
    public void withoutAMailAppFeedbackSaysSo() {
        // With activity checks on, starting an intent that no activity handles throws, and the
        // screen reports this with the no-mail-app toast.
        shadowOf(app).checkActivities(true);
        FeedbackActivity screen = feedback();
        ((EditText) screen.findViewById(R.id.text)).setText("Hi");

        press(screen, app.getString(R.string.send));

        assertEquals(app.getString(R.string.feedback_no_mail_app), ShadowToast.getTextOfLatestToast());
    }
}
