/*
 * Base for task callbacks; receives the exception that failed a task.
 */
package com.torvibex.core.task;

public abstract class ErrorListener {

    public abstract void onError(Exception exception);

}
