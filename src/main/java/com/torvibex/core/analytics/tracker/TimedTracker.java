/*
 * Turns a start/stop pair into one logged event. startTimedEvent records the start time and
 * attributes under the event name. stopTimedEvent measures the elapsed time, sorts it into a
 * readable bucket label and logs the event with that label as "event_time" plus the stored
 * attributes. A stop with no matching start logs nothing, and starting the same name again
 * replaces the earlier start.
 */
package com.torvibex.core.analytics.tracker;

import android.support.annotation.CallSuper;

import java.util.HashMap;
import java.util.Map;

public abstract class TimedTracker extends BaseTracker {

  /**
   * Entries are kept after stopTimedEvent, so a second stop for the same name logs again, timed
   * from the same start.
   */
  private Map<String, Long> eventStartTimes = new HashMap<>();
  private Map<String, Map<String,String>> eventAttributes = new HashMap<>();

  @Override
  public final void startTimedEvent(String event, Map<String, String> attributes) {
    eventStartTimes.put(event, System.currentTimeMillis());
    eventAttributes.put(event, attributes);
  }

  @CallSuper
  @Override
  public final void stopTimedEvent(String event) {
    if (eventStartTimes.containsKey(event)) {
      Map<String, String> attributes = eventAttributes.get(event);
      long timePassed = System.currentTimeMillis() - eventStartTimes.get(event);
      String timeTag;

      // Each bucket is named by its upper bound: 320 ms gives "< 500ms" and 1200 ms gives "<
      // 1.25sec". From 5000 ms up the whole seconds are rounded down, so 7800 ms gives "> 7sec".
      if (timePassed == 0) {
        timeTag = "0ms";
      }
      else if (timePassed < 100) {
        timeTag = "< 100ms";
      }
      else if (timePassed < 250) {
        timeTag = "< 250ms";
      }
      else if (timePassed < 500) {
        timeTag = "< 500ms";
      }
      else if (timePassed < 750) {
        timeTag = "< 750ms";
      }
      else if (timePassed < 1000) {
        timeTag = "< 1sec";
      }
      else if (timePassed < 1250) {
        timeTag = "< 1.25sec";
      }
      else if (timePassed < 1500) {
        timeTag = "< 1.5sec";
      }
      else if (timePassed < 1750) {
        timeTag = "< 1.75sec";
      }
      else if (timePassed < 2000) {
        timeTag = "< 2sec";
      }
      else if (timePassed < 2500) {
        timeTag = "< 2.5sec";
      }
      else if (timePassed < 3000) {
        timeTag = "< 3sec";
      }
      else if (timePassed < 3500) {
        timeTag = "< 3.5sec";
      }
      else if (timePassed < 4000) {
        timeTag = "< 4sec";
      }
      else if (timePassed < 4500) {
        timeTag = "< 4.5sec";
      }
      else if (timePassed < 5000) {
        timeTag = "< 5sec";
      }
      else {
        timeTag = "> " + (timePassed / 1000) + "sec";
      }

      Map<String, String> allAttributes = new HashMap<>();
      allAttributes.put("event_time", timeTag);
      // Stored attributes go in after event_time, so an attribute with the key "event_time"
      // replaces the label.
      if (attributes != null && !attributes.isEmpty()) {
        allAttributes.putAll(attributes);
      }

      // Calls the subclass's two-argument logEvent; CrashlyticsTracker, for example, sends it to
      // Answers.
      logEvent(event, allAttributes);
    }
  }
}
