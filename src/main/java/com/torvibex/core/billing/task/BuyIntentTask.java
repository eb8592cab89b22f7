/*
 * Asks the Google Play billing service for a purchase PendingIntent for one product and passes it
 * to the callback on the main thread. execute() must receive the service first and the product id
 * second. A null service, a remote error or a non-zero response code becomes an exception that
 * SafeAsyncTask routes to the callback's onError, and onPendingIntent is then skipped.
 */
package com.torvibex.core.billing.task;

import android.app.PendingIntent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.torvibex.core.billing.callback.PendingIntentCallback;
import com.torvibex.core.billing.util.ResponseCodes;
import com.torvibex.core.task.ListenerTask;
import com.torvibex.core.util.AppPackage;

import lombok.SneakyThrows;

public final class BuyIntentTask extends ListenerTask<Object, Void, PendingIntent, PendingIntentCallback> {

    @Override
    public void onResult(PendingIntent pendingIntent) {
        listener.onPendingIntent(pendingIntent);
    }

    public BuyIntentTask(PendingIntentCallback listener) {
        super(listener);
    }

    @SneakyThrows
    @Override
    public PendingIntent doWork(Object[] params) {
        IInAppBillingService service = (IInAppBillingService) params[0];
        String productId = (String) params[1];
        if (service == null) {
            throw new IllegalArgumentException("IAP Billing service is null, WTF!");
        }

        Bundle buyIntentBundle = service.getBuyIntent(3, AppPackage.getPackageName(),
                productId, "inapp", null);
        int code = ResponseCodes.getResponseCode(buyIntentBundle);

        // 0 is the billing success code; any other code fails the task.
        if (code != 0) {
            throw new IllegalStateException("IInAppBillingService.getBuyIntent() returned code " + code);
        } else {
            return (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
        }
    }

}
