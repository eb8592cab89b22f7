// Stand-in for Crashlytics' Answers event attributes (not served here).
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AnswersAttributes {
    public final AnswersEventValidator validator = new AnswersEventValidator();
    public final Map<String, Object> attributes = new LinkedHashMap<>();
}
