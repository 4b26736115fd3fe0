/*
 * Shows the calendar events for one date and, for the selected event, its related collections and
 * songs, all fetched from the server in one request. onCreateView binds the views, wires the click
 * listeners, then starts the request. On a status-1 response the first event is marked selected
 * and its collections and songs fill the horizontal and vertical lists. Tapping another event
 * calls back into onEventSelected, which rebuilds all three adapters and updates
 * currentDisplayedEventId. The two "view all" links pass that id and a type code to the host
 * activity, so the host must be a CalendarDatesWithEventActivity.
 */
package org.valbelor.views.fragment.calendar;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.CalendarEventRequestModel;
import org.valbelor.models.responseModels.calendar.CalendarData;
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
 * Registers itself as the event info adapter's selection listener, so a tap on an event row comes
 * back through onEventSelected.
 */
public class DateEventFragment extends Fragment implements CalendarEventinfoAdapter.EventSelectionListenr {

    private Context context;
    private SaveData saveData;
    private ApiClientInterface apiClientInterface;
    View view;
    private RecyclerView recyclerViewEventInfoList, recyclerViewEventCollections, recyclerViewEventSongs;
    private TextView tv_related_songs_view_all, tv_related_playlist_view_all, tv_related_playlist, tvSongs;
    private ImageView img_back;
    private TextView tv_title_text;
    private View line_event_info, line_collection;
    private EventRelatedPlaylistAdapter eventRelatedPlaylistAdapter;
    private CalendarEventinfoAdapter calendarEventinfoAdapter;
    private CalendarEventSongAdapter calendarEventSongAdapter;
    /**
     * Passed as the first argument of loadCollectionsViewAll by the related-playlist link; the
     * songs link passes EVENT_TYPE_SONG instead.
     */
    private final String EVENT_TYPE_COLLECTION = "1";
    private final String EVENT_TYPE_SONG = "2";

    /**
     * Id of the event whose collections and songs are on screen. It stays empty until the first
     * successful response, so a view-all tap before then sends an empty id.
     */
    private String currentDisplayedEventId = "";

