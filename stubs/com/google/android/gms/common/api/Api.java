// Stand-in for Google Play services' Api (not served here): only what zzh, zzj and zzl name.
package com.google.android.gms.common.api;

public final class Api {

    public interface AnyClient {
    }
}
