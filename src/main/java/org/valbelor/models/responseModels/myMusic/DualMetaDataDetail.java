/*
 * Holds one language's copy of a track's metadata; DualMetaDataDetailApiResponse parses en_music
 * and hi_music each into one of these. It reads the same JSON keys into the same fields as
 * MusicDetailApiResponse but inherits nothing, so only the fields declared here are filled.
 * Accessors read and write fields directly with no checks.
 */
package org.valbelor.models.responseModels.myMusic;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.models.responseModels.homeModels.browse.ArtistModel;

public class DualMetaDataDetail {
    /**
     * keywords arrives as one String and is not split.
     */
    @SerializedName("keywords")
    private String keyword;

    /**
     * int id defaults to 0 when the key is missing, so a reply with id 0 and one with no id look
     * alike.
     */
    @SerializedName("id")
    private int id;

    /**
     * audio_file maps to trackUri and image_file to image; both hold the text exactly as parsed.
     */
    @SerializedName("audio_file")
    private String trackUri;

    @SerializedName("image_file")
    private String image;

    /**
     * file_no and title have no default and are null when missing.
     */
    @SerializedName("file_no")
    private String fileNo;

    @SerializedName("title")
    private String title;

    /**
     * Empty by default, so a loop over getArtist runs zero times when the artists key is absent.
     */
    @SerializedName("artists")
    private ArrayList<ArtistModel> artist = new ArrayList<>();

    /**
     * The _id keys from here on land in suffix-free fields as text; getComposer, for example,
     * gives the composer_id value, and a numeric JSON value arrives as its digit string.
     */
    @SerializedName("accompanyingartist_id")
    private String accompanyingArtist;

    @SerializedName("genre_id")
    private String genre;

    @SerializedName("subgenre_id")
    private String subgenre;

    /**
     * Defaults to "" so an absent theme_id reads as empty, while subtheme_id and the other ids
     * read as null.
     */
    @SerializedName("theme_id")
    private String themeId = "";

    @SerializedName("subtheme_id")
    private String subTheme;

    @SerializedName("album")
    private String album;

    /**
     * Track number and year are strings; converting them with Integer.parseInt throws
     * NumberFormatException on non-digit text.
     */
    @SerializedName("track_no")
    private String trackNo;

    @SerializedName("composer_id")
    private String composer;

    @SerializedName("music_year")
    private String musicYear;

    /**
     * duration is stored verbatim with no unit conversion.
     */
    @SerializedName("duration")
    private String duration;

    /**
     * timelistening_id and prahalistening_id land in timelistening and prahalistening.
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
     * music_copyright, web_portal_id, music_remarks and music_lyrics have no defaults.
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
     * Remarks accessors come first though the field is declared near the end; this order has no
     * effect on parsing.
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
     * Hands back the live list, not a copy, so edits by the caller alter this object.
     */
    public ArrayList<ArtistModel> getArtist() {
        return artist;
    }

    /**
     * Accepts any reference, null included, replacing the default empty list.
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

    /**
     * Setting null here undoes the empty-string default that getThemeId otherwise returns for an
     * absent key.
     */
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
