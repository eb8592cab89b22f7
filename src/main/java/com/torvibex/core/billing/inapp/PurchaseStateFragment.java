/*
 * Maps billing results for two skus, the product id and the discount product id, onto ad and
 * purchase state for the bound target. Ownership answers and prices are kept in static maps shared
 * by every instance. Once both skus have an ownership answer, ads are hidden if either sku is
 * owned; otherwise they are shown, or hidden in limited form when isPurchaseRequired is true.
 */
package com.torvibex.core.billing.inapp;

import android.support.annotation.CallSuper;
import android.support.annotation.CheckResult;

import com.torvibex.core.billing.ProductView;
import com.torvibex.core.billing.ProductViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PurchaseStateFragment extends BaseBillingFragment<ProductViewListener> implements ProductView, ProductViewListener {


	/**
	 * Being static, these answers persist across fragment instances, whichever subclass supplied
	 * the skus.
	 */
	private static Map<String, Boolean> purchaseStates = new HashMap<>();

	private static Map<String, String> prices = new HashMap<>();

	protected abstract boolean isPurchaseRequired();


	@Override
	@CallSuper
	@CheckResult
	public final List<String> getSkus() {
		final List<String> skus = new ArrayList<>();
		skus.add(getProductId());
		skus.add(getDiscountProductId());
		return skus;
	}

	@Override
	public final void launchPurchase(String sku) {
		super.launchPurchase(sku);
	}

	@Override
	public final void onBillingUnavailable() {
		if (isPurchaseRequired()) {
			hideAds(true);
		} else {
			showAds();
		}
	}

	@Override
	public final void onProductOwned(String sku, boolean purchased) {
		purchaseStates.put(sku, purchased);

		// Wait until the state of both products is known
		final boolean contains = purchaseStates.containsKey(getProductId()) && purchaseStates.containsKey(getDiscountProductId());
		// Example: if the product is reported false first, nothing happens yet. When the discount
		// product later reports true, hideAds(false) is posted. Any later report posts again,
		// because both keys stay in the map.
		if (contains) {
			mainHandler.post(new Runnable() {
				@Override
				public final void run() {
					if (purchaseStates.get(getProductId()) || purchaseStates.get(getDiscountProductId())) {
						hideAds(false);
					} else {
						if (isPurchaseRequired()) {
							hideAds(true);
						} else {
							showAds();
						}

					}
				}
			});

		}
	}

	@Override
	public final void onProductPrice(String sku, String price) {
		prices.put(sku, price);
	}

	@Override
	public final void onProductPurchased(String sku) {
		purchaseStates.put(sku, true);
		final boolean purchase = getProductId().equals(sku) || getDiscountProductId().equals(sku);

		if (purchase) {
			// Only the discount product counts as the full version, so buying the plain product
			// calls setPurchased(false).
			final boolean fullVersion = getDiscountProductId().equals(sku);
			setPurchased(fullVersion);
		}
	}

	@Override
	public final void showAds() {
		// When no target is bound, the call is dropped.
		if (target != null) {
			target.showAds();
		}
	}

	@Override
	public final void hideAds(boolean limited) {
		if (target != null) {
			target.hideAds(limited);
		}
	}

	@Override
	public final void setPurchased(boolean fullVersion) {
		if (target != null) {
			target.setPurchased(fullVersion);
		}

		hideAds(false);
	}
}
