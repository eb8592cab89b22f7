/*
 * Holds the four texts of one dialog stage and returns them through StageStrings. The fields are
 * package-private so that BaseStage can fill them. The no-argument constructor leaves all four
 * null, while the byte constructor loads a fixed set of string resources.
 */
package com.torvibex.core.rateus.stage;

import com.torvibex.core.arch.model.base.BaseModel;
import com.torvibex.core.util.Strings;
import com.torvibex.ringtoneslices.R;

public class DefaultStageStrings extends BaseModel implements StageStrings {

    //<editor-fold desc="Members">

    String title;
    String message;
    String negativeText;
    String positiveText;

    //</editor-fold>

    //<editor-fold desc="Methods">

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Final, so subclasses can customise only the title and message getters, as FirstStage and
     * PositiveStage do.
     */
    @Override
    public final String getNegativeText() {
        return negativeText;
    }

    @Override
    public final String getPositiveText() {
        return positiveText;
    }

    //</editor-fold>

    //<editor-fold desc="Constructors">

    public DefaultStageStrings() {
    }

    public DefaultStageStrings(byte dumb) {
        this.title = Strings.getString(R.string.error_title_storage_permission_is_needed_for_file_pick);
        this.message = Strings.getString(R.string.error_message_storage_permission_is_needed_for_file_pick);
        this.negativeText = Strings.getString(R.string.cancel);
        this.positiveText = Strings.getString(R.string.error_action_grant_permission);
    }

    //</editor-fold>

}
