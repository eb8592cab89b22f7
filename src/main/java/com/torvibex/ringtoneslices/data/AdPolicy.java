/*
 * Decides, from the saved-file count in AppPreferences and a threshold read from Firebase Remote
 * Config, whether a marketing ad should appear; isSatisfied doubles as a Condition that holds
 * while the user is still below that threshold.
 */
package com.torvibex.ringtoneslices.data;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torvibex.core.rateus.Condition;

public final class AdPolicy implements Condition {

	/*===============================================[  FIELDS  ]======================================================*/
	public AppPreferences preferences;
	public FirebaseRemoteConfig remoteConfig;

	/*================================================================================================================*/
	public AdPolicy(AppPreferences preferences) {
		this.preferences = preferences;
		remoteConfig = FirebaseRemoteConfig.getInstance();
	}

	public final boolean shouldShowAd() {

		// Below the threshold no ad shows; e.g. a threshold of 3 with 2 saved files returns false
		// here.
		if(isSatisfied()) {
			return false;
		}

		int adCount = preferences.getMarketingAdCount();
		// Only reads the stored ad count: with 5 saved files and a stored count of 5 no ad is due,
		// with 4 it is.
		boolean adAlreadyShown = preferences.getSavedFilesCount() == adCount;
		return !adAlreadyShown;
	}

	/*=======================================[  INTERFACE IMPLEMENTATIONS  ]===========================================*/
	@Override
	public final boolean isSatisfied() {
		return preferences.getSavedFilesCount() < getInitialImpression();
	}

	/*===============================================[  PRIVATE  ]=====================================================*/
	private int getInitialImpression() {
		return (int) remoteConfig.getLong("saved_files_initial_impression");
	}
}
