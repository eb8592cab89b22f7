package com.torvibex.core.analytics.tracker;

/**
 * Sends the one-argument logEvent to the two-argument form with null attributes.
 */
public abstract class BaseTracker implements Tracker {
  @Override
  public final void logEvent(String event) {
    logEvent(event, null);
  }
}
