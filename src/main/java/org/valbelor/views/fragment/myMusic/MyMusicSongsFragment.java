/*
 * Shows the user's songs as a vertical list loaded page by page from the backend, asking for 15
 * songs per request and fetching the next page once the last visible row comes within three rows
 * of the end. onCreateView looks up the widgets, registers a local broadcast receiver, adds the
 * scroll listener and requests the first page; each status-1 response appends to songList and
 * refreshes the shared adapter through setupAdapter. The isLoading and nextIndex fields are the
 * paging state shared by the scroll listener and the network callbacks. A "broadcastSongDeleted"
 * local broadcast removes the matching song from songList, and the receiver is unregistered again
 * in onDestroyView.
 */
package org.valbelor.views.fragment.myMusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.RecentlyPlayedViewAllRequest;
import org.valbelor.models.responseModels.myMusic.UserMusicApiResponse;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.adapter.MyMusicSongsAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyMusicSongsFragment extends Fragment {

    View view;
    private Context context;
    private RecyclerView recyclerview_all;
    private ApiClientInterface apiClientInterface;
    ArrayList<SongModel> songList = new ArrayList<>();
    /**
     * Doubles as the stop-paging flag. It is true while a request is in flight, after the last
     * page (null next page URL) and after a non-1 status; a status-1 page with a next URL clears
     * it, and so does a request that ends offline, failed or with an unsuccessful HTTP code.
     */
    private boolean isLoading = false;
    /**
     * Page number sent with each request. It starts at 1 and goes up by one after each status-1
     * response, and nothing in this class resets it.
     */
    private int nextIndex = 1;
    private final int limit = 15;
    /**
     * With 15 rows loaded, a fetch starts once the last visible position reaches 12, since 15 <=
     * 12 + 3.
     */
    private final int visibleThreshold = 3;
    private MyMusicSongsAdapter myMusicSongsAdapter;
    private SaveData saveData;
    private RelativeLayout progressBar;
    private TextView tv_no_data;
    private ShimmerLayout shimmer_view_container;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_user_my_music, container, false);
        initWidgets();
        showLoader(false);
        // Must come after initWidgets, because the registration uses the context set there.
        registerReceiver();
        initWidgetListener();
        // Loads page nextIndex; every later page is started by the scroll listener.
        callUserMyMusicApi();
        return view;
    }

    private void registerReceiver() {
        // The receiver is registered with LocalBroadcastManager, so only broadcasts sent through
        // it in this process reach deleteSongReceiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(deleteSongReceiver, new IntentFilter("broadcastSongDeleted"));
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so each created view adds the receiver once
        // and removes it when destroyed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deleteSongReceiver);
        super.onDestroyView();
    }

    private void initWidgetListener() {
        recyclerview_all.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerview_all.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (!isLoading) {

                        // Example: with 30 items, last visible position 27 gives 30 <= 30 and
                        // triggers a fetch, while 26 does not. Setting isLoading first keeps
                        // further scroll events from starting a second request while this one is
                        // pending.
                        if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            isLoading = true;
                            callUserMyMusicApi();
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
        recyclerview_all = view.findViewById(R.id.recyclerview_all);
        progressBar = view.findViewById(R.id.progressBar);
        tv_no_data = view.findViewById(R.id.tv_no_data);
        shimmer_view_container = view.findViewById(R.id.shimmer_view_container);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerview_all.setLayoutManager(manager);
    }

    private void callUserMyMusicApi() {
        // When offline, isLoading is cleared so that a later scroll can retry the same page.
        if (NetworkUtils.isNetworkAvailable(context)) {
            callMusicApi();
        } else {
            isLoading = false;
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void showLoader(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void callMusicApi() {

        // The shimmer covers every page request, and both callbacks hide it again.
        shimmer_view_container.startShimmerAnimation();
        shimmer_view_container.setVisibility(View.VISIBLE);
        RecentlyPlayedViewAllRequest request = createMyMusicSongsRequest();
        apiClientInterface.getAllUserSongs(request).enqueue(new Callback<UserMusicApiResponse>() {
            @Override
            public void onResponse(Call<UserMusicApiResponse> call, Response<UserMusicApiResponse> response) {
                // The response can arrive after the fragment has been detached, and returning
                // early keeps it from touching views or resources.
                if (!isAdded()) {
                    return;
                }
                shimmer_view_container.stopShimmerAnimation();
                shimmer_view_container.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    UserMusicApiResponse model = response.body();
                    // A status of 1 marks a usable page; anything else goes to the error branch
                    // below.
                    if (model.getStatus() == 1) {
                        nextIndex = nextIndex + 1;
                        isLoading = false;
                        // A null next page URL marks the last page, so isLoading stays true and
                        // the scroll listener never requests again.
                        if (model.getNextPageUrl() == null) {
                            isLoading = true;
                        }
                        songList.addAll(model.getSongList());
                        setupAdapter();
                    } else {
                        isLoading = true; // stop api on error
                        showLoader(false);
                        // An invalid token starts the token refresh service instead of showing the
                        // server's message.
                        if (model.getInvalidToken() == 1) {
                            Utils.startTokenRefreshService(context);
                        } else {
                            new Utils().showToast(context, model.getStatusMessage());
                        }
                    }
                } else {
                    // nextIndex is left unchanged here, so clearing isLoading lets the next
                    // qualifying scroll ask for the same page again.
                    isLoading = false;
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<UserMusicApiResponse> call, Throwable t) {

                shimmer_view_container.stopShimmerAnimation();
                shimmer_view_container.setVisibility(View.GONE);
                isLoading = false;
                new Utils().showServerErrorToast(context);
            }
        });
    }

    /**
     * Builds the request for the current page from limit and nextIndex, plus the device id and the
     * language and user id stored in SaveData.
     */
    private RecentlyPlayedViewAllRequest createMyMusicSongsRequest() {
        RecentlyPlayedViewAllRequest request = new RecentlyPlayedViewAllRequest();
        request.setLimit(limit);
        request.setNextIndex(nextIndex);
        request.setDeviceId(new Utils().getDeviceId(context));
        request.setLanguageCode(saveData.getString("selected_language"));
        request.setUserId(saveData.getString("userId"));
        return request;
    }

    private void setupAdapter() {
        // The empty-list text is set on every refresh, including after the last song is removed by
        // a deletion broadcast.
        if (songList != null && songList.size() > 0) {
            tv_no_data.setText("");
        } else {
            tv_no_data.setText(getResources().getString(R.string.no_music_currently));
        }

        // The adapter is built once around songList; later pages and deletions only notify it, or
        // set it on the new list of a recreated view.
        if (myMusicSongsAdapter == null) {
            myMusicSongsAdapter = new MyMusicSongsAdapter(context, songList);
        }
        if (recyclerview_all.getAdapter() != myMusicSongsAdapter) {
            recyclerview_all.setAdapter(myMusicSongsAdapter);
        } else {
            myMusicSongsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lets callers redraw rows whose data changed without changing songList; it does nothing until
     * the first page has created the adapter.
     */
    public void updateSongsAdapter() {
        if (myMusicSongsAdapter != null) {
            myMusicSongsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes a song deleted elsewhere from the list shown here.
     */
    public BroadcastReceiver deleteSongReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            System.out.println("deleteSongReceiver has been called = " + context);

            if (intent != null) {
                // The deleted song arrives as a Serializable SongModel under the extra
                // "deletedMusicDetail".
                SongModel deletedSong = (SongModel) intent.getSerializableExtra("deletedMusicDetail");
                for (int i = 0; i < songList.size(); i++) {
                    // Only the first song with a matching id is removed, and breaking right away
                    // keeps the loop from running on over the shifted indexes.
                    if (songList.get(i).getId() == deletedSong.getId()) {
                        songList.remove(i);
                        break;
                    }
                }
                // Runs even when no song matched, which simply redraws the same list.
                setupAdapter();
            }
        }
    };
}
