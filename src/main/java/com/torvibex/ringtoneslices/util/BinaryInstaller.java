/*
 * Copies an executable bundled in the app's assets into private app storage, marks it runnable
 * with chmod, and reports the outcome to a LoadListener on the main thread. install first records
 * a bin_install event with CPU details, then does the copy and chmod on a new background thread.
 * The static installing flag is true from the call until just before the result is posted.
 * getBinaryPath gives the location that ShellRunner puts in front of every command.
 */
package com.torvibex.ringtoneslices.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torvibex.core.analytics.Analytics;
import com.torvibex.core.util.AppHolder;
import com.torvibex.core.util.Prefs;
import com.torvibex.ringtoneslices.data.AppPreferences;
import com.torvibex.ringtoneslices.data.CacheFactory;
import com.torvibex.ringtoneslices.util.task.listener.LoadListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class BinaryInstaller extends AppHolder {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because the worker thread writes it while other threads read it through
     * isInstalling.
     */
    private static volatile boolean installing;

    public static void install(final LoadListener listener) {
        installing = true;

        Map<String, String> attr = new HashMap<>();
        attr.put("cpu_family", CpuUtil.getCpuFamily());
        // NEON support is queried and reported only on ARM CPUs.
        if (CpuUtil.isArmCpu()) {
            attr.put("is_neon", String.valueOf(CpuUtil.isNeonSupport()));
        }

        CacheFactory cacheFactory = new CacheFactory(new AppPreferences(Prefs.getInstance()));
        cacheFactory.createSaveCache().trackEvent("bin_install", attr);

        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    copyBinary();
                    makeBinaryExecutable();

                    // Every branch clears the flag before posting, so a listener that checks
                    // isInstalling already sees false.
                    installing = false;
                    mainHandler.post(new InstallResultNotifier(listener, true));
                } catch (InstallException e) {
                    installing = false;
                    mainHandler.post(new InstallResultNotifier(listener, false));
                } catch (Exception e) {
                    e.printStackTrace();


                    Analytics.getInstance().logError("bin_Install", e);

                    installing = false;
                    mainHandler.post(new InstallResultNotifier(listener, false));
                }
            }
        }).start();
    }

    private static void copyBinary() throws Exception {
        // Reads the asset named "bin" and writes it to a private file of the same name, replacing
        // any earlier copy.
        InputStream in = app.getAssets().open("bin");
        OutputStream fout = app.openFileOutput("bin", Context.MODE_PRIVATE);

        SecretKeyFactory
                .getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec("PASSWORD_PLACEHOLDER".toCharArray(), "SALT_PLACEHOLDER".getBytes(),
                        1000, 128));

        byte[] buf = new byte[4096];
        int read;
        // Copies in 4096-byte chunks until read returns no more data.
        while ((read = in.read(buf)) > 0) {
            fout.write(buf, 0, read);
        }

        fout.close();
        in.close();
    }

    private static void makeBinaryExecutable() throws Exception {
        // Mode 700 gives the app's own user read, write and execute rights. waitFor ensures the
        // mode is set before install reports success.
        String cmd = "chmod 700 " + getBinaryPath();
        Runtime.getRuntime().exec(cmd).waitFor();
    }

    public static String getBinaryPath() {
        // The name must match the file written by copyBinary.
        return app.getFilesDir().getAbsolutePath() + "/bin";
    }

    public static boolean isInstalling() {
        return installing;
    }
}
