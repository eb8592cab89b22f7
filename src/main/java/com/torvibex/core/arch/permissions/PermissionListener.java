/*
 * Callbacks that report a permission request's outcome: granted, denied with a rationale flag, or
 * a rationale is needed before asking.
 */
package com.torvibex.core.arch.permissions;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(boolean shouldShowRationale);

    void onRationaleRequired();

}
