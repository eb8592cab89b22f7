/*
 * A stage whose title is formatted with a user name supplied at construction; the other texts come
 * from BaseStage.
 */
package com.torvibex.core.rateus.stage.impl;

import com.torvibex.ringtoneslices.R;
import com.torvibex.core.util.Strings;
import com.torvibex.core.rateus.stage.BaseStage;

public final class FirstStage extends BaseStage {

    //<editor-fold desc="Fields">

    private String userName;

    //</editor-fold>

    //<editor-fold desc="Methods">

    @Override
    public final String getTitle() {
        // Formatting happens on each call because userName is still null while the BaseStage
        // constructor runs, so the stored title is bypassed.
        return Strings.getFormattedString(R.string.rate_us_stage_one_title, userName);
    }

    //</editor-fold>

    //<editor-fold desc="Constructors">

    public FirstStage(String userName) {
        this.userName = userName;
    }

    //</editor-fold>

    @Override
    public final int getTitleRes() {
        return R.string.rate_us_stage_one_title;
    }

    @Override
    public final int getMessageRes() {
        return R.string.rate_us_stage_one_message;
    }

    @Override
    public final int getNegativeRes() {
        return R.string.rate_us_stage_one_neg;
    }

    @Override
    public final int getPositiveRes() {
        return R.string.rate_us_stage_one_pos;
    }

}
