// Stand-in for a Google Play services internal callback (not served here): keeps its call.
package com.google.android.gms.internal.firebase_dynamic_links;

final class zzi {

    final zzh call;

    zzi(zzh call) {
        this.call = call;
    }
}
