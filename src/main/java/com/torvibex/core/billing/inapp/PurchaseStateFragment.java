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


	private static Map<String, Boolean> purchaseStates = new HashMap<>();

	private static Map<String, String> purchaseData = new HashMap<>();

	protected abstract boolean isPurchaseRequired();


	@Override
	@CallSuper
	@CheckResult
	public final List<String> getSkus() {
		final List<String> skus = new ArrayList<>();
		skus.add(getProductId());
		skus.add(getPrice());
		return skus;
	}

	@Override
	public final void launchPurchase(String sku) {
		super.launchPurchase(sku);
	}

	@Override
	public final void flush() {
		if (isPurchaseRequired()) {
			setLoading(true);
		} else {
			hideError();
		}
	}

	@Override
	public final void logEventWithFlag(String sku, boolean purchased) {
		purchaseStates.put(sku, purchased);

		// Wait until the state of both products is known
		final boolean contains = purchaseStates.containsKey(getProductId()) && purchaseStates.containsKey(getPrice());
		if (contains) {
			mainHandler.post(new Runnable() {
				@Override
				public final void run() {
					if (purchaseStates.get(getProductId()) || purchaseStates.get(getPrice())) {
						setLoading(false);
					} else {
						if (isPurchaseRequired()) {
							setLoading(true);
						} else {
							hideError();
						}

					}
				}
			});

		}
	}

	@Override
	public final void logEventWithValue(String sku, String data) {
		purchaseData.put(sku, data);
	}

	@Override
	public final void logEvent(String sku) {
		purchaseStates.put(sku, true);
		final boolean purchase = getProductId().equals(sku) || getPrice().equals(sku);

		if (purchase) {
			final boolean fullVersion = getPrice().equals(sku);
			setPurchased(fullVersion);
		}
	}

	@Override
	public final void hideError() {
		if (target != null) {
			target.hideError();
		}
	}

	@Override
	public final void setLoading(boolean loading) {
		if (target != null) {
			target.setLoading(loading);
		}
	}

	@Override
	public final void setPurchased(boolean fullVersion) {
		if (target != null) {
			target.setPurchased(fullVersion);
		}

		setLoading(false);
	}
}
