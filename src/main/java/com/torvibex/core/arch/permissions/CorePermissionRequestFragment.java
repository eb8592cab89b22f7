/*
 * Holds a permission result until the fragment is resumed and then passes it to
 * onPermissionsResult, so subclasses never handle a result while paused.
 * onRequestPermissionsResult stores each result and delivers it at once only when resumed;
 * otherwise onResume delivers it. The instance is retained across configuration changes, and the
 * pending result is also saved to the state bundle as a Parcelable so that it survives recreation.
 * onDetach passes null to setTarget.
 */
package com.torvibex.core.arch.permissions;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.torvibex.core.arch.ui.fragment.BindableFragment;

public abstract class CorePermissionRequestFragment extends BindableFragment<PermissionListener> implements PermissionRequester {

    /**
     * At most one result is pending; a new one replaces an undelivered one after a warning is
     * logged.
     */
    private PermissionsResult permissionsResult;
    private boolean resumed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (savedInstanceState != null) {
            // Restored only when the field is empty, so a result kept by the retained instance is
            // not replaced by the saved copy.
            if (permissionsResult == null) {
                permissionsResult = savedInstanceState.getParcelable("permissionsResult");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A result that arrived while paused is delivered here. Later results are delivered at
        // once until the next onPause.
        resumed = true;
        if (permissionsResult != null) {
            deliverPendingResult();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    private void deliverPendingResult() {
        onPermissionsResult(
                permissionsResult.requestCode,
                permissionsResult.permissions,
                permissionsResult.grantResults);
        // Cleared after delivery so that onResume does not deliver the same result again.
        permissionsResult = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Done on every detach, so a listener has to be bound again after reattaching;
        // PermissionRequestFragment refuses requests while target is null.
        setTarget(null);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionsResult != null) {
            Log.w(getClass().getSimpleName(), "Previous ActivityResult wasn't consumed yet");
        }
        // Example: a result that arrives while paused is only stored here; the next onResume
        // delivers it and clears it.
        permissionsResult = new PermissionsResult(requestCode, permissions, grantResults);

        if (resumed) {
            deliverPendingResult();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When nothing is pending this saves null, and onCreate then restores null.
        outState.putParcelable("permissionsResult", permissionsResult);
    }

    public abstract void onPermissionsResult(int requestCode,
                                             @NonNull String[] permissions,
                                             @NonNull int[] grantResults);

    static class PermissionsResult implements Parcelable {

        public static final Creator<PermissionsResult> CREATOR = new Creator<PermissionsResult>() {
            @Override
            public PermissionsResult createFromParcel(Parcel in) {
                return new PermissionsResult(in);
            }

            @Override
            public PermissionsResult[] newArray(int size) {
                return new PermissionsResult[size];
            }
        };
        private final int requestCode;
        private final String[] permissions;
        private final int[] grantResults;

        PermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }

        /**
         * Reads the fields in the order writeToParcel writes them (request code, permission
         * strings, grant results); changing one order without the other breaks restoration.
         */
        protected PermissionsResult(Parcel in) {
            requestCode = in.readInt();
            permissions = in.createStringArray();
            grantResults = in.createIntArray();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(requestCode);
            dest.writeStringArray(permissions);
            dest.writeIntArray(grantResults);
        }
    }
}
