package org.valbelor.models.responseModels.playlist;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A track in any song list. Serializable, since songs and lists of songs travel in Intents.
 */
public class SongModel implements Serializable {

    @SerializedName("id")
    private int id;

    /**
     * Public, because adapters read songModel.title directly.
     */
    @SerializedName("title")
    public String title;

    /**
     * Image URL.
     */
    @SerializedName("image")
    private String image;

    /**
     * Artist names as one line of text.
     */
    @SerializedName("artist")
    private String artist;

    /**
     * Stream URL. Compared with the playing MediaMetaData.getMediaUrl() to mark the row that plays.
     */
    @SerializedName("trackUri")
    private String trackUri;

    /**
     * Length as text; callers parse it with Integer.parseInt.
     */
    @SerializedName("duration")
    private String duration;

    /**
     * Timed lyrics in LRC text.
     */
    @SerializedName("lyricsTime")
    private String lyricsTime;

    /**
     * Parsed with Integer.parseInt when not empty.
     */
    @SerializedName("voiceOverTime")
    private String voiceOverTime;

    /**
     * Compared with Constants.DOWNLOADABLE_COPYRIGHT_CONTENT to allow downloads.
     */
    @SerializedName("copyright")
    private String copyright;

    /**
     * Meaning of the lyrics.
     */
    @SerializedName("songMeaning")
    private String songMeaning;

    @SerializedName("songLanguage")
    private String songLanguage;

    /**
     * Where a downloaded copy is stored; set from the local database.
     */
    @SerializedName("localStoragePath")
    private String localStoragePath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTrackUri() {
        return trackUri;
    }

    public void setTrackUri(String trackUri) {
        this.trackUri = trackUri;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getSongMeaning() {
        return songMeaning;
    }

    public void setSongMeaning(String songMeaning) {
        this.songMeaning = songMeaning;
    }

    public String getSongLanguage() {
        return songLanguage;
    }

    public void setSongLanguage(String songLanguage) {
        this.songLanguage = songLanguage;
    }

    public String getLocalStoragePath() {
        return localStoragePath;
    }

    public void setLocalStoragePath(String localStoragePath) {
        this.localStoragePath = localStoragePath;
    }
}
