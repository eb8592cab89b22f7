/*
 * Base screen whose onCreate builds the preferences, the ad policy and the subclass's cache,
 * attaches a permission-request fragment and a product-view fragment with this screen as their
 * target, and preloads an interstitial when the policy allows. Each onStart asks the permission
 * helper to check the storage-write permission. The helper reports back through the listener
 * methods here and in subclasses, and a denial after user interaction shows a prompt that can ask
 * again. Subclasses call showInterstitialAd to show an ad that is already loaded; opening it
 * copies the saved-files count into the marketing ad count.
 */
package com.torvibex.ringtoneslices.ui.activity;

import android.Manifest;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.torvibex.core.ads.BaseLifecycleListener;
import com.torvibex.core.ads.InterstitialAdManager;
import com.torvibex.core.arch.permissions.PermissionListener;
import com.torvibex.core.arch.permissions.PermissionRequestFragment;
import com.torvibex.core.arch.permissions.PermissionRequester;
import com.torvibex.core.arch.ui.fragment.DelayedTask;
import com.torvibex.core.billing.ProductView;
import com.torvibex.core.billing.ProductViewListener;
import com.torvibex.core.util.Prefs;
import com.torvibex.core.util.Prompts;
import com.torvibex.ringtoneslices.data.AdPolicy;
import com.torvibex.ringtoneslices.data.AppPreferences;
import com.torvibex.ringtoneslices.data.CacheFactory;
import com.torvibex.ringtoneslices.data.RingtoneCache;
import com.torvibex.ringtoneslices.ui.PromoActivity;

/**
 * Shared screen setup: preferences, ad policy and the subclass's event sink. It also checks the
 * storage-write permission on every start and shows interstitial ads.
 */
public abstract class BaseActivity extends com.torvibex.core.arch.ui.BaseActivity
        implements PermissionListener, ProductViewListener {

    protected AppPreferences prefs;
    protected RingtoneCache eventSink;
    protected PermissionRequester permissionHelper;
    protected AdPolicy adPolicy;

    /**
     * Called once from onCreate with a factory over the same preferences object; the returned
     * cache is kept in eventSink.
     */
    protected abstract RingtoneCache createEventSink(CacheFactory factory);

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = new AppPreferences(Prefs.getInstance());
        adPolicy = new AdPolicy(prefs);
        // Runs inside super.onCreate of subclasses. Their onCreate bodies can therefore use
        // eventSink, prefs and adPolicy right after that call.
        eventSink = createEventSink(new CacheFactory(prefs));

        // setTarget routes the fragment's results to this screen's PermissionListener methods. It
        // must run in onCreate because onStart already uses permissionHelper.
        permissionHelper = (PermissionRequester) PermissionRequestFragment.newInstance().attachTo(this);
        permissionHelper.setTarget(this);

        ((ProductView) PromoActivity
                .newInstance()
                .attachTo(this))
                .setTarget(this);

        //load ad
        if (adPolicy.shouldShowAd()) {
            InterstitialAdManager.getInstance().loadAd();
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Runs on every start, so the outcome arrives again each time through onPermissionGranted,
        // onRationaleRequired or onPermissionDenied.
        permissionHelper.checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override public final void onRationaleRequired() {
        // The re-request is wrapped in a task handed to Prompts.show, so it runs only when the
        // prompt runs it, not right away.
        DelayedTask action = new DelayedTask() {
            @Override public void run() {
                permissionHelper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        };
        Prompts.show(this, action);
    }

    @Override public final void onPermissionDenied(boolean userInteracted) {
        // A denial without user interaction shows nothing and asks no more until the next start.
        if (userInteracted) {
            onRationaleRequired();
        }
    }

    protected final void showInterstitialAd() {
        // Builds a fresh policy from the current preferences rather than using the adPolicy field
        // from onCreate, so the check sees values written since then.
        final AdPolicy policy = new AdPolicy(new AppPreferences(Prefs.getInstance()));
        if (policy.shouldShowAd()) {
            final InterstitialAdManager adManager = InterstitialAdManager.getInstance();
            final InterstitialAd ad;
            // The manager's ad is used only after a request was made. A null or not yet loaded ad
            // means the call does nothing.
            if (!adManager.adRequested) {
                ad = null;
            } else {
                ad = adManager.interstitialAd;
            }

            if (ad != null && ad.isLoaded()) {
                // remember in the preferences that an ad has been shown
                final BaseLifecycleListener lifecycleListener = new BaseLifecycleListener() {
                    @Override public void onConnected() {
                        super.onConnected();
                        policy.preferences.setMarketingAdCount(policy.preferences.getSavedFilesCount());
                    }

                    @Override public void onDisconnected() {
                        super.onDisconnected();
                    }
                };
                // Maps the ad's events onto the lifecycle listener: opened goes to onConnected,
                // closed to onDisconnected, failed load to onPurchaseFailure and left application
                // to onPurchaseSuccess.
                ad.setAdListener(new AdListener() {
                    @Override public void onAdClosed() {
                        super.onAdClosed();
                        // Clears the listener on close so this screen's callbacks get no further
                        // events from the shared ad object.
                        ad.setAdListener(null);
                        lifecycleListener.onDisconnected();
                    }

                    @Override public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        lifecycleListener.onPurchaseFailure();
                    }

                    @Override public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        lifecycleListener.onPurchaseSuccess();
                    }

                    @Override public void onAdOpened() {
                        super.onAdOpened();
                        lifecycleListener.onConnected();
                    }
                });
                ad.show();
            }
        }
    }
}
