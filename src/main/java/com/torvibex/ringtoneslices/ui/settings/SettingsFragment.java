/*
 * Sets up the settings screen from a preference XML and attaches handlers to six entries: color
 * theme, save type, home folder, feedback e-mail, rating prompt and privacy policy. Stored list
 * values are string indices that are parsed and used to pick summary labels from string arrays.
 * Clicks and changes are logged through two analytics helpers. The home folder is chosen in
 * FilePickActivity and saved in onActivityResult under request code 42, the e-mail entry stays
 * only for the pro version, and the privacy link comes from Firebase Remote Config.
 */
package com.torvibex.ringtoneslices.ui.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torvibex.core.analytics.Analytics;
import com.torvibex.core.arch.ui.fragment.DelayedTask;
import com.torvibex.core.arch.ui.fragment.ScheduledTask;
import com.torvibex.core.dialog.ActionHandler;
import com.torvibex.core.feedback.FeedbackActivity;
import com.torvibex.core.feedback.FeedbackCallback;
import com.torvibex.core.rateus.flow.RateUsController;
import com.torvibex.core.rateus.stage.LabelSource;
import com.torvibex.core.rateus.stage.StageStrings;
import com.torvibex.core.util.Prefs;
import com.torvibex.core.util.Prompts;
import com.torvibex.core.util.StoreOpener;
import com.torvibex.core.util.Toasts;
import com.torvibex.ringtoneslices.R;
import com.torvibex.ringtoneslices.data.AdPolicy;
import com.torvibex.ringtoneslices.data.AppPreferences;
import com.torvibex.ringtoneslices.data.CacheFactory;
import com.torvibex.ringtoneslices.data.feedback.RegularFeedbackConfig;
import com.torvibex.ringtoneslices.ui.activity.ActivityConfigurator;
import com.torvibex.ringtoneslices.ui.activity.FilePickActivity;
import com.torvibex.ringtoneslices.util.ThemeColors;

import java.util.HashMap;
import java.util.Map;

public final class SettingsFragment extends PreferenceFragment {

    private ListPreference themePref;
    private ListPreference saveTypePref;
    private Preference homeFolderPref;
    private Preference feedbackPref;
    private Preference rateAppPref;
    private Preference privacyPolicyPref;

    /**
     * Fetched once at construction and read only when the privacy policy entry is clicked.
     */
    private FirebaseRemoteConfig remoteConfig;

