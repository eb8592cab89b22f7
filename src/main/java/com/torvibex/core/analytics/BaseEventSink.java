/*
 * Adapts a Tracker to EventSink. Clicks become events with a "_click" suffix, and tracked events
 * are logged only when their parameter values are new for that event name, as recorded in Prefs.
 */
package com.torvibex.core.analytics;

import com.torvibex.core.analytics.tracker.Tracker;
import com.torvibex.core.util.Prefs;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class BaseEventSink implements EventSink {

  public Tracker tracker;

  public BaseEventSink(Tracker tracker) {
    this.tracker = tracker;
  }

  public void logEvent(String event) {
    this.tracker.logEvent(event);
  }

  @Override
  public final void trackEvent(String name, Map<String, String> params) {
    final Prefs prefs = Prefs.getInstance();
    // Each distinct set of parameter values is reported only once per event name
    Set<String> events = prefs.get(name, Collections.<String>emptySet());
    // The match uses only the string form of the values collection, such as "[a, b]", so keys play
    // no part and two maps with the same values in the same order count as one.
    if (!events.contains(params.values().toString())) {
      tracker.logEvent(name, params);
      // A new set is built rather than adding to the stored one, whose default here is the
      // immutable empty set.
      Set<String> newEvents = new HashSet<>();
      newEvents.addAll(events);
      newEvents.add(params.values().toString());
      prefs.put(name, newEvents);
    }
  }

  @Override
  public final void trackClick(String event) {
    tracker.logEvent(event + "_click");
  }
}
