// Stand-in for Google Play services' GoogleApiClient (not served here): only its type is named.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