    public SettingsFragment() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public static SettingsFragment newInstance(boolean isProVersion) {
        Bundle args = new Bundle();
        args.putBoolean("proVersion", isProVersion);

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment and its preference handlers across
        // configuration changes instead of rebuilding them.
        setRetainInstance(true);

        // The preferences must be inflated before any findPreference call below, or those lookups
        // would find nothing.
        addPreferencesFromResource(R.xml.settings);

        boolean isProVersion = getArguments().getBoolean("proVersion");

        final Resources resources = getResources();

        final String themeKey = getString(R.string.shared_pref_color_theme);
        // The stored value is a string index into theme_names; with nothing stored, "0" shows the
        // first theme name. A non-numeric or out-of-range value throws here.
        int colorThemeIndex = Integer.parseInt(Prefs.getInstance().get(themeKey, "0"));
        String currentTheme = resources.getStringArray(R.array.theme_names)[colorThemeIndex];

        String savedTypeKey = getString(R.string.shared_pref_save_type);
        int saveTypeIndex = Integer.parseInt(Prefs.getInstance().get(savedTypeKey, "0"));
        String saveType = resources.getStringArray(R.array.save_types_names)[saveTypeIndex];

        final String homeFolderKey = getString(R.string.shared_pref_home_folder);
        final String privacyPolicyKey = getString(R.string.shared_pref_privacy_policy);


        // color theme option setup
        themePref = (ListPreference) findPreference(themeKey);
        themePref.setSummary(currentTheme);

        // Returning false lets the ListPreference go on with its own click handling, so the choice
        // list still opens after the click is logged.
        themePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                trackSettingClick("theme");
                return false;
            }
        });

        // newValue is the selected entry value as a string. It is parsed to an index that both
        // applies the theme and picks the new summary, and returning true lets the preference
        // store the value.
        themePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int colTheme = Integer.parseInt((String) newValue);
                ThemeColors.setTheme(colTheme);
                preference.setSummary(resources.getStringArray(R.array.theme_names)[colTheme]);

                trackSettingChanged("theme", String.valueOf(colTheme));
                return true;
            }
        });

        // save type option setup
        saveTypePref = (ListPreference) findPreference(savedTypeKey);
        // The same pattern as the theme applies: the stored string is parsed to an index for the
        // summary label, and the change is logged before the value is saved.
        saveTypePref.setSummary(saveType);

        saveTypePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                trackSettingClick("save_type");
                return false;
            }
        });

        saveTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int saveTypeIndex = Integer.parseInt((String) newValue);
                preference.setSummary(resources.getStringArray(R.array.save_types_names)[saveTypeIndex]);

                trackSettingChanged("save_type", String.valueOf(saveTypeIndex));
                return true;
            }
        });

        // home folder option setup
        homeFolderPref = findPreference(homeFolderKey);

        homeFolderPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                trackSettingClick("home_folder");

                // open folder picker activity
                Intent filePicker = new Intent(getActivity(), FilePickActivity.class);
                // The same code 42 is sent as an extra and used as the request code;
                // onActivityResult acts only on that code.
                filePicker.putExtra("requestCode", 42);

                // The current folder, or an empty string if none is stored, is passed under the
                // preference key itself so the picker can start there.
                String currentFolder = Prefs.getInstance().get(homeFolderKey, "");
                filePicker.putExtra(homeFolderKey, currentFolder);

                startActivityForResult(filePicker, 42);
                return true;
            }
        });

        // feedback option setup
        feedbackPref = findPreference(getString(R.string.shared_pref_feedback));

        feedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                trackSettingClick("send_email");

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // Builds a mailto URI with an empty body. Only spaces are percent-encoded, so a
                // subject such as "App feedback" becomes "App%20feedback" while other special
                // characters stay as they are.
                String subject = "mailto:" + getString(R.string.feedback_email_receiver) +
                        "?subject=" + getString(R.string.feedback_email_subject) +
                        "&body=";
                subject = subject.replace(" ", "%20");
                Uri emailTarget = Uri.parse(subject);
                emailIntent.setData(emailTarget);

                // A chooser lets the user pick the mail app; if no activity can be started, a
                // toast explains it and the error is logged.
                try {
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback_send_via)));
                } catch (ActivityNotFoundException e) {
                    Toasts.showLong(R.string.feedback_no_mail_app);
                    Analytics.getInstance().logError("mail_app_open", e);
                }
                return true;
            }
        });

        PreferenceCategory otherCategory = (PreferenceCategory) findPreference(getString(R.string.shared_pref_other_category));
        // Non-pro builds remove the e-mail entry from the other category after its listener was
        // set, so the entry is simply absent from the screen.
        if (!isProVersion) {
            otherCategory.removePreference(feedbackPref);
        }

        // link to google play
        rateAppPref = findPreference(getString(R.string.shared_pref_feedback_google_play));

        rateAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // track
                trackSettingClick("rate_app");

                // create configured controller
                ActivityConfigurator activityConfigurator = new ActivityConfigurator();
                // A fresh controller and its preference-backed helpers are built on every click,
                // so this fragment keeps no rating state between clicks.
                AppPreferences appPreferences = new AppPreferences(Prefs.getInstance());
                AdPolicy adPolicy = new AdPolicy(appPreferences);
                RateUsController rateUsController = new RateUsController(
                        activityConfigurator, adPolicy, new CacheFactory(appPreferences).createSaveCache()
                );

                // attach handler and show
                ActionHandler actionHandler = new ActionHandler() {
                    @Override
                    public void handle(StageStrings stageStrings, ScheduledTask cancelAction,
                                       DelayedTask doAction) {
                        // The controller decides which prompt stage to show; this handler only
                        // renders the stage's strings with the cancel and confirm actions it is
                        // given.
                        Prompts.showWithActions(getActivity(), stageStrings,
                                cancelAction, doAction);
                    }
                };
                FeedbackCallback callback = new FeedbackCallback() {
                    @Override
                    public void onContactUs() {
                        // Contacting us opens the in-app feedback screen with the regular
                        // feedback labels.
                        LabelSource feedbackConfig = new RegularFeedbackConfig();
                        FeedbackActivity.start(
                                getActivity(), feedbackConfig.getReceiver(),
                                feedbackConfig.getSubject(), feedbackConfig.getHint()
                        );
                    }

                    @Override
                    public void onRateApp() {
                        // Rating opens the store page with a toast that names the app.
                        String rateUsMessage = getString(R.string.rate_us_toast, getString(R.string.app_name));
                        StoreOpener.openStore(getActivity(), rateUsMessage);
                    }
                };

                rateUsController.attach(actionHandler, callback);
                rateUsController.show();

                return true;
            }
        });

        // open privacy policy link
        privacyPolicyPref = findPreference(privacyPolicyKey);

        privacyPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // The link is read from Remote Config at click time, so it reflects whatever
                // values the Remote Config instance holds at that moment.
                browserIntent.setData(Uri.parse(remoteConfig.getString("privacy_policy_link")));
                startActivity(browserIntent);
                return true;
            }
        });
    }

    /**
     * Both trackers build a fresh map on each call; setting_changed adds the new value, while
     * setting_click logs only the setting name.
     */
    private static void trackSettingChanged(String setting, String value) {
        Map<String, String> params = new HashMap<>();
        params.put("setting", setting);
        params.put("value", value);
        Analytics.getInstance().logEvent("setting_changed", params);
    }

    private static void trackSettingClick(String setting) {
        Map<String, String> params = new HashMap<>();
        params.put("setting", setting);
        Analytics.getInstance().logEvent("setting_click", params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent returns before any handling and also skips the super call.
        if (data == null) return;

        // processes folder selection
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            // Only a successful pick for request 42 is applied. The folder is logged, shown in a
            // toast in quotes, and saved under the same home folder key the picker was started
            // with.
            String dir = data.getStringExtra("pickedFolder");
            String message = getString(R.string.home_folder_pref_toast) + " \"" + dir + "\"";

            trackSettingChanged("home_folder", dir);

            Toasts.showLong(message);

            String key = getString(R.string.shared_pref_home_folder);
            Prefs.getInstance().put(key, dir);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
