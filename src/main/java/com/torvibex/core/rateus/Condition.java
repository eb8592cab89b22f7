package com.torvibex.core.rateus;

/**
 * Condition for showing the Rate Us dialog
 */
public interface Condition {

    /**
     * @return true if current state of app allows to show the dialog
     */
    boolean isSatisfied();
}
