/*
 * Builds an AdRequest with five hard-coded test device ids, one added directly and four from the
 * array, so devices with those ids get test ads.
 */
package com.torvibex.core.ads;

import com.google.android.gms.ads.AdRequest;

/**
 * A factory for the AdRequests.
 */
public final class AdRequestFactory {

    public static AdRequest buildAdRequest() {
        final String[] devicesIds = {
                "8FA604BBE9C377693FE4843229C6609B",
                "EF5E744C89739A2499A0D8712AEFD1EB",
                "29D252B07A2E28B18A40D45505331955",
                "B3EEABB8EE11C2BE770B684D95219ECB"};
        AdRequest.Builder builder = new AdRequest.Builder();

        builder.addTestDevice("7789675187B112259FB10133CBCB6EBD");

        for (String id : devicesIds) {
            builder.addTestDevice(id);
        }

        // A new request is built on every call, and nothing is cached.
        return builder.build();
    }
}
