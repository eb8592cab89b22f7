/*
 * Launch screen that preloads an interstitial when the ad policy allows, logs an app-open event
 * and starts the binary install. openNextScreen opens the editor for a data URI that has a path,
 * or else the file picker at the last folder, and then finishes. It does nothing while
 * BinaryInstaller reports an install in progress. It runs 1500 ms after each resume, is cancelled
 * on pause, and also runs from the install callback when no binaries were installed or the install
 * took over 1500 ms.
 */
package com.torvibex.ringtoneslices.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torvibex.core.ads.InterstitialAdManager;
import com.torvibex.core.util.Prefs;
import com.torvibex.ringtoneslices.R;
import com.torvibex.ringtoneslices.data.AdPolicy;
import com.torvibex.ringtoneslices.data.AppPreferences;
import com.torvibex.ringtoneslices.data.CacheFactory;
import com.torvibex.ringtoneslices.util.BinaryInstaller;
import com.torvibex.ringtoneslices.util.task.listener.LoadListener;

public class SplashActivity extends Activity {

    /**
     * Static and bound to the main looper, so posts and removals from any instance go through the
     * same queue.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Runnable openNextScreen;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final AppPreferences prefs = new AppPreferences(Prefs.getInstance());
        AdPolicy adPolicy = new AdPolicy(prefs);
        if (adPolicy.shouldShowAd()) {
            InterstitialAdManager.getInstance().loadAd();
        }
        new CacheFactory(prefs).createSaveCache().logEvent("1_opened_app");

        openNextScreen = new Runnable() {
            @Override public void run() {
                // If the delayed run arrives mid-install it does nothing, and the install callback
                // has to open the next screen instead.
                if (!BinaryInstaller.isInstalling()) {
                    Uri uri = getIntent().getData();
                    if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                        SoundEditActivity.start(SplashActivity.this, uri.getPath());
                    } else {
                        String lastFolder = prefs.getLastFolder();
                        FilePickActivity.start(SplashActivity.this, lastFolder);
                    }

                    finish();
                }
            }
        };

        final long currentTimeMillis = System.currentTimeMillis();
        BinaryInstaller.install(new LoadListener() {
            @Override public void onLoadFinished(boolean hasBinaries) {
                if (hasBinaries) {
                    long loadTime = System.currentTimeMillis() - currentTimeMillis;
                    // For example, an install that finishes in 800 ms skips this branch and leaves
                    // the 1500 ms post to open the screen. One that takes 2000 ms opens it here,
                    // because the earlier post found the install still running.
                    if (loadTime > 1500L) {
                        openNextScreen.run();
                    }
                } else {
                    openNextScreen.run();
                }
            }

            @Override public void onError(Exception e) {
                // On error only the stack trace is printed, so opening depends on a later delayed
                // run.
                e.printStackTrace();
            }
        });
    }

    @Override protected void onPause() {
        super.onPause();
        // Cancels the pending run. onResume posts it again, so each visible period restarts the
        // 1500 ms wait.
        mainHandler.removeCallbacks(openNextScreen);
    }

    @Override protected void onResume() {
        super.onResume();
        mainHandler.postDelayed(openNextScreen, 1500L);
    }
}
