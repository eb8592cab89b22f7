/*
 * Receives events about product purchases, prices and ownership by product id, and about billing
 * becoming unavailable.
 */
package com.torvibex.core.billing;

public interface BillingAnalytics {

    public abstract void onProductPurchased(String sku);

    public abstract void onProductPrice(String sku, String price);

    public abstract void onProductOwned(String sku, boolean owned);

    public abstract void onBillingUnavailable();

}
