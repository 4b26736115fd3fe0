package org.valbelor.models.responseModels.calendar;

import com.google.gson.annotations.SerializedName;

public class CalendarEventDate {

    /**
     * A day that has events, marked on the month calendar.
     */
    @SerializedName("date")
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
