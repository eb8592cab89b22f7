/*
 * Callback reporting whether a given sku is purchased; it extends ErrorListener.
 */
package com.torvibex.core.billing.callback;

import com.torvibex.core.task.ErrorListener;

public abstract class SkuStateCallback extends ErrorListener {


	public abstract void onSkuState(String sku, boolean purchased);

}
