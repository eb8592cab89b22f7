/*
 * A stage with no custom behaviour: BaseStage loads all four texts from the negative-stage string
 * resources these getters return.
 */
package com.torvibex.core.rateus.stage.impl;

import com.torvibex.ringtoneslices.R;
import com.torvibex.core.rateus.stage.BaseStage;

public final class NegativeStage extends BaseStage {

    @Override
    public final int getTitleRes() {
        return R.string.rate_us_stage_neg_title;
    }

    @Override
    public final int getMessageRes() {
        return R.string.rate_us_stage_neg_message;
    }

    @Override
    public final int getNegativeRes() {
        return R.string.rate_us_stage_neg_neg;
    }

    @Override
    public final int getPositiveRes() {
        return R.string.rate_us_stage_neg_pos;
    }

}
