package com.torvibex.ringtoneslices.data;

import com.torvibex.core.analytics.PrefixedTracker;

/**
 * Builds RingtoneCache sinks that share one AppPreferences. They differ only in the event prefix.
 */
public final class CacheFactory {

	/*===============================================[  FIELDS  ]======================================================*/
	public AppPreferences saveCache;

	/*===============================================[  PUBLIC  ]======================================================*/
	public CacheFactory(AppPreferences saveCache) {
		this.saveCache = saveCache;
	}

	public final RingtoneCache createSaveCache() {
		return new RingtoneCache(new PrefixedTracker(""), saveCache);
	}

	public final RingtoneCache createPickerCache() {
		// Picker events are prefixed "filepick_"; save events get no prefix.
		return new RingtoneCache(new PrefixedTracker("filepick_"), saveCache);
	}
}
