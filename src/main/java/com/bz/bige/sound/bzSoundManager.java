/*
 * Creates sounds by type, stores them in a list, and hands back each sound's list index as its id
 * for play and stop. "wav" becomes a SoundPool effect and "mp3" a MediaPlayer track; any other
 * type returns -1 and nothing is stored. The last music played is remembered so that the lifecycle
 * hooks can pause it, resume it, and finally free every player and the pool.
 */
package com.bz.bige.sound;

import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.ArrayList;

public class bzSoundManager implements SoundPool.OnLoadCompleteListener {
	private SoundPool mSoundPool;
	private bzMusicSound mCurrentPlayingMusic = null;
	private GLSurfaceView mGLView = null;
	private ArrayList<bzSound> mSoundList = new ArrayList<bzSound>();
	
	public bzSoundManager(GLSurfaceView glView) {
		mGLView = glView;
		// Allows at most 4 simultaneous streams on the music stream, with srcQuality 0.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPool.setOnLoadCompleteListener(this);
	}
	
	public int makeSound(String id, String filename, String type) {		
		bzSound sound = null;
		if (type.equals("wav")) {
			sound = new bzAudioSound(this, filename, type);
		} else if (type.equals("mp3")) {
			sound = new bzMusicSound(mGLView, this, filename, type);
		}
		
		if (sound == null) {
			return -1;
		}

		mSoundList.add(sound);
		// Ids are list positions. Nothing is ever removed from the list, so an id stays valid for
		// the manager's lifetime.
		int index = mSoundList.size()-1;
		sound.setId(index);
		assert mSoundList.indexOf(sound) == index;
		
		return index;
	}

	public void playSound(int soundId) {
		bzSound sound = getSound(soundId);
		if (sound != null) {
			if (sound.isMusic()) {
				// Only the last music played is tracked. Starting another track replaces the
				// reference but does not stop the earlier one.
				mCurrentPlayingMusic = (bzMusicSound)sound;
			}
			sound.play();
		}
	}
	
	public void stopSound(int soundId) {
		bzSound sound = getSound(soundId);
		if (sound != null) {
			sound.stop();
		}	
	}

	private bzSound getSound(int soundId) {
		// A negative id, such as the -1 returned for an unknown type, makes play and stop do
		// nothing. An id at or past the list size throws IndexOutOfBoundsException from
		// ArrayList.get.
		if (soundId < 0) {
			return null;
		}
		return mSoundList.get(soundId);
	}
	
	public SoundPool getSoundPool() {
		return mSoundPool;
	}
	
	public void onPause() {
		Log.i("bzSoundManager", "onPause");
		if (mCurrentPlayingMusic != null) {
			if (mCurrentPlayingMusic.isPlaying()) {
				// kept so that onResume can restart it
				mCurrentPlayingMusic.pause();
			} else {
				// A track that has ended or been stopped is forgotten, so onResume will not
				// restart it.
				mCurrentPlayingMusic = null;
			}
		}
	}

	public void onResume() {
		Log.i("bzSoundManager", "onResume");
		if (mCurrentPlayingMusic != null) {
			mCurrentPlayingMusic.resume();
		}
	}
	
	public void onDestory() {
		Log.i("bzSoundManager", "onDestory");
		if (mCurrentPlayingMusic != null) {
			if (mCurrentPlayingMusic.isPlaying()) {
				// Stops through bzMusicSound.stop, which pauses and rewinds before the loop below
				// releases the player.
				mCurrentPlayingMusic.stop();
			}
			mCurrentPlayingMusic = null;
		}
		// The manager is done with: every track's player and the effects' pool are freed.
		for (bzSound sound : mSoundList) {
			if (sound.isMusic()) {
				((bzMusicSound)sound).release();
			}
		}
		mSoundPool.release();
	}
	
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		Log.i("bzSoundManager", "loaded sound sampleId=" + sampleId + ", status=" + status);
	}
}
