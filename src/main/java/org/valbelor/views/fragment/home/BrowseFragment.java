/*
 * Builds the home browse screen: it inflates the layout, requests browse data from the server
 * through Retrofit, and fills an auto-scrolling slider plus six sections (recently played,
 * trending, festive playlists, instrumentals, bhajans, artists) from one BrowseResponseModel. Each
 * section's header, view-all link and divider are hidden when its list is null or empty.
 * initWidgets must run before any request, because callBrowseApi and its callback use the views,
 * context and API client it sets. While resumed, the fragment observes NetworkChangeReceiver, so a
 * first load skipped for lack of network is retried when the connection changes. Pull-to-refresh
 * repeats the same request, and becoming visible rebuilds only the recently played section from
 * the cached response.
 */
package org.valbelor.views.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.SpacesItemDecoration;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.BaseApiRequest;
import org.valbelor.models.responseModels.homeModels.browse.ArtistModel;
import org.valbelor.models.responseModels.homeModels.browse.BrowseResponseModel;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkChangeReceiver;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.activity.HomeActivity;
import org.valbelor.views.adapter.BhajansAdapter;
import org.valbelor.views.adapter.FestivePlaylistAdapter;
import org.valbelor.views.adapter.HomeArtistAdapter;
import org.valbelor.views.adapter.InstrumentalAdapter;
import org.valbelor.views.adapter.RecentlyPlayedAdapter;
import org.valbelor.views.adapter.SliderPagerAdapter;
import org.valbelor.views.adapter.TrendingAdapter;
import org.valbelor.widgets.GridEqqualSpacingItemDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements Observer so it can be added to NetworkChangeReceiver's observable. That observable
 * calls update() on network changes while the fragment is between onResume and onPause.
 */
public class BrowseFragment extends Fragment implements Observer {

    View view;
    private AutoScrollViewPager autoScrollViewPager;
    private Context context;
    private RecyclerView recyclerViewRecentlyPlayed;
    private RecentlyPlayedAdapter recentlyPlayedAdapter;
    public TrendingAdapter trendingAdapter;
    private RecyclerView recyclerViewTrending;
    private RecyclerView recyclerViewFestivePlaylist;
    private TextView tvRecentlyPlayed;
    private TextView tvFestivePlaylist;
    private TextView tvTrendingRightNow;
    private TextView tvBhajan;
    private TextView tvInstrumentals;
    private RecyclerView recyclerViewInstrumentals;
    private RecyclerView recyclerViewBhajan;
    /**
     * Holds the last successful response. It is assigned only inside the request callback, after
     * the views exist, so a non-null value also means the views are ready.
     */
    private BrowseResponseModel browseResponseModel;
    private SaveData saveData;
    private ApiClientInterface apiClientInterface;
    private SwipeRefreshLayout pullToRefresh;
    private View line_recentlyplayed;
    private View line_trending;
    private View line_festive_playlist;
    private View line_bhajans;
    private EditText et_search;
    private TextView tv_trending_view_all,tv_instrumental_view_all,tv_recently_played_view_all,tv_festive_playlist_view_all,tv_bhajans_view_all;
    private TextView tvArtist,tv_artist_view_all;