    /**
     * Date from the "eventDate" argument in yyyy-MM-dd form; it feeds both the title and the
     * request body.
     */
    String selectedDate = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_date_event, container, false);
        // Views and the API client must exist before the listeners are attached and before the
        // request reads selectedDate, so these three calls keep this order.
        initWidgets();
        initWidgetListener();
        initiateCalendarDatesApi();
        return view;
    }

    private void initWidgetListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the back stack immediately, removing this fragment and returning to the
                // previous screen.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        // The cast to CalendarDatesWithEventActivity only works when this fragment is hosted by
        // that activity.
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
    }

    private void initWidgets() {
        // The hosting activity serves as the context throughout, and the view-all links cast it.
        context = getActivity();
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        // Reads the date the caller put under "eventDate"; it is expected to match the yyyy-MM-dd
        // pattern parsed below.
        selectedDate = getArguments().getString("eventDate");

        //iniitlize views
        img_back = view.findViewById(R.id.img_back);
        tv_title_text = view.findViewById(R.id.tv_title_text);
        recyclerViewEventInfoList = view.findViewById(R.id.recyclerViewEventInfoList);
        recyclerViewEventCollections = view.findViewById(R.id.recyclerViewEventCollections);
        recyclerViewEventSongs = view.findViewById(R.id.recyclerViewEventSongs);
        line_event_info = view.findViewById(R.id.line_event_info);
        line_collection = view.findViewById(R.id.line_collection);
        tv_related_songs_view_all = view.findViewById(R.id.tv_related_songs_view_all);
        tv_related_playlist_view_all = view.findViewById(R.id.tv_related_playlist_view_all);
        tv_related_playlist = view.findViewById(R.id.tv_related_playlist);
        tvSongs = view.findViewById(R.id.tvSongs);

        //initialize recyclerview layout manager
        LinearLayoutManager calendarInfoListManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Collections scroll sideways, while the event list and the songs scroll vertically.
        LinearLayoutManager eventCollectionsListManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager eventSongsListManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerViewEventInfoList.setLayoutManager(calendarInfoListManager);
        recyclerViewEventCollections.setLayoutManager(eventCollectionsListManager);
        recyclerViewEventSongs.setLayoutManager(eventSongsListManager);
        // Formate Date to selected format
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        // The title is rebuilt from yyyy-MM-dd as two-digit day, full month name and four-digit
        // year, in the default locale. If parsing fails, the stack trace is printed and the title
        // keeps its layout text.
        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = oldFormat.parse(selectedDate);
            tv_title_text.setText(dateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void initiateCalendarDatesApi() {
        // No request is made offline; only the internet dialog is shown.
        if (NetworkUtils.isNetworkAvailable(context)) {
            callCalendarDatesApi();
        } else {
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void callCalendarDatesApi() {
        // The dialog is shown before enqueueing and dismissed in both callbacks, so it never
        // outlives the call.
        ProgressDialog progressDialog = Utils.showProgressDialog(context);
        CalendarEventRequestModel requestModel = createCalendarDatesApiRequest();
        Call<CalendarEventsResponseModel> call = apiClientInterface.getCalendarEventForSpecificDate(requestModel);
        call.enqueue(new Callback<CalendarEventsResponseModel>() {
            @Override
            public void onResponse(Call<CalendarEventsResponseModel> call, Response<CalendarEventsResponseModel> response) {
                Utils.dismissProgressDialog(progressDialog);
                // isSuccessful covers HTTP 2xx only; the body's status field then separates data,
                // expired token and server-side message.
                if (response.isSuccessful()) {
                    CalendarEventsResponseModel responseModel = response.body();
                    if (responseModel.getStatus() == 1) {
                        //on the first time selected the first element of the calendarEvent List
                        responseModel.getCalendarData().get(0).setSelected(true);
                        //Set Event List Adapter
                        setupEventInfoListAdapter(responseModel.getCalendarData());
                        //Set Collection Adapter
                        setupEventCollectionAdapter(responseModel.getCalendarData().get(0).getCollecionList());
                        //Set Songs Adapter
                        setupSongAdpater(responseModel.getCalendarData().get(0).getSongList());
                    } else if (responseModel.getInvalidToken() == 1) {
                        // An invalid token only starts the refresh service; this request is not
                        // retried.
                        Utils.startTokenRefreshService(context);
                    } else {
                        new Utils().showToast(context, responseModel.getStatusMessage());
                    }
                } else {
                    new Utils().showServerErrorToast(context);
                }
            }

            @Override
            public void onFailure(Call<CalendarEventsResponseModel> call, Throwable t) {
                // A transport failure only dismisses the dialog and shows no message.
                Utils.dismissProgressDialog(progressDialog);
            }
        });
    }

    private void setupEventInfoListAdapter(ArrayList<CalendarData> calendarEventList) {
        //Create Adapter
        calendarEventinfoAdapter = new CalendarEventinfoAdapter(context, calendarEventList, this);
        //Setup Adapters
        recyclerViewEventInfoList.setAdapter(calendarEventinfoAdapter);
        // Points currentDisplayedEventId at the first event. This runs on the initial load and
        // again inside onEventSelected, where it is then overwritten with the selected event's id.
        if (calendarEventList != null && calendarEventList.size() > 0) {
            currentDisplayedEventId = String.valueOf(calendarEventList.get(0).getId());
        }
    }

    private void setupEventCollectionAdapter(ArrayList<Collection> collectionList) {
        eventRelatedPlaylistAdapter = new EventRelatedPlaylistAdapter(context, collectionList);
        recyclerViewEventCollections.setAdapter(eventRelatedPlaylistAdapter);
    }

    private void setupSongAdpater(ArrayList<SongModel> songModels) {
        calendarEventSongAdapter = new CalendarEventSongAdapter(context, songModels);
        recyclerViewEventSongs.setAdapter(calendarEventSongAdapter);
    }

    /**
     * Builds the request from the selected date, device id, stored language code and stored user
     * id.
     */
    private CalendarEventRequestModel createCalendarDatesApiRequest() {
        CalendarEventRequestModel model = new CalendarEventRequestModel();
        model.setDate(selectedDate);
        model.setDeviceId(new Utils().getDeviceId(context));
        model.setLanguageCode(saveData.getString("selected_language"));
        model.setUserId(saveData.getString("userId"));
        return model;
    }

    /**
     * set data to other adapters (collection and the song) when any item is selected
     */
    @Override
    public void onEventSelected(ArrayList<CalendarData> calendarEventList, int position) {
        // Clears every other flag so that exactly one event is selected. For example, position 2
        // in a four-item list leaves the flags as false, false, true, false.
        for (int i = 0; i < calendarEventList.size(); i++) {
            if (i == position) {
                calendarEventList.get(i).setSelected(true);
            } else {
                calendarEventList.get(i).setSelected(false);
            }
        }

        //Selected CalendarEvent is Stored In SelectedCalendarEvent Variable
        CalendarData selectedCalendarEvent = calendarEventList.get(position);
        // Writes the selected event to standard output.
        System.out.println("onEventSelected = " + selectedCalendarEvent);
        //Set Collection Adapter
        setupEventCollectionAdapter(selectedCalendarEvent.getCollecionList());
        //Set Songs Adapter
        setupSongAdpater(selectedCalendarEvent.getSongList());
        // Set Event List Adapter
        setupEventInfoListAdapter(calendarEventList);
        // Must follow setupEventInfoListAdapter, which resets the id to the first event; without
        // this line a view-all tap would open the first event's items instead of the selected one.
        currentDisplayedEventId = String.valueOf(selectedCalendarEvent.getId());
    }


}
