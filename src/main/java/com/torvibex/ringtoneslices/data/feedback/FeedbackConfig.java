package com.torvibex.ringtoneslices.data.feedback;

import com.torvibex.core.arch.model.base.BaseModel;
import com.torvibex.core.util.Strings;
import com.torvibex.core.rateus.stage.LabelSource;
import com.torvibex.ringtoneslices.R;

/**
 * Feedback mail labels from string resources. Only getSubject is overridable; by default it
 * gives the premium subject.
 */
public class FeedbackConfig extends BaseModel implements LabelSource {

	@Override public final String getReceiver() {
		return Strings.getString(R.string.feedback_receiver);
	}

	@Override public String getSubject() {
		return Strings.getString(R.string.feedback_subject_premium_email);
	}

	@Override public final String getHint() {
		return Strings.getString(R.string.feedback_hint);
	}
}
