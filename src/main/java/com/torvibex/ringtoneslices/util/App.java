/*
 * Application subclass that, at startup, builds the ad policy from stored preferences and sets up
 * the shared interstitial ad manager. It then gives the base application its tracker modules,
 * default remote config values, ad app id and config name. A manager that has already requested an
 * ad makes onCreate throw, so this setup can happen only once per manager.
 */
package com.torvibex.ringtoneslices.util;

import com.google.android.gms.ads.InterstitialAd;
import com.torvibex.core.ads.InterstitialAdManager;
import com.torvibex.core.analytics.tracker.CrashlyticsTracker;
import com.torvibex.core.analytics.tracker.Tracker;
import com.torvibex.core.arch.BaseApplication;
import com.torvibex.core.util.Prefs;
import com.torvibex.ringtoneslices.R;
import com.torvibex.ringtoneslices.data.AdPolicy;
import com.torvibex.ringtoneslices.data.AppPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Prefs prefs = Prefs.getInstance();
        AppPreferences appPreferences = new AppPreferences(prefs);
        AdPolicy adPolicy = new AdPolicy(appPreferences);

        InterstitialAdManager adManager = InterstitialAdManager.getInstance();
        String adUnitId = getString(R.string.admob_interstitial_id);
        boolean shouldShowAd = adPolicy.shouldShowAd();
        // If the manager has already requested an ad, startup throws instead of replacing its
        // InterstitialAd.
        if (adManager.adRequested) {
            throw new IllegalStateException("InterstitialAdFactory is already initialized");
        }
        adManager.interstitialAd = new InterstitialAd(this);
        adManager.interstitialAd.setAdUnitId(adUnitId);
        // Loading is scheduled only when the policy allows ads, one second after startup on the
        // manager's main handler. Otherwise the ad object exists, but nothing here loads it.
        if (shouldShowAd) {
            InterstitialAdManager.mainHandler.postDelayed(new InterstitialAdManager.LoadAdTask(adManager), 1000L);
        }
    }

    @Override
    public final List<? extends Tracker> createModules() {
        // Crash reporting is the only tracker module registered.
        return Arrays.asList(new CrashlyticsTracker(this));
    }

    @Override
    public final Map<String, Object> getRemoteDefaults() {
        // Default remote config values: feature flags plus saved-file counts for the first
        // impression (1), the rate-us prompt (2) and a discount window from 6 to 8.
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("config_mp3_enabled", true);
        defaults.put("privacy_policy_link", "https://ringtones.example/privacy");
        defaults.put("is_discount_on", false);
        defaults.put("saved_files_initial_impression", 1);
        defaults.put("saved_files_for_rate_us", 2);
        defaults.put("saved_files_discount_offer_start", 6);
        defaults.put("saved_files_discount_offer_stop", 8);
        return defaults;
    }

    @Override
    public final String getAppId() {
        return getString(R.string.admob_app_id);
    }

    @Override
    public final String getConfigName() {
        return "Ringtone Slicer FX";
    }
}
