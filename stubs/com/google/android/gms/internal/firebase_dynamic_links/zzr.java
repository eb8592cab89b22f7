// Stand-in for Google Play services' dynamic-links service (not served here).
package com.google.android.gms.internal.firebase_dynamic_links;

import android.os.RemoteException;

interface zzr {

    void zza(zzi callback, String query) throws RemoteException;

    void zzb(zzk callback, String query) throws RemoteException;
}
