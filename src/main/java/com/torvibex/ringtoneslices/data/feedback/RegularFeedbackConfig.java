/*
 * Same feedback labels as FeedbackConfig, but with the regular rather than the premium mail
 * subject.
 */
package com.torvibex.ringtoneslices.data.feedback;

import com.torvibex.core.util.Strings;
import com.torvibex.ringtoneslices.R;

public final class RegularFeedbackConfig extends FeedbackConfig {

	@Override public final String getSubject() {
		return Strings.getString(R.string.feedback_subject_regular_email);
	}
}
