/*
 * Wraps a tracker so each event name is logged at most once per saved-file count, tagged with that
 * count, and only while the count is at most 20.
 */
package com.torvibex.ringtoneslices.data;

import com.torvibex.core.analytics.BaseEventSink;
import com.torvibex.core.analytics.tracker.Tracker;

public final class RingtoneCache extends BaseEventSink {

	/*===============================================[  FIELDS  ]======================================================*/
	private AppPreferences preferences;

	/*================================================================================================================*/
	public RingtoneCache(Tracker tracker, AppPreferences preferences) {
		super(tracker);
		this.preferences = preferences;
	}

	/*=======================================[  INTERFACE IMPLEMENTATIONS  ]===========================================*/
	@Override public final void logEvent(final String event) {

		// Without preferences there is no count to scope by, so the event passes through
		// unchanged.
		if(preferences == null) {
			super.logEvent(event);
			return;
		}

		// track up to 20 files
		final int numberOfSavedFiles = preferences.getSavedFilesCount();
		// The event name doubles as the preference key holding the count it was last logged at.
		final boolean tracked = numberOfSavedFiles == preferences.getInt(event);
		if(!tracked && numberOfSavedFiles <= 20) {
			// Example: event "share" with 3 saved files logs "main_share_3" once; later calls at
			// count 3 are skipped until the count changes.
			final String scopedEvent = "main_" + event + "_" + numberOfSavedFiles;
			preferences.putInt(event, numberOfSavedFiles);
			super.logEvent(scopedEvent);
		}
	}
}
