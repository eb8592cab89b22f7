/*
 * Bindable to a ProductViewListener and supplies non-null regular and discount product ids.
 */
package com.torvibex.core.billing;

import android.support.annotation.NonNull;

import com.torvibex.core.arch.Bindable;

public interface ProductView extends Bindable<ProductViewListener> {
    @NonNull
    String getProductId();

    @NonNull
    String getDiscountProductId();
}