    private RecyclerView recyclerArtist;
    private View line_artist;
    private HomeArtistAdapter artistAdapter;
    private FestivePlaylistAdapter festivePlaylistAdapter;
    private BhajansAdapter bhajansAdapter;
    public InstrumentalAdapter instrumentalAdapter;
    /**
     * Set to true only in onCreateView, when the first load is skipped for lack of network.
     * update() reads it, retries once and clears it.
     */
    private boolean isDataNotLoaded=false;
    ShimmerLayout shimmerFrameLayout;
    /**
     * Its alpha doubles as a first-load marker: callBrowseApi shows the shimmer only while the
     * alpha is 0, and both callbacks set it to 1.
     */
    private NestedScrollView rootLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initWidgets has to come first, since callBrowseApi reads rootLayout, shimmerFrameLayout
        // and apiClientInterface, which are assigned there.
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_browse, container, false);
        initWidgets();
        // When offline, no request is made. A toast is shown and the flag is armed so the network
        // observer can start the load later.
        if(NetworkUtils.isNetworkAvailable(context)){
            callBrowseApi();
        }else {
            new Utils().showToast(context,getResources().getString(R.string.internet_not_available));
            isDataNotLoaded=true;
        }
        // Listeners are attached after the request is enqueued. This is fine because the callback
        // arrives asynchronously, after this method returns.
        initWidgetListener();
        return view;
    }

    private void initWidgetListener() {

        // A refresh reuses callBrowseApi. When offline, no callback will run, so the spinner is
        // stopped here; otherwise the response or failure callback stops it.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullToRefresh.setRefreshing(true);
                if(NetworkUtils.isNetworkAvailable(context)){
                    callBrowseApi();
                }else {
                    NetworkUtils.showInternetDialog(context);
                    pullToRefresh.setRefreshing(false);
                }

            }
        });
        // The search field only switches the host activity to its search tab. The cast requires
        // the host to be a HomeActivity.
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)context).setSearchTabSelected();
            }
        });
    }

    private void initWidgets() {
        // The context is the host activity, which is later cast to HomeActivity by the click
        // listeners.
        context = getActivity();
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        recyclerViewRecentlyPlayed = view.findViewById(R.id.recyclerViewRecentlyPlayed);
        line_trending = view.findViewById(R.id.line_trending);
        recyclerViewTrending = view.findViewById(R.id.recyclerViewTrending);
        recyclerViewBhajan = view.findViewById(R.id.recyclerViewBhajan);
        recyclerViewFestivePlaylist = view.findViewById(R.id.recyclerViewFestivePlaylist);
        recyclerViewInstrumentals = view.findViewById(R.id.recyclerViewInstrumentals);

        recyclerArtist = view.findViewById(R.id.recyclerArtist);

        autoScrollViewPager = view.findViewById(R.id.autoScrollViewPager);
        pullToRefresh = view.findViewById(R.id.pullToRefresh);
        line_bhajans = view.findViewById(R.id.line_bhajans);

        tv_recently_played_view_all = view.findViewById(R.id.tv_recently_played_view_all);
        tv_festive_playlist_view_all = view.findViewById(R.id.tv_festive_playlist_view_all);
        tv_bhajans_view_all = view.findViewById(R.id.tv_bhajans_view_all);
        tv_artist_view_all= view.findViewById(R.id.tv_artist_view_all);

        line_recentlyplayed = view.findViewById(R.id.line_recentlyplayed);
        line_artist= view.findViewById(R.id.line_artist);
        line_festive_playlist = view.findViewById(R.id.line_festive_playlist);

        tvRecentlyPlayed = view.findViewById(R.id.tvRecentlyPlayed);
        tvFestivePlaylist = view.findViewById(R.id.tvFestivePlaylist);
        tvTrendingRightNow = view.findViewById(R.id.tvTrendingRightNow);
        tvBhajan = view.findViewById(R.id.tvBhajan);
        tvInstrumentals = view.findViewById(R.id.tvInstrumentals);
        tvArtist= view.findViewById(R.id.tvArtist);
        et_search = view.findViewById(R.id.et_search);
        shimmerFrameLayout=view.findViewById(R.id.shimmer_view_container);
        rootLayout=view.findViewById(R.id.rootLayout);
        tv_trending_view_all= view.findViewById(R.id.tv_trending_view_all);
        tv_instrumental_view_all= view.findViewById(R.id.tv_instrumental_view_all);

        // Recently played, festive playlists and artists use 3-column grids. Trending and
        // instrumentals use vertical lists, and bhajans use a horizontal row.
        GridLayoutManager recentlygridLayoutManager = new GridLayoutManager(context, 3);
        LinearLayoutManager trendingLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager bhajanManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        GridLayoutManager festiveGridLayoutManager = new GridLayoutManager(context, 3);
        LinearLayoutManager instrumentalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        GridLayoutManager artistGridLayoutManager = new GridLayoutManager(context, 3);
        recyclerViewRecentlyPlayed.setLayoutManager(recentlygridLayoutManager);
        recyclerViewFestivePlaylist.setLayoutManager(festiveGridLayoutManager);

        recyclerViewTrending.setLayoutManager(trendingLayoutManager);
        recyclerViewInstrumentals.setLayoutManager(instrumentalLayoutManager);

        recyclerViewBhajan.setLayoutManager(bhajanManager);

        recyclerArtist.setLayoutManager(artistGridLayoutManager);

        // spanCount matches the 3 columns of the artist and recently played grids. Both grids
        // share this one decoration instance, with edge spacing included.
        int spanCount = 3;

        int spacing = context.getResources().getDimensionPixelSize(R.dimen.margin_default);

        boolean  includeEdge = true;
        GridEqqualSpacingItemDecoration spacingDecoration = new GridEqqualSpacingItemDecoration(spanCount, spacing, includeEdge);
        recyclerArtist.addItemDecoration(spacingDecoration);
        recyclerViewRecentlyPlayed.addItemDecoration(spacingDecoration);

        // The festive grid uses a different decoration with the smaller margin instead of the
        // equal-spacing one.
        int margin = getResources().getDimensionPixelSize(R.dimen.margin_default_small);
        recyclerViewFestivePlaylist.addItemDecoration(new SpacesItemDecoration(margin));
    }


    /**
     * Toggles all four recently played views together, so the header, link, list and divider never
     * disagree.
     */
    private void setRecentlyPlayedVisibility(boolean visibility){
        if(visibility){
            tvRecentlyPlayed.setVisibility(View.VISIBLE);
            tv_recently_played_view_all.setVisibility(View.VISIBLE);
            recyclerViewRecentlyPlayed.setVisibility(View.VISIBLE);
            line_recentlyplayed.setVisibility(View.VISIBLE);
        }else {
            tvRecentlyPlayed.setVisibility(View.GONE);
            tv_recently_played_view_all.setVisibility(View.GONE);
            recyclerViewRecentlyPlayed.setVisibility(View.GONE);
            line_recentlyplayed.setVisibility(View.GONE);
        }
    }

    /**
     * The section is visible only for a non-null, non-empty list. The adapter is still created and
     * attached when the list is null. This method also runs from setUserVisibleHint with the
     * cached response.
     */
    private void setupRecentlyPlayedAdapter() {
        ArrayList<SongModel> recentlyPlayedList=browseResponseModel.getRecentlyPlayed();

        if(recentlyPlayedList!=null&&recentlyPlayedList.size()>0){
            setRecentlyPlayedVisibility(true);
        }else {
            setRecentlyPlayedVisibility(false);
        }

        recentlyPlayedAdapter = new RecentlyPlayedAdapter(context,recentlyPlayedList);
        recyclerViewRecentlyPlayed.setAdapter(recentlyPlayedAdapter);
    }

    /**
     * Same pattern as recently played, except that the trending RecyclerView itself stays visible:
     * only its header, view-all link and divider are hidden when the list is empty.
     */
    private void setupTrendingAdapter() {
        ArrayList<SongModel> songModelList=browseResponseModel.getTrendings();
        trendingAdapter = new TrendingAdapter(context,songModelList);
        if(songModelList==null||songModelList.size()==0){
            tvTrendingRightNow.setVisibility(View.GONE);
            tv_trending_view_all.setVisibility(View.GONE);
            line_trending.setVisibility(View.GONE);
        }else {
            tvTrendingRightNow.setVisibility(View.VISIBLE);
            tv_trending_view_all.setVisibility(View.VISIBLE);
            line_trending.setVisibility(View.VISIBLE);
        }
        recyclerViewTrending.setAdapter(trendingAdapter);
    }

    /**
     * Hides the festive header, link and divider when the list is null or empty. The grid keeps
     * the adapter either way.
     */
    private void setupFestivePlaylistAdapter() {
        ArrayList<Collection> festivePlaylist=browseResponseModel.getFestivePlaylist();
         festivePlaylistAdapter = new FestivePlaylistAdapter(context,festivePlaylist);
         if(festivePlaylist==null||festivePlaylist.size()==0){
             line_festive_playlist.setVisibility(View.GONE);
             tv_festive_playlist_view_all.setVisibility(View.GONE);
             tvFestivePlaylist.setVisibility(View.GONE);
        }else {
             line_festive_playlist.setVisibility(View.VISIBLE);
             tv_festive_playlist_view_all.setVisibility(View.VISIBLE);
             tvFestivePlaylist.setVisibility(View.VISIBLE);
         }

        recyclerViewFestivePlaylist.setAdapter(festivePlaylistAdapter);
    }

    /**
     * For instrumentals, only the header and the view-all link are toggled. No divider is changed.
     */
    private void setupInstrumenatlAdapter() {
        ArrayList<SongModel> instrumnetalList=browseResponseModel.getInstrumentals();
        instrumentalAdapter = new InstrumentalAdapter(context,instrumnetalList);
        if(instrumnetalList==null||instrumnetalList.size()==0){
            tvInstrumentals.setVisibility(View.GONE);
            tv_instrumental_view_all.setVisibility(View.GONE);
        }else {
            tvInstrumentals.setVisibility(View.VISIBLE);
            tv_instrumental_view_all.setVisibility(View.VISIBLE);
        }

        recyclerViewInstrumentals.setAdapter(instrumentalAdapter);
    }

    /**
     * Bhajan collections fill the horizontal row. The header, link and divider follow the same
     * empty-list rule as the other sections.
     */
    private void setupBhajanAdapter() {
        ArrayList<Collection> collectionArrayList=browseResponseModel.getBhajans();
        bhajansAdapter = new BhajansAdapter(context,collectionArrayList);
        if(collectionArrayList==null||collectionArrayList.size()==0){
            line_bhajans.setVisibility(View.GONE);
            tv_bhajans_view_all.setVisibility(View.GONE);
            tvBhajan.setVisibility(View.GONE);
        }else {
            line_bhajans.setVisibility(View.VISIBLE);
            tv_bhajans_view_all.setVisibility(View.VISIBLE);
            tvBhajan.setVisibility(View.VISIBLE);
        }
        recyclerViewBhajan.setAdapter(bhajansAdapter);
    }

    /**
     * Artists fill the 3-column grid, and the header group is hidden when the list is null or
     * empty.
     */
    private void setupArtistAdapter() {
        ArrayList<ArtistModel> artistModels=browseResponseModel.getArtists();
         artistAdapter = new HomeArtistAdapter(context,artistModels);
        if(artistModels==null||artistModels.size()==0){
            tv_artist_view_all.setVisibility(View.GONE);
            tvArtist.setVisibility(View.GONE);
            line_artist.setVisibility(View.GONE);
        }else {
            tv_artist_view_all.setVisibility(View.VISIBLE);
            tvArtist.setVisibility(View.VISIBLE);
            line_artist.setVisibility(View.VISIBLE);
        }
        recyclerArtist.setAdapter(artistAdapter);
    }

    /**
     * Uses the child fragment manager, so slider pages belong to this fragment. It is called only
     * when getActivity() is non-null.
     */
    private void loadSliderFragment() {
        SliderPagerAdapter sliderPagerAdapter = new SliderPagerAdapter(getChildFragmentManager(),browseResponseModel.getSliderList(),context);
        autoScrollViewPager.setAdapter(sliderPagerAdapter);
    }

    private void callBrowseApi() {

        // The shimmer placeholder appears only while the content is transparent. Later refreshes
        // keep the old content visible and rely on the pull-to-refresh spinner.
        if(rootLayout.getAlpha()==0){
            shimmerFrameLayout.startShimmerAnimation();
            shimmerFrameLayout.setVisibility(View.VISIBLE);
        }

        BaseApiRequest baseApiRequest=createBrowseApiRequest();

        Call<BrowseResponseModel> call=apiClientInterface.getHomeBrowseData(baseApiRequest);
        // Retrofit on Android delivers enqueue callbacks on the main thread, so both callbacks
        // change views directly.
        call.enqueue(new Callback<BrowseResponseModel>() {
            @Override
            public void onResponse(Call<BrowseResponseModel> call, Response<BrowseResponseModel> response) {
                // The loading UI is cleared before the result is checked, so the spinner and
                // shimmer stop whether the status is a success, a token error or a server message.
                pullToRefresh.setRefreshing(false);
                shimmerFrameLayout.stopShimmerAnimation();
                shimmerFrameLayout.setVisibility(View.GONE);
                rootLayout.setAlpha(1);

                if(response.isSuccessful()){
                     browseResponseModel=response.body();
                     // Status 1 is the success path. If invalidToken is 1 instead, the token
                     // refresh service is started, but the request is not repeated here. Any other
                     // status shows the server's message.
                     if(browseResponseModel.getStatus()==1){

                         // Labels are set before the view-all listeners because those listeners
                         // pass the header text as the screen title. The listeners exist only
                         // after a successful load, so view-all links do nothing before then.
                         setupUiLabels();
                         initViewAllListener();
                         if(getActivity()!=null){
                             loadSliderFragment();
                         }

                         setupRecentlyPlayedAdapter();

                         setupTrendingAdapter();

                         setupFestivePlaylistAdapter();

                         setupInstrumenatlAdapter();

                         setupBhajanAdapter();

                         setupArtistAdapter();

                     }else if(browseResponseModel.getInvalidToken()==1) {
                         Utils.startTokenRefreshService(context);
                     }else {
                         new Utils().showToast(context,browseResponseModel.getStatusMessage());
                     }

                }else {
                    // A non-2xx HTTP response shows the generic toast. browseResponseModel keeps
                    // its previous value.
                    new Utils().showToast(context);
                }

            }

            @Override
            public void onFailure(Call<BrowseResponseModel> call, Throwable t) {
                // On a network or parsing failure, the loading UI is cleared just as in
                // onResponse, and the sections keep whatever they showed before.
                shimmerFrameLayout.stopShimmerAnimation();
                shimmerFrameLayout.setVisibility(View.GONE);
                rootLayout.setAlpha(1);
                pullToRefresh.setRefreshing(false);
                new Utils().showServerErrorToast(context);
            }
        });
    }

    /**
     * label2 goes to festive playlists, label1 to bhajans and label3 to instrumentals. The
     * trending, recently played and artist headers keep their text from the layout.
     */
    private void setupUiLabels() {

        tvFestivePlaylist.setText(browseResponseModel.getLabel2());
        tvBhajan.setText(browseResponseModel.getLabel1());
        tvInstrumentals.setText(browseResponseModel.getLabel3());
    }

    /**
     * The request carries the device id, plus the language and user id stored in SaveData under
     * the keys "selected_language" and "userId".
     */
    private BaseApiRequest createBrowseApiRequest() {
        BaseApiRequest baseApiRequest=new BaseApiRequest();
        baseApiRequest.setDeviceId(new Utils().getDeviceId(context));
        baseApiRequest.setLanguageCode(saveData.getString("selected_language"));
        baseApiRequest.setUserId(saveData.getString("userId"));

        return baseApiRequest;
    }

    /**
     * Each link opens a HomeActivity screen titled with the section's current header text. The
     * song lists pass "3" (trending) or "4" (instrumentals), and the collections pass "2"
     * (bhajans) or "1" (festive). Recently played and artists use their own loaders without a
     * code.
     */
    private void initViewAllListener() {
        tv_trending_view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)context).loadViewAllSongFragment(tvTrendingRightNow.getText().toString(),"3");
            }
        });
        tv_instrumental_view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)context).loadViewAllSongFragment(tvInstrumentals.getText().toString(),"4");
            }
        });

        tv_recently_played_view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    ((HomeActivity)context).loadRecentlyPlayedFragment(tvRecentlyPlayed.getText().toString());
            }
        });

        tv_artist_view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)context).loadViewAllArtistFragment(tvArtist.getText().toString());
            }
        });

        tv_bhajans_view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)context).loadViewAllCollectionFragment(tvBhajan.getText().toString(),"2");
            }
        });

        tv_festive_playlist_view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)context).loadViewAllCollectionFragment(tvFestivePlaylist.getText().toString(),"1");
            }
        });
    }


    /**
     * Public hook that makes the trending, instrumental and recently played adapters redraw their
     * current lists. Each adapter is null until the first successful load, hence the checks. The
     * festive, bhajan and artist adapters are not refreshed here.
     */
    public void updateAllAdapter(){


        System.out.println("trendingAdapter = " + trendingAdapter);
        System.out.println("instrumentalAdapter = " + instrumentalAdapter);
        System.out.println("recentlyPlayedAdapter = " + recentlyPlayedAdapter);
        if(trendingAdapter!=null){
            trendingAdapter.notifyDataSetChanged();
        }

        if(instrumentalAdapter!=null){
            instrumentalAdapter.notifyDataSetChanged();
        }

        if(recentlyPlayedAdapter!=null){
            recentlyPlayedAdapter.notifyDataSetChanged();
        }



    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause means network changes while the fragment is paused do not trigger
        // a reload.
        NetworkChangeReceiver.getObservable().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on every resume pairs with the removal in onPause.
        NetworkChangeReceiver.getObservable().addObserver(this);
    }

    /**
     * Reacts to any network change by retrying the first load only if it was skipped. It does not
     * check connectivity itself, and the flag is not re-armed if this retry fails.
     */
    @Override
    public void update(Observable o, Object arg) {

        Log.e("network update","network update has been called");
        if(isDataNotLoaded){
            // Inside this branch the flag is true, so this sets it to false before the call,
            // preventing repeated calls on later notifications.
            isDataNotLoaded=!isDataNotLoaded;
            callBrowseApi();
        }

    }


    /**
     * When the fragment becomes visible, the recently played section is rebuilt from the cached
     * response without a network call. The null check also skips this before onCreateView, when no
     * response and no views exist yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(browseResponseModel!=null){
                setupRecentlyPlayedAdapter();
            }

        }
    }
}
