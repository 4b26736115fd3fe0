/*
 * Loads and shows collections for one home tab. It requests the server's grouped admin
 * collections, with a slider, on creation, when the tab becomes visible while resumed, on
 * pull-to-refresh and when the search box is emptied. Enter, Done or a tap on the search row
 * starts a paged keyword search instead: its pages are appended, and further pages are fetched as
 * the list nears its end. initWidgets must run first, because every other method reads the views
 * and services it stores. The isLoading flag and the nextIndex counter tie the listeners to the
 * two Retrofit callbacks: a listener sets the flag and resets the counter, and a callback clears
 * the flag and advances the counter.
 */
package org.valbelor.views.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import java.util.ArrayList;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.RecentlyPlayedViewAllRequest;
import org.valbelor.models.responseModels.homeModels.browse.GetAllCollectionResponseModel;
import org.valbelor.models.responseModels.homeModels.browse.SliderModel;
import org.valbelor.models.responseModels.homeModels.collection.AdminCollection;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.homeModels.collection.CollectionResponseModel;
import org.valbelor.models.responseModels.homeModels.collection.GroupedCollectionResponseModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.MyApplication;
import org.valbelor.views.adapter.AdminCollectionAdapter;
import org.valbelor.views.adapter.CollectionSliderPagerAdapter;
import org.valbelor.views.adapter.HomeCollectionAdapter;
import org.valbelor.views.adapter.SliderPagerAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tab page that shows admin collections grouped by the server, plus a paged keyword search over
 * collections. Both results share recyclerViewCollection, and each kind of result swaps in its own
 * adapter and layout manager, so whichever request answers last decides what the list shows.
 */
