/*
 * Shows one tab's songs as a vertical list that loads from the server one page at a time.
 * onCreateView builds the widgets and asks for a page, and a scroll listener asks for the next
 * page as the end of the list comes near. Each accepted response adds its songs to songList, moves
 * nextIndex on and refreshes the adapter. The isLoading flag is shared by the scroll listener and
 * the callbacks. It blocks new scroll requests while one is pending and after the server reports
 * no next page.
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
import org.valbelor.models.requestModel.CollectionViewAllRequest;
import org.valbelor.models.responseModels.homeModels.browse.GetViewAllSongsResponseModel;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.adapter.ViewAllSongAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewAllSongsFragment extends Fragment {
    View view;
    private Context context;
    private SaveData saveData;
    private RecyclerView recyclerview_all;
    private ViewAllSongAdapter viewAllSongAdapter;
    private RelativeLayout progressBar;
    private ImageView img_back;
    private TextView tv_title;
    private ApiClientInterface apiClientInterface;
    /**
     * Only the scroll listener sets this before a request. The request made from onCreateView does
     * not, so a scroll during that first load can start a second request.
     */
    private boolean isLoading=false;
    /**
     * The page number sent with each request. It starts at 1 and goes up by one for every page
     * whose songs are added.
     */
    private int nextIndex=1;
    /**
     * limit is the page size sent with every request. visibleThreshold is how close the last
     * visible row must come to the end of the list before the next page is asked for.
     */
    private final int limit=15,visibleThreshold=3;
    /**
     * Holds every page loaded so far. It is handed to the adapter once and later only appended to
     * and followed by notifyDataSetChanged, so it is changed in place and never replaced.
     */
    private ArrayList<SongModel> songList=new ArrayList<>();
    private String tabId="";
    @Override
    public @Nullable View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_recently_played, container, false);
        // initWidgets must run first, because the listeners and the request use the context,
        // client and views that it sets.
        initWidgets();
        initWidgetListener();
        // Runs on every view creation. nextIndex and songList live as long as the fragment
        // instance, so a recreated view asks for the page after the last one loaded, not page 1.
        getAllApi();
        return view;
    }

    private void initWidgetListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves this screen by popping the top back stack entry at once.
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
                // Load the next page once the last visible item is within the threshold of the end
                if(recyclerview_all.getLayoutManager() instanceof LinearLayoutManager){
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem=layoutManager.findLastVisibleItemPosition();
                    if(!isLoading){
                        // Example: with 15 songs loaded (positions 0 to 14) and a threshold of 3,
                        // the next page is asked for once the last visible position reaches 12,
                        // because 15 <= 12 + 3.
                        if(totalItemCount<=(lastVisibleItem+visibleThreshold)){
                            // Set before the call, so that more scroll events during the request
                            // do not start duplicate requests.
                            isLoading=true;
                            getAllApi();
                        }
                    }
                }
            }
        });

    }

    private void initWidgets() {
        context = getActivity();
        saveData= new SaveData(context);
        apiClientInterface=ApiClient.getApiClient(context).create(ApiClientInterface.class);
        tv_title=view.findViewById(R.id.tv_title);
        img_back=view.findViewById(R.id.img_back);
        recyclerview_all=view.findViewById(R.id.recyclerview_all);
        progressBar=view.findViewById(R.id.progressBar);
        LinearLayoutManager layoutManager=new LinearLayoutManager(context,RecyclerView.VERTICAL,false);
        recyclerview_all.setLayoutManager(layoutManager);
        // A view recreated on return from the back stack gets the adapter that holds the songs
        // loaded so far.
        if(viewAllSongAdapter!=null){
            recyclerview_all.setAdapter(viewAllSongAdapter);
        }
        // The fragment must be given arguments. nextScreenLabel becomes the title, and tabId is
        // sent with every page request.
        tv_title.setText(getArguments().getString("nextScreenLabel"));
        tabId=getArguments().getString("tabId");
    }

    private void getAllApi(){
        if(NetworkUtils.isNetworkAvailable(context)){
            getAllSongsViewAllRequest();
        }else{
            NetworkUtils.showInternetDialog(context);
            // When offline the flag is reset, so a later scroll can try the same page again.
            isLoading=false;
        }
    }

    private void getAllSongsViewAllRequest(){
        showLoader(true);
        CollectionViewAllRequest getAllCollection=createGetAllCollectionRequest();
        Call<GetViewAllSongsResponseModel> getViewAllSongsCall=apiClientInterface.getAllSongsViewAll(getAllCollection);
        getViewAllSongsCall.enqueue(new Callback<GetViewAllSongsResponseModel>() {
            @Override
            public void onResponse(Call<GetViewAllSongsResponseModel> call, Response<GetViewAllSongsResponseModel> response) {
                // Cleared on any response before the checks below. Only the last page case sets it
                // again.
                isLoading=false;
                showLoader(false);
                if(response.isSuccessful()){
                    GetViewAllSongsResponseModel getViewAllSongsResponseModel=response.body();
                    if(getViewAllSongsResponseModel.getStatus()==1){
                        // Moves on only when the status is 1. A rejected, failed or non-2xx reply
                        // leaves the index as it is, so the next attempt asks for the same page.
                        nextIndex++;
                        // No further pages: keep paging blocked
                        if(getViewAllSongsResponseModel.getNext_page_url()==null){
                            // Overrides the reset above, so scrolling starts no more requests.
                            isLoading=true;
                        }
                        ArrayList<SongModel> songModelArrayList=getViewAllSongsResponseModel.getSongList();
                        songList.addAll(songModelArrayList);
                        setupAdapter();
                    }else if(getViewAllSongsResponseModel.getInvalidToken()==1){
                        // With an invalid token a refresh is started; this page's songs are not
                        // added and the page is asked for again.
                        Utils.startTokenRefreshService(context);
                    }else{
                        // For any other status the server's message is shown and no songs are
                        // added.
                        new Utils().showToast(context,getViewAllSongsResponseModel.getStatusMessage());
                    }
                }else{
                    // A non-2xx reply shows a generic toast and changes no paging state except the
                    // reset flag.
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<GetViewAllSongsResponseModel> call, Throwable t) {
                showLoader(false);
                // After a network failure the flag is reset, so scrolling can retry the same page.
                isLoading=false;
                new Utils().showServerErrorToast(context);
            }
        });
    }

    private void showLoader(boolean isShow){
        if(isShow){
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void setupAdapter(){
        // The first call creates the adapter over songList and attaches it. Later calls only
        // redraw, because songList was appended to in place.
        if(viewAllSongAdapter==null){
            viewAllSongAdapter=new ViewAllSongAdapter(context,songList);
            recyclerview_all.setAdapter(viewAllSongAdapter);
        }else{
            viewAllSongAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Public hook that redraws the list from songList without a request. It does nothing until the
     * first page has created the adapter.
     */
    public void updateViewAllSongAdapter(){
        if(viewAllSongAdapter!=null){
            viewAllSongAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Builds the body for page nextIndex with page size limit. The language and user id are read
     * from SaveData under "selected_language" and "userId" each time it is called.
     */
    private CollectionViewAllRequest createGetAllCollectionRequest(){
        CollectionViewAllRequest getAllCollection=new CollectionViewAllRequest();
        getAllCollection.setLimit(limit);
        getAllCollection.setNextIndex(nextIndex);
        getAllCollection.setDeviceId(new Utils().getDeviceId(context));
        getAllCollection.setLanguageCode(saveData.getString("selected_language"));
        getAllCollection.setUserId(saveData.getString("userId"));
        getAllCollection.setTabId(tabId);
        return getAllCollection;
    }
}
