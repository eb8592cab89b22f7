/*
 * Builds a display string of the app's version name for feedback emails, reading it from the
 * package manager under the app's own package name.
 */
package com.torvibex.core.feedback;

import android.content.pm.PackageManager;

import com.torvibex.core.arch.BaseApplication;
import com.torvibex.core.util.AppPackage;

public final class AppVersion {

    public static String getAppVersion() {
        String version = "App version ";
        // If the package lookup fails, the exception is swallowed and only the "App version "
        // prefix is returned.
        try {
            version += BaseApplication.getInstance().getPackageManager()
                    .getPackageInfo(AppPackage.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            // do nothing
        }
        return version;
    }

}
