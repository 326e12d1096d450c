package com.lanmerix.ggp;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sound effects: one SoundPool, with the sound id of each loaded path. A path is an asset path, or
 * a file when it starts with "/".
 */
class ecSound {
    private static final String TAG = ecSound.class.getSimpleName();
    private final SoundPool mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    private final HashMap<String, Integer> mPathSoundIDMap = new HashMap<>();
    private final ArrayList<Integer> mStreamIds = new ArrayList<>();
    private float mEffectsVolume = 0.5f;

    public int preloadEffect(String path) {
        int soundId = 0;
        try {
            soundId = path.startsWith("/") ? mSoundPool.load(path, 1)
                    : mSoundPool.load(GGPActivity.GetContext().getAssets().openFd(path), 1);
            mPathSoundIDMap.put(path, soundId);
        } catch (Exception e) {
            Log.e(TAG, "preloadEffect: " + path, e);
        }
        return soundId;
    }

    // loads the effect first when it was not preloaded; returns the stream id
    public int playEffect(String path) {
        Integer soundId = mPathSoundIDMap.get(path);
        if (soundId == null) soundId = preloadEffect(path);
        int streamId = mSoundPool.play(soundId, mEffectsVolume, mEffectsVolume, 1, 0, 1.0f);
        mStreamIds.add(streamId);
        return streamId;
    }

    public void unloadEffect(String path) {
        Integer soundId = mPathSoundIDMap.remove(path);
        if (soundId != null) mSoundPool.unload(soundId);
    }

    public void stopAllEffects() {
        for (int streamId : mStreamIds) {
            mSoundPool.stop(streamId);
        }
        mStreamIds.clear();
    }

    public float getEffectsVolume() {
        return mEffectsVolume;
    }

    public void setEffectsVolume(float volume) {
        mEffectsVolume = Math.max(0.0f, Math.min(1.0f, volume));
    }

    public void end() {
        mSoundPool.release();
    }
}
