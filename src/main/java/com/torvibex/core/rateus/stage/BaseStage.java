/*
 * Fills the inherited stage strings from the resource ids that subclasses return. The constructor
 * calls the abstract getters before any subclass constructor body runs, so those getters must
 * return constants and cannot use subclass fields.
 */
package com.torvibex.core.rateus.stage;

import com.torvibex.core.util.Strings;

public abstract class BaseStage extends DefaultStageStrings {

    //<editor-fold desc="Constructors">

    public BaseStage() {
        this((byte) 0);
    }

    private BaseStage(byte dumb) {
        // title and message are optional, a non-positive resource id leaves them unset
        int titleRes = getTitleRes();
        if (titleRes > 0) {
            title = Strings.getString(titleRes);
        }
        if (getMessageRes() > 0) {
            message = Strings.getString(getMessageRes());
        }
        // Negative and positive texts are always loaded, so those ids must be valid.
        negativeText = Strings.getString(getNegativeRes());
        positiveText = Strings.getString(getPositiveRes());
    }

    //</editor-fold>

    protected abstract int getTitleRes();

    protected abstract int getMessageRes();

    protected abstract int getNegativeRes();

    protected abstract int getPositiveRes();

}
