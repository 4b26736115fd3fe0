/*
 * Shows the songs whose ids are stored in the local database, loading their details from the
 * server each time the view is created, and lets the user clear that local store. onCreateView
 * wires the views and then calls callMusicLibraryApi. When online, that call sends the stored
 * music ids and shows a shimmer placeholder until the reply arrives. A successful reply replaces
 * songList's contents, and setupAdapter attaches or refreshes the adapter and shows or hides the
 * delete icon. The delete icon's handler empties the database table and the list shown on screen
 * together.
 */
package org.valbelor.views.fragment.library;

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
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.adapter.LibrarySongAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NowPlayingFragment extends Fragment {
    View view;
    private Context context;
    private ImageView img_back,img_delete_queue;
    private TextView tv_title,tv_no_data;
    private RecyclerView recyclerview_all;
    private LibrarySongAdapter librarySongAdapter;
    private RelativeLayout progressBar;
    /**
     * Outlives view recreation. It is cleared and refilled, never reassigned.
     */
    private ArrayList<SongModel> songList = new ArrayList<>();
    private ApiClientInterface apiClientInterface;
    private ShimmerLayout shimmer_view_container;
    /**
     * Gives the music ids for the request and is emptied by the delete icon.
     */
    private MyDbHelper dbHelper;
    private SaveData saveData;

    @Override
    public @Nullable View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_library, container, false);
        initWidgets();
        initWidgetListener();
        // Runs on every view creation, so coming back to this screen reloads the songs from the
        // server.
        callMusicLibraryApi();
        return view;
    }

    private void initWidgetListener() {
        img_delete_queue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is cleared only if the adapter exists and at least one row was reported
                // deleted. With zero rows the screen is left as it is.
                int deletedCount = dbHelper.deleteAllTheTableData();
                if(librarySongAdapter!=null && deletedCount>0){
                    songList.clear();
                    // With the list now empty, setupAdapter hides the delete icon and sets the no
                    // data text.
                    setupAdapter();
                }
            }
        });
    }

    private void initWidgets() {
        context=getActivity();
        saveData=new SaveData(context);
        dbHelper=new MyDbHelper(context);
        apiClientInterface= ApiClient.getApiClient(context).create(ApiClientInterface.class);
        tv_title=view.findViewById(R.id.tv_title);
        img_back=view.findViewById(R.id.img_back);
        recyclerview_all=view.findViewById(R.id.recyclerview_all);
        progressBar=view.findViewById(R.id.progressBar);
        tv_no_data=view.findViewById(R.id.tv_no_data);
        shimmer_view_container=view.findViewById(R.id.shimmer_view_container);
        img_delete_queue=view.findViewById(R.id.img_delete_queue);
        LinearLayoutManager layoutManager=new LinearLayoutManager(context,RecyclerView.VERTICAL,false);
        recyclerview_all.setLayoutManager(layoutManager);
    }

    private void showLoader(boolean isShow){
        if(isShow){
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void callMusicLibraryApi(){
        if(NetworkUtils.isNetworkAvailable(context)){
            getMusicLibraryData();
        }else {
            // When offline only the dialog is shown. No shimmer starts and the list keeps its
            // current contents.
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void getMusicLibraryData(){
        // The shimmer starts before the call is queued and is stopped in both callbacks.
        shimmer_view_container.startShimmerAnimation();
        shimmer_view_container.setVisibility(View.VISIBLE);
        LibrarySongApiRequest libraryRequestModel=getLibraryRequestModel();
        Call<LibraryDetailApiResponse> call=apiClientInterface.getLibrarySongs(libraryRequestModel);
        call.enqueue(new Callback<LibraryDetailApiResponse>() {
            @Override
            public void onResponse(Call<LibraryDetailApiResponse> call, Response<LibraryDetailApiResponse> response) {
                shimmer_view_container.stopShimmerAnimation();
                shimmer_view_container.setVisibility(View.GONE);
                if(response.isSuccessful()){
                    LibraryDetailApiResponse libraryDetailResponse=response.body();
                    if(libraryDetailResponse.getStatus()==1){
                        // Filled in place, since the adapter holds this same list instance.
                        songList.clear();
                        songList.addAll(libraryDetailResponse.getSongList());
                        // songList is refilled even if the fragment has lost its activity. Only
                        // the UI update is skipped, since setupAdapter calls getResources, which
                        // needs an attached host.
                        if(getActivity()!=null){
                            setupAdapter();
                        }
                    }else{
                        if(libraryDetailResponse.getInvalidToken()==1){
                            // For an invalid token a refresh is started with no message, and the
                            // list is not changed.
                            Utils.startTokenRefreshService(context);
                        }else{
                            new Utils().showToast(context,libraryDetailResponse.getStatusMessage());
                            // Only this path makes tv_no_data visible. setupAdapter changes its
                            // text but not its visibility.
                            tv_no_data.setVisibility(View.VISIBLE);
                            tv_no_data.setText(context.getResources().getString(R.string.no_songs_in_library));
                        }

                    }
                }else{
                    // A non-2xx reply shows a generic toast and leaves the list unchanged.
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<LibraryDetailApiResponse> call, Throwable t) {
                shimmer_view_container.stopShimmerAnimation();
                shimmer_view_container.setVisibility(View.GONE);
                new Utils().showServerErrorToast(context);
            }
        });
    }

    private LibrarySongApiRequest getLibraryRequestModel(){
        LibrarySongApiRequest libraryRequestModel=new LibrarySongApiRequest();
        libraryRequestModel.setDeviceId(new Utils().getDeviceId(context));
        libraryRequestModel.setLanguageCode(saveData.getString("selected_language"));
        libraryRequestModel.setUserId(saveData.getString("userId"));
        // The ids are read from the local database on every request, so a cleared table sends
        // whatever getLibraryMusicid returns for no rows.
        libraryRequestModel.setMusicId(dbHelper.getLibraryMusicid());
        return libraryRequestModel;
    }

    /**
     * Creates the adapter on the first call. Later calls only notify it of changes, or set it on
     * the new list of a recreated view.
     */
    private void setupAdapter(){
        if(librarySongAdapter==null){
            librarySongAdapter = new LibrarySongAdapter(context,songList);
        }
        // A recreated view's RecyclerView has no adapter yet, so the kept adapter is attached to
        // it. Otherwise the attached adapter is told that its data changed.
        if(recyclerview_all.getAdapter()!=librarySongAdapter){
            recyclerview_all.setAdapter(librarySongAdapter);
        }else{
            librarySongAdapter.notifyDataSetChanged();
        }

        // A non-empty list shows the delete icon. An empty one hides it and sets the no data text.
        if(songList!=null && songList.size()>0){
            img_delete_queue.setVisibility(View.VISIBLE);
        }else{
            img_delete_queue.setVisibility(View.GONE);
            tv_no_data.setText(getResources().getString(R.string.no_songs_in_library));
        }
    }

    /**
     * Public hook that redraws from songList without a request. It does nothing before the first
     * successful load has created the adapter.
     */
    public void updateLibraryFragment(){
        if(librarySongAdapter!=null){
            librarySongAdapter.notifyDataSetChanged();
        }
    }
}
