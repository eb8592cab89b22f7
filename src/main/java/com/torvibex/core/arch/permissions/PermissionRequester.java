/*
 * Declares the permission calls a requester offers, bound to a PermissionListener that receives
 * the outcome.
 */
package com.torvibex.core.arch.permissions;

import com.torvibex.core.arch.Bindable;

public interface PermissionRequester extends Bindable<PermissionListener> {

    void checkAndRequestPermission(String permission);

    void requestPermission(String permission);

}
