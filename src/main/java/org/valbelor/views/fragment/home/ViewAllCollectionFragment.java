/*
 * Shows the collections of one tab in a vertical list, fetched from the server fifteen at a time
 * as the user scrolls. onCreateView finds the views, adds the back and scroll listeners and asks
 * for the first page. The scroll listener starts a request only while isLoading is false, and the
 * network callbacks clear that flag again. Each successful page advances nextIndex and is appended
 * to one list that the adapter reads directly. A response that reports no next page leaves
 * isLoading set, which stops further paging.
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
import org.valbelor.models.responseModels.homeModels.browse.GetAllCollectionResponseModel;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.adapter.ViewAllCollectionAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewAllCollectionFragment extends Fragment {
    private Context context;
    View view;
    private RecyclerView recyclerview_all;
    private ImageView img_back;
    private TextView tv_title;
    private SaveData saveData;
    private ApiClientInterface apiClientInterface;
    private ViewAllCollectionAdapter adapter;
    /**
     * This is the gate read by the scroll listener. It is set when scrolling starts a request and
     * cleared when a response or failure arrives or the device is offline. It is set again for
     * good once the server reports no next page.
     */
    private boolean isLoading = false;
    /**
     * 1-based page number sent with each request. It advances once per page whose collections
     * are added.
     */
    private int nextIndex=1;
    /**
     * Page size sent as the limit of every request. After two pages have been added nextIndex is
     * 3, so the third request carries limit 15 and nextIndex 3.
     */
    private final int limit = 15;
    /**
     * Number of items that may remain past the last visible position before the next page is asked
     * for; see onScrolled for a worked case.
     */
    private final int visibleThreshold = 3;
    /**
     * The list the adapter displays. Pages are only ever appended to it, and it outlives the view,
     * so a recreated view shows the same items.
     */
    private ArrayList<Collection> collectionlist = new ArrayList<Collection>();
    private RelativeLayout progressBar;
    /**
     * Read from the arguments in initWidgets and sent with each request.
     */
    private String tabId ="";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_view_all_collection, container, false);
        // initWidgets must run first, because the listeners and the request use the views, context
        // and API client it sets.
        initWidgets();
        initWidgetListener();
        // This request is sent without setting isLoading. On a view recreated from the back stack
        // it asks for the page after those already held.
        callViewAllCollectionApi();
        return view;
    }

    private void initWidgets() {
        // The hosting activity serves as context for preferences, the API client, dialogs and
        // toasts.
        context = getActivity();
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        tv_title = view.findViewById(R.id.tv_title);
        img_back = view.findViewById(R.id.img_back);
        recyclerview_all = view.findViewById(R.id.recyclerview_all);
        progressBar = view.findViewById(R.id.progressBar);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerview_all.setLayoutManager(layoutManager);
        // A view recreated on return from the back stack gets the adapter that holds the
        // collections loaded so far.
        if (adapter != null) {
            recyclerview_all.setAdapter(adapter);
        }
        // The fragment must be created with an arguments bundle; without one, getArguments()
        // returns null and these lines throw.
        tv_title.setText(getArguments().getString("nextScreenLabel"));
        tabId = getArguments().getString("tabId");
    }

    /**
     * When offline, only the dialog is shown, the loading flag is cleared and nextIndex stays the
     * same, so the next attempt asks for the same page.
     */
    private void callViewAllCollectionApi() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            getAllCollection();
        }else {
            NetworkUtils.showInternetDialog(context);
            isLoading = false;
        }
    }

    private void initWidgetListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the screen by popping the back stack synchronously rather than on the
                // next frame.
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
                // Only a LinearLayoutManager supplies the item count and last visible position
                // used below, and the one set in initWidgets qualifies.
                if (recyclerview_all.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int total = linearLayoutManager.getItemCount();
                    int lastVisibileItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!isLoading) {
                        // A fetch starts when fewer than visibleThreshold items lie beyond the
                        // last visible one. With 15 items loaded, last visible position 12 gives
                        // 15 <= 15 and starts a request, while position 11 gives 15 <= 14 and does
                        // not.
                        if (total <= lastVisibileItem + visibleThreshold) {
                            // The flag is set before the call so scroll events during the request
                            // start no second one.
                            isLoading = true;
                            callViewAllCollectionApi();
                        }
                    }
                }
            }
        });
    }

    private void showLoader(boolean showLoader) {
        if (showLoader) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends one page request and handles the answer in Retrofit's callback, which on Android is
     * delivered on the main thread, so fields and views can be touched there.
     */
    private void getAllCollection() {
        showLoader(true);
        CollectionViewAllRequest request = createGetAllCollectionRequest();
        apiClientInterface.getAllAdminCollectionViewAll(request).enqueue(new Callback<GetAllCollectionResponseModel>() {
            @Override
            public void onResponse(Call<GetAllCollectionResponseModel> call, Response<GetAllCollectionResponseModel> response) {
                // Cleared for any delivered response, whatever its status; onFailure clears it too.
                isLoading = false;
                showLoader(false);
                if (response.isSuccessful()) {
                    GetAllCollectionResponseModel viewAllCollectionResponseModel = response.body();
                    if (viewAllCollectionResponseModel.getStatus() == 1) {
                        // nextIndex advances only for status 1, so any other answer leaves the
                        // next request asking for the same page.
                        nextIndex++;
                        // No further page: keep paging disabled
                        if (viewAllCollectionResponseModel.getNextPageUrl() == null) {
                            isLoading = true;
                        }

                        ArrayList<Collection> newCollectionList = viewAllCollectionResponseModel.getCollectionList();
                        // Appended to the list the adapter already holds, so setupAdapter only has
                        // to notify it.
                        collectionlist.addAll(newCollectionList);
                        setupAdapter();
                    } else if (viewAllCollectionResponseModel.getInvalidToken() == 1) {
                        // No items are added here, and the page index stays for the next request.
                        Utils.startTokenRefreshService(context);
                    } else {
                        // Any other status shows the server's own message.
                        new Utils().showToast(context, viewAllCollectionResponseModel.getStatusMessage());
                    }
                } else {
                    // A non-2xx HTTP status shows a generic toast; the body is not read.
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<GetAllCollectionResponseModel> call, Throwable t) {
                // On a network or parsing failure nextIndex stays, so the next scroll retries the
                // same page.
                showLoader(false);
                isLoading = false;
                new Utils().showServerErrorToast(context);
            }
        });
    }

    /**
     * Builds the adapter once around collectionlist. Later pages land in that same list, so a full
     * refresh is enough to show them.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new ViewAllCollectionAdapter(context, collectionlist);
            recyclerview_all.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Call this only at send time, since it copies the current nextIndex. Language and user id are
     * read from saved preferences on every call, so a change there reaches the next page.
     */
    private CollectionViewAllRequest createGetAllCollectionRequest() {
        CollectionViewAllRequest request = new CollectionViewAllRequest();
        request.setLimit(limit);
        request.setNextIndex(nextIndex);
        request.setDeviceId(new Utils().getDeviceId(context));
        request.setLanguageCode(saveData.getString("selected_language"));
        request.setUserId(saveData.getString("userId"));
        request.setTabId(tabId);
        return request;
    }
}
