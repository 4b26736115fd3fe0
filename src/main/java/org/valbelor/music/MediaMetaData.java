/*
 * Holds one song's text fields and play state and carries them through Parcels: writeToParcel
 * writes the eleven strings and then the int in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. The getters and setters only read and write
 * the fields; nothing here parses or checks them.
 */
package org.valbelor.music;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song as the player sees it, copied field by field from a SongModel. Ids, durations and
 * voice-over times are kept as strings (callers parse them). playState holds a
 * PlaybackStateCompat.STATE_* value. Parcelable, so it travels in intents and fragment arguments.
 */
public class MediaMetaData implements Parcelable {

    private String mediaId;
    /** The song's trackUri (stream URL); rows compare it with SongModel.getTrackUri(). */
    private String mediaUrl;
    private String mediaTitle;
    private String mediaArtist;
    private String mediaAlbum;
    private String mediaComposer;
    /** Seconds, as a string. */
    private String mediaDuration;
    private String mediaArt;
    /** Raw LRC text of the lyrics. */
    private String lyricsTime;
    /** Length of the spoken intro in whole seconds, as a string. */
    private String voiceOverTime;
    /** Raw LRC text of the meaning. */
    private String songMeaning;
    private int playState;

    /**
     * Leaves every string null and playState 0, for callers that fill the song through the
     * setters.
     */
    public MediaMetaData() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding, removing or moving a field on one
     * side without the other shifts every later value into the wrong field.
     */
    protected MediaMetaData(Parcel in) {
        mediaId = in.readString();
        mediaUrl = in.readString();
        mediaTitle = in.readString();
        mediaArtist = in.readString();
        mediaAlbum = in.readString();
        mediaComposer = in.readString();
        mediaDuration = in.readString();
        mediaArt = in.readString();
        lyricsTime = in.readString();
        voiceOverTime = in.readString();
        songMeaning = in.readString();
        // playState comes last as an int, matching the writeInt that ends writeToParcel.
        playState = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances from a Parcel;
     * without it, reading a MediaMetaData back out of an Intent or Bundle fails.
     */
    public static final Creator<MediaMetaData> CREATOR = new Creator<MediaMetaData>() {
        @Override
        public MediaMetaData createFromParcel(Parcel in) {
            return new MediaMetaData(in);
        }

        @Override
        public MediaMetaData[] newArray(int size) {
            // An array of nulls of the requested size, as the Creator contract asks.
            return new MediaMetaData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaId);
        dest.writeString(mediaUrl);
        dest.writeString(mediaTitle);
        dest.writeString(mediaArtist);
        dest.writeString(mediaAlbum);
        dest.writeString(mediaComposer);
        dest.writeString(mediaDuration);
        dest.writeString(mediaArt);
        dest.writeString(lyricsTime);
        dest.writeString(voiceOverTime);
        dest.writeString(songMeaning);
        dest.writeInt(playState);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public void setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    public String getMediaArtist() {
        return mediaArtist;
    }

    public void setMediaArtist(String mediaArtist) {
        this.mediaArtist = mediaArtist;
    }

    public String getMediaAlbum() {
        return mediaAlbum;
    }

    public void setMediaAlbum(String mediaAlbum) {
        this.mediaAlbum = mediaAlbum;
    }

    public String getMediaComposer() {
        return mediaComposer;
    }

    public void setMediaComposer(String mediaComposer) {
        this.mediaComposer = mediaComposer;
    }

    public String getMediaDuration() {
        return mediaDuration;
    }

    public void setMediaDuration(String mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public String getMediaArt() {
        return mediaArt;
    }

    public void setMediaArt(String mediaArt) {
        this.mediaArt = mediaArt;
    }

    public String getLyricsTime() {
        return lyricsTime;
    }

    public void setLyricsTime(String lyricsTime) {
        this.lyricsTime = lyricsTime;
    }

    public String getVoiceOverTime() {
        return voiceOverTime;
    }

    public void setVoiceOverTime(String voiceOverTime) {
        this.voiceOverTime = voiceOverTime;
    }

    public String getSongMeaning() {
        return songMeaning;
    }

    public void setSongMeaning(String songMeaning) {
        this.songMeaning = songMeaning;
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * AudioStreamingManager.setState writes here only on its current song object; a copy made by
     * parceling keeps the value it had when it was written.
     */
    public void setPlayState(int playState) {
        this.playState = playState;
    }
}
