package com.torvibex.ringtoneslices;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.torvibex.core.ads.InterstitialAdManager;
import com.torvibex.core.analytics.Analytics;
import com.torvibex.core.billing.inapp.PurchaseStateFragment;
import com.torvibex.core.util.AppHolder;
import com.torvibex.core.util.Prefs;
import com.torvibex.ringtoneslices.ui.widget.ZoomStateHolder;
import com.torvibex.ringtoneslices.util.App;
import com.torvibex.ringtoneslices.util.BinaryInstaller;
import com.torvibex.ringtoneslices.util.ThemeColors;
import com.torvibex.ringtoneslices.util.task.SaveFileTask;
import com.torvibex.ringtoneslices.util.task.listener.LoadListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Does for the app what a new process and the device do under Robolectric: the app's own code
 * runs as it is, started the way Android starts it.
 */
public final class AppHost {

    /** The Play Store's billing service intent, as BaseBillingFragment binds it. */
    public static final Intent BILLING_INTENT = new Intent("com.android.vending.billing.InAppBillingService.BIND")
            .setPackage("com.android.vending");

    /** The Play Store's billing service, which the billing stand-in plays. */
    public static final ComponentName BILLING_SERVICE =
            new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

    private static final Set<String> playable = new HashSet<>();

    /** The app's player service, as the device created it for this process. */
    public static MediaPlayerService playerService;


    /**
     * Ends the app's process: the next test's application starts, as in a new process, with none
     * of the process-wide state this one left. Robolectric keeps one class loader for all tests.
     */
    public static void endProcess() {
        Analytics.instance = null;
        ZoomStateHolder.lastState = null;
        setStatic(ThemeColors.class, "theme", 3);
        setStatic(InterstitialAdManager.class, "instance", null);
        setStatic(Prefs.class, "instance", null);
        setStatic(BinaryInstaller.class, "installing", false);
        setStatic(SaveFileTask.class, "lastZoomLevel", -1);
        setStatic(SaveFileTask.class, "lastSelectionStart", 0f);
        setStatic(SaveFileTask.class, "lastSelectionEnd", 0f);
        setStatic(SaveFileTask.class, "lastFileName", null);
        setStatic(SaveFileTask.class, "lastOptions", null);
        setStatic(PurchaseStateFragment.class, "purchaseStates", new HashMap<>());
        setStatic(PurchaseStateFragment.class, "prices", new HashMap<>());
        playable.clear();
    }

    /**
     * The device's part once the application has started: mounted storage, the storage
     * permission granted, the app's player service and the billing service bound, and a media
     * player that knows the sound files it is given.
     */
    public static App start() {
        return start(new BillingServiceStandIn());
    }

    public static App start(IBinder billingService) {
        App app = (App) RuntimeEnvironment.getApplication();
        AppHolder.app = app;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        playerService = Robolectric.setupService(MediaPlayerService.class);
        Intent playerIntent = new Intent(app, MediaPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(playerIntent,
                new ComponentName(app, MediaPlayerService.class), playerService.onBind(playerIntent));

        shadowOf(app.getPackageManager()).addServiceIfNotPresent(BILLING_SERVICE);
        shadowOf(app.getPackageManager()).addIntentFilterForService(BILLING_SERVICE, new IntentFilter(BILLING_INTENT.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BILLING_INTENT, BILLING_SERVICE, billingService);

        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            for (String path : playable) {
                if (DataSource.toDataSource(path).equals(dataSource)) {
                    return new ShadowMediaPlayer.MediaInfo((int) (duration(new File(path)) * 1000), 0);
                }
            }
            return null;
        });
        return app;
    }

    /** Installs the audio binary as the splash does at every start. */
    public static void installBinary() {
        boolean[] done = new boolean[1];
        BinaryInstaller.install(new LoadListener() {
            @Override
            public void onLoadFinished(boolean result) {
                done[0] = true;
            }

            @Override
            public void onError(Exception exception) {
                throw new AssertionError(exception);
            }
        });
        waitFor(() -> done[0]);
    }

    /** Lets the device's media player play this file, as it is when played. */
    public static void playable(String path) {
        playable.add(path);
    }

    /** Runs the main looper, and lets background threads run, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper for a while, letting background work finish. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Starts the activity the app started last, as the system would, or returns null. */
    public static Activity follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return show(Robolectric.buildActivity(type, next));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates the activity and, unless it finished in onCreate, starts and resumes it, as the
     * system does.
     */
    public static <T extends Activity> T show(ActivityController<T> controller) {
        controller.create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** Launches the splash with this intent and returns the screen it hands over to. */
    public static Activity launch(Intent intent) {
        Activity splash = Robolectric.buildActivity(
                com.torvibex.ringtoneslices.ui.activity.SplashActivity.class, intent).setup().get();
        waitFor(() -> splash.isFinishing());
        return follow();
    }

    /** Makes a sound file with the given length, its format taken from the extension. */
    public static File sound(File file, double seconds) {
        file.getParentFile().mkdirs();
        String name = file.getName().toLowerCase();
        String type = name.endsWith(".amr") ? "-t amr-nb " : "";
        String rate = name.endsWith(".amr") ? "-r 8000 -c 1 " : "-r 44100 -c 2 ";
        run("sox -n " + rate + type + "\"" + file.getPath() + "\" synth " + seconds + " sine 300-900");
        return file;
    }

    /** The length of a sound file in seconds, as SoX reads it. */
    public static double duration(File file) {
        return Double.parseDouble(run("sox --i -D \"" + file.getPath() + "\"").trim());
    }

    public static String run(String command) {
        try {
            Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line).append('\n');
                }
            }
            if (process.waitFor() != 0) {
                throw new IllegalStateException(command + ": " + out);
            }
            return out.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
