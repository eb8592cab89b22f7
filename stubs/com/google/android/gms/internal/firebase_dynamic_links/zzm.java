// Stand-in for a Google Play services internal callback (not served here): keeps its call.
package com.google.android.gms.internal.firebase_dynamic_links;

final class zzm {

    final zzl call;

    zzm(zzl call) {
        this.call = call;
    }
}
