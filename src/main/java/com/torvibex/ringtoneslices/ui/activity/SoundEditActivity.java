/*
 * Hosts the audio editor screen: it takes a file path from its launch intent, binds to
 * MediaPlayerService, and once connected wires the waveform view, toolbar buttons and player
 * listeners, then starts LoadFileTask to read the file. Selection playback, sharing and saving all
 * go through SaveFileTask, which writes the source file to a target path and reports back through
 * a SaveListener; selection playback first writes a temporary WAV in the app data directory and
 * then plays that file. While the player runs, playbackUpdater re-posts itself on the main-thread
 * handler and maps the player position onto the waveform, adding positionOffset when a selection
 * is playing. The binding is released in onPause and made again in onStart, so onServiceConnected
 * can run more than once per instance; when the screen finishes, the service is stopped and the
 * temporary files are deleted. Ad, pro and save-format state is set through showAds, hideAds and
 * setPurchased.
 */
package com.torvibex.ringtoneslices.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.torvibex.core.ads.AdRequestFactory;
import com.torvibex.core.analytics.Analytics;
import com.torvibex.core.analytics.PrefixedTracker;
import com.torvibex.core.arch.ui.fragment.DelayedTask;
import com.torvibex.core.arch.ui.fragment.ScheduledTask;
import com.torvibex.core.dialog.ActionHandler;
import com.torvibex.core.feedback.FeedbackActivity;
import com.torvibex.core.feedback.FeedbackCallback;
import com.torvibex.core.util.ChooserCallback;
import com.torvibex.core.util.Media;
import com.torvibex.core.util.Prefs;
import com.torvibex.core.util.Prompts;
import com.torvibex.core.util.ShareDialog;
import com.torvibex.core.util.ShareIntents;
import com.torvibex.core.util.StoreOpener;
import com.torvibex.core.util.Toasts;
import com.torvibex.core.rateus.flow.RateUsController;
import com.torvibex.core.rateus.stage.LabelSource;
import com.torvibex.core.rateus.stage.StageStrings;
import com.torvibex.ringtoneslices.MediaPlayerService;
import com.torvibex.ringtoneslices.R;
import com.torvibex.ringtoneslices.data.AppPreferences;
import com.torvibex.ringtoneslices.data.CacheFactory;
import com.torvibex.ringtoneslices.data.RingtoneCache;
import com.torvibex.ringtoneslices.data.feedback.FeedbackConfig;
import com.torvibex.ringtoneslices.data.feedback.RegularFeedbackConfig;
import com.torvibex.ringtoneslices.ui.PromoActivity;
import com.torvibex.ringtoneslices.ui.dialogs.EffectsDialogFragment;
import com.torvibex.ringtoneslices.ui.dialogs.SaveAsDialogFragment;
import com.torvibex.ringtoneslices.ui.widget.WaveView;
import com.torvibex.ringtoneslices.util.AudioSettings;
import com.torvibex.ringtoneslices.util.audio.SoundFile;
import com.torvibex.ringtoneslices.util.task.LoadFileTask;
import com.torvibex.ringtoneslices.util.task.SaveFileTask;
import com.torvibex.ringtoneslices.util.task.listener.EditorCallbacks;
import com.torvibex.ringtoneslices.util.task.listener.SaveListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SoundEditActivity extends BaseActivity implements View.OnLongClickListener, ChooserCallback,
        EffectsDialogFragment.EffectsListener, SaveAsDialogFragment.SaveListener {

    /**
     * Shared by every instance and bound to the main looper, so playbackUpdater runs on the UI
     * thread and can touch views; the updater is removed from it on pause and on stop.
     */
    static final Handler uiHandler = new Handler(Looper.getMainLooper());

    private ImageButton loopButton;

    /**
     * Milliseconds from the start of the source file to the start of the clip being played. It is
     * added to the player position only while playingSelection is true, because a selection plays
     * from its own temporary file, which begins at zero.
     */
    int positionOffset;

    /**
     * Path of the source audio, taken from the launch extra, the intent data or the saved state;
     * every SaveFileTask reads from it, and the share copy's name reuses its extension.
     */
    public String filePath;

    public SoundFile ringtoneData;
    boolean playingSelection;

    public WaveView waveView;

    private ServiceConnection serviceConnection;

    MediaPlayerService mediaService;
    private ProgressBar progressBar;
    /**
     * Loop toggle, mirrored onto the loop button's selected state and the service, reapplied in
     * onPrepared to each prepared player, and kept across recreation through the saved state.
     */
    boolean looping;
    private ImageButton fxButton;
    private ImageButton buyProButton;
    private ImageButton playStopButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    public AudioSettings audioSettings;

    /**
     * Moves the waveform's playback marker. While the player is playing and the waveform has
     * loaded, it converts the current position to pixels and re-posts itself 16 ms later, about
     * sixty times a second; otherwise it stops posting and passes -1 to the view. Example: a
     * selection starting at 4000 ms that has played for 1500 ms gives 1500 + 4000 = 5500 ms in
     * source-file time before the pixel conversion.
     */
    Runnable playbackUpdater = new Runnable() {

        @Override
        public final void run() {
            // mediaService is checked first because the updater may still be queued after
            // onServiceDisconnected has cleared the reference.
            if (mediaService != null && mediaService.player.isPlaying()) {
                if (waveView.mInitialized) {
                    int currentPosition = mediaService.player.getCurrentPosition();

                    if (playingSelection) {
                        currentPosition += positionOffset;
                    }

                    int positionInPixels = waveView.millisecondsToPixels(currentPosition);
                    waveView.setPlaybackPosition(positionInPixels);
                }

                uiHandler.postDelayed(playbackUpdater, 16);
            } else {
                uiHandler.removeCallbacks(this);
                waveView.setPlaybackPosition(-1);
            }
        }
    };
    /**
     * True while saving is limited to fewer formats. It starts true in onCreate, is set by
     * showAds, hideAds and setPurchased, is passed to the save dialog, and decides whether an
     * interstitial is shown on save.
     */
    private boolean saveFormatsLimited;
    AdView adView;
    /**
     * False after showAds and after hideAds(true), true after hideAds(false); it chooses the
     * feedback config and is passed to the settings screen.
     */
    boolean proMode;

    /**
     * Opens the editor for a file path; the extra key "pathToFile" is the one onCreate reads
     * first.
     */
    public static void start(Context context, String pathToFile) {
        Intent intent = new Intent(context, SoundEditActivity.class);
        intent.putExtra("pathToFile", pathToFile);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_edit);

        // The hardware volume keys adjust media volume while this screen is shown, which matches
        // playback through the service.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        saveFormatsLimited = true;


        // Everything that needs the service is set up here rather than in onCreate, including the
        // view lookups, because the listeners call into mediaService. The callback reads
        // onCreate's savedInstanceState, so every later reconnection of this instance sees the
        // same bundle; the rebind check below keeps that from reloading the file.
        serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder binder) {
                // A rebind, for example on return from settings, finds the views already looked up.
                final boolean rebind = waveView != null;
                mediaService = ((MediaPlayerService.LocalBinder) binder).getService();

                getSupportActionBar().setIcon(R.drawable.ic_folder);

                // Whenever the system clears the low-profile flag, hideSystemUi sets it again, so
                // the system bars stay dimmed.
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
                            hideSystemUi();
                        }
                    }
                });

                EditorCallbacks waveformListener = new EditorCallbacks() {

                    @Override
                    public final void onSeek(final int millisecond) {
                        playingSelection = false;

                        positionOffset = waveView.pixelsToMilliseconds(waveView.getOffset());
                        mediaService.play(filePath, millisecond, looping);
                        uiHandler.postDelayed(playbackUpdater, 16);
                    }

                    @Override
                    public final void onPlaySelection(final int millisecond) {
                        // Writes the source to a temporary WAV in the app data directory and plays
                        // that file once it is written. Both path variables name the same file, so
                        // the task's output is exactly what playback opens, and the millisecond
                        // argument becomes the start position within it.
                        final String interDirPath = Media.getAppDataDir();
                        final String interFilePath = interDirPath + "ringtone_slicer.wav";

                        final String outDirPath = Media.getAppDataDir();
                        final String outFilePath = outDirPath + "ringtone_slicer.wav";

                        SaveFileTask saveFileTask = new SaveFileTask(
                                SoundEditActivity.this, R.string.dialog_save_temporary_file,
                                new SaveListener() {
                                    @Override
                                    public void onSaveFinished(boolean success) {
                                        // Nothing plays when the temporary file wasn't written.
                                        if (!success) {
                                            return;
                                        }
                                        playingSelection = true;

                                        int startPixels = (int) waveView.getSelectionStart();

                                        // The selection start, in pixels, becomes the offset in
                                        // milliseconds, so playbackUpdater can map positions in
                                        // the temporary file back onto the full waveform.
                                        positionOffset = waveView.pixelsToMilliseconds(startPixels);
                                        mediaService.play(interFilePath, millisecond, looping);
                                        uiHandler.postDelayed(playbackUpdater, 16);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        e.printStackTrace();
                                    }
                                });

                        // Started on the thread-pool executor rather than the default serial one,
                        // so it does not queue behind other AsyncTasks such as LoadFileTask.
                        saveFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath, outFilePath);

                    }

                    @Override
                    public final void onStartMarkerTouched() {
                        maybeShowHint();
                    }

                    @Override
                    public void onEndMarkerTouched() {
                        maybeShowHint();
                    }

                    // Shows the long-tap hint while the preferences still allow it and counts each
                    // showing, so the hint stops once shouldShowMarkerHint turns false.
                    private void maybeShowHint() {
                        if (prefs.shouldShowMarkerHint()) {
                            showLongTapHint();

                            prefs.incrementMarkerHintCount();
                        }
                    }

                    private void showLongTapHint() {
                        Toasts.showLong(getString(R.string.hint_long_tap_selection));
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }
                };

                waveView = (WaveView) findViewById(R.id.wave_view);

                waveView.setOnWaveformClickListener(waveformListener);

                progressBar = (ProgressBar) findViewById(R.id.progress_bar);

                final View line = findViewById(R.id.line_on_top_of_ad);

                // The thin line above the ad follows the ad: it is hidden when loading fails and
                // shown together with the ad view once an ad loads. adView is already set, because
                // onCreate assigns it before the service can connect.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {

                        super.onAdFailedToLoad(i);

                        line.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        line.setVisibility(View.VISIBLE);
                        adView.setVisibility(View.VISIBLE);
                    }
                });

                fxButton = (ImageButton) findViewById(R.id.action_fx);
                buyProButton = (ImageButton) findViewById(R.id.action_buy_pro);
                playStopButton = (ImageButton) findViewById(R.id.action_play_stop);
                loopButton = (ImageButton) findViewById(R.id.action_loop);
                zoomInButton = (ImageView) findViewById(R.id.zoom_in);
                zoomOutButton = (ImageView) findViewById(R.id.zoom_out);

                // Long taps on these four buttons go to onLongClick, which toasts each button's
                // label.
                fxButton.setOnLongClickListener(SoundEditActivity.this);
                buyProButton.setOnLongClickListener(SoundEditActivity.this);
                playStopButton.setOnLongClickListener(SoundEditActivity.this);
                loopButton.setOnLongClickListener(SoundEditActivity.this);

                zoomInButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        waveView.zoomIn();
                    }
                });

                zoomOutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        waveView.zoomOut();
                    }
                });

                fxButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.getInstance().logEvent("FX", null);

                        // The dialog receives the current audioSettings; confirmed changes come
                        // back through onEffectsConfirmed, which replaces the field.
                        final EffectsDialogFragment effectsFragment = EffectsDialogFragment.newInstance(audioSettings);
                        effectsFragment.show(getFragmentManager(), EffectsDialogFragment.class.getSimpleName());
                    }
                });

                playStopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.getInstance().logEvent("Play", null);

                        // When idle, a tap writes the source to the temporary WAV and plays it
                        // from its start; when playing, the tap stops playback, stops the marker
                        // updates, resets the marker and refreshes the button.
                        if (!mediaService.player.isPlaying()) {
                            final String shortFilePath = Media.getAppDataDir() + "ringtone_slicer.wav";

                            SaveFileTask saveTempTask = new SaveFileTask(
                                    SoundEditActivity.this, R.string.dialog_save_temporary_file,
                                    new SaveListener() {

                                        @Override
                                        public void onSaveFinished(boolean success) {

                                            // The offset is computed even when the save failed,
                                            // but playback and the updater start only on success.
                                            int startPixels = (int) waveView.getSelectionStart();
                                            positionOffset = waveView.pixelsToMilliseconds(startPixels);

                                            if (success) {
                                                playingSelection = true;
                                                mediaService.play(shortFilePath, 0, looping);
                                                uiHandler.postDelayed(playbackUpdater, 16);
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            e.printStackTrace();
                                        }
                                    });

                            saveTempTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath, shortFilePath);

                        } else {
                            mediaService.stopPlayback();
                            uiHandler.removeCallbacks(playbackUpdater);
                            waveView.setPlaybackPosition(-1);
                            updatePlayButton();
                        }
                    }
                });

                loopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.getInstance().logEvent("Loop", null);

                        // The new state is applied to the running player at once through the
                        // service, and to later players in onPrepared.
                        looping = !looping;

                        v.setSelected(looping);

                        mediaService.setLooping(looping);
                    }
                });

                buyProButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PromoActivity promo = PromoActivity.newInstance().attachTo(SoundEditActivity.this);
                        promo.launchPurchase(promo.getProductId());
                    }
                });

                // Landscape runs full screen and portrait clears the flag, so the window matches
                // the orientation this instance was created in.
                switch (getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        break;
                }

                // When a clip that does not loop ends, the marker is reset and the button shows
                // play again; a looping player leaves both as they are.
                mediaService.completionListener = new MediaPlayer.OnCompletionListener() {
                    @Override
                    public final void onCompletion(final MediaPlayer player) {
                        if (!player.isLooping()) {
                            waveView.setPlaybackPosition(-1);
                            updatePlayButton();
                        }
                    }
                };

                // Each prepared player gets the current loop flag and the button is refreshed, so
                // a toggle made before preparation still takes effect.
                mediaService.preparedListener = new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        updatePlayButton();
                        mediaPlayer.setLooping(looping);
                    }
                };

                // A fresh launch always loads the file. After recreation it reloads only when the
                // view restored no waveform.
                if (rebind) {
                    // The file, selection and loop state this screen already has are kept.
                } else if (savedInstanceState == null) {
                    // showLoading(true) shows the progress bar and makes both zoom buttons
                    // invisible; the load task is started on the thread pool, and
                    // SaveFileTask.reset() is called only after it has been started.
                    showLoading(true);
                    LoadFileTask loadFileTask = new LoadFileTask(SoundEditActivity.this);

                    findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                    loadFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    SaveFileTask.reset();
                } else {
                    // Loop state is read from the bundle and pushed to the service and the button
                    // before any reload, so a restored screen keeps its loop setting.
                    looping = savedInstanceState.getBoolean("looping");
                    mediaService.setLooping(looping);
                    loopButton.setSelected(looping);

                    // The file is read again only when the restored waveform is not initialized;
                    // otherwise the waveform keeps its existing data.
                    if (!waveView.mInitialized) {
                        showLoading(true);
                        LoadFileTask loadFileTask = new LoadFileTask(SoundEditActivity.this);

                        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                        loadFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        SaveFileTask.reset();
                    }
                }

                // The button and marker follow whatever the service is doing, which can be
                // playback that continued while this activity was unbound or recreated.
                updatePlayButton();

                if (mediaService.player.isPlaying()) {
                    uiHandler.postDelayed(playbackUpdater, 16);
                }

            }

            // Only the reference is cleared; the views and listeners set up on connection stay in
            // place.
            public void onServiceDisconnected(ComponentName className) {
                mediaService = null;
            }
        };

        // A new launch takes the path from the extra and falls back to the path of the intent's
        // data URI; a recreation takes it from the bundle.
        if (savedInstanceState == null) {
            audioSettings = new AudioSettings();
            filePath = getIntent().getStringExtra("pathToFile");
            if (TextUtils.isEmpty(filePath)) {
                filePath = getIntent().getData().getPath();
            }

            // Without mounted external storage, the screen shows a toast and finishes. Otherwise
            // the app data directory is created, because the temporary WAV and the share copy are
            // written there, and the output codec starts as the source file's extension.
            boolean isExternalStorageReady = Media.isExternalStorageMounted();

            if (!isExternalStorageReady) {

                Toasts.showLong(R.string.external_storage_unmounted);
                SoundEditActivity.this.finish();
            } else {
                new File(Media.getAppDataDir()).mkdirs();

                String initialAudioExtension = Media.getExtension(filePath);
                audioSettings.codec = initialAudioExtension;
            }
        } else {
            filePath = savedInstanceState.getString("pathToFile");
            positionOffset = savedInstanceState.getInt("positionOffset", 0);
            playingSelection = savedInstanceState.getBoolean("playingSelection", false);
            // audioSettings is Serializable and travels under the key "effectsUtil", which
            // onSaveInstanceState writes.
            audioSettings = (AudioSettings) savedInstanceState.getSerializable("effectsUtil");

            // A restore is logged with the current orientation, for example {"Orientation":
            // "Landscape"}; an orientation that is neither portrait nor landscape logs an empty
            // map.
            Map<String, String> arguments = new HashMap<String, String>();
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    arguments.put("Orientation", "Portrait");
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    arguments.put("Orientation", "Landscape");
                    break;
            }
            Analytics.getInstance().logEvent("orientation_changed", arguments);
        }

        // The action bar title is the file name without its directories; for example,
        // "/sdcard/a/b.mp3" gives "b.mp3".
        String title = new File(filePath).getName();
        getSupportActionBar().setTitle(title);

        // Looked up here, unlike the other views, because onResume, onPause and onDestroy use it
        // whether or not the service has connected.
        adView = (AdView) findViewById(R.id.adview);

        eventSink.logEvent("2_opened_edit");
    }

    @Override
    public void onPermissionGranted() {
        // Recreates the screen only when no file path was found, so onCreate can read it again now
        // that the permission is granted.
        if (TextUtils.isEmpty(filePath)) {
            recreate();
        }
    }

    /**
     * The icon reflects the service player's state. It is called on connection, prepare,
     * completion and stop, and needs mediaService to be set.
     */
    public final void updatePlayButton() {
        if (mediaService.player.isPlaying()) {
            playStopButton.setImageResource(R.drawable.ic_action_stop);
        } else {
            playStopButton.setImageResource(R.drawable.ic_action_play);
        }
    }

    final void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * The zoom buttons use INVISIBLE rather than GONE, so they keep their space in the layout
     * while loading.
     */
    public final void showLoading(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        zoomOutButton.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        zoomInButton.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Each key written here is read back in onCreate or in onServiceConnected; "looping" is
        // read only in onServiceConnected.
        savedInstanceState.putString("pathToFile", filePath);
        savedInstanceState.putInt("positionOffset", positionOffset);
        savedInstanceState.putBoolean("playingSelection", playingSelection);
        savedInstanceState.putSerializable("effectsUtil", audioSettings);
        savedInstanceState.putBoolean("looping", looping);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // startService comes first because binding with flags 0 does not create the service; a
        // failed bind shows an error toast and finishes the screen.
        Intent intent = new Intent(this, MediaPlayerService.class);
        startService(intent);

        if (!bindService(intent, serviceConnection, 0)) {
            Toasts.showLong(R.string.error_while_initilazing_app);
            finish();
        }
    }

    @Override
    public void onPause() {
        adView.pause();

        // The updater is removed before unbinding, so it does not keep posting while the screen is
        // paused.
        uiHandler.removeCallbacks(playbackUpdater);

        if (mediaService != null) {
            // The binding is released on every pause and made again in onStart; any exception
            // thrown by unbinding is ignored.
            try {
                unbindService(serviceConnection);
            } catch (final Exception e) {
                // Do nothing.
            }
        }

        // Only when the screen is closing is the service stopped and both temporary files removed:
        // the WAV used for playback and the share copy named with the source extension, for
        // example ringtone_slicer.mp3 for an MP3 source.
        if (isFinishing()) {
            if (mediaService != null) {
                stopService(new Intent(this, MediaPlayerService.class));
            }

            String tempWavFilePath = Media.getAppDataDir() + "ringtone_slicer.wav";

            File tempWavFile = new File(tempWavFilePath);
            if (tempWavFile.exists()) {
                tempWavFile.delete();
            }

            String shareCopyFilePath = Media.getAppDataDir() + "ringtone_slicer." + Media.getExtension(filePath);

            File shareCopyFile = new File(shareCopyFilePath);
            if (shareCopyFile.exists()) {
                shareCopyFile.delete();
            }
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // waveView stays null until the first service connection, which can arrive after the first
        // onResume.
        if (waveView != null) {
            waveView.applyTheme();
        }

        adView.resume();

        // The low-profile flag is set on every resume, alongside the listener that sets it again
        // whenever it is cleared.
        hideSystemUi();
    }

    @Override
    public void onDestroy() {
        adView.destroy();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.settings:
                // Playback is stopped before leaving for settings, sharing or saving; the settings
                // screen receives proMode under the key "proVersion".
                if (mediaService.player.isPlaying()) {
                    mediaService.stopPlayback();
                }

                Analytics.getInstance().logEvent("Settings", null);

                startActivity(new Intent(SoundEditActivity.this, SettingsActivity.class).putExtra("proVersion", proMode));

                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.share_ringtone: {
                if (mediaService.player.isPlaying()) {
                    mediaService.stopPlayback();
                }

                Analytics.getInstance().logEvent("Share", null);

                // This activity, as a ChooserCallback, is set as the dialog's presenter; onChosen
                // handles the package that is picked.
                ShareDialog shareDialog = ShareDialog.newInstance("audio/*");
                shareDialog.presenter = this;
                shareDialog.show(getSupportFragmentManager(), shareDialog.getClass().getSimpleName());

                return true;
            }
            case R.id.save_ringtone:

                if (mediaService.player.isPlaying()) {
                    mediaService.stopPlayback();
                }

                Analytics.getInstance().logEvent("Save", null);

                // The MP3 option is read from stored preferences each time the dialog opens; while
                // formats are limited, an interstitial follows the dialog.
                AppPreferences appPreferences = new AppPreferences(Prefs.getInstance());
                boolean mp3Enabled = appPreferences.isMp3Enabled();

                // saveFormatsLimited and the MP3 flag are passed to the dialog when it opens.
                SaveAsDialogFragment saveDialogFragment =
                        SaveAsDialogFragment.newInstance(filePath, mp3Enabled, saveFormatsLimited);
                saveDialogFragment.show(getFragmentManager(), SaveAsDialogFragment.class.getSimpleName());

                if (saveFormatsLimited) {
                    showInterstitialAd();
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void showAds() {
        // proMode and saveFormatsLimited are driven only by showAds, hideAds and setPurchased. For
        // example, hideAds(true) gives proMode false and saveFormatsLimited true.
        proMode = false;

        adView.loadAd(AdRequestFactory.buildAdRequest());

        saveFormatsLimited = true;
    }

    @Override
    public final void hideAds(boolean limited) {
        // Ads and the buy-pro button are hidden in both cases; limited decides whether save
        // formats stay restricted, and proMode is its inverse.
        proMode = !limited;
        adView.setVisibility(View.GONE);
        buyProButton.setVisibility(View.GONE);
        saveFormatsLimited = limited;
    }

    @Override
    public final void setPurchased(boolean purchased) {
        // Only lifts the save-format limit; proMode and ad visibility are left as they are.
        saveFormatsLimited = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_sound_edit, menu);

        return true;
    }

    @Override
    public final void onChosen(String packageName) {
        // Writes a copy of the source, under its own extension, into the app data directory and
        // sends it to the chosen package as EXTRA_STREAM with a file URI. The intent is built
        // first and started only if the save succeeds.
        final String outDirPath = Media.getAppDataDir();
        final String outFilePath = outDirPath + "ringtone_slicer." + Media.getExtension(filePath);

        final Uri uri = Uri.fromFile(new File(outFilePath));
        final Intent intent = ShareIntents.create("audio/*");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        final String interDirPath = Media.getAppDataDir();
        final String interFilePath = interDirPath + "ringtone_slicer." + Media.getExtension(filePath);
        SaveFileTask saveFileTask = new SaveFileTask(this, R.string.dialog_save_file_for_share, new SaveListener() {

            @Override
            public void onSaveFinished(boolean success) {
                if (success) {
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
        saveFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath, interFilePath);
    }

    @Override
    public boolean onLongClick(View v) {
        // Each long tap toasts the button's label and consumes the event; for play/stop, the label
        // names the action a tap would take now.
        switch (v.getId()) {
            case R.id.action_fx:
                Toasts.showLong(R.string.action_fx);

                return true;
            case R.id.action_play_stop:
                if (mediaService.player.isPlaying()) {
                    Toasts.showLong(R.string.action_stop);
                } else {
                    Toasts.showLong(R.string.action_play);
                }

                return true;
            case R.id.action_loop:
                Toasts.showLong(R.string.action_loop);

                return true;
            case R.id.action_buy_pro:
                Toasts.showLong(R.string.action_buy_pro);

                return true;
            default:
                return false;
        }
    }

    @Override
    public final void onEffectsConfirmed(final AudioSettings payload) {
        // The dialog's settings replace the whole object, so later saves use the confirmed
        // effects.
        audioSettings = payload;
    }

    @Override
    public final void onSaveConfirmed(final String outDirPath, final String outFileName,
                                final String extension, final int qualityIndex, final int ringtoneType) {

        // The chosen format and quality index are written onto audioSettings before the save task
        // starts. outDirPath is created here and must end with a separator, because the file name
        // is appended to it directly.
        audioSettings.format = extension;
        audioSettings.bitrateIndex = qualityIndex;

        new File(outDirPath).mkdirs();

        final String fullOutputPath = outDirPath + outFileName;

        SaveFileTask saveFileTask = new SaveFileTask(this, R.string.dialog_save_file, new SaveListener() {

            @Override
            public void onSaveFinished(boolean success) {
                if (success) {
                    String savedFilePath = outDirPath + outFileName;

                    final String fullTargetAmrPath;

                    // For AMR-NB, the written file is renamed by dropping the last three
                    // characters of its name, and the media store entry and the toast use the new
                    // path; for example, a name "ring.AMR-NB" becomes "ring.AMR".
                    if (audioSettings.format.equalsIgnoreCase("AMR-NB")) {
                        File lastGenerated = new File(fullOutputPath);
                        fullTargetAmrPath = outDirPath + outFileName.substring(0, outFileName.length() - 3);

                        lastGenerated.renameTo(new File(fullTargetAmrPath));

                        savedFilePath = outDirPath + outFileName.substring(0, outFileName.length() - 3);
                    }

                    // The saved-file counter goes up before the rate-us check below.
                    new AppPreferences(Prefs.getInstance()).incrementSavedFilesCount();

                    eventSink.logEvent("4_save_finish");

                    // Offer the rate-us flow once enough files have been saved
                    if (adPolicy.preferences.getSavedFilesCount()
                            >= (int) adPolicy.remoteConfig.getLong("saved_files_for_rate_us")) {

                        // Example: with saved_files_for_rate_us at 3, the check passes once
                        // getSavedFilesCount reads 3 or more. The controller then uses the save
                        // cache and shows its stages through Prompts.showWithActions.
                        RateUsController controller = new RateUsController(new ActivityConfigurator(), adPolicy,
                                new CacheFactory(prefs).createSaveCache());

                        controller.attach(new ActionHandler() {
                            @Override
                            public void handle(final StageStrings stageStrings, final ScheduledTask cancelAction, final DelayedTask doAction) {
                                Prompts.showWithActions(SoundEditActivity.this, stageStrings, cancelAction, doAction);
                            }
                        }, new FeedbackCallback() {
                            @Override
                            public void onContactUs() {
                                final LabelSource config;

                                // Contact-us takes its receiver, subject and hint from
                                // FeedbackConfig in pro mode and from RegularFeedbackConfig
                                // otherwise.
                                if (proMode) {
                                    config = new FeedbackConfig();
                                } else {
                                    config = new RegularFeedbackConfig();
                                }

                                FeedbackActivity.start(SoundEditActivity.this, config.getReceiver(), config.getSubject(), config.getHint());
                            }

                            @Override
                            public void onRateApp() {
                                // Rating opens the store with the rate-us message.
                                StoreOpener.openStore(SoundEditActivity.this, getString(R.string.rate_us_toast, getString(R.string.app_name)));
                            }
                        });

                        controller.show();
                    }

                    // The file is registered using the ringtoneType chosen in the dialog, and the
                    // toast shows the saved path in lower case.
                    Media.addToMediaStore(new File(savedFilePath), ringtoneType);
                    Toasts.showShortCentered(
                            getString(R.string.save_successful_toast, savedFilePath.toLowerCase()));
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });

        saveFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath, fullOutputPath);
    }

    @Override
    protected final RingtoneCache createEventSink(CacheFactory cacheFactory) {
        // Supplies the eventSink used for "2_opened_edit" and "4_save_finish", built on a
        // PrefixedTracker given "edit_" and on the factory's preferences.
        return new RingtoneCache(new PrefixedTracker("edit_"), cacheFactory.preferences);
    }
}
