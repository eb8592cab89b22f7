package com.torvibex.core.util;

import com.torvibex.core.arch.fragment.dialog.DialogPresenter;

import java.io.Serializable;

/**
 * ShareDialog calls onChosen when the user picks an app in its list.
 */
public interface ChooserCallback extends DialogPresenter, Serializable {
    void onChosen();
}
