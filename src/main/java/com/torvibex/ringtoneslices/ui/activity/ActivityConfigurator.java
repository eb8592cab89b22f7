/*
 * Supplies the three rate-us prompt stages: the asking stage is built with the app name string as
 * its argument, while the like and dislike stages take no arguments. Every call builds a new stage
 * object.
 */
package com.torvibex.ringtoneslices.ui.activity;

import com.torvibex.core.analytics.Analytics;
import com.torvibex.core.arch.model.base.BaseModel;
import com.torvibex.core.rateus.stage.StageStrings;
import com.torvibex.core.rateus.stage.impl.FirstStage;
import com.torvibex.core.rateus.stage.impl.NegativeStage;
import com.torvibex.core.rateus.stage.impl.PositiveStage;
import com.torvibex.core.rateus.stage.impl.StageProvider;
import com.torvibex.core.util.Strings;
import com.torvibex.ringtoneslices.R;

public final class ActivityConfigurator extends BaseModel implements StageProvider {

    protected final Analytics analytics = Analytics.getInstance();

    @Override public StageStrings getAskStage() {
        return new FirstStage(Strings.getString(R.string.app_name));
    }

    @Override public StageStrings getLikeStage() {
        return new PositiveStage();
    }

    @Override public StageStrings getDislikeStage() {
        return new NegativeStage();
    }
}
