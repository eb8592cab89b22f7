package com.torvibex.core.ads;

import android.support.annotation.CallSuper;

import com.torvibex.core.billing.BillingCallbacks;

/**
 * Subclasses overriding onConnected or onDisconnected must call super; the purchase callbacks are
 * final.
 */
public class BaseLifecycleListener implements BillingCallbacks {

    @Override
    @CallSuper
    public void onConnected() {
        getClass().getSimpleName();
    }

    @Override
    @CallSuper
    public void onDisconnected() {
        getClass().getSimpleName();
    }

    @Override
    @CallSuper
    public final void onPurchaseSuccess() {
        getClass().getSimpleName();
    }

    @Override
    @CallSuper
    public final void onPurchaseFailure() {
        getClass().getSimpleName();
    }

}
