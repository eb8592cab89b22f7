/*
 * Checks what the analytics layer passes on to a tracker, using a Recorder that writes each call
 * down as one string. Events sent through PrefixedTracker go through an Analytics built around the
 * recorder and may arrive from other threads, so sent() waits for a given count before it copies
 * the list. The tests on TimedTracker and RingtoneCache call them directly and read the list at
 * once.
 */
package com.torvibex.ringtoneslices;

import static org.junit.Assert.assertEquals;

import com.torvibex.core.analytics.Analytics;
import com.torvibex.core.analytics.PrefixedTracker;
import com.torvibex.core.analytics.tracker.TimedTracker;
import com.torvibex.core.util.Prefs;
import com.torvibex.ringtoneslices.data.AppPreferences;
import com.torvibex.ringtoneslices.data.RingtoneCache;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AnalyticsTest extends AppTest {

    /** Writes down what reaches it. */
    private static final class Recorder extends TimedTracker {
        /**
         * A synchronized list, because calls may be added off the test thread while sent() polls
         * its size.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void logEvent(String event, Map<String, String> params) {
            // Copying params into a TreeMap sorts the keys, so the expected strings stay the same
            // whatever order the map gives.
            calls.add(event + (params == null ? "" : " " + new java.util.TreeMap<>(params)));
        }

        @Override
        public void logError(String event, Exception exception) {
            calls.add("error " + event);
        }

        @Override
        public void setAttribute(String key, String value) {
            calls.add(key + "=" + value);
        }

        @Override
        public void setUserId(String user) {
            calls.add("user " + user);
        }
    }

    private static Recorder install() {
        Recorder recorder = new Recorder();
        // The Analytics object is not kept here; PrefixedTracker reaches the recorder through it.
        new Analytics(List.of(recorder));
        return recorder;
    }

    private static List<String> sent(Recorder recorder, int count) {
        // AppHost.waitFor runs the main looper until the count is reached or twenty seconds pass.
        AppHost.waitFor(() -> recorder.calls.size() >= count);
        return new ArrayList<>(recorder.calls);
    }

    @Test
    public void prefixedEventsFanOutWithTheUserTaggedAndErrorsAddAnEvent() {
        Recorder recorder = install();

        new PrefixedTracker("edit_").logEvent("Play", null);
        new PrefixedTracker("edit_").logError("load", new IllegalStateException("broken"));

        // Each event brings a "user" entry tagged with the event. An error brings its own entry
        // plus an extra "error_" event whose params carry the exception's class, message and full
        // text.
        assertEquals(List.of("edit_Play", "user log_edit_Play", "error edit_load",
                "error_edit_load {exception_class=IllegalStateException, exception_message=broken, "
                        + "full_exception=IllegalStateException: broken}", "user error_load"), sent(recorder, 5));
    }

    @Test
    public void timedEventsCarryTheirDurationBucket() throws InterruptedException {
        Recorder recorder = new Recorder();

        // Stopping an event that was never started must record nothing.
        recorder.stopTimedEvent("never_started");
        recorder.startTimedEvent("save", Map.of("format", "wav"));
        // 260 ms falls in the "< 500ms" bucket that is put into event_time.
        Thread.sleep(260);
        recorder.stopTimedEvent("save");
        // An event_time the caller sets itself is kept and not replaced by a bucket.
        recorder.startTimedEvent("load", Map.of("event_time", "mine"));
        recorder.stopTimedEvent("load");

        assertEquals(List.of("save {event_time=< 500ms, format=wav}", "load {event_time=mine}"), recorder.calls);
    }

    @Test
    public void theCacheLogsAnEventOncePerSavedCountFromOneUpToTwenty() {
        Recorder recorder = new Recorder();
        AppPreferences preferences = new AppPreferences(Prefs.getInstance());
        RingtoneCache cache = new RingtoneCache(recorder, preferences);

        // With no saved files nothing is logged. At count 1 only the first call logs main_share_1,
        // at 2 main_share_2, and at 22, past twenty, nothing is logged.
        cache.logEvent("share");
        preferences.incrementSavedFilesCount();
        cache.logEvent("share");
        cache.logEvent("share");
        preferences.incrementSavedFilesCount();
        cache.logEvent("share");
        for (int i = 0; i < 20; i++) {
            preferences.incrementSavedFilesCount();
        }
        cache.logEvent("share");

        assertEquals(List.of("main_share_1", "main_share_2"), recorder.calls);
    }

    @Test
    public void sinkEventsAreSentOncePerParameterSetAndClicksGetASuffix() {
        Recorder recorder = new Recorder();
        // Null preferences are allowed when the cache is used only to send events.
        RingtoneCache sink = new RingtoneCache(recorder, null);

        // A repeated event with the same params is sent once. A new param set is sent again, and a
        // click gets "_click" added.
        sink.trackEvent("file_formats", Map.of("file_format", "ogg"));
        sink.trackEvent("file_formats", Map.of("file_format", "ogg"));
        sink.trackEvent("file_formats", Map.of("file_format", "flac"));
        sink.trackClick("rate");

        assertEquals(List.of("file_formats {file_format=ogg}", "file_formats {file_format=flac}", "rate_click"), recorder.calls);
    }
}
