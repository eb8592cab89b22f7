/*
 * Reports billing connection state changes and whether a purchase succeeded or failed.
 */
package com.torvibex.core.billing;

public interface BillingCallbacks {

    public abstract void onConnected();

    public abstract void onDisconnected();

    public abstract void onPurchaseSuccess();

    public abstract void onPurchaseFailure();

}
