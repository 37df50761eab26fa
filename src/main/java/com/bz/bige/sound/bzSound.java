/*
 * Base class for the manager's sounds. It holds the owning manager, the list index the manager
 * assigns, the sample id that effects set, and the music flag the manager checks before casting to
 * a track. The filename and type arguments are not stored here.
 */
package com.bz.bige.sound;

public abstract class bzSound {
	private bzSoundManager mSoundManager = null;
	private int	mSampleId = -1;
	private boolean mIsMusic = false;
	/**
	 * Stays -1 until makeSound assigns the sound's list index.
	 */
	private int mId = -1;
	
	public bzSound(bzSoundManager soundManager, String filename, String type) {
		mSoundManager = soundManager;
	}

	abstract public void play();
	abstract public void stop();
	
	public void setId(int id) {
		mId = id;
	}
	
	public int getId() {
		return mId;
	}
	
	public void setSampleId(int id) {
		mSampleId = id;
	}

	public int getSampleId() {
		return mSampleId;
	}

	public void setMusic(boolean music) {
		mIsMusic = music;
	}

	public boolean isMusic() {
		return mIsMusic;
	}
	
	public bzSoundManager getSoundManager() {
		return mSoundManager;
	}
}
