// Stand-in for Google Play services' app invites (not served here): an intent has a referral when
// it carries the referral bundle.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {

    static final String EXTRA_REFERRAL = "referral";

    public static boolean hasReferral(Intent intent) {
        return intent != null && intent.getBundleExtra(EXTRA_REFERRAL) != null;
    }
}
