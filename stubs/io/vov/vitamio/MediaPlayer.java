/*
 * Stand-in for the Vitamio library's MediaPlayer. Vitamio is a renderer with native decoders that is
 * not rebuilt here; this stand-in hands playback to Android's MediaPlayer, which it wraps, and keeps
 * Vitamio's listener interfaces.
 */
package io.vov.vitamio;

import android.media.PlaybackParams;
import android.os.Build;

public class MediaPlayer {

    private final android.media.MediaPlayer mPlayer;

    public MediaPlayer(android.media.MediaPlayer inPlayer) {
        mPlayer = inPlayer;
    }

    /**
     * Sets the speed through PlaybackParams (API 23 and later). The params are left alone when the
     * speed is already right, since setting them starts a paused player. Failures are ignored.
     */
    public void setPlaybackSpeed(float inSpeed) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        try {
            PlaybackParams params = mPlayer.getPlaybackParams();
            if (params.getSpeed() != inSpeed)
                mPlayer.setPlaybackParams(params.setSpeed(inSpeed));
        } catch (Exception e) {
        }
    }

    /**
     * False also when the player is in a state that cannot answer.
     */
    public boolean isPlaying() {
        try {
            return mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnTimedTextListener {
        void onTimedText(String text);

        void onTimedTextUpdate(byte[] pixels, int width, int height);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }
}
