// Stand-in for Google Play services' dynamic-links result (not served here): a status and an
// intent.
package com.google.android.gms.internal.firebase_dynamic_links;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzo implements Result {

    private final Status status;
    final Intent intent;

    zzo(Status status, Intent intent) {
        this.status = status;
        this.intent = intent;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
