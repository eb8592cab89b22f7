/*
 * Sends events, errors, attributes and user ids to Crashlytics and Answers through Fabric. The
 * constructor puts the Crashlytics kit together from a builder's fields, gives any missing part a
 * default, and starts Fabric with that kit and a separate Answers instance. logEvent builds an
 * Answers custom event by hand, applies the validator's length and count limits to each attribute,
 * and then passes the event straight to the Answers events handler. Timed events come from
 * TimedTracker, which reports them through this logEvent.
 */
package com.torvibex.core.analytics.tracker;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.AnswersAttributes;
import com.crashlytics.android.answers.AnswersEventValidator;
import com.crashlytics.android.answers.AnswersEventsHandler;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.SessionAnalyticsManager;
import com.crashlytics.android.answers.SessionEvent;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;

import java.util.Locale;
import java.util.Map;

import io.fabric.sdk.android.Fabric;

public final class CrashlyticsTracker extends TimedTracker {

  public CrashlyticsTracker(Context context) {
    Crashlytics.Builder builder = new Crashlytics.Builder();
    if (builder.coreBuilder != null) {

      // A builder that has both a coreBuilder and a finished core is rejected.
      if (builder.core != null) {
        throw new IllegalStateException("Must not use Deprecated methods delay(), disabled(), listener(), pinningInfoProvider() with core()");
      }

      CrashlyticsCore.Builder coreBuilder = builder.coreBuilder;

      if (coreBuilder.delay < 0) {
        coreBuilder.delay = 1f;
      }

      builder.core = new CrashlyticsCore(coreBuilder.delay, coreBuilder.listener, coreBuilder.pinningInfoProvider, coreBuilder.disabled);
    }

    // Each missing part gets a default instance, so the Crashlytics constructor below always
    // receives all three.
    if (builder.answers == null) {
      builder.answers = new Answers();
    }

    if (builder.beta == null) {
      builder.beta = new Beta();
    }

    // Reached only when the builder held neither a core nor a coreBuilder.
    if (builder.core == null) {
      builder.core = new CrashlyticsCore();
    }

    Fabric.with(
        context,
        new Crashlytics(
            builder.answers,
            builder.beta,
            builder.core
        ),
        new Answers());
  }

  @Override
  public final void logEvent(final String event, final Map<String, String> attributes) {
    final CustomEvent customEvent = new CustomEvent(event);

    // A null map, such as the one the one-argument logEvent passes, gives an event with no
    // attributes.
    if(attributes!=null) {
      for (String key : attributes.keySet()) {
        String value = attributes.get(key);

        AnswersAttributes customAttributes = customEvent.customAttributes;

        // An entry is added only if the validator's isNull check passes for both key and value.
        // Both are then cut by limitStringLength before the count limit is checked.
        if(!customAttributes.validator.isNull(key, "key") && !customAttributes.validator.isNull(value, "value")) {
          key = customAttributes.validator.limitStringLength(key);
          value = customAttributes.validator.limitStringLength(value);
          AnswersEventValidator limits = customAttributes.validator;
          Map<String, Object> attrMap = customAttributes.attributes;
          boolean stop = false;
          // A new key is refused once the map holds maxNumAttributes entries, but an existing key
          // can still be overwritten. Example: with a limit of 20 and 20 keys stored, a 21st
          // distinct key is reported through logException and dropped.
          if (attrMap.size() >= limits.maxNumAttributes && !attrMap.containsKey(key)) {
            String format = "Limit of %d attributes reached, skipping attribute";
            String errorMsg = String.format(Locale.US, format, limits.maxNumAttributes);
            limits.logException(new IllegalArgumentException (errorMsg));
            stop = true;

          }


          if(!stop) {
            customAttributes.attributes.put(key, value);
          }
        }

      }
    }

    Answers answers = Answers.getInstance();
    // With firebaseEnabled set, only a debug line is logged and the event is not sent.
    if(answers.firebaseEnabled) {
      Fabric.getLogger().d("Answers", "Method logCustom is not supported when using Crashlytics through Firebase.");
    }
    else {
      // Nothing is sent when answers.analyticsManager is null.
      if (answers.analyticsManager != null) {
        SessionAnalyticsManager analyticsManager = answers.analyticsManager;
        AnswersEventsHandler eventsHandler = analyticsManager.eventsHandler;
        // The session event gets the custom event's own attribute map, not a copy.
        SessionEvent.Builder eventBuilder = new SessionEvent.Builder(SessionEvent.Type.CUSTOM);
        eventBuilder.customType = customEvent.eventName;
        eventBuilder.customAttributes = customEvent.customAttributes.attributes;
        eventsHandler.processEvent(eventBuilder, false, false);
      }

    }
  }

  /**
   * Only the exception is reported; the event name is not used.
   */
  @Override public final void logError(String event, Exception exception) {
    Crashlytics.logException(exception);
  }

  @Override public final void setAttribute(String key, String value) {
    Crashlytics.setString(key, value);
  }

  @Override public final void setUserId(String user) {
    Crashlytics.setUserIdentifier(user);
  }
}
