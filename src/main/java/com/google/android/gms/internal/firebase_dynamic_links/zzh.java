/*
 * Runs one remote call for a GoogleApiClient. doExecute casts the client to zzn, takes its service
 * as zzr and calls zza with a new zzi built on this object and the stored query string. A
 * RemoteException ends the call at once with an INTERNAL_ERROR status that carries the exception's
 * message.
 */
package com.google.android.gms.internal.firebase_dynamic_links;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzh extends zzg {

    private final String query;

    public zzh(zze context, GoogleApiClient client, String query) {
        super(client);
        this.query = query;
    }

    @Override
    public final void doExecute(Api.AnyClient client) {

        zzn dynamicClient = ((zzn) client);

        zzi callback = new zzi(this);
        try {
            ((zzr) dynamicClient.getService()).zza(callback, query);
        } catch (RemoteException e) {
            setResult(createFailedResult(new Status(CommonStatusCodes.INTERNAL_ERROR, e.getLocalizedMessage())));
        }
    }

    @Override
    public final Result createFailedResult(Status status) {
        // The failure result is the Status itself, with no wrapper around it.
        return status;
    }

}
