/*
 * Lists calendar events, showing each one's date, title and time after converting the server's
 * strings into display formats, and highlighting the event marked as selected. Tapping an event
 * that is not yet selected passes the list and that position to an EventSelectionListenr given in
 * the constructor. The adapter only reads each event's isSelected flag and never sets it.
 */
package org.valbelor.views.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.valbelor.R;
import org.valbelor.commonInterfaces.CalendarInterface;
import org.valbelor.models.responseModels.calendar.CalendarData;

public class CalendarEventinfoAdapter extends RecyclerView.Adapter<CalendarEventinfoAdapter.CalendarEventsInfoHolder> {

    CalendarInterface calendarInterface;
    private Context context;
    private ArrayList<CalendarData> eventList;
    private LayoutInflater layoutInflater;
    EventSelectionListenr eventSelectionListener;

    public CalendarEventinfoAdapter(Context context, ArrayList<CalendarData> eventList, EventSelectionListenr eventSelectionListener) {
        this.context = context;
        this.eventList = eventList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.eventSelectionListener=eventSelectionListener;
    }

    @NonNull
    @Override
    public CalendarEventsInfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_calendar_event_info, parent, false);
        return new CalendarEventsInfoHolder(view);
    }

    /**
     * These formatters are built without a Locale, so the month abbreviation and the AM/PM marker
     * follow the device's default locale. They are shared by every bind of this adapter.
     */
    SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd-MMM");
    SimpleDateFormat inputTimeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * The input is a 24-hour time with no AM/PM marker. For example, "09:15:00" becomes
     * "09:15 AM" and "12:30:00" becomes "12:30 PM".
     */
    SimpleDateFormat outputTimeFormat = new SimpleDateFormat("hh:mm a");

    @Override
    public void onBindViewHolder(@NonNull CalendarEventsInfoHolder holder, int position) {
        CalendarData calendarEventInfo = eventList.get(position);

        String date = convertDateToSpecificFormat(calendarEventInfo.getDate());
        holder.tv_event_date.setText(date);
        holder.tv_event_info.setText(calendarEventInfo.getTitle());
        holder.tv_event_time.setText(convertTime(calendarEventInfo.getTime()));

        // Both branches set the background because holders are recycled, and a stale highlight
        // would otherwise remain on a reused row.
        if (calendarEventInfo.isSelected())
            holder.relativeLayout.setBackgroundColor(Color.parseColor("#80fa4623"));
        else holder.relativeLayout.setBackgroundColor(Color.parseColor("#00000000"));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the already-selected event is ignored. The adapter does not change
                // isSelected or refresh itself here.
                if (!calendarEventInfo.isSelected()) {
                    eventSelectionListener.onEventSelected(eventList,position);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return eventList.size();
    }

    /**
     * Reformats a yyyy-MM-dd date as day and abbreviated month. On a ParseException the stack
     * trace is logged and an empty string is returned. The outer catch returns an empty string for
     * any other failure, such as a null input, which makes parse throw.
     */
    private String convertDateToSpecificFormat(String date) {
        try {
            try {
                return outputDateFormat.format(inputDateFormat.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Works the same way as the date conversion but for an HH:mm:ss time. Bad or null input yields
     * an empty string rather than an exception.
     */
    private String convertTime(String time) {
        try {
            try {
                return outputTimeFormat.format(inputTimeFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
        } catch (Throwable e) {
            return "";
        }
    }

    public class CalendarEventsInfoHolder extends RecyclerView.ViewHolder {
        private TextView tv_event_date;
        private TextView tv_event_info;
        private TextView tv_event_time;
        private CardView cardView;
        private RelativeLayout relativeLayout;

        public CalendarEventsInfoHolder(@NonNull View itemView) {
            super(itemView);
            tv_event_date = itemView.findViewById(R.id.tv_event_date);
            tv_event_info = itemView.findViewById(R.id.tv_event_info);
            tv_event_time = itemView.findViewById(R.id.tv_event_time);
            cardView = itemView.findViewById(R.id.cardView);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);

        }
    }

    /**
     * Called only for events that are not already selected, with the full list and the tapped
     * position.
     */
    public interface EventSelectionListenr {
        void onEventSelected(ArrayList<CalendarData> eventList ,int position);
    }
}
