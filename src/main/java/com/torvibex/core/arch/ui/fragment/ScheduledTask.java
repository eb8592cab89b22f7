/*
 * A Runnable subtype that adds no methods, so code can recognize these tasks by their type.
 */
package com.torvibex.core.arch.ui.fragment;

public interface ScheduledTask extends Runnable {
}