public class GroupedCollectionFragment extends Fragment {
    /**
     * Adapter over searchcollectionlist. It is built when a non-empty search page arrives and is
     * created again whenever another adapter has been attached to the list since.
     */
    private HomeCollectionAdapter homeCollectionAdapter;
    private RecyclerView recyclerViewCollection;
    View view;
    /**
     * Holds every search page received for the current query. It is cleared when a new search
     * starts from the keyboard or the search row.
     */
    private ArrayList<Collection> searchcollectionlist = new ArrayList<>();
    private ApiClientInterface apiClientInterface;
    private Context context;
    private SwipeRefreshLayout pullToRefresh;
    private AutoScrollViewPager autoScrollViewPager;
    private CollectionResponseModel collectionResponseModel;
    private SaveData saveData;
    private LinearLayout ll_search;
    private EditText et_search;
    private TextView tv_no_data;
    private NestedScrollView rootLayout;
    private MyApplication myApplication;
    private AdminCollection vedasCollection;
    private AdminCollectionAdapter adminCollectionAdapter;
    /**
     * Each grouped response replaces this field rather than filling it. The listeners' clear()
     * calls act on whichever list the field holds at that moment.
     */
    private ArrayList<AdminCollection> adminCollectionlist = new ArrayList<>();
    /**
     * Guards request starts. It is set true before a search or reload request and cleared when
     * that request ends, answered or not. A search that reports no next page sets it true again, so
     * no further page is requested.
     */
    private boolean isLoading=false;
    /**
     * One-based page number sent with search requests. It is reset to 1 for a new query and bumped
     * by one on every search page whose items arrive, so after three such pages the next request
     * asks for page 4.
     */
    private int nextIndex=1;
    /**
     * Page size sent with each search request.
     */
    private final int limit=15;
    /**
     * How close to the end, in items, the last visible item may come before the next search page
     * is requested.
     */
    private final int visibleThreshold=3;
    /**
     * Mirrors setUserVisibleHint, so scrolling in a tab the user cannot see requests no pages.
     */
    private boolean isFragmentVisible=false;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_collection, container, false);
        // initWidgets must come first, because the listeners and the first reload read the views,
        // context, SaveData and API client that it stores.
        initWidgets();
        initSearchListener();
        callViewAllCollectionApi();
        initWidgetListener();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isFragmentVisible=isVisibleToUser;
        // The pager can call this method before onCreateView has stored the views and context, and
        // isResumed() keeps the reload from running then. The !isLoading check skips the reload
        // while another request is pending.
        if(isVisibleToUser && isResumed() && !isLoading){
            callViewAllCollectionApi();
        }

    }

    private void initSearchListener() {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the box returns the tab to the grouped list. The counter is reset so
                // that a later search starts at page 1, and isLoading blocks scroll paging until
                // the reload ends.
                if(editable.toString().length() == 0) {
                    adminCollectionlist.clear();
                    nextIndex=1;
                    isLoading=true;
                    callViewAllCollectionApi();
                    if(adminCollectionAdapter!=null){
                        adminCollectionAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                // Either a hardware Enter key event or the IME Done action starts a search. A
                // blank box starts nothing.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // search collections
                    if(!et_search.getText().toString().isEmpty()){
                        // Both lists are cleared and nextIndex is reset, so the new query's first
                        // page lands in an empty list as page 1. isLoading is set before the call
                        // so the scroll listener cannot ask for the same page while it is pending.
                        adminCollectionlist.clear();
                        searchcollectionlist.clear();
                        nextIndex=1;
                        isLoading=true;
                        callSearchCollectionApi();
                        if(adminCollectionAdapter!=null){
                            adminCollectionAdapter.notifyDataSetChanged();
                        }
                        if(homeCollectionAdapter!=null){
                            homeCollectionAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This starts a search in the same way as the editor action, but hides the
                // keyboard first.
                hideKeyboardFrom(getActivity());
                if(!et_search.getText().toString().isEmpty()){
                    adminCollectionlist.clear();
                    searchcollectionlist.clear();
                    nextIndex=1;
                    isLoading=true;
                    callSearchCollectionApi();
                    if(adminCollectionAdapter!=null){
                        adminCollectionAdapter.notifyDataSetChanged();
                    }
                    if(homeCollectionAdapter!=null){
                        homeCollectionAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    public static void hideKeyboardFrom(Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null)
            view = new View(activity);
        // Passing 0 as the flags asks for a plain hide with no conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initWidgets() {
        // The hosting activity, used below by the request builders, the network checks and the
        // toasts.
        context = getActivity();
        saveData = new SaveData(context);
        myApplication = MyApplication.getInstance();
        // Retrofit service built once per view creation and shared by the grouped and the search
        // requests.
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        recyclerViewCollection = view.findViewById(R.id.recyclerViewCollection);
        rootLayout = view.findViewById(R.id.rootLayout);
        tv_no_data = view.findViewById(R.id.tv_no_data);
        autoScrollViewPager = view.findViewById(R.id.autoScrollViewPager);
        pullToRefresh = view.findViewById(R.id.pullToRefresh);
        ll_search=view.findViewById(R.id.ll_search);
        et_search=view.findViewById(R.id.et_search);
    }

    private void initWidgetListener() {
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the search text takes the tab from search results back to the grouped
                // list before the refresh.
                et_search.setText("");
                // The spinner is turned on here and turned off by the response, failure or offline
                // branch of the reload.
                pullToRefresh.setRefreshing(true);
                callViewAllCollectionApi();
            }
        });

        recyclerViewCollection.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pages load only for the visible tab.
                if(!isFragmentVisible){
                    return;
                }
                if (recyclerViewCollection.getLayoutManager() instanceof  LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Only search results come in pages; the grouped list arrives whole.
                    if(!isLoading && recyclerView.getAdapter() == homeCollectionAdapter) {
                        // With 15 items loaded and item 12 the last one visible, 12 + 3 >= 15, so
                        // the next page is requested. At item 11, 14 < 15, so nothing is
                        // requested.
                        if ((lastVisibleItem + visibleThreshold) >= totalItemCount) {
                            isLoading = true;
                            callSearchCollectionApi();
                        }
                    }
                }
            }
        });
    }

    private void loadSliderFragment() {
        CollectionSliderPagerAdapter sliderPagerAdapter = new CollectionSliderPagerAdapter(getChildFragmentManager(), collectionResponseModel.getSlider(),context);
        autoScrollViewPager.setAdapter(sliderPagerAdapter);
    }

    private void setupCollectionListAdapter() {
        // Every grouped response builds a fresh adapter and layout manager and attaches them. This
        // replaces the search adapter if it was showing, and the list starts again from the top.
        adminCollectionAdapter = new AdminCollectionAdapter(adminCollectionlist, context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerViewCollection.setLayoutManager(linearLayoutManager);
        recyclerViewCollection.setAdapter(adminCollectionAdapter);
    }

    private void setupSearchCollectionListAdapter() {
        // A further page of the shown results only notifies their adapter, which keeps the scroll
        // position.
        if (homeCollectionAdapter != null && recyclerViewCollection.getAdapter() == homeCollectionAdapter) {
            homeCollectionAdapter.notifyDataSetChanged();
            return;
        }
        // Otherwise the search adapter is rebuilt over searchcollectionlist and attached, which
        // replaces the grouped adapter and layout manager.
        homeCollectionAdapter = new HomeCollectionAdapter(context, searchcollectionlist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerViewCollection.setLayoutManager(linearLayoutManager);
        recyclerViewCollection.setAdapter(homeCollectionAdapter);
    }

    private void loadSliderFragment(ArrayList<SliderModel> sliderList) {
        SliderPagerAdapter sliderPagerAdapter = new SliderPagerAdapter(getChildFragmentManager(), sliderList,context);
        // Each grouped response replaces the slider's adapter with a new one.
        autoScrollViewPager.setAdapter(sliderPagerAdapter);
    }
    private void callViewAllCollectionApi() {
        // When offline, the grouped reload only shows a toast, clears the loading flag and stops the
        // refresh spinner. No request is made.
        if (NetworkUtils.isNetworkAvailable(context)) {
            callCollectionApi();
        } else {
            new Utils().showToast(context, getResources().getString(R.string.internet_not_available));
            isLoading=false;
            pullToRefresh.setRefreshing(false);
        }
    }

    private void callSearchCollectionApi() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            callSearchCollection();
        } else {
            // Offline searches show a dialog rather than the grouped reload's toast. Clearing
            // isLoading lets a later scroll try the same page again, and the refresh spinner is
            // left unchanged.
            NetworkUtils.showInternetDialog(context);
            isLoading=false;
        }
    }

    private void callSearchCollection() {
        // The request captures nextIndex and the search text at this moment, so both must already
        // be set when this runs.
        RecentlyPlayedViewAllRequest recentlyPlayedViewAllRequest = createSearchCollectionRequest();
        apiClientInterface.getAllAdminCollection(recentlyPlayedViewAllRequest).enqueue(new Callback<GetAllCollectionResponseModel>() {
            @Override
            public void onResponse(Call<GetAllCollectionResponseModel> call, Response<GetAllCollectionResponseModel> response) {
                // Clearing isLoading happens before the status checks, so it applies to failed
                // statuses too. nextIndex advances only with a page's items.
                isLoading=false;
                pullToRefresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    GetAllCollectionResponseModel receivedMusicData = response.body();
                    // Status 1 means success. Otherwise, invalidToken 1 starts a token refresh,
                    // and any other status shows the server's message.
                    if (receivedMusicData.getStatus() == 1) {
                        // The counter is bumped for every status-1 reply before the list is
                        // checked. A reply with a null or empty list therefore still moves the
                        // next request on by one page.
                        nextIndex=nextIndex+1;
                        ArrayList<Collection> mList = receivedMusicData.getCollectionList();
                        if (mList != null) {
                            // Pages accumulate. Each page is appended to searchcollectionlist, which
                            // the search adapter shows.
                            searchcollectionlist.addAll(mList);
                        }
                        // Views and resources are used only while the fragment is attached. The
                        // list data above is updated even when it is not.
                        if (getActivity() != null) {
                            // A missing next page URL blocks paging until a new search or reload
                            // clears the flag.
                            if (receivedMusicData.getNextPageUrl() == null) {
                                isLoading = true;
                            }
                            if (mList!= null && mList.size() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                                setupSearchCollectionListAdapter();
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                tv_no_data.setText(getResources().getString(R.string.no_playlists_found));
                            }
                        }
                    } else if (receivedMusicData.getInvalidToken() == 1) {
                        Utils.startTokenRefreshService(context);
                    } else {
                        new Utils().showToast(context, receivedMusicData.getStatusMessage());
                    }
                } else {
                    // A reply outside the 2xx range shows the generic toast.
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<GetAllCollectionResponseModel> call, Throwable t) {
                isLoading=false;
                pullToRefresh.setRefreshing(false);
                // A transport failure ends the request like a reply does: the flag and the spinner
                // are cleared before the error toast is shown.
                new Utils().showServerErrorToast(context);
            }
        });
    }

    private void callCollectionApi() {
        RecentlyPlayedViewAllRequest recentlyAddedViewAllRequest = createGetAllCollectionRequest();
        apiClientInterface.getAllCollectionByGroup(recentlyAddedViewAllRequest).enqueue(new Callback<GroupedCollectionResponseModel>() {
            @Override
            public void onResponse(Call<GroupedCollectionResponseModel> call, Response<GroupedCollectionResponseModel> response) {
                isLoading=false;
                pullToRefresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    GroupedCollectionResponseModel receivedMusicData = response.body();
                    if (receivedMusicData.getStatus() == 1) {
                        if (getActivity() != null) {
                            // The slider is reloaded before the list, from the same reply.
                            loadSliderFragment(receivedMusicData.getSliderList());
                            // The field now points at the server's list. The adapter below is
                            // built even when that list is null or empty, after the no-data text
                            // has been shown.
                            adminCollectionlist = receivedMusicData.getAdminCollection();
                            if (adminCollectionlist != null && adminCollectionlist.size() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                tv_no_data.setText(getResources().getString(R.string.no_playlists_found));
                            }
                            setupCollectionListAdapter();
                        }
                    } else if (receivedMusicData.getInvalidToken() == 1) {
                        Utils.startTokenRefreshService(context);
                    } else {
                        new Utils().showToast(context, receivedMusicData.getStatusMessage());
                    }
                } else {
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<GroupedCollectionResponseModel> call, Throwable t) {
                isLoading=false;
                pullToRefresh.setRefreshing(false);
                new Utils().showServerErrorToast(context);
            }
        });
    }

    private RecentlyPlayedViewAllRequest createGetAllCollectionRequest() {
        // The grouped request sets no limit, page index or keywords, only the device, language and
        // user.
        RecentlyPlayedViewAllRequest recentlyPlayedViewAllRequest = new RecentlyPlayedViewAllRequest();
        recentlyPlayedViewAllRequest.setDeviceId(new Utils().getDeviceId(context));
        // Language and user id come from SaveData under the keys selected_language and userId. The
        // search request reads the same keys.
        recentlyPlayedViewAllRequest.setLanguageCode(saveData.getString("selected_language"));
        recentlyPlayedViewAllRequest.setUserId(saveData.getString("userId"));

        return recentlyPlayedViewAllRequest;
    }

    private RecentlyPlayedViewAllRequest createSearchCollectionRequest() {
        RecentlyPlayedViewAllRequest recentlyPlayedViewAllRequest = new RecentlyPlayedViewAllRequest();
        recentlyPlayedViewAllRequest.setLimit(limit);
        recentlyPlayedViewAllRequest.setNextIndex(nextIndex);
        recentlyPlayedViewAllRequest.setDeviceId(new Utils().getDeviceId(context));
        recentlyPlayedViewAllRequest.setLanguageCode(saveData.getString("selected_language"));
        recentlyPlayedViewAllRequest.setUserId(saveData.getString("userId"));
        // The keywords are read on each call, so a later page uses whatever the box holds when
        // scrolling triggers it.
        recentlyPlayedViewAllRequest.setSearchKeywords(et_search.getText().toString());
        return recentlyPlayedViewAllRequest;
    }
}
