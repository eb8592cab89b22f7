/*
 * A stage that loads its texts from the positive-stage resources, except that the message is
 * rebuilt on each call.
 */
package com.torvibex.core.rateus.stage.impl;

import com.torvibex.ringtoneslices.R;
import com.torvibex.core.util.Strings;
import com.torvibex.core.rateus.stage.BaseStage;

public final class PositiveStage extends BaseStage {

    @Override
    public final int getTitleRes() {
        return R.string.rate_us_stage_pos_title;
    }

    @Override
    public final int getMessageRes() {
        return R.string.rate_us_stage_pos_message;
    }

    @Override
    public final int getNegativeRes() {
        return R.string.rate_us_stage_pos_neg;
    }

    @Override
    public final int getPositiveRes() {
        return R.string.rate_us_stage_pos_pos;
    }

    //<editor-fold desc="Overridden Methods">

    @Override
    public final String getMessage() {
        // Formats the message resource with a fixed string argument, so the unformatted message
        // that BaseStage stored is never returned.
        return Strings.getFormattedString(R.string.rate_us_stage_pos_message, "\uD83C\uDF1F\uD83C\uDF1F\uD83C\uDF1F\uD83C\uDF1F\uD83C\uDF1F");
    }

    //</editor-fold>

}
