/*
 * Lists stations from the viewAllStations endpoint in a two-column grid, fetched fifteen at a time
 * as the user nears the end. It uses the same layout resource and request type as
 * ViewAllRecentlyPlayedStationsFragment and follows the same flow. onCreateView finds the views,
 * adds the back and scroll listeners and asks for the first page, and the scroll listener starts a
 * request only while isLoading is false. Each response with status 1 advances nextIndex and
 * appends its stations to the list the adapter reads. Responses arriving after the fragment is
 * detached are ignored.
 */
package org.valbelor.views.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.valbelor.R;
import org.valbelor.common.GridSpacingItemDecoration;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.RecentlyPlayedViewAllRequest;
import org.valbelor.models.responseModels.homeModels.stations.Stations;
import org.valbelor.models.responseModels.homeModels.stations.ViewAllRecommendedStationsResponse;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.adapter.RecommendedStationsAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewAllRecommendedStationsFragment extends Fragment {
    private Context context;
    View view;
    private RecyclerView recyclerview_all;
    private ImageView img_back;
    private TextView tv_title;
    /**
     * The scroll listener reads this gate. It is set when scrolling starts a request and cleared
     * by both callbacks and by the offline branch of callAllStations.
     */
    private boolean isLoading = false;
    /**
     * 1-based page number. It advances only when a page's stations have been added.
     */
    private int nextIndex=1;
    /**
     * Page size sent as the limit. After two added pages the third request carries limit 15 and
     * nextIndex 3.
     */
    private final int limit = 15;
    /**
     * Number of items allowed past the last visible position before the next page is asked for.
     */
    private final int visibleThreshold = 3;
    private ApiClientInterface apiClientInterface;
    /**
     * The adapter reads this list directly. Pages are only appended, and the list outlives the
     * view, so a recreated view keeps the stations already loaded.
     */
    private ArrayList<Stations> allRecommendedStations = new ArrayList<>();
    private RecommendedStationsAdapter recommendedStationsAdapter;
    private SaveData saveData;
    private RelativeLayout progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Uses the same layout resource as ViewAllRecentlyPlayedStationsFragment, so the same view
        // ids are looked up in initWidgets.
        view = inflater.inflate(R.layout.fragment_view_all_recently_played_stations, container, false);
        // initWidgets must run before the listeners and the request, which need the views, context
        // and API client it sets.
        initWidgets();
        initWidgetListener();
        // The first request does not set isLoading. On a recreated view it asks for the page after
        // those already held.
        callAllStations();
        return view;
    }

    private void initWidgets() {
        // The hosting activity is the context for preferences, the API client, dialogs and toasts.
        context = getActivity();
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        tv_title = view.findViewById(R.id.tv_title);
        img_back = view.findViewById(R.id.img_back);
        recyclerview_all = view.findViewById(R.id.recyclerview_all);
        progressBar = view.findViewById(R.id.progressBar);
        // The span count of 2 must match the span count passed to GridSpacingItemDecoration,
        // which each new list gets once.
        GridLayoutManager recyclerViewLayoutManager = new GridLayoutManager(context, 2);
        recyclerview_all.setLayoutManager(recyclerViewLayoutManager);
        recyclerview_all.addItemDecoration(new GridSpacingItemDecoration(2, getResources().getDimensionPixelSize(R.dimen.recommended_station_width)));
        // A view recreated on return from the back stack gets the adapter that holds the stations
        // loaded so far.
        if (recommendedStationsAdapter != null) {
            recyclerview_all.setAdapter(recommendedStationsAdapter);
        }
        // The fragment needs an arguments bundle with nextScreenLabel; getArguments() is null
        // without one and this line throws.
        tv_title.setText(getArguments().getString("nextScreenLabel"));
    }

    private void initWidgetListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the screen by popping the back stack synchronously.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        recyclerview_all.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The GridLayoutManager set in initWidgets extends LinearLayoutManager, so it
                // passes this check and supplies the count and position used below.
                if (recyclerview_all.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int total = linearLayoutManager.getItemCount();
                    int lastVisibileItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!isLoading) {
                        // With 15 stations loaded, last visible position 12 gives 15 <= 15 and
                        // starts a request, while position 11 gives 15 <= 14 and does not.
                        if (total <= lastVisibileItem + visibleThreshold) {
                            // The flag is set before the call so further scroll events start no
                            // second request while this one runs.
                            isLoading = true;
                            callAllStations();
                        }
                    }
                }
            }
        });
    }

    /**
     * When offline, only a dialog is shown and isLoading is cleared, so a later scroll retries
     * with the same nextIndex.
     */
    private void callAllStations() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            callViewAllStationsApi();
        } else {
            NetworkUtils.showInternetDialog(context);
            isLoading = false;
        }
    }

    /**
     * Retrofit runs these callbacks on the main thread on Android, so fields and views are updated
     * directly.
     */
    private void callViewAllStationsApi() {
        showLoader(true);
        final RecentlyPlayedViewAllRequest viewAllRecentlyPlayedStationsRequest = createRecentlyPlayedViewAllRequest();
        apiClientInterface.viewAllStations(viewAllRecentlyPlayedStationsRequest).enqueue(new Callback<ViewAllRecommendedStationsResponse>() {
            @Override
            public void onResponse(Call<ViewAllRecommendedStationsResponse> call, Response<ViewAllRecommendedStationsResponse> response) {
                // Once the fragment is detached the response is dropped whole: the list is
                // unchanged and nextIndex, isLoading and the loader keep their values.
                if (!isAdded()) {
                    return;
                }
                showLoader(false);
                isLoading = false;
                if (response.isSuccessful()) {
                    ViewAllRecommendedStationsResponse viewAllRecommendedStationsResponse = response.body();
                    if (viewAllRecommendedStationsResponse.getStatus() == 1) {
                        // nextIndex advances only for status 1, so any other answer makes the next
                        // request ask for the same page.
                        nextIndex++;
                        ArrayList<Stations> stations = viewAllRecommendedStationsResponse.getStations();
                        // Appended to the list the adapter already holds, so setupAdapter only
                        // refreshes it.
                        allRecommendedStations.addAll(stations);
                        setupAdapter();
                    } else if (viewAllRecommendedStationsResponse.getInvalidToken() == 1) {
                        // The token case adds nothing and only starts the token refresh service; a
                        // later scroll repeats this page.
                        Utils.startTokenRefreshService(context);
                    } else {
                        // Other statuses show the server's message.
                        new Utils().showToast(context, viewAllRecommendedStationsResponse.getStatusMessage());
                    }
                } else {
                    // A non-2xx HTTP status shows a generic toast; the body is not read.
                    new Utils().showToast(context);
                }

            }

            @Override
            public void onFailure(Call<ViewAllRecommendedStationsResponse> call, Throwable t) {
                showLoader(false);
                // nextIndex stays, so the next scroll asks for the same page again.
                isLoading = false;
                new Utils().showServerErrorToast(context);
            }
        });
    }

    /**
     * Built at send time from the current nextIndex. Language and user id are read from saved
     * preferences on each call.
     */
    private RecentlyPlayedViewAllRequest createRecentlyPlayedViewAllRequest() {
        RecentlyPlayedViewAllRequest request = new RecentlyPlayedViewAllRequest();
        request.setLimit(limit);
        request.setNextIndex(nextIndex);
        request.setDeviceId(new Utils().getDeviceId(context));
        request.setLanguageCode(saveData.getString("selected_language"));
        request.setUserId(saveData.getString("userId"));
        return request;
    }

    /**
     * Toggles the progressBar layout, using GONE so it frees its space while hidden.
     */
    private void showLoader(boolean showLoader) {
        if (showLoader) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is set only once; each later page only refreshes it.
     */
    private void setupAdapter() {
        if (recommendedStationsAdapter == null) {
            recommendedStationsAdapter = new RecommendedStationsAdapter(context, allRecommendedStations);
            recyclerview_all.setAdapter(recommendedStationsAdapter);
        } else {
            recommendedStationsAdapter.notifyDataSetChanged();
        }
    }
}
