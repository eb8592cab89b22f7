package com.torvibex.core.rateus.stage;

public interface LabelSource {

    //<editor-fold desc="User Api">

    String getReceiver();

    String getSubject();

    String getHint();

    //</editor-fold>

}
