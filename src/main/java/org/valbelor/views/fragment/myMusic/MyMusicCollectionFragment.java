/*
 * Shows the user's collections (playlists) in a vertical list that loads from the server one page
 * at a time, and lets the user rename one. onCreateView sets up the widgets, registers two local
 * broadcast receivers, attaches a scroll listener and asks for the first page. Each accepted reply
 * is appended to userCollectionList and moves nextIndex forward, and scrolling near the end asks
 * for the next page. The receivers remove or add entries when other screens send a broadcast, and
 * the rename dialog calls an edit endpoint and then updates the matching entry by id. Every change
 * is redrawn through setupAdapter, which also hands the list to MyApplication.
 */
package org.valbelor.views.fragment.myMusic;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.EditPlaylistNameRequest;
import org.valbelor.models.requestModel.RecentlyPlayedViewAllRequest;
import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.homeModels.browse.GetAllCollectionResponseModel;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.MyApplication;
import org.valbelor.views.adapter.MyMusicCollectionAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyMusicCollectionFragment extends Fragment {

    View view;
    private RecyclerView recyclerview_all;
    private Context context;
    private ApiClientInterface apiClientInterface;
    private SaveData saveData;
    private ShimmerLayout shimmer_view_container;
    private RelativeLayout progressBar;
    /**
     * True while a page request is in flight. It is also left true after the last page or a
     * non-success status, which stops any further loads from scrolling; a request that ends
     * offline or without a reply clears it, so a later scroll asks again.
     */
    private boolean isLoading = false;
    /**
     * Page counter sent with each request. It starts at 1 and goes up by one for each page
     * accepted with status 1, however many items that page held.
     */
    private int nextIndex = 1;
    /**
     * Page size sent with each request: at most 15 collections per page.
     */
    private final int limit = 15;
    /**
     * The next page is asked for once the last visible row is within this many rows of the end.
     * For example, with 15 items, a last visible position of 12 gives 15 <= 12 + 3, so a request
     * is made.
     */
    private final int visibleThreshold = 3;
    private TextView tv_no_data;
    private MyMusicCollectionAdapter myMusicCollectionAdapter;
    /**
     * One list instance, changed in place, is shared by the adapter, MyApplication and both
     * receivers.
     */
    private ArrayList<Collection> userCollectionList = new ArrayList<>();
    LocalBroadcastManager lbm;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_user_collection, container, false);

        // initWidgets must run first, because it sets context and finds recyclerview_all, and the
        // next three calls use both.
        initWidgets();
        registerReceiver();
        initWidgetListener();
        // Requests page 1 directly, without waiting for a scroll event.
        getUserCollection();

        return view;

    }

    private void registerReceiver() {
        lbm = LocalBroadcastManager.getInstance(context);
        // These action strings must match the ones used by the code that sends the broadcasts.
        lbm.registerReceiver(deleteCollectionReceiver, new IntentFilter("broadcastCollectionDeleted"));
        lbm.registerReceiver(addNewCollectionReceiver, new IntentFilter("broadcastNewCollectionAdded"));
    }

    private void initWidgets() {
        context = getActivity();
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);

        recyclerview_all = view.findViewById(R.id.recyclerview_all);
        progressBar = view.findViewById(R.id.progressBar);
        tv_no_data = view.findViewById(R.id.tv_no_data);
        shimmer_view_container = view.findViewById(R.id.shimmer_view_container);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerview_all.setLayoutManager(layoutManager);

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

                    // Fires on every scroll step. While a page is in flight isLoading is true, so
                    // repeated onScrolled calls do not start duplicate requests.
                    if (!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                        // load the next page
                        isLoading = true;
                        getUserCollection();
                    }
                }

            }
        });
    }

    private void getUserCollection() {
        // The network check runs before every page request. When offline, only the internet dialog
        // is shown and nextIndex is left unchanged.
        if (NetworkUtils.isNetworkAvailable(context)) {
            callUserCollectionApi();
        } else {
            isLoading = false;
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void callUserCollectionApi() {
        // The shimmer placeholder is shown for every page request, not just the first, and both
        // callbacks hide it again.
        shimmer_view_container.startShimmerAnimation();
        shimmer_view_container.setVisibility(View.VISIBLE);
        RecentlyPlayedViewAllRequest request = createGetAllUserCollectionRequest();
        Call<GetAllCollectionResponseModel> getUserCollectionCall = apiClientInterface.getUserCollection(request);
        getUserCollectionCall.enqueue(new Callback<GetAllCollectionResponseModel>() {
            @Override
            public void onResponse(Call<GetAllCollectionResponseModel> call, Response<GetAllCollectionResponseModel> response) {
                shimmer_view_container.stopShimmerAnimation();
                shimmer_view_container.setVisibility(View.GONE);
                // Cleared before the reply is checked. The status-1 branch with more pages keeps
                // it false, and the other status branches set it back to true.
                isLoading = false;
                if (response.isSuccessful()) {
                    GetAllCollectionResponseModel responseModel = response.body();
                    if (responseModel.getStatus() == 1) {
                        // Advanced only on status 1, so a failed or rejected page is asked for
                        // again with the same index.
                        nextIndex++;
                        // The next page URL is only checked for null; its value is not used to
                        // build the next request.
                        if (responseModel.getNextPageUrl() == null) {
                            isLoading = true;
                        }
                        userCollectionList.addAll(responseModel.getCollectionList());
                        // setupAdapter reads resources, so it is skipped once the fragment has no
                        // activity. The new items are still added to the list.
                        if (getActivity() != null) setupAdapter();
                    } else {
                        isLoading = true;
                        // An invalid token starts the token refresh service instead of showing the
                        // server's message.
                        if (responseModel.getInvalidToken() == 1) {
                            Utils.startTokenRefreshService(context);
                        } else {
                            new Utils().showToast(context, responseModel.getStatusMessage());
                        }
                    }
                } else {
                    // An HTTP error leaves isLoading false, so the next scroll near the end asks
                    // for the same page again.
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<GetAllCollectionResponseModel> call, Throwable t) {
                shimmer_view_container.stopShimmerAnimation();
                shimmer_view_container.setVisibility(View.GONE);
                isLoading = false;
                new Utils().showServerErrorToast(context);
            }
        });
    }

    private void setupAdapter() {
        // Rebuilding the adapter would reset the scroll position. So it is created once, and later
        // calls only notify it, or set it on the new list of a recreated view; all paths also hand
        // the list to MyApplication.
        MyApplication.getInstance().setUserCollectionList(userCollectionList);
        if (myMusicCollectionAdapter == null) {
            myMusicCollectionAdapter = new MyMusicCollectionAdapter(context, userCollectionList) {
                @Override
                public void onCollectionEdit(Collection collection) {
                    showChangeNameDialog(collection);
                }
            };
        }
        if (recyclerview_all.getAdapter() != myMusicCollectionAdapter) {
            recyclerview_all.setAdapter(myMusicCollectionAdapter);
        } else {
            myMusicCollectionAdapter.notifyDataSetChanged();
        }
        // An empty list shows the "no playlists" text, and a non-empty one clears it.
        if (userCollectionList != null && userCollectionList.size() > 0) {
            tv_no_data.setText("");
        } else {
            tv_no_data.setText(getResources().getString(R.string.no_playlists));
        }
    }

    /**
     * Builds the paging request from limit and nextIndex, plus the device id and the
     * "selected_language" and "userId" values stored in SaveData.
     */
    private RecentlyPlayedViewAllRequest createGetAllUserCollectionRequest() {
        RecentlyPlayedViewAllRequest request = new RecentlyPlayedViewAllRequest();
        request.setLimit(limit);
        request.setNextIndex(nextIndex);
        request.setDeviceId(new Utils().getDeviceId(context));
        request.setLanguageCode(saveData.getString("selected_language"));
        request.setUserId(saveData.getString("userId"));
        return request;
    }

    private void showLoader(boolean value) {
        if (value) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDetach() {
        // Pairs with registerReceiver in onCreateView. After this, broadcasts no longer reach the
        // list.
        lbm.unregisterReceiver(deleteCollectionReceiver);
        lbm.unregisterReceiver(addNewCollectionReceiver);
        super.onDetach();
    }


    /**
     * Removes the first entry whose id equals the broadcast collection's id. If no entry matches,
     * the list is unchanged but it is still redrawn.
     */
    public BroadcastReceiver deleteCollectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Collection deletedCollectionDetail = (Collection) intent.getSerializableExtra("deletedCollectionDetail");

                for (int i = 0; i < userCollectionList.size(); i++) {
                    if (userCollectionList.get(i).getId() == deletedCollectionDetail.getId()) {
                        userCollectionList.remove(i);
                        break;
                    }
                }
                setupAdapter();
            }
        }
    };

    /**
     * Adds a new collection, or, when an equal one is already listed according to Collection's
     * equals, only copies its total count onto the listed entry.
     */
    public BroadcastReceiver addNewCollectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("add new collection has been called = " + context);
            if (intent != null) {
                Collection addedCollection = (Collection) intent.getSerializableExtra("addedCollectionDetail");

                if (userCollectionList != null && !userCollectionList.contains(addedCollection)) {
                    userCollectionList.add(addedCollection);
                } else {
                    userCollectionList.get(userCollectionList.indexOf(addedCollection)).setTotalCount(addedCollection.getTotalCount());
                }

                setupAdapter();
            }
        }
    };

    /**
     * Opens an edit dialog prefilled with the current title. On save, the typed text is written
     * into the passed collection before the request is sent, and it is not changed back if the
     * request fails.
     */
    private void showChangeNameDialog(Collection collection) {
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.dialog_change_name, null);
        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        // The later setCancelable(true) call replaces this, so the dialog shown can be cancelled.
        dialog.setCancelable(false);

        EditText et_name = mView.findViewById(R.id.et_name);
        Button btn_save = mView.findViewById(R.id.btn_save);

        et_name.setText(collection.getTitle());

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                collection.setTitle(et_name.getText().toString());
                initiateUpdatePlaylistName(collection);
            }
        });

        dialog.setCancelable(true);
        dialog.show();
    }

    private void initiateUpdatePlaylistName(Collection collection) {
        // When offline, no request is made, but the title already set on the collection stays.
        if (NetworkUtils.isNetworkAvailable(context)) {
            callUpdatePlaylistNameApi(collection);
        } else {
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void callUpdatePlaylistNameApi(Collection collection) {
        // Dismissed in both onResponse and onFailure, so it never stays on screen after the call
        // ends while the fragment is still added.
        ProgressDialog progressDialog = Utils.showProgressDialog(context);
        EditPlaylistNameRequest request = createPlaylistUpdateApiRequest(collection);
        Call<BaseApiResponse> editPlaylistCall = apiClientInterface.editPlaylistName(request);
        editPlaylistCall.enqueue(new Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                // Once the fragment is no longer added, the reply is ignored, because the code
                // below uses resources, context and the list.
                if (!isAdded()) {
                    return;
                }
                Utils.dismissProgressDialog(progressDialog);
                if (response.isSuccessful()) {
                    BaseApiResponse baseApiResponse = response.body();
                    if (baseApiResponse.getStatus() == 1) {
                        // Copies the new title onto the listed entry with the same id, so the list
                        // shows it even when that entry is a different object from the one edited.
                        for (int i = 0; i < userCollectionList.size(); i++) {
                            if (userCollectionList.get(i).getId() == collection.getId()) {
                                userCollectionList.get(i).setTitle(collection.getTitle());
                                break;
                            }
                        }
                        setupAdapter();
                        new Utils().showToast(context, getResources().getString(R.string.playlist_name_updated));
                    } else {
                        if (baseApiResponse.getInvalidToken() == 1) {
                            Utils.startTokenRefreshService(context);
                        } else {
                            new Utils().showToast(context, baseApiResponse.getStatusMessage());
                        }
                    }
                } else {
                    new Utils().showServerErrorToast(context);
                }
            }

            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable t) {
                // A transport failure only closes the progress dialog; no message is shown.
                Utils.dismissProgressDialog(progressDialog);
            }
        });
    }

    private EditPlaylistNameRequest createPlaylistUpdateApiRequest(Collection collection) {
        EditPlaylistNameRequest request = new EditPlaylistNameRequest();
        request.setDeviceId(new Utils().getDeviceId(context));
        request.setLanguageCode(saveData.getString("selected_language"));
        request.setUserId(saveData.getString("userId"));
        // The collection id is sent as a string playlist id, and the title as the new name.
        request.setPlaylistId(String.valueOf(collection.getId()));
        request.setName(collection.getTitle());
        return request;
    }

}
