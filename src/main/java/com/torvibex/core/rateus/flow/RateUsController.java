/*
 * Drives the Rate Us dialog as a chain of stages: show() presents the ask stage, and each answer
 * either opens the like or dislike stage or ends the flow. Every choice is tracked as a click
 * event, and the final accepting choices call onRateApp or onContactUs on the feedback callback.
 * attach() must be called before show(); otherwise show() does nothing.
 */
package com.torvibex.core.rateus.flow;

import com.torvibex.core.analytics.EventSink;
import com.torvibex.core.arch.ui.fragment.DelayedTask;
import com.torvibex.core.arch.ui.fragment.ScheduledTask;
import com.torvibex.core.dialog.ActionHandler;
import com.torvibex.core.feedback.FeedbackCallback;
import com.torvibex.core.rateus.Condition;
import com.torvibex.core.rateus.RateResult;
import com.torvibex.core.rateus.stage.StageStrings;
import com.torvibex.core.rateus.stage.impl.StageProvider;

/**
 * Controls Rate Us dialog workflow. Handles different stages:
 *
 * <p/>Ask -> Like? -> Rate | Nothing
 * <p/> |
 * <p/> V
 * <p/>Dislike? -> Contact Us | Nothing
 */
public final class RateUsController {

    //<editor-fold desc="Members">

    private final StageStrings askStage;
    final StageStrings likeStage;
    final StageStrings dislikeStage;

    private final Condition condition;

    /**
     * Set only by attach(); the stage callbacks read these fields when they run, so a later
     * attach() changes where follow-up stages and feedback go.
     */
    ActionHandler dialog;
    FeedbackCallback feedback;
    EventSink analytics;

    //</editor-fold>

    //<editor-fold desc="User Api">

    public final void attach(ActionHandler dialog, FeedbackCallback feedback) {
        this.dialog = dialog;
        this.feedback = feedback;
    }

    public final void show() {
        if (dialog != null && feedback != null) {
            // The ScheduledTask opens the dislike stage and the DelayedTask opens the like stage;
            // in each nested stage it is the DelayedTask that calls feedback.
            dialog.handle(askStage, new ScheduledTask() {
                @Override
                public void run() {
                    analytics.trackClick("rate_us_do_not_like_app");
                    RateResult result = RateResult.DO_NOT_LIKE_APP;
                    dialog.handle(dislikeStage, new ScheduledTask() {
                        @Override
                        public void run() {
                            // Declining here ends the flow with only the click tracked.
                            analytics.trackClick("rate_us_refused_to_contact_us");
                        }
                    }, new DelayedTask() {
                        @Override
                        public void run() {
                            analytics.trackClick("rate_us_contact_us");
                            feedback.onContactUs();
                        }
                    });
                }
            }, new DelayedTask() {
                @Override
                public void run() {
                    analytics.trackClick("rate_us_like_app");
                    dialog.handle(likeStage, new ScheduledTask() {
                        @Override
                        public void run() {
                            analytics.trackClick("rate_us_refused_to_rate_app");
                            RateResult result = RateResult.REFUSED_TO_RATE;
                        }
                    }, new DelayedTask() {
                        @Override
                        public void run() {
                            analytics.trackClick("rate_us_rate_app");
                            RateResult result = RateResult.RATED;
                            feedback.onRateApp();
                        }
                    });
                }
            });
        } else {
            //stop here, dialog or feedback is null
            return;
        }
    }

    //</editor-fold>

    //<editor-fold desc="Internal API">

    public RateUsController(StageProvider stageProvider, Condition condition, EventSink analytics) {
        // Stages are fetched once at construction, so the provider is not consulted again on later
        // show() calls.
        this.askStage = stageProvider.getAskStage();
        this.likeStage = stageProvider.getLikeStage();
        this.dislikeStage = stageProvider.getDislikeStage();

        this.condition = condition;
        this.analytics = analytics;
    }

    //</editor-fold>

}
