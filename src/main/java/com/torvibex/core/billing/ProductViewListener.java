package com.torvibex.core.billing;

public interface ProductViewListener {
    void setLoading(boolean isLoading);

    void hideError();

    void setPurchased(boolean hasPurchased);
}
