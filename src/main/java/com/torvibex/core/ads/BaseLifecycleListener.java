/*
 * Gives BillingCallbacks empty default handlers. Subclasses may override the two connection
 * callbacks, but the two purchase callbacks are final and so do nothing.
 */
package com.torvibex.core.ads;

import android.support.annotation.CallSuper;

import com.torvibex.core.billing.BillingCallbacks;

public class BaseLifecycleListener implements BillingCallbacks {

    @Override
    @CallSuper
    public void onConnected() {
    }

    @Override
    @CallSuper
    public void onDisconnected() {
    }

    @Override
    @CallSuper
    public final void onPurchaseSuccess() {
    }

    @Override
    @CallSuper
    public final void onPurchaseFailure() {
    }

}
