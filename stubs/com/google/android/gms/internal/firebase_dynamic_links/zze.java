// Stand-in for a Google Play services internal class (not served here): only its type is named.
package com.google.android.gms.internal.firebase_dynamic_links;

final class zze {
}
