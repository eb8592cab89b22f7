// Stand-in for Google Play services' dynamic-links client (not served here): only what zzh, zzj
// and zzl call.
package com.google.android.gms.internal.firebase_dynamic_links;

import com.google.android.gms.common.api.Api;

abstract class zzn implements Api.AnyClient {

    abstract zzr getService();

    abstract void zza(zzm callback);
}
