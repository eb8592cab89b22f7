// Stand-in for Crashlytics' Answers custom event (not served here): a name and its attributes.
package com.crashlytics.android.answers;

public final class CustomEvent {

    public final String eventName;
    public final AnswersAttributes customAttributes = new AnswersAttributes();

    public CustomEvent(String name) {
        this.eventName = name;
    }

    @Override
    public String toString() {
        return eventName + customAttributes.attributes;
    }
}
