package com.torvibex.core.util;

import android.content.Intent;

/**
 * Builds the share intents that ShareDialog lists apps for and that the editor sends.
 */
public final class ShareIntents {

    public static Intent create(String mimeType) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        return intent;
    }
}
