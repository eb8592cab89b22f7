/*
 * Resolves a referral from an Activity's launch Intent. The Intent is read once in the
 * constructor, while the Activity is held only through a WeakReference so this call does not keep
 * it reachable. If that Intent already carries an AppInviteReferral, the result is set at once and
 * zza gets null; otherwise zza gets a zzm built on this object.
 */
package com.google.android.gms.internal.firebase_dynamic_links;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

final class zzl extends zzg {

    final WeakReference<Activity> activity;
    final boolean autoFinish;
    private final Intent intent;

    public zzl(zze context, GoogleApiClient client, Activity activity, boolean autoFinish) {
        super(client);
        this.autoFinish = autoFinish;
        this.activity = new WeakReference<>(activity);
        // A null activity leaves the stored intent null as well.
        this.intent = activity != null ? activity.getIntent() : null;
    }

    @Override
    public final void doExecute(Api.AnyClient client) {

        zzn dynamicClient = (zzn) client;

        if (AppInviteReferral.hasReferral(intent)) {
            setResult(new zzo(Status.RESULT_SUCCESS, intent));
            dynamicClient.zza(null);

        } else {
            dynamicClient.zza(new zzm(this));
        }
    }

    @Override
    public final Result createFailedResult(Status status) {
        // A failed result pairs the status with a new empty Intent, not the launch Intent.
        return new zzo(status, new Intent());
    }
}
