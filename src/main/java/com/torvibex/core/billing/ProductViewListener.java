/*
 * Receives ad visibility changes, with a limited flag, and purchased state.
 */
package com.torvibex.core.billing;

public interface ProductViewListener {
    void hideAds(boolean limited);

    void showAds();

    void setPurchased(boolean hasPurchased);
}
