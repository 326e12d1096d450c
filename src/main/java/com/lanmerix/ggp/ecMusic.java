/*
 * Wraps a single MediaPlayer for background music. preloadBackgroundMusic releases any earlier
 * player through end() and prepares the new one synchronously, and play, stop, pause and resume
 * then act on that player. mIsPaused records whether a pause stopped the track, which is the only
 * case resume restarts. The playback calls do nothing while no player is loaded, and the volume is
 * stored either way.
 */
package com.lanmerix.ggp;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Background music: one MediaPlayer for the preloaded file. A path is an asset path, or a file
 * when it starts with "/".
 */
class ecMusic {
    private static final String TAG = ecMusic.class.getSimpleName();
    private MediaPlayer mBackgroundMediaPlayer;
    /**
     * Kept across preloads: each newly prepared player starts at this volume, 0.5 until it is
     * changed.
     */
    private float mBackgroundVolume = 0.5f;
    private boolean mIsPaused = false;

    public void preloadBackgroundMusic(String path) {
        // Releases the previous player first, so a load that fails below leaves no player at all
        // rather than the old one.
        end();
        try {
            MediaPlayer player = new MediaPlayer();
            if (path.startsWith("/")) {
                player.setDataSource(path);
            } else {
                AssetFileDescriptor fd = GGPActivity.GetContext().getAssets().openFd(path);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }
            player.prepare();
            player.setVolume(mBackgroundVolume, mBackgroundVolume);
            // Assigned only after prepare and setVolume succeed, so this field never holds an
            // unprepared player.
            mBackgroundMediaPlayer = player;
        } catch (Exception e) {
            Log.e(TAG, "preloadBackgroundMusic: " + path, e);
        }
    }

    public void playBackgroundMusic(boolean isLoop) {
        if (mBackgroundMediaPlayer == null) return;
        mBackgroundMediaPlayer.setLooping(isLoop);
        // Always restarts from the beginning, even when the track was paused partway through.
        mBackgroundMediaPlayer.seekTo(0);
        mBackgroundMediaPlayer.start();
        mIsPaused = false;
    }

    public void stopBackgroundMusic() {
        if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
            mBackgroundMediaPlayer.pause();
            // Rewinds so the next play starts at zero; clearing mIsPaused below makes a later
            // resume ignore a stopped track.
            mBackgroundMediaPlayer.seekTo(0);
        }
        mIsPaused = false;
    }

    public void pauseBackgroundMusic() {
        if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
            mBackgroundMediaPlayer.pause();
            mIsPaused = true;
        }
    }

    // resumes only what a pause stopped
    public void resumeBackgroundMusic() {
        if (mBackgroundMediaPlayer != null && mIsPaused) {
            mBackgroundMediaPlayer.start();
            mIsPaused = false;
        }
    }

    public float getBackgroundVolume() {
        return mBackgroundVolume;
    }

    public void setBackgroundVolume(float volume) {
        // Clamps to the range 0 to 1: for example 1.5 becomes 1.0 and -1 becomes 0.0.
        mBackgroundVolume = Math.max(0.0f, Math.min(1.0f, volume));
        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.setVolume(mBackgroundVolume, mBackgroundVolume);
        }
    }

    public void end() {
        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.release();
            mBackgroundMediaPlayer = null;
        }
        mIsPaused = false;
    }
}
