package com.torvibex.core.analytics.tracker;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.a.ab;
import com.crashlytics.android.a.ad;
import com.crashlytics.android.a.b;
import com.crashlytics.android.a.c;
import com.crashlytics.android.a.e;
import com.crashlytics.android.a.f;
import com.crashlytics.android.a.m;
import com.crashlytics.android.c.l;

import java.util.Locale;
import java.util.Map;

/**
 * Each null builder field is filled with a new default instance, and the resulting Crashlytics is
 * passed along with the context.
 */
public final class CrashlyticsTracker extends TimedTracker {

  public CrashlyticsTracker(Context context) {
    Crashlytics.Builder builder = new Crashlytics.Builder();
    if (builder.d != null) {

      if (builder.c != null) {
        throw new IllegalStateException("Must not use Deprecated methods delay(), disabled(), listener(), pinningInfoProvider() with core()");
      }

      l.a_2 coreBuilder = builder.d;

      // A negative value is replaced by 1f before construction.
      if (coreBuilder.a < 0) {
        coreBuilder.a = 1f;
      }

      builder.c = new l(coreBuilder.a, coreBuilder.b, coreBuilder.c, coreBuilder.d);
    }

    if (builder.a == null) {
      builder.a = new b();
    }

    if (builder.b == null) {
      builder.b = new com.crashlytics.android.b.a_2();
    }

    if (builder.c == null) {
      builder.c = new l();
    }

    a.a.a.a.c.a(
        context,
        new Crashlytics(
            builder.a,
            builder.b,
            builder.c
        ),
        new b());
  }

  @Override
  public final void logEvent(final String event, final Map<String, String> attributes) {
    // Attributes are copied into the custom event. Pairs rejected by the two checks are skipped,
    // and so are new keys once the limit is reached.
    final m customEvent = new m(event);

    if(attributes!=null) {
      for (String key : attributes.keySet()) {
        String value = attributes.get(key);

        c eventBuilder = customEvent.c_3;

        if(!eventBuilder.a.a(key, "key") && !eventBuilder.a.a(value, "value")) {
          key = eventBuilder.a.a(key);
          value = eventBuilder.a.a(value);
          e limits = eventBuilder.a;
          Map<String, Object> attrMap = eventBuilder.b;
          boolean stop = false;
          // An existing key may still be overwritten after the limit is reached.
          if (attrMap.size() >= limits.a_4 && !attrMap.containsKey(key)) {
            String format = "Limit of %d attributes reached, skipping attribute";
            Object[] formatArgs = new Object[1];
            formatArgs[0] = limits.a_4;
            String errorMsg = String.format (Locale.US, format, formatArgs);
            // This exception is passed on, not thrown, and the attribute is then skipped.
            limits.a(new IllegalArgumentException (errorMsg));
            stop = true;

          }


          if(!stop) {
            eventBuilder.b.put(key, value);
          }
        }

      }
    }

    b answers = b.c();
    // When this flag is set, the event is not forwarded and only the message call runs.
    if(answers.a_4) {
      a.a.a.a.c.a().b("Answers", "Method " + "logCustom" + " is not supported when using Crashlytics through Firebase.");
    }
    else {
      // Nothing is sent when answers.b_3 is null.
      if (answers.b_3 != null) {
        ab answersImpl = answers.b_3;
        a.a.a.a.c.a();
        new StringBuilder ("Logged custom event: ").append(customEvent);
        f analyticsEvent = answersImpl.b;
        ad.a_2 eventBuilder = new ad.a_2(ad.b.CUSTOM);
        eventBuilder.d = customEvent.a;
        eventBuilder.e = customEvent.c_3.b;
        analyticsEvent.a(eventBuilder, false, false);
      }

    }
  }

  /**
   * Only the exception is passed on, and the event name is not used.
   */
  @Override public final void logError(String event, Exception exception) {
    Crashlytics.a(exception);
  }

  @Override public final void setAttribute(String key, String value) {
    Crashlytics.a(key, value);
  }

  @Override public final void setUserId(String user) {
    Crashlytics.a(user);
  }
}
