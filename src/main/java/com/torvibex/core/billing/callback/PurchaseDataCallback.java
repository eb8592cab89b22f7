/*
 * Callback that receives a sku with its associated string data; it extends ErrorListener.
 */
package com.torvibex.core.billing.callback;

import com.torvibex.core.task.ErrorListener;

public abstract class PurchaseDataCallback extends ErrorListener {


	public abstract void onPurchaseData(String sku, String data);
}
