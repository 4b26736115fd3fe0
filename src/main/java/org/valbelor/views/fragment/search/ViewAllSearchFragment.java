/*
 * Fetches search results for one keyword page by page and shows them as songs, collections or
 * artists, depending on the "type" argument. onCreateView reads the arguments and sends the first
 * request. Each successful page is appended to the list for that type and shown through that
 * type's adapter, while the scroll listener asks for the next page as the user nears the end.
 * isLoading and nextIndex are the shared paging state: the scroll listener sets isLoading before a
 * request, the callback clears it or keeps it set once the server reports no next page, and
 * nextIndex moves forward only on status-1 replies.
 */
package org.valbelor.views.fragment.search;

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

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.database.MyDbHelper;
import org.valbelor.models.requestModel.ViewAllSearchRequestModel;
import org.valbelor.models.responseModels.homeModels.browse.ArtistModel;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.models.responseModels.search.ViewAllSearchApiResponse;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.adapter.ArtistAdapter;
import org.valbelor.views.adapter.LibrarySongAdapter;
import org.valbelor.views.adapter.ViewAllSearchCollectionAdapter;
import org.valbelor.views.adapter.ViewAllSearchSongAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewAllSearchFragment extends Fragment {
    View view;

    private RecyclerView recyclerview_all;
    private RelativeLayout progressBar;

    // artist
    private ArtistAdapter viewAllArtistAdapter;

    // collection
    private ViewAllSearchCollectionAdapter viewAllSearchCollectionAdapter;

    // song
    private ViewAllSearchSongAdapter viewAllSearchSongAdapter;
    private LibrarySongAdapter librarySongAdapter;
    private MyDbHelper dbHelper;
    /**
     * Grows by one page at a time in arrival order, keeping duplicates as the server sends them,
     * and is handed to the song adapter when that adapter is created. The collection and artist
     * lists below follow the same rule.
     */
    private ArrayList<SongModel> songList = new ArrayList<>();

    private TextView tv_title;
    private ImageView img_back;
    private Context context;
    private SaveData saveData;
    private String nextScreenLabel = "";

    private TextView tv_no_data;
    private ApiClientInterface apiClientInterface;
    private ShimmerLayout shimmer_view_container;


    // params
    private String searchType = "";
    private String searchParam = "";
    private String type = "";
    /**
     * Also serves as the "no more pages" flag. It is set true once the server sends no next page
     * URL, so the scroll listener never requests again. A request that ends without a page
     * clears it, so a later scroll asks for that page again.
     */
    private boolean isLoading = false;
    /**
     * 1-based page index sent to the server. It advances only when a status-1 page arrives.
     */
    private int nextIndex = 1;
    /**
     * Page size sent as the limit in every request; it stays the same for every page.
     */
    private final int limit = 15;
    /**
     * Paging starts once the last visible position is within this many items of the end. With 15
     * items (positions 0 to 14), reaching position 12 gives 15 <= 12 + 3, so the next page is
     * requested.
     */
    private final int visibleThreshold = 3;
    private TextView tv_counter_text;
    /**
     * Last reply body, kept as a field so checkSearchTypeAndCreateAdapter can read the lists and
     * the total count from it after the callback stores it.
     */
    private ViewAllSearchApiResponse viewAllSearchApiResponse;

    private ArrayList<Collection> collectionList = new ArrayList<>();
    private ArrayList<ArtistModel> artistList = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_search_view_all, container, false);
        // initWidgets must run first: the listeners need img_back and recyclerview_all, and the
        // request needs context, the API client and the argument values.
        initWidgets();
        initWidgetListener();
        // Runs every time the view is created. The lists and nextIndex are fields, so a recreated
        // view asks for the page after the last one loaded and appends to the rows already held.
        callSearchApi();
        return view;
    }

    private void initWidgetListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button pops this fragment off the activity's back stack at once.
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
                // Before the first page arrives the list has no layout manager, so this check
                // fails and scrolling requests nothing. GridLayoutManager extends
                // LinearLayoutManager, so the artist grid pages through this same branch.
                if (recyclerview_all.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // load the next page when the end of the list comes near
                    if (!isLoading) {
                        if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            // Set before the call so further scroll events during the request
                            // don't send a second request for the same page.
                            isLoading = true;
                            callSearchApi();
                        }
                    }

                }
            }
        });
    }

    private void initWidgets() {
        context = getActivity();
        saveData = new SaveData(context);
        dbHelper = new MyDbHelper(context);
        // Retrofit service used for every page request of this fragment.
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        tv_title = view.findViewById(R.id.tv_title);
        img_back = view.findViewById(R.id.img_back);
        recyclerview_all = view.findViewById(R.id.recyclerview_all);
        progressBar = view.findViewById(R.id.progressBar);
        tv_no_data = view.findViewById(R.id.tv_no_data);
        shimmer_view_container = view.findViewById(R.id.shimmer_view_container);
        tv_counter_text = view.findViewById(R.id.tv_counter_text);
        // The fragment must be given arguments with these four keys. type selects what is shown:
        // "1" songs, "2" collections, "3" artists.
        nextScreenLabel = getArguments().getString("nextScreenLabel");
        searchType = getArguments().getString("searchType");
        searchParam = getArguments().getString("searchKeyword");
        type = getArguments().getString("type");
        tv_title.setText(nextScreenLabel);
    }


    private void callSearchApi() {
        // When offline no request is made, and isLoading is cleared so a later scroll tries again.
        if (NetworkUtils.isNetworkAvailable(context)) {
            getSearchData();
        } else {
            isLoading = false;
            NetworkUtils.showInternetDialog(context);
        }
    }


    private void getSearchData() {
        // The shimmer placeholder appears only while nextIndex is 1, that is until a status-1
        // reply arrives. Later pages load behind the rows already shown.
        if (nextIndex == 1) {
            shimmer_view_container.startShimmerAnimation();
            shimmer_view_container.setVisibility(View.VISIBLE);
        }
        ViewAllSearchRequestModel mRequestModel = createSearchApiRequestModel();
        Call<ViewAllSearchApiResponse> call = apiClientInterface.getSearchData(mRequestModel);
        // The request runs asynchronously, and its result is applied in the callbacks below.
        call.enqueue(new Callback<ViewAllSearchApiResponse>() {
            @Override
            public void onResponse(Call<ViewAllSearchApiResponse> call, Response<ViewAllSearchApiResponse> response) {
                // A reply that arrives after the fragment is detached is dropped before any view
                // or resource is touched. getResources is used later and needs an attached
                // fragment.
                if (!isAdded()) {
                    return;
                }
                shimmer_view_container.stopShimmerAnimation();
                shimmer_view_container.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // isLoading is cleared on every reply, and after onFailure as well, so a
                    // later scroll asks again.
                    isLoading = false;
                    viewAllSearchApiResponse = response.body();
                    // Worked case: a status-1 reply with a next page URL moves nextIndex from 1 to
                    // 2 and leaves isLoading false. A reply whose next page URL is null still
                    // advances nextIndex but sets isLoading true, which stops further
                    // scroll-driven requests.
                    if (viewAllSearchApiResponse.getStatus() == 1) {
                        nextIndex++;

                        if (viewAllSearchApiResponse.getNextPageUrl() == null) {
                            isLoading = true;
                        }
                        checkSearchTypeAndCreateAdapter();
                    } else if (viewAllSearchApiResponse.getInvalidToken() == 1) {
                        // Starts the token refresh only. The next scroll asks for this page again.
                        Utils.startTokenRefreshService(context);
                    } else {
                        // Any other status shows the server's message, and nextIndex stays where
                        // it was.
                        new Utils().showToast(context, viewAllSearchApiResponse.getStatusMessage());
                    }
                } else {
                    // An HTTP error status counts as a failed page: nothing is appended, and the
                    // same nextIndex is sent on the next try.
                    isLoading = false;
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<ViewAllSearchApiResponse> call, Throwable t) {
                // Runs on network or conversion errors. It hides the placeholder and clears
                // isLoading so scrolling can retry the same page.
                shimmer_view_container.stopShimmerAnimation();
                shimmer_view_container.setVisibility(View.GONE);
                isLoading = false;
                new Utils().showServerErrorToast(context);
            }
        });
    }

    private ViewAllSearchRequestModel createSearchApiRequestModel() {
        ViewAllSearchRequestModel mRequestModel = new ViewAllSearchRequestModel();
        mRequestModel.setLimit(limit);
        // Sends the current page, not yet advanced. nextIndex grows only after this page's
        // status-1 reply.
        mRequestModel.setNextIndex(nextIndex);
        mRequestModel.setDeviceId(new Utils().getDeviceId(context));
        // The language and user id come from stored preferences under these keys.
        mRequestModel.setLanguageCode(saveData.getString("selected_language"));
        mRequestModel.setUserId(saveData.getString("userId"));
        mRequestModel.setType(type);
        mRequestModel.setSearchKeywords(searchParam);
        mRequestModel.setSearchType(searchType);
        return mRequestModel;
    }

    private void checkSearchTypeAndCreateAdapter() {

        // A type other than "1", "2" or "3" still fetches pages and advances nextIndex, but adds
        // nothing to the screen.
        if (type.equalsIgnoreCase("1")) {
            ArrayList<SongModel> tempSongList = viewAllSearchApiResponse.getSongList();

            // The counter shows the server's total count, not the number of rows loaded, and is
            // rewritten with each page.
            tv_counter_text.setText(getResources().getString(R.string.showing) + " " + viewAllSearchApiResponse.getTotalCount() + " " + getResources().getString(R.string.tracks) + " " + getResources().getString(R.string.for_text) + " '" + searchParam + "'");
            // New rows go after the ones already shown, so the list keeps the server's page order.
            songList.addAll(tempSongList);
            setupSongAdapter();

        } else if (type.equalsIgnoreCase("2")) {
            ArrayList<Collection> tempCollectionList = viewAllSearchApiResponse.getCollectionList();
            collectionList.addAll(tempCollectionList);
            tv_counter_text.setText(getResources().getString(R.string.showing) + " " + viewAllSearchApiResponse.getTotalCount() + " " + getResources().getString(R.string.collections) + " " + getResources().getString(R.string.for_text) + " '" + searchParam + "'");
            setupCollectionAdapter();
        } else if (type.equalsIgnoreCase("3")) {

            ArrayList<ArtistModel> tempArtistList = viewAllSearchApiResponse.getArtistList();
            artistList.addAll(tempArtistList);
            tv_counter_text.setText(getResources().getString(R.string.showing) + " " + viewAllSearchApiResponse.getTotalCount() + " " + getResources().getString(R.string.artists) + " " + getResources().getString(R.string.for_text) + " '" + searchParam + "'");
            setupArtistAdapter();
        }
    }


    private void setupSongAdapter() {
        // The layout manager and adapter are set up on the first page and on the new list of a
        // recreated view. Later pages just refresh the shared list.
        if (viewAllSearchSongAdapter == null) {
            viewAllSearchSongAdapter = new ViewAllSearchSongAdapter(context, songList);
        }
        if (recyclerview_all.getAdapter() != viewAllSearchSongAdapter) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recyclerview_all.setLayoutManager(linearLayoutManager);
            recyclerview_all.setAdapter(viewAllSearchSongAdapter);
        } else {
            viewAllSearchSongAdapter.notifyDataSetChanged();
        }
    }

    private void setupCollectionAdapter() {
        // Follows the same reuse rule as the song adapter: it is built once, attached again only
        // when the RecyclerView holds a different adapter, and otherwise just refreshed.
        if (viewAllSearchCollectionAdapter == null) {
            viewAllSearchCollectionAdapter = new ViewAllSearchCollectionAdapter(context, collectionList);
        }
        if (recyclerview_all.getAdapter() != viewAllSearchCollectionAdapter) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recyclerview_all.setLayoutManager(linearLayoutManager);
            recyclerview_all.setAdapter(viewAllSearchCollectionAdapter);
        } else {
            viewAllSearchCollectionAdapter.notifyDataSetChanged();
        }
    }

    private void setupArtistAdapter() {
        if (viewAllArtistAdapter == null) {
            viewAllArtistAdapter = new ArtistAdapter(context, artistList);
        }
        if (recyclerview_all.getAdapter() != viewAllArtistAdapter) {
            // Uses three columns. The scroll threshold counts items here, not grid rows: with 15
            // artists the next request fires once the last visible item reaches position 12.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
            recyclerview_all.setLayoutManager(gridLayoutManager);
            recyclerview_all.setAdapter(viewAllArtistAdapter);
        } else {
            viewAllArtistAdapter.notifyDataSetChanged();
        }
    }

}
