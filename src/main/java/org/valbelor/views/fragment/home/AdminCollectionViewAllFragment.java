/*
 * Lists every collection in one collection group. The group id arrives as the "tabId" argument,
 * and "nextScreenLabel" supplies a provisional title. onCreateView binds the views, wires the back
 * button, then requests the group detail when the network is available. On a status-1 response the
 * list contents are replaced, the server's group name becomes the title, and a new adapter is set.
 * A progress overlay stays visible while the request runs and is hidden in both callbacks.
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
import org.valbelor.models.requestModel.CollectionDetailRequestModel;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.homeModels.collection.CollectionGroupDetailMainResponse;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.adapter.HomeCollectionAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminCollectionViewAllFragment extends Fragment {
    private Context context;
    private SaveData saveData;
    private ApiClientInterface apiClientInterface;
    View view;
    private ImageView img_back;
    private TextView tv_title;
    private RecyclerView recyclerview_all;
    /**
     * A plain RelativeLayout used as a loading overlay, toggled only through its visibility.
     */
    private RelativeLayout progressBar;

    /**
     * Group id sent as the request's id field.
     */
    private String collectionGroupId = "";

    private HomeCollectionAdapter collectionAdapter;

    /**
     * Each successful response replaces this list's items, so a view rebuilt from the back stack,
     * which sends the request again, still shows one copy of each item.
     */
    private ArrayList<Collection> collectionList = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_view_all_collection, container, false);
        initWidgets();
        initWidgetListener();
        // The request is sent each time the view is created, including when it is rebuilt from the
        // back stack.
        callGetCollectionDetailApi();
        return view;
    }

    private void initWidgetListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });
    }

    private void initWidgets() {
        context = getActivity();
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        // The caller supplies the group id under "tabId".
        collectionGroupId = getArguments().getString("tabId");
        tv_title = view.findViewById(R.id.tv_title);
        img_back = view.findViewById(R.id.img_back);
        recyclerview_all = view.findViewById(R.id.recyclerview_all);
        progressBar = view.findViewById(R.id.progressBar);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerview_all.setLayoutManager(linearLayoutManager);

        // This label shows only until a successful response replaces it with the server's group
        // name.
        tv_title.setText(getArguments().getString("nextScreenLabel"));
    }

    private void callGetCollectionDetailApi() {
        if(NetworkUtils.isNetworkAvailable(context)) {
            callGetCollectionDetail();
        } else {
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void callGetCollectionDetail() {
        showOrHideProgressDialog(true);
        CollectionDetailRequestModel requestModel = createGetAllCollectionRequest();
        Call<CollectionGroupDetailMainResponse> call = apiClientInterface.getCollectionGroupDetail(requestModel);
        call.enqueue(new Callback<CollectionGroupDetailMainResponse>() {
            @Override
            public void onResponse(Call<CollectionGroupDetailMainResponse> call, Response<CollectionGroupDetailMainResponse> response) {
                showOrHideProgressDialog(false);
                if (response.isSuccessful()) {
                    CollectionGroupDetailMainResponse responseModel = response.body();
                    if (responseModel.getStatus() == 1) {
                        // Skips all view updates when the fragment is no longer attached to an
                        // activity by the time the response arrives.
                        if (getActivity() != null) {
                            ArrayList<Collection> collectionFromServer = responseModel.getCollectionGroupDetailResponse().getCollections();
                            collectionList.clear();
                            collectionList.addAll(collectionFromServer);
                            // The server's group name overrides the label passed in the arguments.
                            tv_title.setText(responseModel.getCollectionGroupDetailResponse().getName());
                            setupAdapter();
                        }
                    } else if (responseModel.getInvalidToken() == 1) {
                        Utils.startTokenRefreshService(context);
                    } else {
                        new Utils().showToast(context, responseModel.getStatusMessage());
                    }
                } else {
                    // A non-2xx HTTP response shows the generic toast, while a transport failure
                    // shows the server error toast.
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<CollectionGroupDetailMainResponse> call, Throwable t) {
                // Reached on network errors or exceptions while sending or parsing; the overlay is
                // hidden so the screen is not left loading.
                new Utils().showServerErrorToast(context);
                showOrHideProgressDialog(false);
            }
        });
    }

    /**
     * Carries the device id, the stored language and user id, and the group id read from the
     * arguments.
     */
    private CollectionDetailRequestModel createGetAllCollectionRequest() {
        CollectionDetailRequestModel request = new CollectionDetailRequestModel();
        request.setDeviceId(new Utils().getDeviceId(context));
        request.setLanguageCode(saveData.getString("selected_language"));
        request.setUserId(saveData.getString("userId"));
        request.setId(collectionGroupId);
        return  request;
    }

    private void setupAdapter() {
        // A fresh adapter is built over the whole list on each success.
        collectionAdapter = new HomeCollectionAdapter(context, collectionList);
        recyclerview_all.setAdapter(collectionAdapter);
    }

    /**
     * GONE also removes the overlay from layout, so it takes no space while hidden.
     */
    private void showOrHideProgressDialog(boolean status) {
        if(status) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
}
