/*
 * Shows one month of a calendar with the server's event dates marked on it, and below it the
 * events for the requested date with each event's related collections and songs. On start, the
 * date held by the host activity is sent to the calendar-events request. Each successful reply
 * replaces the marked dates and refills the three lists, with the first event preselected.
 * Scrolling to another month stores that month on the host and fetches again. Tapping a marked
 * day, or a view-all link, hands control to the host activity. Picking an event in the list swaps
 * the collection and song lists to that event.
 */
package org.valbelor.views.fragment.calendar;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.CalendarEventRequestModel;
import org.valbelor.models.responseModels.calendar.CalendarData;
import org.valbelor.models.responseModels.calendar.CalendarEventDate;
import org.valbelor.models.responseModels.calendar.CalendarEventsResponseModel;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.activity.CalendarDatesWithEventActivity;
import org.valbelor.views.adapter.CalendarEventSongAdapter;
import org.valbelor.views.adapter.CalendarEventinfoAdapter;
import org.valbelor.views.adapter.EventRelatedPlaylistAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the event-info adapter's selection listener, so a tap in that list comes
 * back through onEventSelected.
 */
public class CalendarWithMonthViewFragment extends Fragment implements CalendarEventinfoAdapter.EventSelectionListenr {

    /**
     * Root of the inflated layout; initWidgets looks up every child view through it, so it must be
     * assigned first.
     */
    View view;
    /**
     * The host activity, which several handlers cast to CalendarDatesWithEventActivity; under any
     * other host those casts throw ClassCastException.
     */
    private Context context;

    private ApiClientInterface apiClientInterface;
    private SaveData saveData;

    private ImageView img_back;
    private TextView tv_title_text;

    private ImageView img_previous_month;
    private ImageView img_next_month;
    private TextView tv_month_name;
    private ImageView img_calendar_collapse_expand;
    private CompactCalendarView compactCalendarView;
    private RecyclerView recyclerViewEventInfoList;

    private RecyclerView recyclerViewEventCollections;
    private RecyclerView recyclerViewEventSongs;

    private View line_event_info, line_collection;
    private TextView tv_related_songs_view_all, tv_related_playlist_view_all, tv_related_playlist, tvSongs;

    private RelativeLayout rootLayout;
    private CalendarEventinfoAdapter calendarEventinfoAdapter;
    private EventRelatedPlaylistAdapter eventRelatedPlaylistAdapter;
    private CalendarEventSongAdapter calendarEventSongAdapter;
    /**
     * Type codes passed with the event id to the host's loadCollectionsViewAll, to tell the two
     * view-all links apart.
     */
    private final String EVENT_TYPE_COLLECTION = "1";
    private final String EVENT_TYPE_SONG = "2";
    /**
     * Stored as the String tag of the collapse/expand icon to record whether the calendar is open;
     * the click handler reads the tag and compares it, so the icon needs a tag set before its
     * first click.
     */
    private final String CALENDAR_DISPLAYED = "1";
    private final String CALENDAR_CLOSED = "0";

