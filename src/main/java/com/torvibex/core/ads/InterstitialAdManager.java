/*
 * Holds one process-wide InterstitialAd and starts loading it on request. The manager never
 * creates the ad, so other code must assign the public field before loadAd can do anything.
 * LoadAdTask wraps loadAd as a Runnable, for example for posting to mainHandler.
 */
package com.torvibex.core.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;

@SuppressWarnings("unused")
public final class InterstitialAdManager {

    private static InterstitialAdManager instance;
    @SuppressWarnings("WeakerAccess")
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressWarnings("WeakerAccess")
    public InterstitialAd interstitialAd;
    public boolean adRequested;

    /**
     * Creation is synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public void loadAd() {
        if (interstitialAd == null) {
            return;
        }

        // An ad that is already loaded or still loading counts as requested, and no second load is
        // started.
        if (interstitialAd.isLoaded() || interstitialAd.isLoading()) {
            adRequested = true;
            return;
        }

        try {
            interstitialAd.loadAd(AdRequestFactory.buildAdRequest());
            adRequested = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class LoadAdTask implements Runnable {

        final InterstitialAdManager manager;

        public LoadAdTask(InterstitialAdManager manager) {
            this.manager = manager;
        }

        @Override
        public final void run() {
            manager.loadAd();
        }
    }
}
