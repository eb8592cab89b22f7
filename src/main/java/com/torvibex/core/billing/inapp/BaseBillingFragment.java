/*
 * Connects a fragment to the Play in-app billing service while it is resumed: onResume binds,
 * onPause unbinds, and a successful connection checks billing support and then queries every sku
 * from getSkus. Worker tasks report each sku's ownership, its price and a purchase PendingIntent,
 * and the intent is cached so launchPurchase can open the purchase flow directly. The flow's
 * result comes back through onActivityResult, which passes the bought productId to
 * onProductPurchased.
 */
package com.torvibex.core.billing.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.CallSuper;

import com.android.vending.billing.IInAppBillingService;
import com.torvibex.core.R;
import com.torvibex.core.analytics.Analytics;
import com.torvibex.core.arch.ui.fragment.BindableFragment;
import com.torvibex.core.billing.BillingAnalytics;
import com.torvibex.core.billing.task.BuyIntentTask;
import com.torvibex.core.billing.task.CheckPurchasedTask;
import com.torvibex.core.billing.task.SkuPriceTask;
import com.torvibex.core.billing.callback.PendingIntentCallback;
import com.torvibex.core.billing.callback.PurchaseDataCallback;
import com.torvibex.core.billing.callback.SkuStateCallback;
import com.torvibex.core.util.AppPackage;
import com.torvibex.core.util.Toasts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBillingFragment<L> extends BindableFragment<L> implements BillingAnalytics {


	/**
	 * Purchase intents keyed by sku. requestPurchaseIntent's callback writes them and
	 * launchPurchase reads them, so a cached entry skips another request to the service.
	 */
	private final Map<String, PendingIntent> pendingIntents = new HashMap<>();

	/**
	 * Null until the connection arrives and null again after a disconnect; each task receives
	 * whatever value this field holds when the task is started.
	 */
	protected IInAppBillingService billingService;

	/**
	 * True only after bindService has succeeded and before any unbind or disconnect; onPause
	 * unbinds only while it is set.
	 */
	private boolean bound;

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);

			try {
				// Billing API version 3, in-app products
				if (billingService.isBillingSupported(3, AppPackage.getPackageName(), "inapp") == 0) {
					queryProducts();
				} else {
					onBillingUnavailable();
				}
			} catch (RemoteException e) {
				// A remote failure during the support check is handled the same way as unsupported
				// billing.
				onBillingUnavailable();
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			billingService = null;
			bound = false;
		}
	};


	@CallSuper
	public final void queryProducts() {
		// Each sku starts three independent thread-pool tasks, so ownership, price and intent
		// results arrive in no fixed order. Because binding happens on every resume, this runs
		// again after each reconnect.
		final List<String> skuList = getSkus();

		for (final String sku : skuList) {
			new CheckPurchasedTask(new SkuStateCallback() {
				@Override
				public final void onSkuState(final String sku, final boolean purchased) {
					onProductOwned(sku, purchased);
				}

				@Override
				public final void onError(final Exception ex) {
					ex.printStackTrace();
				}

			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, billingService, sku);

			new SkuPriceTask(new PurchaseDataCallback() {
				@Override
				public final void onPurchaseData(final String sku, final String data) {
					onProductPrice(sku, data);
				}

				@Override
				public final void onError(final Exception ex) {
					ex.printStackTrace();
				}

			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, billingService, sku);

			// Passing false caches the intent for later use without opening the purchase screen.
			requestPurchaseIntent(sku, false);
		}
	}

	public static void showPlayError() {
		Toasts.showShort(R.string.cant_open_google_play_dialog);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 7564 is the request code of the purchase flow
		if (resultCode == Activity.RESULT_OK && requestCode == 7564) {

			// A missing RESPONSE_CODE extra reads as 0, the same value as success.
			final int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

			final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

			if (responseCode == 0) {
				try {
					// The productId field of the purchase JSON names the bought sku; if parsing
					// fails, the error is printed and no purchase is reported.
					final JSONObject jo = new JSONObject(purchaseData);
					final String sku = jo.getString("productId");
					onProductPurchased(sku);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		final Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Binding is attempted only when some service in the Play Store package answers this
		// intent.
		final List<ResolveInfo> list = getActivity().getPackageManager().queryIntentServices(serviceIntent, 0);

		if (list != null && !list.isEmpty()) {
			bound = getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

			if (bound) {
				return;
			}
		}

		// Reached when no service resolves or when bindService returns false.
		onBillingUnavailable();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (serviceConnection != null) {
			if (bound) {
				getActivity().unbindService(serviceConnection);
				bound = false;
			}
		}
	}

	public void launchPurchase(final String sku) {
		// Example: a tap that comes before the prefetch has finished finds no entry here. It
		// requests an intent with launch set to true, and the callback caches that intent and
		// calls this method again, which now finds it. If the request fails, nothing opens and the
		// error is only logged.
		final PendingIntent pendingIntent = pendingIntents.get(sku);

		if (pendingIntent == null) {
			requestPurchaseIntent(sku, true);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public final void run() {
					try {
						// The outcome returns to onActivityResult under this request code.
						startIntentSenderForResult(pendingIntent.getIntentSender(), 7564, new Intent(), 0, 0, 0, null);
					} catch (IntentSender.SendIntentException | NullPointerException e) {
						e.printStackTrace();
						Analytics.getInstance().logError("purchase_failed", e);
						Analytics.getInstance().logEvent("purchase_failed", null);
						showPlayError();
					}
				}
			});
		}
	}

	private void requestPurchaseIntent(final String sku, final boolean launch) {
		new BuyIntentTask(new PendingIntentCallback() {
			@Override
			public final void onPendingIntent(final PendingIntent intent) {
				// A later intent for the same sku replaces the earlier one.
				pendingIntents.put(sku, intent);

				if (launch) {
					launchPurchase(sku);
				}
			}

			@Override
			public final void onError(final Exception ex) {
				ex.printStackTrace();
				Analytics.getInstance().logError("purchase_failed", ex);
				Analytics.getInstance().logEvent("purchase_failed", null);
			}

		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, billingService, sku);
	}

	public abstract List<String> getSkus();
}
