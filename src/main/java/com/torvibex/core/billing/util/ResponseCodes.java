/*
 * Reads a Bundle's RESPONSE_CODE as an int: a missing entry means 0, an Integer or a Long is
 * converted, and any other type throws.
 */
package com.torvibex.core.billing.util;

import android.os.Bundle;

public final class ResponseCodes {

	public static int getResponseCode(final Bundle bundle) {
		final Object responseCode = bundle.get("RESPONSE_CODE");
		if (responseCode == null) {
			return 0;
		} else if (responseCode instanceof Integer) {
			return ((Integer) responseCode).intValue();
		} else if (responseCode instanceof Long) {
			// The cast keeps only the low 32 bits of the Long.
			return (int) ((Long) responseCode).longValue();
		} else {
			throw new RuntimeException("Unexpected type for bundle response code: " + responseCode.getClass().getName());
		}
	}
}
