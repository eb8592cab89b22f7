package com.torvibex.ringtoneslices;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.torvibex.core.util.Toasts;

/**
 * Bound service that owns one MediaPlayer and forwards its prepared, completion and error
 * callbacks to listeners the client may set.
 */
public class MediaPlayerService extends Service
		implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

	/*===============================================[  FIELDS  ]======================================================*/
	public MediaPlayer player = null;
	public MediaPlayer.OnPreparedListener  preparedListener;
	public MediaPlayer.OnCompletionListener completionListener;
	public MediaPlayer.OnErrorListener errorListener;
	
	/*================================================================================================================*/
	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	/*================================================================================================================*/
	@Override
	public void onCreate() {
		super.onCreate();

		player = new MediaPlayer();

		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
		player.setOnCompletionListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system does not recreate this service after killing it, so playback never resumes on
		// its own.
		return START_NOT_STICKY;
	}

	/*================================================================================================================*/
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stop before release, because no call on the player is valid after release. A player that
		// is not playing has nothing to stop.
		if (player.isPlaying()) {
			stopPlayback();
		}
		player.release();
	}

	/*================================================================================================================*/
	public final void setLooping(boolean looping) {
		player.setLooping(looping);
	}

	/**
	 * Reset comes first so that a player in any state can take a new source. prepare() blocks, so
	 * seekTo (milliseconds) and setLooping act on a prepared player. A failure while loading shows
	 * a toast, and nothing starts.
	 */
	public final void play(String soundPath, int startTime, boolean looping) {
		try {
			player.reset();
			player.setDataSource(soundPath);
			player.prepare();
			player.seekTo(startTime);
			player.setLooping(looping);
			player.start();
		} catch (Exception e) {
			Toasts.showLong(R.string.media_player_error);
		}
	}

	/**
	 * Leaves the player idle, ready for a new setDataSource.
	 */
	public final void stopPlayback() {
		player.pause();
		player.stop();
		player.reset();
	}

	/*=============================================[  PUBLIC INNER  ]==================================================*/
	public final class LocalBinder extends Binder {

		public MediaPlayerService getService() {
			return MediaPlayerService.this;
		}
	}

	/*=======================================[  INTERFACE IMPLEMENTATIONS  ]===========================================*/
	@Override
	public void onPrepared(MediaPlayer mp) {
		if(preparedListener != null) preparedListener.onPrepared(mp);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(completionListener != null) completionListener.onCompletion(mp);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer also call onCompletion after the error.
		return errorListener != null && errorListener.onError(mp, what, extra);

	}
}
