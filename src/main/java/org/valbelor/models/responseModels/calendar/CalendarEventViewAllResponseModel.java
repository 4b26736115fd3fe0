/*
 * Holds the "data" array of a calendar view-all reply as CalendarData items; the list starts
 * empty, so a missing key yields an empty list instead of null.
 */
package org.valbelor.models.responseModels.calendar;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.models.responseModels.BaseApiResponse;

public class CalendarEventViewAllResponseModel extends BaseApiResponse {

    @SerializedName("data")
    ArrayList<CalendarData> calendarData = new ArrayList<>();

    public ArrayList<CalendarData> getCalendarData() {
        return calendarData;
    }

    public void setCalendarData(ArrayList<CalendarData> calendarData) {
        this.calendarData = calendarData;
    }
}
