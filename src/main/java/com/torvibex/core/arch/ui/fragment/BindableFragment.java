package com.torvibex.core.arch.ui.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.torvibex.core.arch.Bindable;

public class BindableFragment<L> extends BaseFragment implements Bindable<L> {
    /**
     * The target object that fragment is bound to.
     */
    protected L target;

    /**
     * The target is cleared after detaching, so a detached fragment holds no reference to it;
     * subclasses must expect null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        target = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setTarget(L target) {
        this.target = target;
    }

    /**
     * Attaches this fragment to the {@link FragmentActivity}.
     * <p>
     * The fragment is added under its class simple name as a tag. If a fragment with that tag
     * is already present, that existing fragment is returned instead.
     *
     * @param activity a {@link FragmentActivity} to use.
     * @param <F>      a type of the fragment we work with.
     * @return a {@link BaseFragment} instance.
     */
    public final <F extends BaseFragment> F attachTo(FragmentActivity activity) {
        // The tag is the class simple name, so one activity holds at most one fragment of each
        // class.
        FragmentManager fm = activity.getSupportFragmentManager();
        String tag = getClass().getSimpleName();

        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(tag);

        if (fragment == null) {
            // commit() runs later, so findFragmentByTag sees this fragment only after the
            // transaction executes.
            fm.beginTransaction().add(this, tag).commit();
        } else {
            if (fragment != this) {
                // The cast to F is unchecked; a mismatched F fails at the caller with
                // ClassCastException.
                return (F) fragment;
            }
        }

        return (F) this;
    }
}
