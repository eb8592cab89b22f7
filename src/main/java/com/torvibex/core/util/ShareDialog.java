/*
 * Dialog fragment that lists the apps able to receive a share intent of a given MIME type and
 * reports the package of the chosen one. newInstance packs the settings into arguments;
 * onCreateDialog queries matching activities, removes excluded packages, sorts priority packages
 * first, optionally inserts a placeholder entry, and shows the list through AppChooserAdapter. A
 * click sends only the package name to the presenter, which is the ChooserCallback held by the
 * base fragment.
 */
package com.torvibex.core.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.torvibex.core.arch.BaseApplication;
import com.torvibex.core.arch.fragment.dialog.BaseDialogFragment;
import com.torvibex.ringtoneslices.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class ShareDialog extends BaseDialogFragment<ChooserCallback> {

    /**
     * Excluded and priority lists are both empty here and the placeholder entry is off, so the
     * list holds every matching app sorted by package name.
     */
    public static ShareDialog newInstance(String mimeType) {
        final String[] excludedPackages = {};
        final String[] firstOrderPackages = {};
        final String title = Strings.getString(R.string.action_share);
        Bundle args = new Bundle();
        args.putString("titleId", title);
        args.putStringArray("excludedPackages", excludedPackages);
        args.putStringArray("firstOrderPackages", firstOrderPackages);
        args.putString("mimeType", mimeType);
        // The title is stored as already-resolved text even though the key is named "titleId".
        args.putBoolean("addFirebaseInvites", false);

        final ShareDialog fragment = new ShareDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final String titleId = getArguments().getString("titleId");
        final String mimeType = getArguments().getString("mimeType");
        final String[] excludedPackages = getArguments().getStringArray("excludedPackages");
        final String[] firstOrderPackages = getArguments().getStringArray("firstOrderPackages");
        // A missing array becomes an empty list, so the comparator can call contains without a
        // null check.
        final List<String> priorityList = firstOrderPackages == null ? Collections.<String>emptyList() : Arrays.asList(firstOrderPackages);
        final boolean addFirebaseInvites = getArguments().getBoolean("addFirebaseInvites");

        // The same intent built by ShareIntents.create is used again in the click handler, so the
        // query and the chosen target describe the same share.
        final List<ResolveInfo> resolveInfos = BaseApplication.getInstance().getPackageManager().queryIntentActivities(ShareIntents.create(mimeType), 0);

        // A null excluded array ends the loop before its first step, leaving the list unfiltered.
        for (Iterator<ResolveInfo> iterator = resolveInfos.iterator(); iterator.hasNext() && excludedPackages != null; ) {
            final ResolveInfo resolveInfo = iterator.next();
            final String packageName = resolveInfo.activityInfo.packageName;

            // binarySearch only finds entries reliably when excludedPackages is sorted in natural
            // string order.
            if (Arrays.binarySearch(excludedPackages, packageName) >= 0) {
                iterator.remove();
            }
        }

        // Priority packages come before all others; within each group the order is by package
        // name. With priority "b" and packages "c", "a", "b", the result is "b", "a", "c".
        Collections.sort(resolveInfos, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo leftInfo, ResolveInfo rightInfo) {
                final String leftPackage = leftInfo.activityInfo.packageName;
                final String rightPackage = rightInfo.activityInfo.packageName;

                final boolean leftContains = priorityList.contains(leftPackage);
                final boolean rightContains = priorityList.contains(rightPackage);

                if (leftContains && !rightContains) {
                    return -1;
                } else if (rightContains && !leftContains) {
                    return 1;
                }
                return leftPackage.compareTo(rightPackage);
            }
        });

        // The placeholder carries only a label, a package name marker and empty info objects; the
        // adapter recognises the marker and gives it a bundled icon.
        if (addFirebaseInvites) {
            final ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.activityInfo = new ActivityInfo();
            resolveInfo.activityInfo.applicationInfo = new ApplicationInfo();
            resolveInfo.activityInfo.name = Strings.getString(R.string.invite_with_sms_or_email);
            resolveInfo.activityInfo.packageName = "com.firebase.invites.hack";
            resolveInfo.resolvePackageName = "com.firebase.invites.hack";

            // It is inserted after sorting, so it always heads the list.
            resolveInfos.add(0, resolveInfo);
        }

        AppChooserAdapter adapter = new AppChooserAdapter(getActivity(), resolveInfos);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleId);
        // The adapter and this handler share resolveInfos, so index i is the row the user tapped.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                final Intent shareIntent = ShareIntents.create(mimeType);
                // The intent is used only to carry the package name; nothing is started here, and
                // the choice is dropped when no presenter is set.
                shareIntent.setPackage(resolveInfos.get(i).activityInfo.packageName);
                if (presenter != null) {
                    presenter.onChosen(shareIntent.getPackage());
                }
            }
        });

        return builder.create();
    }
}
