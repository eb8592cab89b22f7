/*
 * Base support Fragment whose lifecycle overrides build a tag from the class name and hash code
 * and then call the Fragment method, so subclasses keep the normal framework behavior. It also
 * gives subclasses a shared Handler on the main looper.
 */
package com.torvibex.core.arch.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * A base application Fragment.
 */
public class BaseFragment extends Fragment {

    /**
     * The field is static, so a single Handler serves every fragment, and anything posted to it
     * runs on the main thread.
     */
    @SuppressWarnings("unused")
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    @CallSuper
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String logTag = getLogTag();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        String logTag = getLogTag();
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        String logTag = getLogTag();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        String logTag = getLogTag();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        String logTag = getLogTag();
        super.onStart();
    }

    @Override
    public void onResume() {
        String logTag = getLogTag();
        super.onResume();
    }

    @Override
    public void onPause() {
        String logTag = getLogTag();
        super.onPause();
    }

    @Override
    public void onStop() {
        String logTag = getLogTag();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        String logTag = getLogTag();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        String logTag = getLogTag();
        super.onDetach();
    }

    private String getLogTag() {
        // Uses the same format as the activity tag, for example HomeFragment@1234, so instances of
        // one fragment class can be told apart.
        return getClass().getSimpleName() + "@" + this.hashCode();
    }
}
