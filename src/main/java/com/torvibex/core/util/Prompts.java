/*
 * Shows a bottom dialog whose title, message and button texts come from a StageStrings object,
 * running the caller's actions when a button is tapped.
 */
package com.torvibex.core.util;

import android.content.Context;
import android.support.annotation.Nullable;

import com.torvibex.core.arch.ui.fragment.DelayedTask;
import com.torvibex.core.dialog.BottomDialog;
import com.torvibex.core.rateus.stage.DefaultStageStrings;
import com.torvibex.core.rateus.stage.StageStrings;

public final class Prompts {

    /**
     * Uses the storage-permission texts. The positive button runs postponeTask; the negative
     * button does nothing here.
     */
    public static void show(Context context, DelayedTask postponeTask) {
        showWithActions(context, new DefaultStageStrings((byte) 0), null, postponeTask);
    }

    /**
     * Both actions may be null, in which case that button runs no code of its own. The builder is
     * marked with disableCancel before the dialog is built and shown at once on the given context.
     */
    public static void showWithActions(Context context, StageStrings stageStrings,
                                       @Nullable final Runnable cancelAction,
                                       @Nullable final Runnable doAction) {
        BottomDialog.Builder builder = new BottomDialog.Builder(context);
        builder.setTitle(stageStrings.getTitle())
                .setContent(stageStrings.getMessage())
                .setNegativeText(stageStrings.getNegativeText())
                .setPositiveText(stageStrings.getPositiveText())
                .setPositiveListener(new BottomDialog.ButtonClickListener() {
                    @Override
                    public void onClick() {
                        if (doAction != null) {
                            doAction.run();
                        }
                    }
                })
                .setNegativeListener(new BottomDialog.ButtonClickListener() {
                    @Override
                    public void onClick() {
                        if (cancelAction != null) {
                            cancelAction.run();
                        }
                    }
                })
                .disableCancel();
        BottomDialog dialog = builder.build();
        dialog.show();
    }
}
