/*
 * Checks one permission at a time and reports to the bound listener. It reports granted at once if
 * the permission is already held, calls onRationaleRequired if a rationale should be shown, and
 * otherwise makes a system request. The base class delivers that request's result once the
 * fragment is resumed, and it becomes a granted or denied callback.
 */
package com.torvibex.core.arch.permissions;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.torvibex.core.arch.BaseApplication;

public class PermissionRequestFragment extends CorePermissionRequestFragment {

    public static PermissionRequestFragment newInstance() {
        return new PermissionRequestFragment();
    }

    @Override
    public final void checkAndRequestPermission(final String permission) {
        // A listener must be bound first; without one this throws instead of checking.
        if (target == null) {
            throw new IllegalStateException("Requested permission without listener set. You should call setListener() first");
        }
        final boolean permissionGranted = ContextCompat.checkSelfPermission(BaseApplication.getInstance(), permission) == PackageManager.PERMISSION_GRANTED;
        if (permissionGranted) {
            target.onPermissionGranted();
        } else {
            // When a rationale is needed no request is made; the caller can then call
            // requestPermission directly.
            final boolean shouldShowRationale = shouldShowRequestPermissionRationale(permission);
            if (shouldShowRationale) {
                target.onRationaleRequired();
            } else {
                requestPermission(permission);
            }
        }
    }

    @Override
    public final void requestPermission(String permission) {
        // The same code is matched in onPermissionsResult, and results with any other code are
        // ignored.
        final int requestCode = 267;
        requestPermissions(
                new String[]{permission},
                requestCode
        );
    }

    @Override
    public final void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A result that arrives after the listener was cleared is dropped.
        if (target == null) {
            return;
        }
        switch (requestCode) {
            case 267: {
                // If request is cancelled, the result arrays are empty.
                for (int i = 0; i < grantResults.length; i++) {
                    // One callback per entry, which is one callback for the single-permission
                    // requests made here and none for a cancelled request.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // permission was granted
                        target.onPermissionGranted();

                    } else {
                        // The rationale flag is asked for again after the denial and passed to the
                        // listener.
                        final boolean shouldShowRationale = shouldShowRequestPermissionRationale(permissions[i]);

                        target.onPermissionDenied(shouldShowRationale);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

}
