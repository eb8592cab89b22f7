/*
 * Looks up the display price of one in-app product through the billing service's SKU details query
 * and passes the product id and price to the callback on the main thread. It takes the service and
 * the product id as execute() arguments and keeps the id in a field for onResult. On failure only
 * the listener's onError is called, never onPurchaseData.
 */
package com.torvibex.core.billing.task;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.torvibex.core.billing.callback.PurchaseDataCallback;
import com.torvibex.core.billing.util.ResponseCodes;
import com.torvibex.core.task.ListenerTask;
import com.torvibex.core.util.AppPackage;

import java.util.ArrayList;

import org.json.JSONObject;

public final class SkuPriceTask extends ListenerTask<Object, Void, String, PurchaseDataCallback> {

    //<editor-fold desc="Members">

    private String productId;

    //</editor-fold>

    @Override
    public void onResult(String price) {
        listener.onPurchaseData(productId, price);
    }

    public SkuPriceTask(PurchaseDataCallback listener) {
        super(listener);
    }

    @Override
    public String doWork(Object[] params) {
        try {
            IInAppBillingService service = (IInAppBillingService) params[0];
            productId = (String) params[1];

            ArrayList<String> skuList = new ArrayList<String>();
            skuList.add(productId);
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            Bundle skuDetails = service.getSkuDetails(3, AppPackage.getPackageName(),
                    "inapp", querySkus);
            int code = ResponseCodes.getResponseCode(skuDetails);

            if (code == 0) {
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");

                if (responseList != null) {
                    for (String thisResponse : responseList) {
                        // Each details entry is a JSON string; a missing productId or price key
                        // throws JSONException and fails the whole task, even if a later entry
                        // would match.
                        JSONObject object = new JSONObject(thisResponse);
                        String sku = object.getString("productId");
                        String price = object.getString("price");

                        if (productId.equals(sku)) {
                            return price;
                        }
                    }
                }
            }

            // Reached when the code is non-zero or when no entry matches, so a missing product
            // also reports code 0 in the message.
            throw new IllegalStateException("IInAppBillingService.getSku() returned code " + code);
        } catch (Throwable ef) {
            // rethrow never returns, so this throw only satisfies the compiler, and inferring T as
            // RuntimeException keeps checked exceptions undeclared.
            throw SkuPriceTask.<RuntimeException>rethrow(ef);
        }
    }

    // Rethrows the original throwable unchanged, checked exceptions included
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
