/*
 * Declares how callers report clicks and named events with parameters.
 */
package com.torvibex.core.analytics;

import java.util.Map;

public interface EventSink {
  void trackClick(String event);

  void trackEvent(String event, Map<String, String> params);
}
