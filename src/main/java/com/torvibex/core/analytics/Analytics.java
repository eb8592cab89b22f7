/*
 * Fans out each tracking call to a list of trackers given at construction, running every fan-out
 * as a task on one background thread, so the trackers receive calls in the order they were
 * submitted and never on the caller's thread. Constructing an Analytics stores it in a static
 * field that getInstance returns, so construction must come before any getInstance call, and a
 * later construction replaces the earlier instance. Errors reach each tracker twice: once as an
 * error and once as a derived "error_" event that carries the exception's class and message.
 */
package com.torvibex.core.analytics;

import android.support.annotation.NonNull;

import com.torvibex.core.analytics.tracker.BaseTracker;
import com.torvibex.core.analytics.tracker.Tracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Analytics extends BaseTracker {

  /**
   * Iterated on the executor thread each time a task runs, and the constructor keeps the given
   * list rather than a copy, so queued tasks see later changes made to that list.
   */
  List<? extends Tracker> trackers;
  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  public static Analytics instance;

  public Analytics(List<? extends Tracker> trackers) {
    instance = this;
    this.trackers = trackers;
  }

  public synchronized static Analytics getInstance() {
    if (instance == null) {
      throw new IllegalStateException("init() should be called before calling get()");
    }
    return instance;
  }

  @Override
  public final void logEvent(final String event, final Map<String, String> attributes) {
    buildLogMessage("log()", event, attributes);
    executor.execute(new Runnable() {
      @Override
      public void run() {
        // TODO avoid cycles, organise in tree
        for (Tracker tracker : trackers) {
          tracker.logEvent(event, attributes);
        }
      }
    });
  }

  @Override
  public final void startTimedEvent(final String event, final Map<String, String> attributes) {
    buildLogMessage("startTimedEvent()", event, null);
    executor.execute(new Runnable() {
      @Override
      public void run() {
        // TODO avoid cycles, organise in tree
        for (Tracker tracker : trackers) {
          tracker.startTimedEvent(event, attributes);
        }
      }
    });
  }

  @Override
  public final void stopTimedEvent(final String event) {
    buildLogMessage("stopTimedEvent()", event, null);
    executor.execute(new Runnable() {
      @Override
      public void run() {
        // TODO avoid cycles, organise in tree
        for (Tracker tracker : trackers) {
          tracker.stopTimedEvent(event);
        }
      }
    });
  }

  @Override
  public final void logError(final String event, final Exception exception) {
    buildLogMessage("logError()", event, exception);
    executor.execute(new Runnable() {
      @Override
      public void run() {
        for (Tracker tracker : trackers) {
          tracker.logError(event, exception);

          // A fresh map is built for each tracker, so no two trackers share one. Example: event
          // "load" with IOException("timeout") gives the event "error_load" with full_exception
          // "IOException: timeout", exception_class "IOException" and exception_message "timeout".
          final HashMap<String, String> params = new HashMap<>();
          params.put("full_exception", exception.getClass().getSimpleName() + ": " + exception.getMessage());
          params.put("exception_class", exception.getClass().getSimpleName());
          params.put("exception_message", exception.getMessage());
          tracker.logEvent("error_" + event, params);
        }
      }
    });
  }

  @Override
  public final void setAttribute(final String key, final String value) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        // TODO avoid cycles, organise in tree
        for (Tracker tracker : trackers) {
          tracker.setAttribute(key, value);
        }
      }
    });
  }

  @Override
  public final void setUserId(final String user) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        // TODO avoid cycles, organise in tree
        for (Tracker tracker : trackers) {
          tracker.setUserId(user);
        }
      }
    });
  }

  @NonNull
  private static String buildLogMessage(String type, String event, Object params) {
    String message = type + " event=" + event + "; ";
    if (params != null) {
      message += "params=" + params.toString();
    }
    return message;
  }
}
