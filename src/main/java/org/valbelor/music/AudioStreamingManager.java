package org.valbelor.music;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.valbelor.R;
import org.valbelor.views.MyApplication;

/**
 * The one player of the process, shared by every screen and song list. It plays a queue of
 * MediaMetaData with android.media.MediaPlayer and reports to the one subscribed
 * CurrentSessionCallback. Everything, callbacks included, runs on the main thread; playNext and
 * playPrevious are posted before the song loads, so they arrive after the click handler that
 * skipped has returned (and reset its time labels) and while the new song is still buffering.
 * <p>
 * What comes next: with shuffle on, next (the button or the end of a song) is a random other song
 * of the queue; otherwise it is the following index, and there is nothing after the last song.
 * Previous is the index before, and there is nothing before the first. With repeat on, a song that
 * ends starts again.
 */
public class AudioStreamingManager implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String CHANNEL_ID = "player_channel";
    // The download notifications use song ids without a tag, so the tag keeps this one apart.
    private static final String NOTIFICATION_TAG = "player";

    private static AudioStreamingManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private MediaPlayer mediaPlayer;
    // True from onPrepared until the next reset, while position, seek and start are valid.
    private boolean prepared;
    private ArrayList<MediaMetaData> mediaList = new ArrayList<>();
    private MediaMetaData currentAudio;
    private int currentIndex;
    private boolean playMultiple;
    private boolean shuffleEnabled;
    private boolean repeatEnabled;
    private boolean showPlayerNotification;
    private PendingIntent pendingIntentAct;
    private CurrentSessionCallback currentSessionCallback;

    /**
     * The last PlaybackStateCompat.STATE_* value reported: NONE before the first play, then
     * BUFFERING, PLAYING, PAUSED or STOPPED (end of the queue, or an error).
     */
    public int mLastPlaybackState = PlaybackStateCompat.STATE_NONE;

    private final Runnable seekBarUpdate = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (currentSessionCallback != null) {
                    currentSessionCallback.currentSeekBarPosition(lastSeekPosition());
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    private AudioStreamingManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AudioStreamingManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioStreamingManager(context);
        }
        return instance;
    }

    public void setPlayMultiple(boolean playMultiple) {
        this.playMultiple = playMultiple;
    }

    /**
     * The queue is a copy, so the caller may clear and refill its own list afterwards. The current
     * index moves to the current song's place in the new queue, or to 0 if it is not there.
     */
    public void setMediaList(List<MediaMetaData> list) {
        mediaList = list != null ? new ArrayList<>(list) : new ArrayList<MediaMetaData>();
        currentIndex = Math.max(indexOf(currentAudio), 0);
    }

    public List<MediaMetaData> getMediaList() {
        return mediaList;
    }

    public MediaMetaData getCurrentAudio() {
        return currentAudio;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isPlaying() {
        return mLastPlaybackState == PlaybackStateCompat.STATE_PLAYING;
    }

    public boolean isShuffleEnabled() {
        return shuffleEnabled;
    }

    public void setShuffleEnabled(boolean shuffleEnabled) {
        this.shuffleEnabled = shuffleEnabled;
    }

    public boolean isRepeatEnabled() {
        return repeatEnabled;
    }

    public void setRepeatEnabled(boolean repeatEnabled) {
        this.repeatEnabled = repeatEnabled;
    }

    public void setShowPlayerNotification(boolean showPlayerNotification) {
        this.showPlayerNotification = showPlayerNotification;
        updateNotification();
    }

    /**
     * What a tap on the player notification opens.
     */
    public void setPendingIntentAct(PendingIntent pendingIntentAct) {
        this.pendingIntentAct = pendingIntentAct;
    }

    public void subscribesCallBack(CurrentSessionCallback callback) {
        this.currentSessionCallback = callback;
    }

    /**
     * Only the subscribed screen itself is dropped: a screen stopping after the next one has
     * subscribed leaves that one subscribed.
     */
    public void unSubscribeCallBack(CurrentSessionCallback callback) {
        if (currentSessionCallback == callback) {
            this.currentSessionCallback = null;
        }
    }

    /**
     * Plays this song. The song counts as the current one when its id and URL match, even as a
     * copy (for example one that came through an Intent): then it pauses if playing, resumes if
     * paused and is left alone while buffering. A song found in the queue becomes the queue's
     * entry at that index.
     */
    public void onPlay(MediaMetaData infoData) {
        if (infoData == null) {
            return;
        }
        boolean sameAudio = isSame(infoData, currentAudio);
        int index = indexOf(infoData);
        if (index >= 0) {
            currentIndex = index;
            infoData = mediaList.get(index);
        } else if (sameAudio) {
            infoData = currentAudio;
        }
        currentAudio = infoData;
        if (sameAudio && mLastPlaybackState == PlaybackStateCompat.STATE_PLAYING) {
            onPause();
        } else if (sameAudio && mLastPlaybackState == PlaybackStateCompat.STATE_PAUSED) {
            mediaPlayer.start();
            setState(PlaybackStateCompat.STATE_PLAYING);
        } else if (!sameAudio || mLastPlaybackState != PlaybackStateCompat.STATE_BUFFERING) {
            play();
            if (currentSessionCallback != null) {
                currentSessionCallback.playCurrent(currentIndex, currentAudio);
            }
        }
    }

    public void onPause() {
        if (mLastPlaybackState == PlaybackStateCompat.STATE_PLAYING) {
            mediaPlayer.pause();
            setState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    public void onSkipToNext() {
        int next = nextIndex();
        if (next >= 0) {
            final MediaMetaData audio = mediaList.get(next);
            handler.post(() -> {
                if (currentSessionCallback != null) {
                    currentSessionCallback.playNext(next, audio);
                }
            });
            playAt(next);
        }
    }

    public void onSkipToPrevious() {
        int previous = currentIndex - 1;
        if (previous >= 0 && previous < mediaList.size()) {
            final MediaMetaData audio = mediaList.get(previous);
            handler.post(() -> {
                if (currentSessionCallback != null) {
                    currentSessionCallback.playPrevious(previous, audio);
                }
            });
            playAt(previous);
        }
    }

    /**
     * Jumps to this position (ms) of the loaded song and reports it at once. Ignored while
     * nothing is loaded or the song is still buffering.
     */
    public void onSeekTo(long position) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) position);
            if (currentSessionCallback != null) {
                currentSessionCallback.currentSeekBarPosition((int) position);
            }
        }
    }

    /**
     * The position of the loaded song in ms, 0 when none is loaded.
     */
    public int lastSeekPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * (Re)starts the position reports: one now, then one a second until playback stops.
     */
    public void scheduleSeekBarUpdate() {
        handler.removeCallbacks(seekBarUpdate);
        handler.post(seekBarUpdate);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        setState(PlaybackStateCompat.STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (currentSessionCallback != null) {
            currentSessionCallback.playSongComplete();
        }
        if (repeatEnabled) {
            mp.seekTo(0);
            mp.start();
            setState(PlaybackStateCompat.STATE_PLAYING);
            return;
        }
        if (playMultiple && nextIndex() >= 0) {
            onSkipToNext();
        } else {
            setState(PlaybackStateCompat.STATE_STOPPED);
        }
    }

    /**
     * Returns true so that MediaPlayer does not also report a completion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e("MediaPlayer error " + what + ", " + extra);
        prepared = false;
        setState(PlaybackStateCompat.STATE_STOPPED);
        return true;
    }

    private void playAt(int index) {
        currentIndex = index;
        currentAudio = mediaList.get(index);
        play();
    }

    /**
     * Loads currentAudio from the start; onPrepared starts it.
     */
    private void play() {
        prepared = false;
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(getSource(currentAudio));
            mediaPlayer.prepareAsync();
            setState(PlaybackStateCompat.STATE_BUFFERING);
        } catch (Exception e) {
            Logger.e("Cannot play " + currentAudio.getMediaUrl() + ": " + e);
            setState(PlaybackStateCompat.STATE_STOPPED);
        }
    }

    /**
     * The downloaded file when MyApplication holds a path for this song id whose file name is the
     * URL's last segment (as the download services name it) and the file exists; otherwise the
     * media URL.
     */
    private String getSource(MediaMetaData audio) {
        String url = audio.getMediaUrl();
        HashMap<Integer, String> paths = MyApplication.getInstance().getLocalyStoredSongsPath();
        try {
            String path = paths != null ? paths.get(Integer.parseInt(audio.getMediaId())) : null;
            if (path != null && url != null && path.endsWith("/" + url.substring(url.lastIndexOf('/') + 1))
                    && new File(path).exists()) {
                return path;
            }
        } catch (NumberFormatException e) {
            Logger.e("Media id is not a number: " + audio.getMediaId());
        }
        return url;
    }

    /**
     * -1 when nothing comes next.
     */
    private int nextIndex() {
        int size = mediaList.size();
        if (shuffleEnabled && size > 1) {
            int next = random.nextInt(size - 1);
            return next >= currentIndex ? next + 1 : next;
        }
        return currentIndex + 1 < size ? currentIndex + 1 : -1;
    }

    private int indexOf(MediaMetaData audio) {
        int index = mediaList.indexOf(audio);
        for (int i = 0; index < 0 && i < mediaList.size(); i++) {
            if (isSame(mediaList.get(i), audio)) {
                index = i;
            }
        }
        return index;
    }

    private boolean isSame(MediaMetaData first, MediaMetaData second) {
        return first != null && second != null
                && TextUtils.equals(first.getMediaId(), second.getMediaId())
                && TextUtils.equals(first.getMediaUrl(), second.getMediaUrl());
    }

    private void setState(int state) {
        mLastPlaybackState = state;
        if (currentAudio != null) {
            currentAudio.setPlayState(state);
        }
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            scheduleSeekBarUpdate();
        } else {
            handler.removeCallbacks(seekBarUpdate);
        }
        updateNotification();
        if (currentSessionCallback != null) {
            currentSessionCallback.updatePlaybackState(state);
        }
    }

    /**
     * Shows the current song while playing or paused (ongoing only while playing), removes it
     * when playback stopped, and keeps the last one while buffering.
     */
    private void updateNotification() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (!showPlayerNotification || currentAudio == null
                || mLastPlaybackState == PlaybackStateCompat.STATE_STOPPED) {
            manager.cancel(NOTIFICATION_TAG, 0);
            return;
        }
        if (mLastPlaybackState != PlaybackStateCompat.STATE_PLAYING
                && mLastPlaybackState != PlaybackStateCompat.STATE_PAUSED) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(currentAudio.getMediaTitle())
                .setContentText(currentAudio.getMediaArtist())
                .setContentIntent(pendingIntentAct)
                .setOngoing(mLastPlaybackState == PlaybackStateCompat.STATE_PLAYING)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        manager.notify(NOTIFICATION_TAG, 0, builder.build());
    }
}
