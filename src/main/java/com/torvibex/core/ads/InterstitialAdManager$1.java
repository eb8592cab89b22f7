package com.torvibex.core.ads;

/**
 * Wraps loadAd so it can be posted to a Handler.
 */
public final class InterstitialAdManager$1 implements Runnable {

    final InterstitialAdManager manager;

    public InterstitialAdManager$1(InterstitialAdManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.loadAd();
    }
}
