/*
 * A music track played through its own MediaPlayer, prepared synchronously in the constructor from
 * the asset filename + ".ogg". The sound manager drives it through play, stop, pause and resume.
 * When playback ends, onCompletion posts nativeSoundPlayEnded with the filename to the GL thread,
 * unless it fires within 100 ms of the last play. After release, the player cannot be used.
 */
package com.bz.bige.sound;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.bz.bige.bigeGLSurfaceView;
import com.bz.bige.bigeJNI;

import java.io.IOException;

public class bzMusicSound extends bzSound implements	MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private MediaPlayer mMediaPlayer = null;
	private String mFilename = null;
	/**
	 * Time of the last play, set first at construction; onCompletion measures its 100 ms window
	 * from this value.
	 */
	private long mPrevTime = System.currentTimeMillis();
	private GLSurfaceView mGLView = null;

	public bzMusicSound(GLSurfaceView glView, bzSoundManager soundManager, String filename, String type) {
		super(soundManager, filename, type);

		mGLView = glView;
		
		setMusic(true);

		mFilename = filename;
		loadSound(filename);
	}

	private void loadSound(String filename) {
		mMediaPlayer = new MediaPlayer();
		AssetManager am = bigeGLSurfaceView.mContext.getResources().getAssets();
		try {
			AssetFileDescriptor fs = am.openFd(filename + ".ogg");
			mMediaPlayer.setDataSource(fs.getFileDescriptor(), fs.getStartOffset(), fs.getLength());
			// The player keeps its own copy of the descriptor.
			fs.close();
			mMediaPlayer.setLooping(false);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			// prepare() blocks until the track is ready. If an IOException is thrown earlier, the
			// player exists but is left unprepared.
			mMediaPlayer.prepare();
			Log.d("DEBUG", filename + " is loaded!");
		} catch (IOException e) {
			Log.e("bzMusicSound", "load error "+e.getMessage());
		}
	}

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public void pause() {
    	mMediaPlayer.pause();
    }

    public void resume() {
    	mMediaPlayer.start();
    }

    /**
     * Frees the player. The track cannot be played after this.
     */
    public void release() {
    	mMediaPlayer.release();
    }
    
	@Override
	public void play() {
		mPrevTime = System.currentTimeMillis();
		Log.i("INFO", "play = " + mMediaPlayer.isPlaying());
		mMediaPlayer.start();
	}
	
	@Override
	public void stop() {
        // Pauses and rewinds to 0 so that the next play starts from the beginning. A track that is
        // not playing is left as is, so a paused track keeps its position.
        if (mMediaPlayer.isPlaying()) {
        	mMediaPlayer.pause();
        	mMediaPlayer.seekTo(0);
        }
    }
	
	public void onCompletion(MediaPlayer mp) {
		// A completion that fires too soon after play is ignored. For example, play at t=1000 and
		// completion at t=1050 gives 50 < 100, so native code is not told.
		if (System.currentTimeMillis() - mPrevTime < 100) {
			Log.e("HMM", "to Quick onCompletion " + (System.currentTimeMillis() - mPrevTime));
			return;
		}
		Log.e("HMM", "onCompletion " + mFilename);
		mGLView.queueEvent(new Runnable() {
			public void run() {
				bigeJNI.nativeSoundPlayEnded(mFilename);
			}
		});
	}
	
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("DEBUG", "what=" + what + ", extra  " + extra + ", mp=" + mp.toString());
		// Returning false makes MediaPlayer also invoke onCompletion, so an error can reach native
		// code as a play-ended event.
		return false;
	}
}
