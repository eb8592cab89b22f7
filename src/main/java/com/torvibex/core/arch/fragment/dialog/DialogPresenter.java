/*
 * An interface with no methods that bounds BaseDialogFragment's presenter type.
 */
package com.torvibex.core.arch.fragment.dialog;

public interface DialogPresenter {
}
