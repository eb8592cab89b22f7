/*
 * Forwards each tracking call to the shared Analytics instance, putting a fixed prefix in front of
 * event names, and after each event call it also sets the user id to a string naming that call.
 * The constructor takes Analytics.getInstance(), so an Analytics must already exist when this is
 * built.
 */
package com.torvibex.core.analytics;

import android.support.annotation.Nullable;

import com.torvibex.core.analytics.tracker.BaseTracker;
import com.torvibex.core.analytics.tracker.Tracker;

import java.util.Map;

public final class PrefixedTracker extends BaseTracker {

  private String prefix;
  private Tracker tracker;

  public PrefixedTracker(String prefix) {
    this.prefix = prefix;
    tracker = Analytics.getInstance();
  }

  @Override
  public final void logEvent(String name, @Nullable Map<String, String> attributes) {
    String fullEvent = this.prefix + name;
    tracker.logEvent(fullEvent, attributes);
    // Example: prefix "home_" and name "open" log "home_open" and set the user id "log_home_open".
    setUserId("log_" + fullEvent);
  }

  @Override
  public final void startTimedEvent(String event, Map<String, String> attributes) {
    String fullEvent = prefix + event;
    tracker.startTimedEvent(prefix + event, attributes);
    setUserId("start_timed_" + fullEvent);
  }

  @Override public final void stopTimedEvent(String event) {
    String fullEvent = prefix + event;
    tracker.stopTimedEvent(prefix + event);
    setUserId("stop_timed_" + fullEvent);
  }

  @Override
  public final void logError(String event, Exception exception) {
    tracker.logError(prefix + event, exception);
    // The user id here is built from the event without the prefix, e.g. "error_open" for prefix
    // "home_" and event "open".
    setUserId("error_" + event);
  }

  @Override
  public final void setAttribute(String key, String value) {
    tracker.setAttribute(key, value);
  }

  @Override
  public final void setUserId(String user) {
    tracker.setUserId(user);
  }
}
