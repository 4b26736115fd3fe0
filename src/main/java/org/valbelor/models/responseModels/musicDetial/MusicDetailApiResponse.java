/*
 * Gson maps one track's detail reply onto flat fields: ids, file references, title, an artists
 * array and a run of keys ending in _id, with every scalar except id kept as a String. Accessors
 * only read and write fields, deriving nothing. DualMetaDataDetail declares the same keys and
 * fields, so a mapping change made here needs the same edit there.
 */
package org.valbelor.models.responseModels.musicDetial;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.homeModels.browse.ArtistModel;

public class MusicDetailApiResponse extends BaseApiResponse {
    /**
     * The plural key "keywords" lands whole in one String; nothing here splits it.
     */
    @SerializedName("keywords")
    private String keyword;

    /**
     * A primitive int, so a reply without an id key leaves 0, not null.
     */
    @SerializedName("id")
    private int id;

    /**
     * audio_file and image_file are exposed as trackUri and image, stored as received text.
     */
    @SerializedName("audio_file")
    private String trackUri;

    @SerializedName("image_file")
    private String image;

    @SerializedName("file_no")
    private String fileNo;

    @SerializedName("title")
    private String title;

    /**
     * Starts empty, so a missing artists key yields an empty list while a missing string key
     * yields null.
     */
    @SerializedName("artists")
    private ArrayList<ArtistModel> artist=new ArrayList<>();

    /**
     * From here the _id keys go into fields that drop the suffix, so getGenre, for example,
     * returns the raw genre_id text. Being Strings, they also accept a JSON number, which Gson
     * stores as its digits.
     */
    @SerializedName("accompanyingartist_id")
    private String accompanyingArtist;

    @SerializedName("genre_id")
    private String genre;

    @SerializedName("subgenre_id")
    private String subgenre;

    /**
     * The one String with an initializer: when theme_id is absent it stays empty rather than null,
     * unlike subtheme_id just below.
     */
    @SerializedName("theme_id")
    private String themeId="";

    @SerializedName("subtheme_id")
    private String subTheme;

    @SerializedName("album")
    private String album;

    /**
     * track_no and music_year arrive as text, so a caller wanting numbers must parse them and
     * handle failure.
     */
    @SerializedName("track_no")
    private String trackNo;

    @SerializedName("composer_id")
    private String composer;

    @SerializedName("music_year")
    private String musicYear;

    /**
     * duration is kept as sent; no unit or format is imposed here.
     */
    @SerializedName("duration")
    private String duration;

    /**
     * timelistening_id and prahalistening_id are held under the names timelistening and
     * prahalistening.
     */
    @SerializedName("timelistening_id")
    private String timelistening;

    @SerializedName("prahalistening_id")
    private String prahalistening;

    @SerializedName("language_id")
    private String language;

    @SerializedName("dialect_id")
    private String dialect;

    /**
     * Like most strings here, music_copyright, web_portal_id, music_remarks and music_lyrics stay
     * null when missing.
     */
    @SerializedName("music_copyright")
    private String musicCopyright;

    @SerializedName("web_portal_id")
    private String webPortal;


    @SerializedName("music_remarks")
    private String musicRemarks;


    @SerializedName("music_lyrics")
    private String musicLyrics;


    /**
     * Accessors follow a different order from the fields, opening with musicRemarks; each setter
     * overwrites without checks.
     */
    public String getMusicRemarks() {
        return musicRemarks;
    }

    public void setMusicRemarks(String musicRemarks) {
        this.musicRemarks = musicRemarks;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTrackUri() {
        return trackUri;
    }

    public void setTrackUri(String trackUri) {
        this.trackUri = trackUri;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFileNo() {
        return fileNo;
    }

    public void setFileNo(String fileNo) {
        this.fileNo = fileNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list itself, so changes to the result show up in this object.
     */
    public ArrayList<ArtistModel> getArtist() {
        return artist;
    }

    /**
     * Stores the reference as given; passing null replaces the empty default with null.
     */
    public void setArtist(ArrayList<ArtistModel> artist) {
        this.artist = artist;
    }

    public String getAccompanyingArtist() {
        return accompanyingArtist;
    }

    public void setAccompanyingArtist(String accompanyingArtist) {
        this.accompanyingArtist = accompanyingArtist;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getSubgenre() {
        return subgenre;
    }

    public void setSubgenre(String subgenre) {
        this.subgenre = subgenre;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getSubTheme() {
        return subTheme;
    }

    public void setSubTheme(String subTheme) {
        this.subTheme = subTheme;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getTrackNo() {
        return trackNo;
    }

    public void setTrackNo(String trackNo) {
        this.trackNo = trackNo;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public String getMusicYear() {
        return musicYear;
    }

    public void setMusicYear(String musicYear) {
        this.musicYear = musicYear;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTimelistening() {
        return timelistening;
    }

    public void setTimelistening(String timelistening) {
        this.timelistening = timelistening;
    }

    public String getPrahalistening() {
        return prahalistening;
    }

    public void setPrahalistening(String prahalistening) {
        this.prahalistening = prahalistening;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMusicCopyright() {
        return musicCopyright;
    }

    public void setMusicCopyright(String musicCopyright) {
        this.musicCopyright = musicCopyright;
    }

    public String getDialect() {
        return dialect;
    }

    public void setDialect(String dialect) {
        this.dialect = dialect;
    }

    public String getWebPortal() {
        return webPortal;
    }

    public void setWebPortal(String webPortal) {
        this.webPortal = webPortal;
    }

    public String getMusicLyrics() {
        return musicLyrics;
    }

    public void setMusicLyrics(String musicLyrics) {
        this.musicLyrics = musicLyrics;
    }
}
