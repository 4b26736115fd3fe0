/*
 * Lists the songs saved on the device for the selected language. onCreateView sets up the widgets
 * in initWidgets and then loads the list at once through callMusicLibraryApi, which reads the
 * local database and hands the result to setupAdapter. setUserVisibleHint repeats that load
 * whenever the page comes back into view. getMusicLibraryData is a network path that sends the ids
 * of the downloaded songs to the server and fills the same songList from its reply. initWidgets
 * must run before either load, since both use the helpers and views it sets.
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
import android.widget.TextView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.database.MyDbHelper;
import org.valbelor.models.requestModel.LibrarySongApiRequest;
import org.valbelor.models.responseModels.library.LibraryDetailApiResponse;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.views.adapter.MyMusicDownloadedSongsAdapter;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * my downloads fragment for show all downloads
 */

public class MyDownloadsFragment extends Fragment {
    /**
     * Root of the inflated layout. It stays null until onCreateView runs, which is how
     * setUserVisibleHint tells whether the widgets exist yet.
     */
    View view;

    private MyDbHelper dbHelper;
    private SaveData saveData;
    private RecyclerView recyclerview_all;
    private MyMusicDownloadedSongsAdapter myMusicDownloadedSongsAdapter;

    private ApiClientInterface apiClientInterface;
    private Context context;
    private TextView tv_no_data;
    private ShimmerLayout shimmer_view_container;
    /**
     * Starts empty and is replaced whole by each load, not appended to, so the list shown after a
     * load holds that load's songs alone.
     */
    private ArrayList<SongModel> songList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_my_downloads, container, false);

        initWidgets();
        initWidgetListener();

        callMusicLibraryApi();

        return view;
    }

    /**
     * Reloads the downloads each time this page becomes visible, so songs downloaded elsewhere in
     * the app show up without recreating the fragment. The pager can make this page visible before
     * its view exists (Home opening offline selects it first); onCreateView loads it then.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        System.out.println("isVisibleToUser = " + isVisibleToUser);

        // The view check also means initWidgets has already set dbHelper, saveData and the widgets
        // that callMusicLibraryApi reads.
        if (isVisibleToUser && view != null) {
            callMusicLibraryApi();
        }
    }

    private void initWidgets() {
        context = getActivity();
        dbHelper = new MyDbHelper(context);
        saveData = new SaveData(context);
        // Built here for the server request in getMusicLibraryData; the local database load does
        // not use it.
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);

        recyclerview_all = view.findViewById(R.id.recyclerview_all);
        tv_no_data = view.findViewById(R.id.tv_no_data);
        shimmer_view_container = view.findViewById(R.id.shimmer_view_container);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerview_all.setLayoutManager(mLayoutManager);
    }

    private void callMusicLibraryApi() {
        // The database read is synchronous, so the shimmer placeholder is stopped and hidden
        // straight after it, with no wait to cover.
        songList = dbHelper.getAllDownloadedSongs(saveData.getString("selected_language"));
        shimmer_view_container.stopShimmerAnimation();
        shimmer_view_container.setVisibility(View.GONE);
        // Skips building the adapter once the fragment is no longer attached to an activity,
        // because setupAdapter reads string resources through context.
        if(getActivity() != null) {
            setupAdapter();
        }
    }

    /**
     * Shows the shimmer while the request is pending. A reply with status 1 replaces songList with
     * the server's songs. An invalid token starts the token refresh service and leaves the list as
     * it was. Any other status shows the server message and the empty-list text.
     */
    private void getMusicLibraryData() {
        shimmer_view_container.startShimmerAnimation();
        shimmer_view_container.setVisibility(View.VISIBLE);
        LibrarySongApiRequest libraryRequestModel = getLibraryRequestModel();
        Call<LibraryDetailApiResponse> call = apiClientInterface
                .getLibrarySongs(libraryRequestModel);
        call.enqueue(new Callback<LibraryDetailApiResponse>() {
            @Override
            public void onResponse(Call<LibraryDetailApiResponse> call, retrofit2.Response<LibraryDetailApiResponse> response) {
                shimmer_view_container.stopShimmerAnimation();
                shimmer_view_container.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    LibraryDetailApiResponse libraryResponse = response.body();
                    if (libraryResponse.getStatus() == 1) {
                        songList = libraryResponse.getSongList();

                        if(getActivity() != null) {
                            setupAdapter();
                        }

                    } else if (libraryResponse.getInvalidToken() == 1) {
                        Utils.startTokenRefreshService(context);
                    } else {
                        new Utils().showToast(context, libraryResponse.getStatusMessage());
                        tv_no_data.setVisibility(View.VISIBLE);
                        tv_no_data.setText(context.getResources().getString(R.string.no_downloaded_songs));
                    }

                } else {
                    // A non-2xx HTTP reply only shows a generic toast, with no change to the list
                    // or to the empty-list text.
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<LibraryDetailApiResponse> call, Throwable t) {
                shimmer_view_container.stopShimmerAnimation();
                shimmer_view_container.setVisibility(View.GONE);
                // A network failure only hides the shimmer and shows a server error toast;
                // songList keeps its previous contents.
                new Utils().showServerErrorToast(context);
            }
        });
    }

    private LibrarySongApiRequest getLibraryRequestModel() {
        LibrarySongApiRequest libraryApiRequest = new LibrarySongApiRequest();
        libraryApiRequest.setDeviceId(new Utils().getDeviceId(context));
        libraryApiRequest.setLanguageCode(saveData.getString("selected_language"));
        libraryApiRequest.setUserId(saveData.getString("userId"));
        // The server is sent the music ids of the songs already stored in the local database.
        libraryApiRequest.setMusicId(dbHelper.getDownloadsMusicid());
        return libraryApiRequest;
    }

    private void initWidgetListener() {

    }

    /**
     * Each call builds a new adapter over the current songList. An empty list removes the list's
     * adapter and shows the "no downloaded songs" text instead.
     */
    private void setupAdapter() {
        if (songList.size() > 0) {
            tv_no_data.setVisibility(View.GONE);
            myMusicDownloadedSongsAdapter = new MyMusicDownloadedSongsAdapter(context, songList);
            recyclerview_all.setAdapter(myMusicDownloadedSongsAdapter);
        } else {
            recyclerview_all.setAdapter(null);
            tv_no_data.setVisibility(View.VISIBLE);
            tv_no_data.setText(context.getResources().getString(R.string.no_downloaded_songs));
        }
    }

    /**
     * Redraws the rows of the current adapter without reloading songList from the database. It
     * does nothing until a non-empty load has created an adapter.
     */
    public void updateSongsAdapter() {
        if(myMusicDownloadedSongsAdapter != null) {
            myMusicDownloadedSongsAdapter.notifyDataSetChanged();
        }
    }
}
