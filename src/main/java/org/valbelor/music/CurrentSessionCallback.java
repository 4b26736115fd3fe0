package org.valbelor.music;

/**
 * The one screen subscribed to AudioStreamingManager. Every method is called on the main thread.
 */
public interface CurrentSessionCallback {

    /**
     * state is a PlaybackStateCompat.STATE_* value: BUFFERING, PLAYING, PAUSED or STOPPED.
     */
    void updatePlaybackState(int state);

    /**
     * The current song reached its end. It comes before the next song (or the repeat) starts.
     */
    void playSongComplete();

    /**
     * The playing position in milliseconds, about once a second while playing.
     */
    void currentSeekBarPosition(int progress);

    void playCurrent(int indexP, MediaMetaData currentAudio);

    void playNext(int indexP, MediaMetaData currentAudio);

    void playPrevious(int indexP, MediaMetaData currentAudio);
}
