// Stand-in for a Google Play services internal callback (not served here): keeps its call.
package com.google.android.gms.internal.firebase_dynamic_links;

final class zzk {

    final zzj call;

    zzk(zzj call) {
        this.call = call;
    }
}
