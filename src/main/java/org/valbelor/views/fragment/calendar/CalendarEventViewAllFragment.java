/*
 * Shows every item of one calendar event in a vertical list, either collections or songs depending
 * on the event type in its arguments. On view creation it binds the views and wires the back
 * button. If the network is up, it then posts a view-all request built from the event id, the
 * type, the device id and the saved language and user id. A successful response sets the title and
 * installs a collection or song adapter. A failed status either starts a token refresh or shows
 * the server's message.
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

import java.util.ArrayList;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.EventViewAllRequestModel;
import org.valbelor.models.responseModels.calendar.CalendarEventViewAllResponseModel;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.adapter.CalendarEventSongAdapter;
import org.valbelor.views.adapter.ViewAllCalendarEventCollectionAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CalendarEventViewAllFragment extends Fragment {
    View view;
    private Context context;
    private ApiClientInterface apiClientInterface;
    private ImageView img_back;
    private TextView tv_title_text;
    private RecyclerView viewAllRecyclerView;
    private SaveData saveData;
    /**
     * Both are read from the arguments under "eventId" and "eventType"; type is also sent in the
     * request and selects which adapter is used.
     */
    private String eventId, type;
    /**
     * Type "1" selects the collection list; any other type value falls through to the song list.
     */
    private final String EVENT_TYPE_COLLECTION = "1", EVENT_TYPE_SONG = "2";
    private CalendarEventSongAdapter calendarEventSongAdapter;
    private ViewAllCalendarEventCollectionAdapter viewAllCalendarEventCollectionAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_calendar_event_view_all, container, false);
        // This must run before the listener and the request, because both use the views, context,
        // API client and arguments it sets.
        initWidgets();
        initWidgetListener();
        initiateViewAllApiRequest();
        System.out.println("inside CalendarEventViewAllFragment = " + inflater);
        return view;
    }


    private void initWidgets() {
        context = getActivity();
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        // Both values are expected in the arguments bundle supplied when the fragment is created.
        type = getArguments().getString("eventType");
        eventId = getArguments().getString("eventId");

        img_back = view.findViewById(R.id.img_back);
        tv_title_text = view.findViewById(R.id.tv_title_text);
        viewAllRecyclerView = view.findViewById(R.id.viewAllRecyclerView);

        // The same vertical, non-reversed layout serves both adapter kinds.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        viewAllRecyclerView.setLayoutManager(linearLayoutManager);
    }

    private void initWidgetListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this fragment off the activity's back stack at once, returning to the
                // previous screen.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });
    }

    private void initiateViewAllApiRequest() {
        // Without a network no request is sent and the list stays empty; only the internet dialog
        // appears.
        if (NetworkUtils.isNetworkAvailable(context)) {
            callViewAllApi();
        } else {
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void callViewAllApi() {
        // The dialog is shown before the call and dismissed in both onResponse and onFailure, so
        // it closes whatever the outcome.
        ProgressDialog progressDialog = Utils.showProgressDialog(context);
        EventViewAllRequestModel request = createViewAllApiRequest();

        apiClientInterface.getCalendarEventViewAll(request).enqueue(new Callback<CalendarEventViewAllResponseModel>() {
            @Override
            public void onResponse(Call<CalendarEventViewAllResponseModel> call, Response<CalendarEventViewAllResponseModel> response) {
                Utils.dismissProgressDialog(progressDialog);
                if (response.isSuccessful()) {
                    CalendarEventViewAllResponseModel eventViewAllResponse = response.body();
                    // Status 1 means success; only then is the first calendar entry read for the
                    // title and list.
                    if (eventViewAllResponse.getStatus() == 1) {
                        if (type.equalsIgnoreCase(EVENT_TYPE_COLLECTION)) {
                            // Only the first entry of the calendar data is used, and the title is
                            // set the same way in both branches.
                            tv_title_text.setText(eventViewAllResponse.getCalendarData().get(0).getTitle());
                            setupCollectionAdapter(eventViewAllResponse.getCalendarData().get(0).getCollecionList());
                        }
                        else {
                            tv_title_text.setText(eventViewAllResponse.getCalendarData().get(0).getTitle());
                            setupSongsAdapter(eventViewAllResponse.getCalendarData().get(0).getSongList());
                        }
                    } else {
                        // An invalidToken of 1 starts the token refresh service instead of showing
                        // a message; the list is not reloaded here.
                        if (eventViewAllResponse.getInvalidToken() == 1) {
                            Utils.startTokenRefreshService(context);
                        } else {
                            Utils utils = new Utils();
                            utils.showToast(context, eventViewAllResponse.getStatusMessage());
                        }
                    }
                } else {
                    // Non-2xx HTTP responses show a generic server error toast rather than the
                    // body's message.
                    Utils utils = new Utils();
                    utils.showServerErrorToast(context);
                }
            }

            @Override
            public void onFailure(Call<CalendarEventViewAllResponseModel> call, Throwable t) {
                // Network or conversion failures only close the dialog; nothing else is shown to
                // the user.
                Utils.dismissProgressDialog(progressDialog);
            }
        });
    }

    private EventViewAllRequestModel createViewAllApiRequest() {
        EventViewAllRequestModel request = new EventViewAllRequestModel();
        // The request combines the event's id and type with the device id and the language and
        // user id stored in SaveData.
        request.setId(eventId);
        request.setType(type);
        request.setDeviceId(new Utils().getDeviceId(context));
        request.setLanguageCode(saveData.getString("selected_language"));
        request.setUserId(saveData.getString("userId"));
        return request;
    }

    private void setupCollectionAdapter(ArrayList<Collection> data) {
        // A new adapter replaces any previous one on each successful response.
        viewAllCalendarEventCollectionAdapter = new ViewAllCalendarEventCollectionAdapter(context, data);
        viewAllRecyclerView.setAdapter(viewAllCalendarEventCollectionAdapter);
    }

    private void setupSongsAdapter(ArrayList<SongModel> songsList) {
        calendarEventSongAdapter = new CalendarEventSongAdapter(context, songsList);
        viewAllRecyclerView.setAdapter(calendarEventSongAdapter);
    }
}
