package com.torvibex.core.arch;

/**
 * Implemented by objects that can be bound to a target.
 * @param <L> the type of the target which instance should be bound.
 */
public interface Bindable<L> {

    /**
     * Sets the target object for this Bindable.
     * To unbind from the target object, pass null as a target.
     *
     * @param target Object that will receive events from the Bindable.
     */
    void setTarget(L target);
}
