package com.torvibex.core.rateus.stage;

public interface LabelSource {

    //<editor-fold desc="User Api">

    String getTitle();

    String getMessage();

    String getButtonText();

    //</editor-fold>

}
