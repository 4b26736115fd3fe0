/*
 * Shows the recently played songs page by page in a scrolling list, with a back button and a title
 * taken from the arguments. onCreateView asks for the first page, and afterwards the scroll
 * listener asks for the next page whenever the user nears the end of the list. Each page goes
 * through getAllApi, which checks the network, and then getAllRecentlyPlayedViewAllRequest. Its
 * reply appends the songs to recentlyPlayedList and refreshes the single adapter over that list.
 * isLoading, nextIndex and recentlyPlayedList are the state these steps share.
 */
package org.valbelor.views.fragment.home;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.RecentlyPlayedViewAllRequest;
import org.valbelor.models.responseModels.homeModels.browse.ViewAllRecentlyPlayedResponseModel;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.adapter.RecentlyPlayedSongAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * recently played fragment for show last played songs list
 */

public class RecentlyPlayedFragment extends Fragment {
    View view;
    private Context context;
    private ImageView img_back;
    private TextView tv_title;
    private RecyclerView recyclerview_all;
    private RelativeLayout progressBar;
    private RecentlyPlayedSongAdapter recentlyPlayedSongAdapter;

    private ApiClientInterface apiClientInterface;
    /**
     * True while a page request is pending. It is also left true once the server reports no next
     * page, so in either case the scroll listener starts no further request.
     */
    private boolean isLoading = false;
    /**
     * The 1-based page number sent to the server. It advances only when a page's songs arrive, so
     * a refused or failed page is requested again.
     */
    private int nextIndex = 1;
    /**
     * Number of songs asked for in each page request.
     */
    private final int limit = 15;
    /**
     * How close, in rows, the last visible row may come to the end of the list before the next
     * page is requested.
     */
    private final int visibleThreshold = 3;

    private SaveData saveData;
    /**
     * Grows by one page at each successful reply. The adapter holds this same list, which is why
     * notifyDataSetChanged is enough to show newly added songs.
     */
    private ArrayList<SongModel> recentlyPlayedList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_recently_played, container, false);
        initWidgets();
        initWidgetListener();
        getAllApi();
        return view;
    }

    private void initWidgetListener() {

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this screen off the back stack at once, returning to the screen below it.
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

                // findLastVisibleItemPosition exists only on LinearLayoutManager, hence the type
                // check before the cast.
                if (recyclerview_all.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager llManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalItemCount = llManager.getItemCount();
                    int lastVisibleItem = llManager.findLastVisibleItemPosition();
                    if (!isLoading) {
                        // Example: with 15 rows loaded and row 12 the last visible, 15 <= 12 + 3,
                        // so the next page is requested. With row 11 last visible it is not, since
                        // 15 > 14.
                        if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                            // Set before the call so that further scroll events during the request
                            // do not start duplicate requests for the same page.
                            isLoading = true;
                            getAllApi();
                        }
                    }
                }
            }
        });
    }

    private void initWidgets() {
        context = getActivity();
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        tv_title = view.findViewById(R.id.tv_title);
        img_back = view.findViewById(R.id.img_back);
        recyclerview_all = view.findViewById(R.id.recyclerview_all);
        progressBar = view.findViewById(R.id.progressBar);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerview_all.setLayoutManager(mLayoutManager);

        // Requires an arguments bundle on this fragment; the title shown is its "nextScreenLabel"
        // entry.
        tv_title.setText(getArguments().getString("nextScreenLabel"));
    }

    private void getAllApi() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            getAllRecentlyPlayedViewAllRequest();
        } else {
            // With no network no request is made, and isLoading is cleared so that a later scroll
            // can try again.
            NetworkUtils.showInternetDialog(context);
            isLoading = false;
        }
    }

    private void getAllRecentlyPlayedViewAllRequest() {
        showLoader(true);

        RecentlyPlayedViewAllRequest recentlyPlayedViewAllRequest = createRecentlyPlayedRequest();

        Call<ViewAllRecentlyPlayedResponseModel> call = apiClientInterface.getAllRecentlyPlayed(recentlyPlayedViewAllRequest);
        call.enqueue(new Callback<ViewAllRecentlyPlayedResponseModel>() {
            @Override
            public void onResponse(Call<ViewAllRecentlyPlayedResponseModel> call, Response<ViewAllRecentlyPlayedResponseModel> response) {
                showLoader(false);
                // Cleared on every reply, including refused ones, so a later scroll near the end
                // retries the same nextIndex.
                isLoading = false;
                if (response.isSuccessful()) {
                    ViewAllRecentlyPlayedResponseModel recentlyPlayedResponseModel = response.body();
                    if (recentlyPlayedResponseModel.getStatus() == 1) {
                        nextIndex = nextIndex + 1;
                        ArrayList<SongModel> newRecentlyPlayedList = recentlyPlayedResponseModel.getRecentlyPayedList();
                        recentlyPlayedList.addAll(newRecentlyPlayedList);
                        setupAdapter();

                        // A missing next page URL marks the last page, and isLoading is set back
                        // to true so the scroll listener requests nothing more.
                        if (recentlyPlayedResponseModel.getNextPageUrl() == null) {
                            isLoading = true;
                        }

                    } else if (recentlyPlayedResponseModel.getInvalidToken() == 1) {
                        Utils.startTokenRefreshService(context);
                    } else {
                        new Utils().showToast(context, recentlyPlayedResponseModel.getStatusMessage());
                    }
                } else {
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<ViewAllRecentlyPlayedResponseModel> call, Throwable t) {
                isLoading = false;
                showLoader(false);
                new Utils().showServerErrorToast(context);
            }
        });
    }

    /**
     * Builds the paging request: limit songs from page nextIndex, plus the device id and the
     * selected language and user id from the stored settings.
     */
    private RecentlyPlayedViewAllRequest createRecentlyPlayedRequest() {
        RecentlyPlayedViewAllRequest recentlyPlayedViewAllRequest = new RecentlyPlayedViewAllRequest();
        recentlyPlayedViewAllRequest.setLimit(limit);
        recentlyPlayedViewAllRequest.setNextIndex(nextIndex);
        recentlyPlayedViewAllRequest.setDeviceId(new Utils().getDeviceId(context));
        recentlyPlayedViewAllRequest.setLanguageCode(saveData.getString("selected_language"));
        recentlyPlayedViewAllRequest.setUserId(saveData.getString("userId"));
        return recentlyPlayedViewAllRequest;
    }

    private void showLoader(boolean isShowLoader) {
        if (isShowLoader) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is created once. Later pages only need notifyDataSetChanged because they share
     * recentlyPlayedList; a view rebuilt on return from the back stack gets the same adapter set.
     */
    private void setupAdapter() {
        if (recentlyPlayedSongAdapter == null) {
            recentlyPlayedSongAdapter = new RecentlyPlayedSongAdapter(context, recentlyPlayedList);
        }
        if (recyclerview_all.getAdapter() != recentlyPlayedSongAdapter) {
            recyclerview_all.setAdapter(recentlyPlayedSongAdapter);
        } else {
            recentlyPlayedSongAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the rows for the current list without fetching anything. It does nothing before the
     * first page arrives and creates the adapter.
     */
    public void updateRecentlyPlayedAdapter() {
        if(recentlyPlayedSongAdapter != null) {
            recentlyPlayedSongAdapter.notifyDataSetChanged();
        }
    }
}
