package com.torvibex.core.rateus.stage.impl;

import com.torvibex.core.rateus.stage.StageStrings;

public interface StageProvider {

    StageStrings getAskStage();

    StageStrings getLikeStage(); //showed in case of LIKE answer

    StageStrings getDislikeStage(); //showed in case of NOT LIKE answer

}
