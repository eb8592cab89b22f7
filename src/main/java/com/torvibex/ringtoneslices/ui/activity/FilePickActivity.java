/*
 * Browses the file system through a FileBrowserAdapter to pick either a folder (request code 42)
 * or a music file. onCreate leaves at once when external storage is not mounted. Otherwise it sets
 * up the list, its empty text and a banner that shows when loaded, then opens a folder from saved
 * state or by the home-folder rules. The first permission grant of a fresh screen reopens the
 * folder named in the launch extras, and each resume reloads the current folder. Up and back walk
 * up the tree until the adapter can go no higher, and the folder menu returns the current path as
 * the result.
 */
package com.torvibex.ringtoneslices.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.torvibex.core.util.Media;
import com.torvibex.core.util.Prefs;
import com.torvibex.core.util.Strings;
import com.torvibex.core.util.Toasts;
import com.torvibex.ringtoneslices.R;
import com.torvibex.ringtoneslices.data.CacheFactory;
import com.torvibex.ringtoneslices.data.RingtoneCache;
import com.torvibex.ringtoneslices.ui.adapter.FileBrowserAdapter;

import java.io.File;
import java.util.ArrayList;

public class FilePickActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /*VIEWS*/

    private ListView listView;
    private TextView emptyView;

    /**
     * Package-private; hideAds sets it to GONE and its load listener sets it to VISIBLE.
     */
    AdView adView;

    /*UTILS*/

    private FileBrowserAdapter adapter;
    /**
     * Passed to the adapter along with eventSink.
     */
    private ArrayList<File> files;

    /**
     * Read from the "requestCode" extra and 0 when the extra is absent, as it is for intents built
     * by start().
     */
    private int requestCode;
    private String startPath;
    // Set once the folder came from saved state or from the launch extras.
    private boolean folderRestored;

    /**
     * Set only by showAds and never cleared here, so once set every later openSound tries an
     * interstitial.
     */
    private boolean adPending;

    /*BOILERPLATE*/

    public static void start(Context context, String startFolder) {
        // Puts only the "startFolder" extra, which both restoreFolder and navigateToHomeFolder
        // read.
        Intent intent = new Intent(context, FilePickActivity.class);
        intent.putExtra("startFolder", startFolder);
        context.startActivity(intent);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_pick);

        if (!Media.isExternalStorageMounted()) {
            Toasts.showLong(R.string.external_storage_unmounted);
            finish();
            // finish() does not end onCreate, so the return is what skips the view setup when
            // storage is missing.
            return;
        }

        requestCode = getIntent().getIntExtra("requestCode", 0);
        startPath = getIntent().getStringExtra("startFolder");
        // Null becomes "", so later code can treat a missing folder as a blank string.
        if (TextUtils.isEmpty(startPath)) {
            startPath = "";
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        listView = ((ListView) findViewById(android.R.id.list));
        emptyView = ((TextView) findViewById(android.R.id.empty));

        if (isFolderPick()) {
            emptyView.setText(R.string.there_is_no_folders_in_this_folder);
        } else {
            emptyView.setText(R.string.there_is_no_supported_music_files);
        }
        // The list shows the matching empty text whenever the adapter has no items.
        listView.setEmptyView(emptyView);

        adView = (AdView) findViewById(R.id.adview);
        adView.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        files = new ArrayList<>();
        adapter = new FileBrowserAdapter(this, eventSink, files);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // restore current folder
        restoreFolder(savedInstanceState);
        folderRestored = savedInstanceState != null;
    }

    /**
     * Without a bundle it applies the home-folder rules. With one it opens the path stored under
     * "startFolder", or passes null to the adapter when that path is empty.
     */
    private void restoreFolder(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            navigateToHomeFolder();
        } else {
            String prevFolder = savedInstanceState.getString("startFolder");
            if (!TextUtils.isEmpty(prevFolder)) {
                adapter.navigateTo(new File(prevFolder));
            } else {
                adapter.navigateTo(null);
            }
        }
    }

    // 42 is the request code used when a folder (not a file) is picked
    public boolean isFolderPick() {
        return requestCode == 42;
    }

    /**
     * Picks the folder in this order: startPath for a folder pick, then the saved home-folder
     * preference, then startPath, then ROOT_DIRECTORY. For example, a file pick with saved
     * "/sdcard/Music" and startPath "/sdcard/Ringtones" opens /sdcard/Music.
     */
    private void navigateToHomeFolder() {
        String startFolderKey = getString(R.string.shared_pref_home_folder);

        File startFolder;
        if (isFolderPick() && Strings.isNotBlank(startPath)) {
            startFolder = new File(startPath);
        } else {
            String saved = Prefs.getInstance().get(startFolderKey, "");
            if (Strings.isNotBlank(saved)) {
                startFolder = new File(saved);
            } else if (Strings.isNotBlank(startPath)) {
                startFolder = new File(startPath);
            } else {
                startFolder = FileBrowserAdapter.ROOT_DIRECTORY;
            }
        }
        //noinspection ResultOfMethodCallIgnored
        startFolder.mkdirs();

        if (!startFolder.exists() || !startFolder.canRead()) {
            startFolder = FileBrowserAdapter.ROOT_DIRECTORY;
        }

        adapter.navigateTo(startFolder);

        // At the root there is nowhere higher to go, so the Up arrow is hidden.
        if (startFolder.equals(FileBrowserAdapter.ROOT_DIRECTORY)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override public void onResume() {
        super.onResume();

        // Reloads the shown folder on every resume so the listing reflects changes made while the
        // screen was away.
        adapter.navigateTo(adapter.currentDir);
    }

    @Override protected RingtoneCache createEventSink(CacheFactory factory) {
        return factory.createPickerCache();
    }

    @Override public void onPermissionGranted() {
        // On the first grant of a fresh screen the launch extras stand in for saved state. They use
        // the same "startFolder" key, so the folder passed to start() is reopened. Null extras send
        // the screen to the home folder. Later grants, at each start, keep the folder shown.
        if (!folderRestored) {
            restoreFolder(getIntent().getExtras());
            folderRestored = true;
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        // Saves the absolute path under the same key that restoreFolder reads back.
        outState.putString("startFolder", adapter.currentDir.getAbsolutePath());
        super.onSaveInstanceState(outState);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateUp();
                return true;
            case R.id.to_home_folder:
                navigateToHomeFolder();
                return true;

            case R.id.pick_this_folder:
                Intent intent = new Intent();
                // The caller reads the chosen folder's absolute path from the "pickedFolder" extra
                // of the RESULT_OK intent.
                intent.putExtra("pickedFolder", adapter.currentDir.getAbsolutePath());
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void navigateUp() {
        // When the adapter cannot go higher, super.onBackPressed leaves the screen. Calling this
        // class's onBackPressed here would only loop back into navigateUp.
        if (!adapter.navigateUp()) {
            super.onBackPressed();
            return;
        }

        if (getSupportActionBar() != null) {
            if (adapter.currentDir.equals(FileBrowserAdapter.ROOT_DIRECTORY)) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override public void onBackPressed() {
        navigateUp();
    }

    /**
     * The limited flag is ignored; the banner is hidden in every case.
     */
    @Override public void hideAds(boolean limited) {
        adView.setVisibility(View.GONE);
    }

    /**
     * Intentionally empty.
     */
    @Override public void setPurchased(boolean purchased) {
    }

    @Override public void showAds() {
        adPending = true;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        if (isFolderPick()) {
            getMenuInflater().inflate(R.menu.activity_folder_pick, menu);
        } else {
            getMenuInflater().inflate(R.menu.activity_file_pick, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.onItemClick(parent, view, position, id);

        // A click may enter a subfolder, so Up is turned on without checking which folder is now
        // shown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Stores the file's parent folder as the last folder, which SplashActivity passes to start()
     * on the next launch. It then opens the editor.
     */
    public final void openSound(String filePath) {
        //begin editing
        String folder = new File(filePath).getParentFile().getAbsolutePath();
        prefs.setLastFolder(folder);
        SoundEditActivity.start(this, filePath);
        // An interstitial is only attempted after showAds() has set adPending.
        if (adPending) {
            showInterstitialAd();
        }
    }
}
