/*
 * Shows a searchable, paged list of collection playlists with an auto-scrolling slider above it.
 * Every load goes through callViewAllCollectionApi, which checks the network and sends a request
 * built from the current nextIndex, page size and search text. The callback appends the page to
 * collectionlist, rebuilds the slider and binds the shared adapter. The isLoading flag is shared
 * by the scroll listener, the visibility hint, the search actions and the callback. It blocks a
 * second request while one is pending and stays raised once the server reports no next page.
 * Search actions clear the list and reset nextIndex to 1 before loading.
 */
package org.valbelor.views.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.homeModels.collection.CollectionResponseModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.MyApplication;
import org.valbelor.views.adapter.HomeCollectionAdapter;
import org.valbelor.views.adapter.SliderPagerAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * use this fragment to show all collection playlists
 */

public class CollectionFragment extends Fragment {
    View view;

    private Context context;
    private SaveData saveData;
    private MyApplication myApplication;
    private SwipeRefreshLayout pullToRefresh;
    private RecyclerView recyclerViewCollection;
    private TextView tv_no_data;

    private AutoScrollViewPager autoScrollViewPager;

    private ArrayList<Collection> collectionlist=new ArrayList<>();
    private HomeCollectionAdapter homeCollectionAdapter;
    private CollectionResponseModel collectionResponseModel;
    private ApiClientInterface apiClientInterface;
    private EditText et_search;
    private LinearLayout ll_search;

    /**
     * Raised before a request and cleared in the callback. It is raised for good when the server
     * reports no further page, which stops scroll and visibility loads until a search resets
     * paging.
     */
    private boolean isLoading = false;
    /**
     * 1-based page index. It is sent with each request and advanced only when a page's items
     * arrive, so a refused or failed page is asked for again.
     */
    private int nextIndex = 1;
    /**
     * Page size sent with every request.
     */
    private final int limit=15;
    /**
     * How many items from the end of the list the next page is requested; see the scroll listener.
     */
    private final int visibleThreshold = 3;

    /**
     * Mirrors setUserVisibleHint; scroll paging runs only while it is true.
     */
    private boolean isFragmentVisible=false;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view=inflater.inflate(R.layout.fragment_collection,container,false);
        // Widgets are looked up first because the search listener, the first load and the widget
        // listeners all use the fields set here. The first page is requested without raising
        // isLoading.
        initWidgets();
        initSearchListener();
        callViewAllCollectionApi();
        initWidgetListener();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isFragmentVisible = isVisibleToUser;

