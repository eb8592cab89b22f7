/*
 * Opens the app's own store page, trying a market: link first and falling back to a web link when
 * no activity can handle it, then optionally shows a toast.
 */
package com.torvibex.core.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;

final public class StoreOpener extends AppHolder {

    private static Uri buildUri(String packagePlusId, String buildUtm, String packageName) {
        return Uri.parse(packagePlusId + packageName + "&referrer=" + buildUtm);
    }

    /**
     * The referrer is percent-encoded so it stays one query value; "default" yields
     * "utm_source%3D<package>%26utm_medium%3Dmedium%26utm_term%3Dterm%26utm_campaign%3Ddefault".
     */
    private static String buildUtm(String medium) {
        return "utm_source%3D" + AppPackage.getPackageName() + "%26utm_medium%3Dmedium%26utm_term%3Dterm%26utm_campaign%3D" + medium;
    }


    public static void openStore(Activity activity, @Nullable String messageAfter) {
        final String packageName = AppPackage.getPackageName();


        Intent intent = new Intent(Intent.ACTION_VIEW, buildUri("market://details?id=", buildUtm("default"), packageName));
        List<ResolveInfo> resolveInfoList = app.getPackageManager().queryIntentActivities(intent, 0);
        // An empty query result means no app handles market: links, so the web page is opened
        // instead.
        if (resolveInfoList.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, buildUri("http://play.google.com/store/apps/details?id=", buildUtm("default"), packageName));
        }
        activity.startActivity(intent);

        if (!TextUtils.isEmpty(messageAfter)) {
            Toasts.showLong(messageAfter);
        }
    }
}
