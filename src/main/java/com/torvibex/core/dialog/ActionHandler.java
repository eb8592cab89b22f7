/*
 * One callback that receives stage strings together with a cancel task and an action task.
 */
package com.torvibex.core.dialog;

import com.torvibex.core.arch.ui.fragment.DelayedTask;
import com.torvibex.core.arch.ui.fragment.ScheduledTask;
import com.torvibex.core.rateus.stage.StageStrings;

public interface ActionHandler {

	void handle(StageStrings strings, ScheduledTask cancelAction, DelayedTask doAction);
}