    /**
     * Gives the month label, for example the full month name followed by a comma and the
     * four-digit year.
     */
    private final SimpleDateFormat dateFormatForMonthToDisplay = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());
    /**
     * Despite its name this is a full day key, yyyy-MM-dd; the tapped day and the server's event
     * dates are compared in this form.
     */
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Gives only the two-digit month, so a day in March becomes "03"; the year travels separately
     * in the date field.
     */
    private final SimpleDateFormat onlyMonthFormat = new SimpleDateFormat("MM");

    private NestedScrollView nestedScrollview;
    /**
     * Event whose collections and songs are on screen, sent with the view-all links; stays empty
     * until a reply with at least one event arrives.
     */
    private String currentDisplayedEventId = "";

    /**
     * Dates that have events in the displayed month; each successful reply replaces it, and day
     * taps are only forwarded for dates found here.
     */
    ArrayList<CalendarEventDate> finalEventList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_calendar_month_view, container, false);

        System.out.println("calendar with monthview fragment = ");

        // Must run before initWidgetListener, which sets listeners on the views found here.
        initWidgets();
        initWidgetListener();

        return view;
    }

    private void initWidgetListener() {

        tv_related_songs_view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CalendarDatesWithEventActivity) context).loadCollectionsViewAll(EVENT_TYPE_SONG, currentDisplayedEventId);
            }
        });

        tv_related_playlist_view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CalendarDatesWithEventActivity) context).loadCollectionsViewAll(EVENT_TYPE_COLLECTION, currentDisplayedEventId);
            }
        });

        img_calendar_collapse_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open calendar is tagged "1", so a tap hides it and flips the tag and icon to
                // the closed state; any other tag value counts as closed.
                String calendarTag = (String) img_calendar_collapse_expand.getTag();

                // Taps during the show or hide animation are ignored, so the tag and icon cannot
                // drift out of step with the calendar.
                if (!compactCalendarView.isAnimating()) {
                    if (calendarTag.equalsIgnoreCase(CALENDAR_DISPLAYED)) {
                        compactCalendarView.clearAnimation();
                        compactCalendarView.hideCalendar();

                        img_calendar_collapse_expand.setTag(CALENDAR_CLOSED);
                        img_calendar_collapse_expand.setImageResource(R.drawable.icon_expand_more);

                    } else {
                        compactCalendarView.clearAnimation();
                        compactCalendarView.showCalendar();
                        img_calendar_collapse_expand.setImageResource(R.drawable.icon_expand_less);
                        img_calendar_collapse_expand.setTag(CALENDAR_DISPLAYED);
                    }
                }
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });

        img_previous_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolling the calendar triggers onMonthScroll, which relabels the header and
                // fetches the new month.
                compactCalendarView.scrollLeft();
            }
        });
        img_next_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                compactCalendarView.scrollRight();
            }
        });

        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                System.out.println("onDayClick  = " + dateClicked);
                // The tapped day is turned into yyyy-MM-dd so it can be string-matched against the
                // dates in the last reply.
                String formattedDate = monthFormat.format(dateClicked);

                // Linear scan that stops at the first match; tapping a day with no event does
                // nothing.
                if (finalEventList != null) {
                    for (int j = 0; j < finalEventList.size(); j++) {
                        String datetem = finalEventList.get(j).getDate();
                        if (datetem.equalsIgnoreCase(formattedDate)) {
                            ((CalendarDatesWithEventActivity) context).loadDateEventFragment(formattedDate);
                            return; /*wil call load event and return out of loop*/
                        }
                    }
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                System.out.println("onMonthScroll  = " + firstDayOfNewMonth);
                tv_month_name.setText(dateFormatForMonthToDisplay.format(firstDayOfNewMonth));

                // currentMoth is the first day of the new month in yyyy-MM-dd form; it becomes the
                // request's date and is stored on the host, so getDate there returns the month
                // last viewed.
                String currentMoth = monthFormat.format(firstDayOfNewMonth);
                String onlyMonth = onlyMonthFormat.format(firstDayOfNewMonth);
                ((CalendarDatesWithEventActivity) context).setDate(currentMoth);
                initiateCalendarDatesApi(onlyMonth, currentMoth);

            }
        });

    }

    /**
     * Looks up the views, configures the lists and calendar, then starts the first fetch from the
     * host's stored date.
     */
    private void initWidgets() {
        context = getActivity();
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        saveData = new SaveData(context);

        img_back = view.findViewById(R.id.img_back);
        tv_title_text = view.findViewById(R.id.tv_title_text);

        img_previous_month = view.findViewById(R.id.img_previous_month);
        tv_month_name = view.findViewById(R.id.tv_month_name);
        img_next_month = view.findViewById(R.id.img_next_month);

        img_calendar_collapse_expand = view.findViewById(R.id.img_calendar_collapse_expand);
        compactCalendarView = view.findViewById(R.id.compactCalendarView);
        recyclerViewEventInfoList = view.findViewById(R.id.recyclerViewEventInfoList);
        recyclerViewEventCollections = view.findViewById(R.id.recyclerViewEventCollections);
        recyclerViewEventSongs = view.findViewById(R.id.recyclerViewEventSongs);
        line_event_info = view.findViewById(R.id.line_event_info);
        line_collection = view.findViewById(R.id.line_collection);

        tv_related_songs_view_all = view.findViewById(R.id.tv_related_songs_view_all);
        tv_related_playlist_view_all = view.findViewById(R.id.tv_related_playlist_view_all);

        tv_related_playlist = view.findViewById(R.id.tv_related_playlist);
        tvSongs = view.findViewById(R.id.tvSongs);

        rootLayout = view.findViewById(R.id.rootLayout);
        nestedScrollview = view.findViewById(R.id.nestedScrollview);
        final LinearLayoutManager calendarInfoListManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        final LinearLayoutManager eventCollectionsListManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        final LinearLayoutManager eventSongsListManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerViewEventInfoList.setLayoutManager(calendarInfoListManager);
        recyclerViewEventCollections.setLayoutManager(eventCollectionsListManager);
        recyclerViewEventSongs.setLayoutManager(eventSongsListManager);

        compactCalendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        compactCalendarView.setUseThreeLetterAbbreviation(true);
        // The host's date is expected as yyyy-MM-dd; the second piece of the split on "-" is the
        // two-digit month sent with the request.
        String date = ((CalendarDatesWithEventActivity) context).getDate();
        String month = date.split("-")[1];
        // The request is queued before the calendar is moved to the date, so a date that fails to
        // parse below still gets its fetch.
        initiateCalendarDatesApi(month, date);

        try {
            // On a parse failure the calendar keeps its default month and the month label is not
            // set.
            compactCalendarView.setCurrentDate(monthFormat.parse(date));
            tv_month_name.setText(dateFormatForMonthToDisplay.format(compactCalendarView.getFirstDayOfCurrentMonth()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void initiateCalendarDatesApi(String month, String date) {

        // Without a network only the internet dialog is shown; no request is made and the lists
        // keep their current contents.
        if (NetworkUtils.isNetworkAvailable(context))
            callCalendarDatesApi(month, date);
        else
            NetworkUtils.showInternetDialog(context);

    }

    /*
     * call event data api with date to display data on screen
     * */
    private void callCalendarDatesApi(String month, String date) {
        // The progress dialog is dismissed in both onResponse and onFailure, so it never stays up
        // after the call ends.
        final ProgressDialog dialog = Utils.showProgressDialog(context);
        final CalendarEventRequestModel calendarEventRequestModel = createCalendarDatesApiRequest(month, date);
        Call<CalendarEventsResponseModel> call = apiClientInterface.getCalendarEvents(calendarEventRequestModel);
        call.enqueue(new Callback<CalendarEventsResponseModel>() {
            @Override
            public void onResponse(Call<CalendarEventsResponseModel> call, Response<CalendarEventsResponseModel> response) {
                Utils.dismissProgressDialog(dialog);
                // A non-2xx reply only shows the server-error toast; the markers and lists stay as
                // they were.
                if (response.isSuccessful()) {
                    CalendarEventsResponseModel apiResponse = response.body();
                    // Status 1 marks success; any other status goes to the token check or the
                    // message toast.
                    if (apiResponse.getStatus() == 1) {
                        // The marker list is replaced and redrawn before the lists, so day taps
                        // match this reply's dates.
                        finalEventList = apiResponse.getCalendarEventDates();
                        setupCalendarEventsWithDate();
                        if (apiResponse.getCalendarData() != null && apiResponse.getCalendarData().size() > 0) { //event available on date
                            // The first event is flagged selected so the adapter highlights it,
                            // matching the collections and songs shown below, which come from that
                            // same event.
                            apiResponse.getCalendarData().get(0).setSelected(true);
                            setupEventInfoListAdapter(apiResponse.getCalendarData());
                            setupEventCollectionAdapter(apiResponse.getCalendarData().get(0).getCollecionList());
                            setupSongAdpater(apiResponse.getCalendarData().get(0).getSongList());
                        } else {
                            setupEventInfoListAdapter(new ArrayList<CalendarData>());

                            /* empty list if no element avilabe in list */
                            setupEventCollectionAdapter(new ArrayList<Collection>());
                            setupSongAdpater(new ArrayList<SongModel>());
                        }

                    } else {
                        // When the token is reported invalid, a refresh service is started and the
                        // screen is left unchanged.
                        if (apiResponse.getInvalidToken() == 1)
                            Utils.startTokenRefreshService(context);
                        else {
                            new Utils().showToast(context, apiResponse.getStatusMessage());
                            setupEventInfoListAdapter(new ArrayList<CalendarData>());

                            /* empty list if no element avilabe in list */
                            setupEventCollectionAdapter(new ArrayList<Collection>());
                            setupSongAdpater(new ArrayList<SongModel>());
                        }
                    }

                } else
                    new Utils().showServerErrorToast(context);
            }

            @Override
            public void onFailure(Call<CalendarEventsResponseModel> call, Throwable t) {
                // A transport failure only dismisses the dialog; no message is shown and the lists
                // keep their contents.
                Utils.dismissProgressDialog(dialog);
            }
        });
    }

    /**
     * Converts every date in finalEventList into a calendar marker that carries its
     * CalendarEventDate as data.
     */
    private void setupCalendarEventsWithDate() {
        ArrayList<Event> events = new ArrayList<>();

        for (int i = 0; i < finalEventList.size(); i++) {
            CalendarEventDate calendarEventDate = finalEventList.get(i);
            String date = calendarEventDate.getDate();
            try {
                // Parsed with the device's default time zone, so each marker lands at local
                // midnight of its day; a date that fails to parse is skipped and logged.
                long time = monthFormat.parse(date).getTime();
                events.add(new Event(Color.parseColor("#80fa4623"), time, calendarEventDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The reply holds this month's dates only; markers of earlier replies would be drawn twice.
        compactCalendarView.removeAllEvents();
        compactCalendarView.addEvents(events);
        // Forces a redraw so the new markers appear without waiting for another layout pass.
        compactCalendarView.invalidate();
    }

    private void setupEventInfoListAdapter(ArrayList<CalendarData> calendarDataList) {
        // A new adapter is built on every call, which is how a changed selection flag gets
        // redrawn.
        calendarEventinfoAdapter = new CalendarEventinfoAdapter(context, calendarDataList, this);
        recyclerViewEventInfoList.setAdapter(calendarEventinfoAdapter);

        if (calendarDataList != null && calendarDataList.size() > 0) {
            // Points the view-all links at the first event; onEventSelected overrides this after
            // calling here.
            currentDisplayedEventId = String.valueOf(calendarDataList.get(0).getId());
            line_event_info.setVisibility(View.VISIBLE);
        } else {
            line_event_info.setVisibility(View.GONE);
        }
    }

    private void setupEventCollectionAdapter(ArrayList<Collection> collectionArrayList) {

        // The header, view-all link and divider are hidden when there are no collections, but the
        // adapter is still replaced so old items disappear.
        if (collectionArrayList != null && collectionArrayList.size() > 0) {
            tv_related_playlist.setVisibility(View.VISIBLE);
            tv_related_playlist_view_all.setVisibility(View.VISIBLE);
            line_collection.setVisibility(View.VISIBLE);
        } else {
            tv_related_playlist.setVisibility(View.GONE);
            tv_related_playlist_view_all.setVisibility(View.GONE);
            line_collection.setVisibility(View.GONE);
        }

        eventRelatedPlaylistAdapter = new EventRelatedPlaylistAdapter(context, collectionArrayList);
        recyclerViewEventCollections.setAdapter(eventRelatedPlaylistAdapter);

    }

    private void setupSongAdpater(ArrayList<SongModel> songList) {
        // Same rule as for collections: the song header and view-all link show only when the list
        // has at least one song.
        if (songList != null && songList.size() > 0) {
            tv_related_songs_view_all.setVisibility(View.VISIBLE);
            tvSongs.setVisibility(View.VISIBLE);
        } else {
            tv_related_songs_view_all.setVisibility(View.GONE);
            tvSongs.setVisibility(View.GONE);
        }

        calendarEventSongAdapter = new CalendarEventSongAdapter(context, songList);
        recyclerViewEventSongs.setAdapter(calendarEventSongAdapter);
    }

    /**
     * Builds the request body from the two-digit month and the yyyy-MM-dd date, adding the device
     * id and the stored language and user id.
     */
    private CalendarEventRequestModel createCalendarDatesApiRequest(String month, String date) {
        CalendarEventRequestModel model = new CalendarEventRequestModel();
        model.setMonth(month);
        model.setDate(date);
        model.setDeviceId(new Utils().getDeviceId(context));
        model.setLanguageCode(saveData.getString("selected_language"));
        model.setUserId(saveData.getString("userId"));
        return model;
    }

    @Override
    public void onEventSelected(ArrayList<CalendarData> calendarEventinfoAdaterList, int position) {

        // Leaves exactly one item flagged selected, the tapped one, which the rebuilt adapter then
        // highlights.
        for (int itemP = 0; itemP < calendarEventinfoAdaterList.size(); itemP++) {
            if (itemP == position) {
                calendarEventinfoAdaterList.get(itemP).setSelected(true);
            } else {
                calendarEventinfoAdaterList.get(itemP).setSelected(false);
            }
        }
        CalendarData currentClickedEvent = calendarEventinfoAdaterList.get(position);
        System.out.println("onEventSelected = " + currentClickedEvent);
        // The collection and song lists switch to the tapped event, with their headers shown or
        // hidden by emptiness as usual.
        setupEventCollectionAdapter(currentClickedEvent.getCollecionList());
        setupSongAdpater(currentClickedEvent.getSongList());
        // Rebuilding the info adapter redraws the highlight but also resets
        // currentDisplayedEventId to the first item's id, so the next line must come after it.
        setupEventInfoListAdapter(calendarEventinfoAdaterList);
        // After the id is set, the scroll view is animated over 500 ms so the top of the event
        // list comes into view.
        currentDisplayedEventId = String.valueOf(currentClickedEvent.getId());

        //for smooth scroll
        ViewPropertyObjectAnimator
                .animate(nestedScrollview)
                .scrollY(recyclerViewEventInfoList.getTop())
                .setDuration(500)
                .start();
    }
}
