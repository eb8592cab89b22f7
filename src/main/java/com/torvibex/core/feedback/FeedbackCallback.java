package com.torvibex.core.feedback;

/**
 * The two ends of the rate-us flow: contact us, or rate the app.
 */
public interface FeedbackCallback {

    void onContactUs();

    void onRateApp();

}
