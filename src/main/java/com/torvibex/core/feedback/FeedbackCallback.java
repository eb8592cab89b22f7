package com.torvibex.core.feedback;

/**
 * Two outcomes a feedback prompt reports back: send or cancel.
 */
public interface FeedbackCallback {

    void onSend();

    void onCancel();

}
