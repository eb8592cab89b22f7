/*
 * Builds RingtoneCache instances that share one AppPreferences and differ only in the prefix
 * handed to PrefixedTracker, so file-picker events stand apart from save-flow events by their
 * "filepick_" prefix.
 */
package com.torvibex.ringtoneslices.data;

import com.torvibex.core.analytics.PrefixedTracker;

public final class CacheFactory {

	/*===============================================[  FIELDS  ]======================================================*/
	public AppPreferences preferences;

	/*===============================================[  PUBLIC  ]======================================================*/
	public CacheFactory(AppPreferences preferences) {
		this.preferences = preferences;
	}

	public final RingtoneCache createSaveCache() {
		return new RingtoneCache(new PrefixedTracker(""), preferences);
	}

	public final RingtoneCache createPickerCache() {
		return new RingtoneCache(new PrefixedTracker("filepick_"), preferences);
	}
}
