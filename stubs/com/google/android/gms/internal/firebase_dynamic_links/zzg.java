// Stand-in for Google Play services' API call base (not served here): keeps the client and the
// result it is given.
package com.google.android.gms.internal.firebase_dynamic_links;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

abstract class zzg {

    final GoogleApiClient client;
    Result result;

    zzg(GoogleApiClient client) {
        this.client = client;
    }

    public abstract void doExecute(Api.AnyClient client);

    public abstract Result createFailedResult(Status status);

    final void setResult(Result result) {
        this.result = result;
    }
}