        // When a page becomes visible, reloading happens only if the fragment is resumed and no
        // request is pending and paging has not ended. The flag is raised so that a scroll cannot
        // request the same page meanwhile.
        if (isVisibleToUser && isResumed() && !isLoading) {
            isLoading = true;
            callViewAllCollectionApi();
        }
    }

    private void initSearchListener() {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied search box reloads the unfiltered list from page 1, since the request
                // reads the box's text. The list is cleared and the adapter notified at once, so
                // old rows disappear before the response arrives.
                if (editable.toString().length() == 0) {
                    collectionlist.clear();
                    nextIndex = 1;
                    isLoading = true;
                    callViewAllCollectionApi();
                    if (homeCollectionAdapter!=null)
                        homeCollectionAdapter.notifyDataSetChanged();
                }
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either a hardware Enter key or the IME Done action starts a search, but only
                // with non-empty text; the empty case is handled by the text watcher above.
                if (((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE))
                        && !et_search.getText().toString().isEmpty()) {
                    collectionlist.clear();
                    nextIndex = 1;
                    isLoading = true;
                    callViewAllCollectionApi();
                    if (homeCollectionAdapter!=null)
                        homeCollectionAdapter.notifyDataSetChanged();
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search button hides the keyboard even when the box is empty, then searches
                // the same way as the Done action.
                hideKeyboardFrom(getActivity());
                if (!et_search.getText().toString().isEmpty()) {
                    collectionlist.clear();
                    nextIndex = 1;
                    isLoading = true;
                    callViewAllCollectionApi();
                    if (homeCollectionAdapter!=null)
                        homeCollectionAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Hides the soft keyboard for the activity's focused view. With nothing focused it falls back
     * to a new View so that getWindowToken has a receiver.
     */
    public static void hideKeyboardFrom(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initWidgets() {
        context=getActivity();
        saveData=new SaveData(context);
        myApplication=MyApplication.getInstance();
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);

        recyclerViewCollection = view.findViewById(R.id.recyclerViewCollection);
        tv_no_data = view.findViewById(R.id.tv_no_data);


        autoScrollViewPager=view.findViewById(R.id.autoScrollViewPager);
        pullToRefresh = view.findViewById(R.id.pullToRefresh);

        ll_search=view.findViewById(R.id.ll_search);
        et_search=view.findViewById(R.id.et_search);

        LinearLayoutManager LayoutManagerTop = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        recyclerViewCollection.setLayoutManager(LayoutManagerTop);


    }

    private void initWidgetListener() {

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh requests the page at the current nextIndex with the current
                // search text and appends it. It neither clears collectionlist nor resets
                // nextIndex, and it does not read or set isLoading.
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
                if(isFragmentVisible && recyclerViewCollection.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    // Example: with 15 items loaded (positions 0 to 14), once position 12 is the
                    // last visible one, 12 + 3 >= 15 and page 2 is requested. isLoading is raised
                    // first, so further scroll events do nothing until the callback clears it.
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (!isLoading && (lastVisibleItem + visibleThreshold) >= totalItemCount){
                        isLoading = true;
                        //Do pagination.. i.e. fetch new data
                        callViewAllCollectionApi();
                    }
                }
            }
        });
    }


    private void setupCollectionListAdapter() {
        // One adapter over the shared collectionlist: a later page only notifies it, so the list
        // keeps its scroll position. A rebuilt view gets the same adapter set on its new list.
        if (homeCollectionAdapter == null)
            homeCollectionAdapter = new HomeCollectionAdapter(context,collectionlist);
        if (recyclerViewCollection.getAdapter() == homeCollectionAdapter)
            homeCollectionAdapter.notifyDataSetChanged();
        else
            recyclerViewCollection.setAdapter(homeCollectionAdapter);
    }

    private void loadSliderFragment(ArrayList<SliderModel> sliderModelList) {
        // A new adapter is made on each successful response, so the slider is rebuilt with every
        // page; its pages use the child fragment manager.
        SliderPagerAdapter madapter = new SliderPagerAdapter(getChildFragmentManager(),sliderModelList,context);
        autoScrollViewPager.setAdapter(madapter);
    }


    /*
        Call Web Service
    */
    private void callViewAllCollectionApi(){
        if (NetworkUtils.isNetworkAvailable(context)){
            callCollectionApi();
        }else {
            NetworkUtils.showInternetDialog(context);
            // Offline, the refresh spinner and the loading flag have to be reset here, since no
            // callback will do it.
            isLoading = false;
            pullToRefresh.setRefreshing(false);
        }
    }

    private void callCollectionApi() {
        // The request is built at this point, so it carries nextIndex and the search text as they
        // stand when it is sent.
        final RecentlyPlayedViewAllRequest getRecentlyPlayedViewAllRequest = createGetAllCollectionRequest();
        apiClientInterface.getAllAdminCollection(getRecentlyPlayedViewAllRequest).enqueue(new Callback<GetAllCollectionResponseModel>() {
            @Override
            public void onResponse(Call<GetAllCollectionResponseModel> call, Response<GetAllCollectionResponseModel> response) {
                // Cleared before the body is read so that every branch below, errors included,
                // leaves paging free to try again; the last-page check raises it again.
                isLoading = false;
                pullToRefresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    GetAllCollectionResponseModel getAllCollectionResponseModel = response.body();
                    // Status 1 means success. Otherwise an invalid-token value of 1 starts the
                    // token refresh service, and any other status shows the server's message.
                    if (getAllCollectionResponseModel.getStatus()==1){
                        // nextIndex and the list change even after the fragment has been detached;
                        // only the view updates below depend on the activity.
                        nextIndex++;
                        ArrayList<Collection> collectionList=getAllCollectionResponseModel.getCollectionList();
                        if (collectionList!=null)
                            collectionlist.addAll(collectionList);
                        if (getActivity()!=null) {
                            loadSliderFragment(getAllCollectionResponseModel.getSliderList());
                            // A null next-page URL marks the last page: isLoading stays true, so
                            // neither scrolling nor a visibility change asks for more.
                            if (getAllCollectionResponseModel.getNextPageUrl() == null)
                                isLoading = true;
                            // The empty-state text depends only on this response's page, not on
                            // items already in the list.
                            if (collectionList!=null && collectionList.size()>0) {
                                tv_no_data.setVisibility(View.GONE);
                                setupCollectionListAdapter();
                            }
                            else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                tv_no_data.setText(getResources().getString(R.string.no_playlists_found));
                            }


                        }

                    }else if (getAllCollectionResponseModel.getInvalidToken() == 1){
                        Utils.startTokenRefreshService(context); //responsible for refresh token service...
                    }else {
                        new Utils().showToast(context, getAllCollectionResponseModel.getStatusMessage());
                    }
                } else {
                    // A non-2xx HTTP response shows the generic toast.
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<GetAllCollectionResponseModel> call, Throwable t) {
                // The spinner is stopped, the loading flag cleared and an error is shown.
                isLoading = false;
                pullToRefresh.setRefreshing(false);
                new Utils().showServerErrorToast(context);
            }
        });
    }

    private RecentlyPlayedViewAllRequest createGetAllCollectionRequest() {
        // Built from fresh values on every call: nextIndex, the fixed limit of 15, the device id,
        // the saved language and user id read from SaveData under those keys, and the search box
        // text, which may be empty.
        RecentlyPlayedViewAllRequest getAllCollectionRequest = new RecentlyPlayedViewAllRequest();
        getAllCollectionRequest.setLimit(limit);
        getAllCollectionRequest.setNextIndex(nextIndex);
        getAllCollectionRequest.setDeviceId(new Utils().getDeviceId(context));
        getAllCollectionRequest.setLanguageCode(saveData.getString("selected_language"));
        getAllCollectionRequest.setUserId(saveData.getString("userId"));
        getAllCollectionRequest.setSearchKeywords(et_search.getText().toString());
        return getAllCollectionRequest;
    }

}
