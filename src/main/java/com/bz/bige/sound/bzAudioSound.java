/*
 * A short sound effect that is loaded into the manager's shared SoundPool from the asset filename
 * + ".ogg", whatever type says. Each play starts a one-shot stream, and stop acts on the most
 * recent stream.
 */
package com.bz.bige.sound;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import com.bz.bige.bigeGLSurfaceView;

import java.io.IOException;

public class bzAudioSound extends bzSound {
	/**
	 * Stays -1 if openFd throws, so the sample id passed on to play is then -1.
	 */
	private int mSoundPoolId = -1;
	private int mStreamId = 0;

	public bzAudioSound(bzSoundManager soundManager, String filename, String type) {
		super(soundManager, filename, type);

		AssetManager am = bigeGLSurfaceView.mContext.getResources().getAssets();
		try {
			AssetFileDescriptor fs = am.openFd(filename + ".ogg");
			// Loads with priority 0. Loading is asynchronous, and its completion is reported to
			// the manager's onLoadComplete.
			mSoundPoolId = getSoundManager().getSoundPool().load(fs.getFileDescriptor(), fs.getStartOffset(), fs.getLength(), 0);
			// The pool keeps its own copy of the descriptor.
			fs.close();
			setSampleId(mSoundPoolId);
			Log.d("bzAudioSound", filename + "." + type + " is loaded! id="+mSoundPoolId);
		} catch (IOException e) {
			Log.e("bzAudioSound", "load error " + e.getMessage());
		}
	}

	@Override
	public void play() {
		// Uses full volume on both channels, priority 0, loop 0 (play once) and rate 1.0. Only the
		// newest stream id is kept, so stop reaches just the latest play.
		mStreamId = getSoundManager().getSoundPool().play(mSoundPoolId, 1.0f, 1.0f, 0, 0, 1.0f);
	}

	@Override
	public void stop() {
		getSoundManager().getSoundPool().stop(mStreamId);
	}
}
