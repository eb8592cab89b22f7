/*
 * Keeps the app's counters and last browsed folder in the inherited preference store, each under a
 * Key whose stored name is set in the static block, and reads a feature flag from Firebase Remote
 * Config. The saved-file count is read from a current key with a legacy key as fallback, but
 * written only to the current key, so the legacy value carries over on the first increment.
 */
package com.torvibex.ringtoneslices.data;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torvibex.core.analytics.Analytics;
import com.torvibex.core.util.Prefs;
import com.torvibex.core.rateus.PrefStore;

public final class AppPreferences extends PrefStore {

	/*===============================================[  FIELDS  ]======================================================*/
	private Analytics analytics = Analytics.getInstance();

	/*===============================================[  PUBLIC  ]======================================================*/
	public static boolean isMp3Enabled() {
		// Static and independent of stored preferences; the value is whatever Remote Config
		// currently holds for this key.
		final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		return remoteConfig.getBoolean("config_mp3_enabled");
	}

	/*================================================================================================================*/
	public AppPreferences(Prefs prefs) {
		super(prefs);
	}

	/*================================================================================================================*/

	public final int getSavedFilesCount() {
		// The legacy value is only the default of the outer read, so it counts only until the
		// current key holds a value.
		return preferences.get(getString(Key.SAVE_FILES_NUMBER), preferences.get(getString(Key.SAVE_FILES_NUMBER_LEGACY), 0));
	}

	public final void incrementSavedFilesCount() {
		String key = getString(Key.SAVE_FILES_NUMBER);

		// Example: a legacy count of 7 and no current key gives 8, written under the current key;
		// the legacy entry is left as it was.
		final int newValue = getSavedFilesCount() + 1;
		preferences.put(key, newValue);

		// Mirrors the new count into an analytics attribute as text.
		analytics.setAttribute("saved_files", String.valueOf(newValue));
	}

	public final void setMarketingAdCount(int count) {
		String key = getString(Key.MARKETING_SHOWN_AD_FOR_FILES_COUNT);
		preferences.put(key, count);
	}

	public final int getMarketingAdCount() {
		String key = getString(Key.MARKETING_SHOWN_AD_FOR_FILES_COUNT);
		return preferences.get(key, 0);
	}

	public final void incrementMarkerHintCount() {
		final int newValue = preferences.get(getString(Key.TIMES_MARKER_HINT_WAS_SHOWN), 0) + 1;
		preferences.put(getString(Key.TIMES_MARKER_HINT_WAS_SHOWN), newValue);
	}

	public final boolean shouldShowMarkerHint() {
		// Counts below 2 allow the hint, so it shows on the first two occasions when each showing
		// is followed by incrementMarkerHintCount.
		return preferences.get(getString(Key.TIMES_MARKER_HINT_WAS_SHOWN), 0) < 2;
	}

	public final String getLastFolder() {
		String key = getString(Key.FILE_LAST_FOLDER);
		return preferences.get(key, "");
	}

	public final void setLastFolder(String lastFolder) {
		String key = getString(Key.FILE_LAST_FOLDER);
		preferences.put(key, lastFolder);
	}

	/*=============================================[  PUBLIC INNER  ]==================================================*/
	public enum Key implements PrefStore.Key {

		FILE_LAST_FOLDER,
		SAVE_FILES_NUMBER,
		SAVE_FILES_NUMBER_LEGACY,
		MARKETING_SHOWN_AD_FOR_FILES_COUNT,
		TIMES_MARKER_HINT_WAS_SHOWN
	}

	/*===============================================[  STATIC  ]======================================================*/
	// Registers the stored preference name of each key
	static {
		defaults.put(Key.FILE_LAST_FOLDER, Key.FILE_LAST_FOLDER.name());
		defaults.put(Key.SAVE_FILES_NUMBER, Key.SAVE_FILES_NUMBER.name());
		defaults.put(Key.TIMES_MARKER_HINT_WAS_SHOWN, Key.TIMES_MARKER_HINT_WAS_SHOWN.name());
		// Only the legacy key maps to a name other than its constant's own.
		defaults.put(Key.SAVE_FILES_NUMBER_LEGACY, "numberOfSavedRingtones");
		defaults.put(Key.MARKETING_SHOWN_AD_FOR_FILES_COUNT, Key.MARKETING_SHOWN_AD_FOR_FILES_COUNT.name());
	}
}
