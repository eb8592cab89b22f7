package com.torvibex.core.billing;

public interface BillingAnalytics {

    public abstract void logEvent(String event);

    public abstract void logEventWithValue(String value, String event);

    public abstract void logEventWithFlag(String value, boolean flag);

    public abstract void flush();

}
