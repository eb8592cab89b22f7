package com.torvibex.core.util;

import com.torvibex.core.arch.fragment.dialog.DialogPresenter;

import java.io.Serializable;

/**
 * ShareDialog calls onChosen with the package of the app the user picks in its list.
 */
public interface ChooserCallback extends DialogPresenter, Serializable {
    void onChosen(String packageName);
}
