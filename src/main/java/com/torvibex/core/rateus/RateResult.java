package com.torvibex.core.rateus;

public enum RateResult {

    //<editor-fold desc="Constants">

    NOT_ANSWERED(0),
    RATED(1),
    REFUSED_TO_RATE(2),
    DO_NOT_LIKE_APP(3);

    //</editor-fold>

    //<editor-fold desc="Members">

    int value;

    //</editor-fold>

    //<editor-fold desc="Constructors">

    RateResult(int value) {
        this.value = value;
    }

    //</editor-fold>

}
