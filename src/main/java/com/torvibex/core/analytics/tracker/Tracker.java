/*
 * Declares the calls each tracker takes: plain and timed events, errors, attributes and a user id.
 * Only the two-argument logEvent marks its map as nullable.
 */
package com.torvibex.core.analytics.tracker;

import android.support.annotation.Nullable;

import java.util.Map;

public interface Tracker {

  void logEvent(String event, @Nullable Map<String, String> params);

  void logEvent(String event);

  void startTimedEvent(String event, Map<String, String> params);

  void stopTimedEvent(String event);

  void logError(String event, Exception ex);

  void setAttribute(String key, String value);

  void setUserId(String user);
}
