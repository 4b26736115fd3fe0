/*
 * Holds one calendar event as Gson builds it from a reply: id, title, date and time, plus the
 * songs and collections attached to the event. Both lists start empty, so an event whose reply
 * omits them yields empty lists rather than null. An explicit JSON null would still replace a list
 * with null.
 */
package org.valbelor.models.responseModels.calendar;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.playlist.SongModel;

/**
 * One calendar event with its songs and collections.
 */
public class CalendarData {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    /**
     * Date and time are kept exactly as the server sends them; nothing here parses or checks their
     * format.
     */
    @SerializedName("date")
    private String date;

    @SerializedName("time")
    private String time;

    /**
     * Initialized so that getSongList returns an empty list, not null, when the key is absent;
     * setSongList can still store null.
     */
    @SerializedName("songList")
    private ArrayList<SongModel> songList = new ArrayList<>();

    /**
     * Key and accessors keep the spelling "collecion".
     */
    @SerializedName("collecionList")
    private ArrayList<Collection> collecionList = new ArrayList<>();

    /**
     * Client-side flag for the highlighted event. Transient, so Gson neither reads nor writes it.
     */
    private transient boolean selected;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns the live list, so a caller that adds or removes songs changes this event directly.
     */
    public ArrayList<SongModel> getSongList() {
        return songList;
    }

    public void setSongList(ArrayList<SongModel> songList) {
        this.songList = songList;
    }

    public ArrayList<Collection> getCollecionList() {
        return collecionList;
    }

    public void setCollecionList(ArrayList<Collection> collecionList) {
        this.collecionList = collecionList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
