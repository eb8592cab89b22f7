package com.torvibex.ringtoneslices.data.feedback;

import com.torvibex.core.arch.model.base.BaseModel;
import com.torvibex.core.util.Strings;
import com.torvibex.core.rateus.stage.LabelSource;
import com.torvibex.ringtoneslices.R;

/**
 * Feedback prompt labels from string resources. Only getMessage is overridable; by default it
 * gives the premium subject.
 */
public class FeedbackConfig extends BaseModel implements LabelSource {

	@Override public final String getTitle() {
		return Strings.getString(R.string.feedback_receiver);
	}

	@Override public String getMessage() {
		return Strings.getString(R.string.feedback_subject_premium_email);
	}

	@Override public final String getButtonText() {
		return Strings.getString(R.string.feedback_hint);
	}
}
