package com.torvibex.core.arch;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class BaseApplication$2 implements OnCompleteListener<Void> {

    final BaseApplication application;

    BaseApplication$2(BaseApplication application) {
        this.application = application;
    }

    /**
     * Fetched values are activated and the defaults applied again only on success; a failed fetch
     * leaves the startup defaults in place.
     */
    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful())
        {
            application.remoteConfig.activateFetched();
            application.remoteConfig.setDefaults(application.getRemoteDefaults());
        }
    }
}
