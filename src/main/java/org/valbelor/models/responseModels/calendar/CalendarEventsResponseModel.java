/*
 * Reads a calendar reply with two arrays, "eventdate" into CalendarEventDate items and "data" into
 * CalendarData items; both lists start empty, so a missing key leaves them empty.
 */
package org.valbelor.models.responseModels.calendar;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.models.responseModels.BaseApiResponse;

public class CalendarEventsResponseModel extends BaseApiResponse {

    @SerializedName("eventdate")
    private ArrayList<CalendarEventDate> calendarEventDates = new ArrayList<>();

    /**
     * The blank line after the annotation does not detach it; it still applies to calendarData.
     */
    @SerializedName("data")

    private ArrayList<CalendarData> calendarData = new ArrayList<>();

    public ArrayList<CalendarEventDate> getCalendarEventDates() {
        return calendarEventDates;
    }

    public void setCalendarEventDates(ArrayList<CalendarEventDate> calendarEventDates) {
        this.calendarEventDates = calendarEventDates;
    }

    public ArrayList<CalendarData> getCalendarData() {
        return calendarData;
    }

    public void setCalendarData(ArrayList<CalendarData> calendarData) {
        this.calendarData = calendarData;
    }


}
