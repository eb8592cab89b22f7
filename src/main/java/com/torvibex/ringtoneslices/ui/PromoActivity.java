/*
 * A purchase-state fragment, despite its name, that requires a purchase while the AdPolicy
 * condition holds, that is while the saved-file count is below the Remote Config threshold, and
 * names the regular and discount products to sell.
 */
package com.torvibex.ringtoneslices.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.torvibex.core.billing.inapp.PurchaseStateFragment;
import com.torvibex.core.util.Prefs;
import com.torvibex.core.rateus.Condition;
import com.torvibex.ringtoneslices.data.AdPolicy;
import com.torvibex.ringtoneslices.data.AppPreferences;

public final class PromoActivity extends PurchaseStateFragment {

	/*===============================================[  FIELDS  ]======================================================*/
	protected Condition premiumPolicy;

	/*================================================================================================================*/
	public static PromoActivity newInstance() {
		return new PromoActivity();
	}

	/*================================================================================================================*/
	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppPreferences preferences = new AppPreferences(Prefs.getInstance());
		// Built here rather than at construction, so isPurchaseRequired must not be called before
		// onCreate or premiumPolicy is still null.
		premiumPolicy = new AdPolicy(preferences);
	}

	@Override @SuppressWarnings("RefusedBequest") public final boolean isPurchaseRequired() {
		return premiumPolicy.isSatisfied();
	}

	@Override @NonNull public final String getProductId() {
		return "ringtone_slicer_fx_pro";
	}

	@Override @NonNull public final String getDiscountProductId() {
		return "ringtone_slicer_fx_pro_discount";
	}
}
