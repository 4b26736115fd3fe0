/*
 * Lets the user add the song passed in the "selectedSongToPlay" intent extra to one of their
 * collections, or to a new collection they create here. On start it takes the collection list held
 * by MyApplication; if that list has entries it is shown at once, otherwise one page of up to 200
 * collections is fetched and appended to it. The adapter is built once over userCollectionList and
 * is afterwards only notified, so the list is changed in place rather than replaced. Creating a
 * collection puts the server's new collection at the top and then adds the song to it straight
 * away. A successful add updates the collection's count, broadcasts it locally and closes the
 * screen.
 */
package org.valbelor.views.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.AddNewCollectionRequest;
import org.valbelor.models.requestModel.AddSongToCollectionRequest;
import org.valbelor.models.requestModel.RecentlyPlayedViewAllRequest;
import org.valbelor.models.responseModels.homeModels.browse.GetAllCollectionResponseModel;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.myMusic.AddMusicToCollectionResponse;
import org.valbelor.models.responseModels.myMusic.AddNewCollectionResponse;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.MyApplication;
import org.valbelor.views.adapter.CollectionListingForAddSongAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The CollectionListener callback, onCollectionSelected, is the path by which choosing a row adds
 * the song to that collection.
 */
public class AddNewCollectionScreen extends BaseActivity implements CollectionListingForAddSongAdapter.CollectionListener {
    private ImageView img_back;
    private TextView tv_title, tv_create_new_playlist;
    private Context context;
    /**
     * Replaced in initWidgets by the list from MyApplication. After that it is only mutated
     * through addAll and add(0, ...), because setupAdapter creates the adapter over it once and
     * later only calls notifyDataSetChanged.
     */
    ArrayList<Collection> userCollectionList = new ArrayList<>();
    /**
     * Page size sent with the collection request; 200 is requested in one call.
     */
    private int limit = 200;
    /**
     * Page number starting at 1; it is incremented after a successful fetch, so any later request
     * built by createGetAllUserCollectionRequest would ask for the following page.
     */
    private int nextIndex = 1;
    private RecyclerView recyclerview_all;
    private ApiClientInterface apiClientInterface;
    private SaveData saveData;
    private CollectionListingForAddSongAdapter collectionListingForAddSongAdapter;
    /**
     * The song read from the intent in initWidgets; its id is sent as musicIds in every
     * add-to-collection request.
     */
    private SongModel songModel;
    /**
     * Full-screen loading overlay used only while the collection list is fetched; creating a
     * collection and adding a song use a ProgressDialog instead.
     */
    private RelativeLayout progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_collection);
        initWidgets();
        initWidgetListener();
    }

    private void initWidgetListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNewCollectionScreen.this.finish();
            }
        });

        tv_create_new_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddNewPlaylistPopup();
            }
        });
    }

    private void initWidgets() {
        context = AddNewCollectionScreen.this;
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        tv_title = findViewById(R.id.tv_title);
        tv_create_new_playlist = findViewById(R.id.tv_create_new_playlist);
        img_back = findViewById(R.id.img_back);
        recyclerview_all = findViewById(R.id.recyclerview_all);
        progressBar = findViewById(R.id.progressBar);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerview_all.setLayoutManager(linearLayoutManager);
        userCollectionList = MyApplication.getInstance().getUserCollectionList();
        // Must be set before any add request, since createAddMusicToUserCollectionApiRequest reads
        // songModel.getId().
        songModel = (SongModel) getIntent().getSerializableExtra("selectedSongToPlay");
        // A non-empty list from MyApplication skips the network entirely. A null or empty list
        // triggers a fetch.
        if (userCollectionList != null && userCollectionList.size() > 0) {
            // The overlay is hidden here because no request is made on this path.
            showLoader(false);
            setupAdapter();
        } else {
            getUserCollection();
        }
    }

    private void getUserCollection() {
        // When offline only the internet dialog is shown, and the list stays empty until the
        // screen is reopened.
        if (NetworkUtils.isNetworkAvailable(context)) {
            callUserCollectionApi();
        } else {
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void callUserCollectionApi() {
        // Shown before enqueueing; both onResponse and onFailure hide it again before doing
        // anything else.
        showLoader(true);
        RecentlyPlayedViewAllRequest viewAllRequest = createGetAllUserCollectionRequest();
        Call<GetAllCollectionResponseModel> call = apiClientInterface.getUserCollection(viewAllRequest);
        call.enqueue(new Callback<GetAllCollectionResponseModel>() {
            @Override
            public void onResponse(Call<GetAllCollectionResponseModel> call, Response<GetAllCollectionResponseModel> response) {
                showLoader(false);
                if (response.isSuccessful()) {
                    GetAllCollectionResponseModel getAllCollectionResponseModel = response.body();
                    // A status of 1 marks success. Any other value is an application-level error
                    // carried inside an HTTP-successful response.
                    if (getAllCollectionResponseModel.getStatus() == 1) {
                        nextIndex++;
                        userCollectionList.addAll(getAllCollectionResponseModel.getCollectionList());
                        setupAdapter();
                    } else {
                        // An invalidToken of 1 starts the token refresh service instead of showing
                        // the message; the fetch is not retried here.
                        if (getAllCollectionResponseModel.getInvalidToken() == 1) {
                            Utils.startTokenRefreshService(context);
                        } else {
                            new Utils().showToast(context, getAllCollectionResponseModel.getStatusMessage());
                        }
                    }
                } else {
                    // A non-2xx HTTP response shows the generic toast from Utils.
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<GetAllCollectionResponseModel> call, Throwable t) {
                showLoader(false);
                new Utils().showServerErrorToast(context);
            }
        });
    }

    /**
     * Builds the paging request from limit and nextIndex, plus the device id and the
     * "selected_language" and "userId" values from SaveData, the same three fields every request
     * in this screen carries.
     */
    private RecentlyPlayedViewAllRequest createGetAllUserCollectionRequest() {
        RecentlyPlayedViewAllRequest recentlyPlayedViewAllRequest = new RecentlyPlayedViewAllRequest();
        recentlyPlayedViewAllRequest.setLimit(limit);
        recentlyPlayedViewAllRequest.setNextIndex(nextIndex);
        recentlyPlayedViewAllRequest.setDeviceId(new Utils().getDeviceId(context));
        recentlyPlayedViewAllRequest.setLanguageCode(saveData.getString("selected_language"));
        recentlyPlayedViewAllRequest.setUserId(saveData.getString("userId"));
        return recentlyPlayedViewAllRequest;
    }

    /**
     * Inflates a custom dialog with a name field, Cancel and Save. Save calls the
     * create-collection API with the typed text.
     */
    private void showAddNewPlaylistPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.dialog_add_new_playlist, null);
        builder.setView(customView);
        EditText et_new_collection = customView.findViewById(R.id.et_new_collection);
        TextView tv_cancel = customView.findViewById(R.id.tv_cancel);
        TextView tv_save = customView.findViewById(R.id.tv_save);
        // Save starts disabled so an empty name cannot be submitted straight away.
        tv_save.setEnabled(false);
        et_new_collection.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables Save as soon as the text has at least one character.
                if (s.toString().length() > 0) {
                    tv_save.setEnabled(true);
                }
            }
        });

        // The dialog is created before the click listeners are attached because both listeners
        // need this reference to dismiss it.
        final AlertDialog addNewCollectionDialog = builder.create();
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewCollectionDialog.dismiss();
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewCollectionDialog.dismiss();
                // The name is sent exactly as typed, without trimming.
                AddNewCollectionApi(et_new_collection.getText().toString());
            }
        });
        addNewCollectionDialog.show();
    }

    private void AddNewCollectionApi(String collectionName) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            callAddNewCollectionApi(collectionName);
        } else {
            NetworkUtils.showInternetDialog(context);
        }
    }

    /**
     * Creates the collection on the server. On success it inserts the returned collection and
     * chains straight into adding the song to it, so one Save both creates the collection and
     * files the song.
     */
    private void callAddNewCollectionApi(String collectionName) {
        final ProgressDialog progressDialog = Utils.showProgressDialog(context);
        AddNewCollectionRequest addNewCollectionRequest = createAddNewCollectionApiRequest(collectionName);
        Call<AddNewCollectionResponse> call = apiClientInterface.addNewUserCollection(addNewCollectionRequest);
        call.enqueue(new Callback<AddNewCollectionResponse>() {
            @Override
            public void onResponse(Call<AddNewCollectionResponse> call, Response<AddNewCollectionResponse> response) {
                Utils.dismissProgressDialog(progressDialog);
                if (response.isSuccessful()) {
                    AddNewCollectionResponse addNewCollectionResponse = response.body();
                    if (addNewCollectionResponse.getStatus() == 1) {
                        // If the status is 1 but no collection comes back, nothing happens: no
                        // list change, no song added, no message.
                        if (addNewCollectionResponse.getCollection() != null) {
                            Collection collection = addNewCollectionResponse.getCollection();
                            // Inserted at index 0 so the new collection shows first. setupAdapter
                            // then refreshes the existing adapter.
                            userCollectionList.add(0, collection);
                            setupAdapter();
                            AddNewCollectionScreen.this.addMusicToCollection(addNewCollectionResponse.getCollection());
                        }
                    } else {
                        if (addNewCollectionResponse.getInvalidToken() == 1) {
                            Utils.startTokenRefreshService(context);
                        } else {
                            new Utils().showToast(context, addNewCollectionResponse.getStatusMessage());
                        }
                    }
                } else {
                    new Utils().showToast(context);
                }
            }

            // On a network failure only the progress dialog is dismissed; no toast is shown.
            @Override
            public void onFailure(Call<AddNewCollectionResponse> call, Throwable t) {
                Utils.dismissProgressDialog(progressDialog);
            }
        });
    }

    private AddNewCollectionRequest createAddNewCollectionApiRequest(String collectionName) {
        AddNewCollectionRequest addNewCollectionRequest = new AddNewCollectionRequest();
        addNewCollectionRequest.setCollectionName(collectionName);
        addNewCollectionRequest.setDeviceId(new Utils().getDeviceId(context));
        addNewCollectionRequest.setLanguageCode(saveData.getString("selected_language"));
        addNewCollectionRequest.setUserId(saveData.getString("userId"));
        return addNewCollectionRequest;
    }

    /**
     * The first call creates the adapter and attaches it. Later calls only notify it, which relies
     * on userCollectionList being the same list object that was given to the adapter.
     */
    private void setupAdapter() {
        if (collectionListingForAddSongAdapter == null) {
            collectionListingForAddSongAdapter = new CollectionListingForAddSongAdapter(context, userCollectionList);
            recyclerview_all.setAdapter(collectionListingForAddSongAdapter);
        } else {
            collectionListingForAddSongAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCollectionSelected(int position, Collection collection) {
        this.addMusicToCollection(collection);
    }

    private void addMusicToCollection(Collection collection) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            callAddMusicToUSerCollection(collection);
        } else {
            NetworkUtils.showInternetDialog(context);
        }
    }

    /**
     * A status of 1 ends the screen. Error paths leave the screen open so another collection can
     * be chosen.
     */
    private void callAddMusicToUSerCollection(Collection collection) {
        final ProgressDialog progressDialog = Utils.showProgressDialog(context);
        AddSongToCollectionRequest addSongToCollectionRequest = createAddMusicToUserCollectionApiRequest(collection);
        Call<AddMusicToCollectionResponse> call = apiClientInterface.addMusicToUserCollection(addSongToCollectionRequest);
        call.enqueue(new Callback<AddMusicToCollectionResponse>() {
            @Override
            public void onResponse(Call<AddMusicToCollectionResponse> call, Response<AddMusicToCollectionResponse> response) {
                Utils.dismissProgressDialog(progressDialog);
                if (response.isSuccessful()) {
                    AddMusicToCollectionResponse addMusicToCollectionResponse = response.body();
                    if (addMusicToCollectionResponse.getStatus() == 1) {
                        Toast.makeText(context, AddNewCollectionScreen.this.getResources().getString(R.string.song_added_to_collection), Toast.LENGTH_SHORT).show();
                        // The count is set to the server's total plus one. For example, a
                        // getTotalMusic() of 4 stores 5 on the collection before it is broadcast.
                        collection.setTotalCount(addMusicToCollectionResponse.getTotalMusic() + 1);
                        // Local broadcast under the action "broadcastNewCollectionAdded" carrying
                        // the updated collection as "addedCollectionDetail"; it goes out before
                        // finish() closes this screen.
                        Intent broadcastIntent = new Intent("broadcastNewCollectionAdded");
                        broadcastIntent.putExtra("addedCollectionDetail", collection);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                        AddNewCollectionScreen.this.finish();
                    } else {
                        if (addMusicToCollectionResponse.getInvalidToken() == 1) {
                            Utils.startTokenRefreshService(context);
                        } else {
                            new Utils().showToast(context, addMusicToCollectionResponse.getStatusMessage());
                        }
                    }
                } else {
                    // Unlike the other calls in this screen, a non-2xx response here shows the
                    // HTTP reason phrase from response.message().
                    new Utils().showToast(context, response.message());
                }
            }

            @Override
            public void onFailure(Call<AddMusicToCollectionResponse> call, Throwable t) {
                Utils.dismissProgressDialog(progressDialog);
                new Utils().showServerErrorToast(context);
            }
        });
    }

    private AddSongToCollectionRequest createAddMusicToUserCollectionApiRequest(Collection collection) {
        AddSongToCollectionRequest addSongToCollectionRequest = new AddSongToCollectionRequest();
        // Only the one song is sent; both ids are converted to strings with String.valueOf.
        addSongToCollectionRequest.setMusicIds(String.valueOf(songModel.getId()));
        addSongToCollectionRequest.setCollectionId(String.valueOf(collection.getId()));
        addSongToCollectionRequest.setDeviceId(new Utils().getDeviceId(context));
        addSongToCollectionRequest.setLanguageCode(saveData.getString("selected_language"));
        addSongToCollectionRequest.setUserId(saveData.getString("userId"));
        return addSongToCollectionRequest;
    }

    private void showLoader(boolean isShow) {
        if (isShow) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
}
