/*
 * Shows the home stations screen: an auto-scrolling slider, a horizontal row of recently played
 * stations and a two-column grid of recommended stations, all filled from one stations API
 * response. onCreateView binds the views and listeners and then starts the first request.
 * Pull-to-refresh and network-change notifications start the request again. Each successful
 * response replaces stationResponse, and the slider adapter and both list adapters are rebuilt
 * from it. The fragment observes the network-change observable only between onResume and onPause,
 * and dataLoaded stops those notifications from reloading once a successful HTTP response has
 * arrived.
 */
package org.valbelor.views.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.valbelor.R;
import org.valbelor.common.GridSpacingItemDecoration;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.BaseApiRequest;
import org.valbelor.models.responseModels.homeModels.browse.SliderModel;
import org.valbelor.models.responseModels.homeModels.stations.StationRecentlyPlayed;
import org.valbelor.models.responseModels.homeModels.stations.StationResponseModel;
import org.valbelor.models.responseModels.homeModels.stations.Stations;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkChangeReceiver;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.activity.HomeActivity;
import org.valbelor.views.adapter.RecentlyPlayedStationsAdapter;
import org.valbelor.views.adapter.RecommendedStationsAdapter;
import org.valbelor.views.adapter.SliderPagerAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements Observer so the observable from NetworkChangeReceiver can call update when
 * connectivity changes.
 */
public class StationFragment extends Fragment implements Observer {

    View view;

    private Context context;

    private RecyclerView recyclerViewRecentlyPlayed;
    private RecyclerView recyclerViewRecommendedStations;
    private TextView tvRecentlyPlayedlabel;
    private TextView tvRecommendedStationsLabel;
    private TextView viewAllRecommendedStations;
    private TextView tvRecentlyPlayedViewAll;
    private View lineRecentlyPlayed;
    private CardView cardSearchView;
    private SwipeRefreshLayout pullToRefresh;
    private AutoScrollViewPager autoScrollViewPager;

    private RecentlyPlayedStationsAdapter recentlyPlayedAdapter;
    private RecommendedStationsAdapter recommendedStationsAdapter;
    private ApiClientInterface apiClientInterface;
    /**
     * Holds the body of the latest response. The two setup methods read it, so they may run only
     * after onResponse has assigned it.
     */
    private StationResponseModel stationResponse;

