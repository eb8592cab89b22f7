/*
 * Checks whether the user owns one in-app product by scanning the purchase list from the billing
 * service, then reports the product id and the result to the callback on the main thread. doWork
 * stores the product id in a field so that onResult and onError, which run later on the main
 * thread, can report it. A null service or an unsuccessful response yields false rather than an
 * error.
 */
package com.torvibex.core.billing.task;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.torvibex.core.billing.callback.SkuStateCallback;
import com.torvibex.core.task.ListenerTask;
import com.torvibex.core.util.AppPackage;

import java.util.ArrayList;

import lombok.SneakyThrows;

public final class CheckPurchasedTask extends ListenerTask<Object, Boolean, Boolean, SkuStateCallback> {

    //<editor-fold desc="Members">

    private String productId;

    //</editor-fold>

    @Override
    public void onResult(Boolean skuState) {
        listener.onSkuState(productId, skuState);
    }

    /**
     * @param listener Callback listener
     */
    public CheckPurchasedTask(SkuStateCallback listener) {
        super(listener);
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        // A failure still reports not-owned after the listener's onError; if it happened before
        // the field was set, the product id sent is null.
        listener.onSkuState(productId, false);
    }

    @SneakyThrows
    @Override
    public Boolean doWork(Object[] params) {
        IInAppBillingService service = (IInAppBillingService) params[0];
        productId = (String) params[1];

        if (service != null) {
            Bundle ownedItems = service.getPurchases(3, AppPackage.getPackageName(), "inapp", null);
            if (ownedItems != null && ownedItems.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if (ownedSkus != null) {
                    for (String s : ownedSkus) {
                        if (productId.equals(s)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

}
