/*
 * A support-library dialog fragment that holds a public presenter of the chosen DialogPresenter
 * type.
 */
package com.torvibex.core.arch.fragment.dialog;

import android.support.v4.app.DialogFragment;

public class BaseDialogFragment<L extends DialogPresenter> extends DialogFragment {

  public L presenter;

}