    private SaveData saveData;
    /**
     * Becomes true on the first successful HTTP response, whatever its status field holds, and
     * nothing here resets it; update reads it to skip further loads.
     */
    private boolean dataLoaded=false;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_station, container, false);
        // initWidgets must run before the other two calls because it sets context, saveData and
        // apiClientInterface, which the listeners and the request use.
        initWidgets();
        initWidgetListener();
        initiateStationsApi();
        return view;
    }


    /**
     * This function initiates the stations api call if internet is available
     * else it shows a toast to user that there is no network available
     */
    private void initiateStationsApi() {
        // On first load an offline device only gets a toast, while a manual refresh shows the
        // internet dialog instead.
        if (NetworkUtils.isNetworkAvailable(context)) {
            callStationsApi();
        } else {
            new Utils().showToast(context, getResources().getString(R.string.internet_not_available));
        }
    }

    /**
     * This function initiates the widgets for the listeners
     */
    private void initWidgetListener() {
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until onResponse or onFailure turns it off.
                pullToRefresh.setRefreshing(true);
                if (NetworkUtils.isNetworkAvailable(context)) {
                    callStationsApi();
                } else {
                    NetworkUtils.showInternetDialog(context);
                    // No request is made on this path, so no callback would stop the spinner; it
                    // is stopped here.
                    pullToRefresh.setRefreshing(false);

                }
            }
        });

        tvRecentlyPlayedViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) context).loadViewAllRecentlyPlayedStationsFragment(tvRecentlyPlayedlabel.getText().toString());
            }
        });

        viewAllRecommendedStations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) context).loadViewAllRecommenedeStationsFragment(getResources().getString(R.string.stations));
            }
        });
    }

    /**
     * this function initiates the widgets
     */
    private void initWidgets() {
        // context is the host activity and is reused by every later call, including the API
        // callbacks.
        context = getActivity();
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        recyclerViewRecentlyPlayed = view.findViewById(R.id.recyclerViewRecentlyPlayed);
        recyclerViewRecommendedStations = view.findViewById(R.id.recyclerViewRecommendedStations);
        pullToRefresh = view.findViewById(R.id.pullToRefresh);
        tvRecentlyPlayedlabel = view.findViewById(R.id.tvRecentlyPlayedlabel);
        tvRecentlyPlayedViewAll = view.findViewById(R.id.tvRecentlyPlayedViewAll);
        lineRecentlyPlayed = view.findViewById(R.id.lineRecentlyPlayed);
        viewAllRecommendedStations = view.findViewById(R.id.viewAllRecommendedStations);
        tvRecommendedStationsLabel = view.findViewById(R.id.tvRecommendedStationsLabel);
        lineRecentlyPlayed = view.findViewById(R.id.lineRecentlyPlayed);
        cardSearchView = view.findViewById(R.id.cardSearchView);
        autoScrollViewPager = view.findViewById(R.id.autoScrollViewPager);

        // The grid's span count of 2 matches the span count given to GridSpacingItemDecoration
        // below, so a change to one needs the same change to the other.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, 2);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewRecentlyPlayed.setLayoutManager(mLinearLayoutManager);
        recyclerViewRecommendedStations.setLayoutManager(mGridLayoutManager);
        recyclerViewRecommendedStations.addItemDecoration(new GridSpacingItemDecoration(2, getResources().getDimensionPixelSize(R.dimen.recommended_station_width)));

        // The search card in the shared layout is not used on this screen.
        cardSearchView.setVisibility(View.GONE);

    }

    /**
     * this function sets up the recently played station adapter
     */
    private void setupStationRecentlyPlayedAdapter() {
        ArrayList<StationRecentlyPlayed> stationRecentlyPlayed = stationResponse.getStationRecentlyPlayed();
        // The whole recently played section, made of label, view-all link, list and divider line,
        // is hidden when the list is null or has no items. For example, an empty list gives size
        // 0, so the section is set to GONE.
        if (stationRecentlyPlayed != null && stationRecentlyPlayed.size() > 0) {
            setRecentlyPlayedVisibility(true);
        } else {
            setRecentlyPlayedVisibility(false);
        }

        // A new adapter is attached even when the section is hidden, so the list can also be null
        // here.
        recentlyPlayedAdapter = new RecentlyPlayedStationsAdapter(context, stationRecentlyPlayed);
        recyclerViewRecentlyPlayed.setAdapter(recentlyPlayedAdapter);
    }

    /**
     * this function sets up the recommended station adapter
     */
    private void setupRecommendedStationsAdapter() {
        // No empty check is made here; the grid simply shows whatever list the response carries.
        ArrayList<Stations> stationList = stationResponse.getStations();
        recommendedStationsAdapter = new RecommendedStationsAdapter(context, stationList);
        recyclerViewRecommendedStations.setAdapter(recommendedStationsAdapter);
    }

    /**
     * this function changes the visibility of the part for recently played stations
     *
     * @param val true to show the recently played part, false to hide it
     */
    private void setRecentlyPlayedVisibility(boolean val) {
        if (val) {
            tvRecentlyPlayedlabel.setVisibility(View.VISIBLE);
            tvRecentlyPlayedViewAll.setVisibility(View.VISIBLE);
            recyclerViewRecentlyPlayed.setVisibility(View.VISIBLE);
            lineRecentlyPlayed.setVisibility(View.VISIBLE);
        } else {
            tvRecentlyPlayedlabel.setVisibility(View.GONE);
            tvRecentlyPlayedViewAll.setVisibility(View.GONE);
            recyclerViewRecentlyPlayed.setVisibility(View.GONE);
            lineRecentlyPlayed.setVisibility(View.GONE);
        }
    }

    /**
     * this function calls the station api
     */
    private void callStationsApi() {
        BaseApiRequest stationRequest = getStationApiRequest();
        // The request is sent asynchronously with enqueue, and Retrofit delivers these callbacks
        // on the Android main thread, so they can touch views directly.
        Call<StationResponseModel> call = apiClientInterface.getHomeStationsData(stationRequest);

        call.enqueue(new Callback<StationResponseModel>() {
            @Override
            public void onResponse(Call<StationResponseModel> call, Response<StationResponseModel> response) {
                // The refresh spinner is stopped first, so it ends on every response path.
                pullToRefresh.setRefreshing(false);
				stationResponse = response.body();
                if (response.isSuccessful()) {
					// The flag is set on any 2xx response, even when the status field later
					// reports an error.
					dataLoaded=true;
                    if (stationResponse.getStatus() == 1) {
                        // The UI is only rebuilt while the fragment is still attached to an
                        // activity.
                        if (getActivity() != null) {
                            ArrayList<SliderModel> sliderList = stationResponse.getSliderList();
                            loadSliderFragment(sliderList);
                            setupStationRecentlyPlayedAdapter();
                            setupRecommendedStationsAdapter();
                        }
                    } else if (stationResponse.getInvalidToken() == 1) {
						Utils.startTokenRefreshService(context);
                    } else {
                        new Utils().showToast(context, stationResponse.getStatusMessage());
                    }
                } else {
                    // A non-2xx response gets the generic toast without a message.
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<StationResponseModel> call, Throwable t) {
                // On a network or parsing failure the spinner is also stopped, so a pull can be
                // retried.
                pullToRefresh.setRefreshing(false);
                new Utils().showServerErrorToast(context);
            }
        });
    }

    /**
     * this function prepares the station api request
     * @return BaseApiRequest
     */
    private BaseApiRequest getStationApiRequest() {
        BaseApiRequest baseApiRequest = new BaseApiRequest();
        baseApiRequest.setDeviceId(new Utils().getDeviceId(context));
        // Language and user id come from the values saved under "selected_language" and "userId".
        baseApiRequest.setLanguageCode(saveData.getString("selected_language"));
        baseApiRequest.setUserId(saveData.getString("userId"));
        return baseApiRequest;
    }

    private void loadSliderFragment(ArrayList<SliderModel> sliderList) {
        // The child fragment manager is passed so the slider's pages are managed inside this
        // fragment.
        SliderPagerAdapter sliderPagerAdapter = new SliderPagerAdapter(getChildFragmentManager(), sliderList, context);
        autoScrollViewPager.setAdapter(sliderPagerAdapter);
    }

    /**
     * called on network changes; loads the stations if they were not loaded yet
     */
    @Override
    public void update(Observable o, Object arg) {
        System.out.println("on update of station fragment has been called = "+o);
        // Once data has loaded, connectivity changes no longer trigger a request.
        if(!dataLoaded)
		{
			initiateStationsApi();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the observer on pause means network changes arrive only while the screen is in
        // the foreground, paired with the add in onResume.
        NetworkChangeReceiver.getObservable().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        NetworkChangeReceiver.getObservable().addObserver(this);
    }
}
