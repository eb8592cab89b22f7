package com.torvibex.core.rateus.stage;

/**
 * Model that provides strings to be shown in Rate Us dialogs
 */
public interface StageStrings {

    //<editor-fold desc="User Api">

    String getTitle();

    String getMessage();

    String getNegativeText();

    String getPositiveText();

    //</editor-fold>

}
