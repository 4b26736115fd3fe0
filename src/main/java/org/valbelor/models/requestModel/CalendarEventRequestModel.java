package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class CalendarEventRequestModel extends BaseApiRequest {

    /**
     * Set by the month view only. Left null, it is dropped from the JSON.
     */
    @SerializedName("month")
    private String month;

    @SerializedName("date")
    private String date;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
