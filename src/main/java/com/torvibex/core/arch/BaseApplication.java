/*
 * Base Application that sets up process-wide services in onCreate. It stores itself as the static
 * instance, builds Analytics from the trackers that createModules returns, initializes MobileAds
 * with getAppId, and starts a Remote Config fetch seeded with getRemoteDefaults. Subclasses supply
 * these values through the abstract methods. It then installs a default uncaught-exception handler
 * that wraps the previous one.
 */
package com.torvibex.core.arch;

import android.annotation.SuppressLint;
import android.app.Application;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torvibex.core.analytics.Analytics;
import com.torvibex.core.analytics.tracker.Tracker;
import com.torvibex.core.util.Stub;

import java.util.List;
import java.util.Map;

public abstract class BaseApplication extends Application {

    @SuppressLint("StaticFieldLeak")
    private static BaseApplication instance;

    protected FirebaseRemoteConfig remoteConfig;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        new Stub();

        List<? extends Tracker> trackers = createModules();
        // Analytics.instance is static, so a second initialization in the same process throws here
        // instead of replacing the first.
        if (Analytics.instance != null) {
            throw new IllegalStateException("init() should be called only once");
        }
        Analytics.instance = new Analytics(trackers);

        MobileAds.initialize(this, getAppId());

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults are set before the fetch, so config values can be read before a fetch succeeds,
        // or if it never does.
        remoteConfig.setDefaults(getRemoteDefaults());
        remoteConfig.fetch().addOnCompleteListener(new FetchCompleteListener(this));

        // The previous handler is captured before it is replaced, so the new handler can still
        // delegate to it.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public final void uncaughtException(Thread thread, Throwable throwable) {
                throwable.printStackTrace();

                // Exceptions from another thread are only logged. On the current thread, an
                // IllegalArgumentException with the release() message is only logged; anything
                // else goes to the previous handler.
                if (defaultHandler != null) {
                    if (thread != Thread.currentThread()) {
                        Log.w(BaseApplication.class.getSimpleName(), "Ignoring exception " + throwable);
                    }
                    else {
                        if (throwable instanceof IllegalArgumentException) {
                            String message = throwable.getMessage();
                            if (message != null && message.contains("release() called more times than expected")) {
                                Log.w(BaseApplication.class.getSimpleName(), "Ignoring exception " + throwable);
                            } else {
                                defaultHandler.uncaughtException(thread, throwable);
                            }
                        } else {
                            defaultHandler.uncaughtException(thread, throwable);
                        }
                    }
                }

                // Every path ends the process with exit code 2, including the ignored cases and
                // the case with no previous handler.
                System.exit(2);
            }
        });

    }

    protected abstract List<? extends Tracker> createModules();

    public abstract String getAppId();

    public abstract Map<String, Object> getRemoteDefaults();

    public abstract String getConfigName();

    static final class FetchCompleteListener implements OnCompleteListener<Void> {

        final BaseApplication application;

        FetchCompleteListener(BaseApplication application) {
            this.application = application;
        }

        @Override
        public final void onComplete(@NonNull Task<Void> task) {
            // Fetched values are activated only on success; a failed fetch leaves the defaults in
            // effect.
            if (task.isSuccessful())
            {
                application.remoteConfig.activateFetched();
                // The defaults are read from getRemoteDefaults again and re-applied after
                // activation.
                application.remoteConfig.setDefaults(application.getRemoteDefaults());
            }
        }
    }
}
