/*
 * Helpers for audio files on external storage. addToMediaStore registers a file with the system
 * media store and marks it as ringtone, notification, alarm or music; getExtension supplies the
 * title by stripping the file's extension. The remaining methods resolve storage locations: a
 * mount check, the app's data directory, a public directory per type, and a secondary card read
 * from environment variables. All of them reach the system through the application instance
 * inherited from AppHolder.
 */
package com.torvibex.core.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.torvibex.core.arch.BaseApplication;

import java.io.File;

public final class Media extends AppHolder {

    public static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * The action codes are 0 ringtone, 1 notification, 2 alarm and 3 music; any other value falls
     * back to ringtone.
     */
    public static void addToMediaStore(File file, int action) {
        final long time = System.currentTimeMillis();
        final String path = file.getAbsolutePath();
        final String filename = file.getName();
        // The +1 also removes the dot, so "song.mp3" gives extension "mp3", length 4, and title
        // "song".
        final int extensionLength = getExtension(filename).length() + 1;
        final String title = filename.substring(0, filename.length() - extensionLength);

        ContentValues values = new ContentValues(4);
        values.put(MediaStore.Audio.Media.TITLE, title);
        // The media store keeps this column in seconds, hence the division of the millisecond
        // clock by 1000.
        values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (time / 1000));
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.DATA, path);

        switch (action) {
            case 0:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                break;
            case 1:
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                break;
            case 2:
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                break;
            case 3:
                values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                break;
            default:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        }

        final ContentResolver mediaContentResolver = app.getContentResolver();
        final Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Any existing row for the same path is deleted before the insert, so repeated calls leave
        // one entry per file.
        mediaContentResolver.delete(baseUri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        final Uri newUri = mediaContentResolver.insert(baseUri, values);

        // The scan broadcast carries the content URI returned by the insert.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
    }

    /**
     * Only the text after the last dot counts and it is lowercased: "Tone.Final.MP3" gives "mp3",
     * and a name with no dot gives "".
     */
    public static String getExtension(String filename) {
        String extension;
        int dotPos = filename.lastIndexOf('.');

        if (dotPos == -1) {
            extension = "";
        } else {
            extension = filename.substring(dotPos + 1);
        }

        extension = extension.toLowerCase();
        return extension;
    }

    /**
     * Returns String with app data directory absolute path.
     *
     * @return Application data directory absolute path.
     */
    public static String getAppDataDir() {
        StringBuilder result = new StringBuilder();

        // When the app-specific external directory is unavailable, the same path under
        // Android/data/<package> is built by hand; mkdirs then creates it if needed, and its
        // result is ignored.
        File dataDir = BaseApplication.getInstance().getExternalFilesDir(null);
        if (dataDir == null || !dataDir.exists()) {
            dataDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "Android" + File.separator + "data"
                    + File.separator + AppPackage.getPackageName() + File.separator);
        }
        dataDir.mkdirs();

        result.append(dataDir.getAbsolutePath());
        result.append(File.separator);

        return result.toString();
    }

    /**
     * Only the public base directory is created here; the returned path adds app.getConfigName()
     * as a subfolder and ends with a separator.
     */
    public static String getPublicDir(String type) {
        File baseDir = Environment.getExternalStoragePublicDirectory(type);

        baseDir.mkdirs();

        File file = new File(baseDir, app.getConfigName() + File.separator);

        return file.getAbsolutePath() + File.separator;
    }

    @Nullable
    public static File getSecondaryStorage() {
        // SECONDARY_STORAGE is tried first and EXTERNAL_SDCARD_STORAGE second; null is returned
        // when neither is set or both are empty.
        String path = System.getenv("SECONDARY_STORAGE");
        if (TextUtils.isEmpty(path)) {
            path = System.getenv("EXTERNAL_SDCARD_STORAGE");
        }

        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    public static String getExtension(File file) {
        return getExtension(file.getName());
    }
}
