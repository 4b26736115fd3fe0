/*
 * Lists artists in a three-column grid, loaded page by page from the all-artists API and
 * optionally filtered by a search keyword. Each request sends the current page index, a fixed
 * limit of 15 and the search text. Every successful page is appended to artistList, which the
 * single ArtistAdapter displays. Scrolling near the end, submitting a search or clearing the
 * search box starts a request, and isLoading keeps scrolling from starting another while one is
 * pending or after the last page. The myMusic argument hides the top layout and sends the saved
 * user id; otherwise the user id is sent empty.
 */
package org.valbelor.views.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.ArtistViewAllRequest;
import org.valbelor.models.responseModels.homeModels.browse.ArtistModel;
import org.valbelor.models.responseModels.homeModels.browse.ViewAllArtistResponse;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.adapter.ArtistAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewAllArtistFragment extends Fragment {

    View view;
    private TextView tv_title,tv_no_data;
    private ImageView img_back;
    private RecyclerView recyclerview_all;
    private Context context;
    private SaveData saveData;
    private ApiClientInterface apiClientInterface;
    /**
     * This flag gates pagination. It is set true when a page request starts and kept true once the
     * last page has arrived. Any response or failure resets it to false before the last-page
     * check runs.
     */
    private boolean isLoading=false;
    private RelativeLayout progressBar,topLayout;
    /**
     * The page index starts at 1 and is sent with each request. It advances after every page
     * whose artists are added and is reset to 1 for a new search.
     */
    private int nextIndex=1;
    /**
     * Page size sent with every request.
     */
    private final int limit=15;
    /**
     * Number of items from the end at which scrolling asks for the next page.
     */
    private final int visibleThreshold=3;
    /**
     * This list is cleared and appended in place and is never reassigned. setupArtistAdapter gives
     * this same object to the adapter and afterwards only calls notifyDataSetChanged.
     */
    private ArrayList<ArtistModel> artistList=new ArrayList<>();
    /**
     * Stays null until the first page with artists, and is kept across view recreation.
     */
    private ArtistAdapter artistAdapter=null;
    private boolean isFromMyMusic=false;
    private EditText et_search;
    private LinearLayout ll_search;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view =  inflater.inflate(R.layout.fragment_artist_view_all, container, false);
        initWidgets();
        initWidgetListener();
        callGetAllArtistApi();
        return view;
    }

    private void initWidgets(){
        context=getActivity();
        saveData=new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        // The fragment must be created with an arguments bundle. A missing myMusic key reads as
        // false, which means the full artist list with the top layout shown.
        isFromMyMusic=getArguments().getBoolean("myMusic");
        tv_title=view.findViewById(R.id.tv_title);
        img_back=view.findViewById(R.id.img_back);
        recyclerview_all=view.findViewById(R.id.recyclerview_all);
        tv_no_data=view.findViewById(R.id.tv_no_data);
        progressBar=view.findViewById(R.id.progressBar);
        topLayout=view.findViewById(R.id.topLayout);
        et_search=view.findViewById(R.id.et_search);
        ll_search=view.findViewById(R.id.ll_search);
        // Three artists per row; the pagination check in onScrolled relies on this being a
        // GridLayoutManager.
        GridLayoutManager mGridLayoutManager=new GridLayoutManager(context,3);
        recyclerview_all.setLayoutManager(mGridLayoutManager);
        // A view recreated on return from the back stack gets the adapter that holds the artists
        // loaded so far.
        if(artistAdapter!=null){
            recyclerview_all.setAdapter(artistAdapter);
        }
        tv_title.setText(getArguments().getString("nextScreenLabel"));
        if(isFromMyMusic){
            topLayout.setVisibility(View.GONE);
        }else {
            topLayout.setVisibility(View.VISIBLE);
        }
    }


    private void initWidgetListener(){

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing does not search by itself. Only emptying the box reloads, which restarts
                // the unfiltered list from page 1.
                if(s.toString().length()==0){
                    artistList.clear();
                    nextIndex=1;
                    // Setting the flag before the call stops the scroll listener from requesting a
                    // page while the new first page is loading.
                    isLoading=true;
                    callGetAllArtistApi();
                    // Calling this right after the clear makes the grid show the emptied list
                    // while the request is in progress.
                    setupArtistAdapter();
                }
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the Enter key or the Done action submits the search. Empty text is
                // ignored here because clearing is handled by the text watcher.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (!et_search.getText().toString().isEmpty()) {
                        artistList.clear();
                        nextIndex = 1;
                        isLoading = true;
                        callGetAllArtistApi();
                        setupArtistAdapter();
                    }
                }
                // Returning false lets the default editor action handling continue.
                return false;
            }
        });

        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!et_search.getText().toString().isEmpty()) {
                    // The keyboard is hidden only for the button search; the editor-action path
                    // leaves it open.
                    hideKeyboardFrom(getActivity());
                    artistList.clear();
                    nextIndex = 1;
                    isLoading = true;
                    callGetAllArtistApi();
                    setupArtistAdapter();
                }
            }
        });


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment off the activity's back stack immediately.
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
                if (recyclerview_all.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager mLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    if (!isLoading) {
                        // The next page is requested when the last visible position is within
                        // three of the end. For example, with 30 items and last visible position
                        // 27, 30 <= 27 + 3 holds, so a request starts; at position 26, 30 <= 29
                        // fails and nothing happens.
                        if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            isLoading = true;
                            //Do pagination.. i.e. fetch new data
                            callGetAllArtistApi();
                        }
                    }
                }
            }
        });
    }
    /**
     * Any view in the window supplies the token. A new View is used when nothing has focus, so the
     * call is not made on a null view.
     */
    public static void hideKeyboardFrom(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void callGetAllArtistApi(){
        if (NetworkUtils.isNetworkAvailable(context)) {
            getAllArtistApi();
        } else {
            NetworkUtils.showInternetDialog(context);
            // The flag is cleared because no request was made, so a later scroll can try again.
            isLoading=false;
        }
    }

    private void getAllArtistApi(){
        // The loader is hidden again in both onResponse and onFailure.
        showLoader(true);
        ArtistViewAllRequest artistViewAllRequest=createGetAllArtistRequest();
        Call<ViewAllArtistResponse> call=apiClientInterface.getAllArtist(artistViewAllRequest);
        call.enqueue(new Callback<ViewAllArtistResponse>() {
            @Override
            public void onResponse(Call<ViewAllArtistResponse> call, Response<ViewAllArtistResponse> response) {
                // If the fragment is no longer attached, the response is dropped before any view
                // or state is touched, including isLoading.
                if(!isAdded()){
                    return;
                }
                showLoader(false);
                isLoading=false;
                if(response.isSuccessful()){
                    ViewAllArtistResponse allArtistResponse=response.body();
                    if(allArtistResponse.getStatus()==1){
                        // The page index advances on every status-1 response, even when that page
                        // holds no artists.
                        nextIndex++;
                        if(allArtistResponse.getNextPageUrl()==null){
                            // A null next-page URL marks the last page. Keeping the flag true
                            // blocks scroll requests until a search or a cleared box resets the
                            // paging.
                            isLoading=true;
                        }
                        ArrayList<ArtistModel> tempArtistList=allArtistResponse.getArtistList();
                        artistList.addAll(tempArtistList);
                        // The check covers every page loaded so far. For example, an empty first
                        // page leaves the size at 0, so the no-artist message is shown, and a
                        // later search with results hides it again.
                        if(artistList!=null && artistList.size()>0){
                            tv_no_data.setVisibility(View.GONE);
                            setupArtistAdapter();
                        }else{
                            tv_no_data.setVisibility(View.VISIBLE);
                            tv_no_data.setText(getResources().getString(R.string.no_artist_found));
                        }
                    }else if(allArtistResponse.getInvalidToken()==1) {
                        // A rejected token starts the token refresh service, and the page is not
                        // retried here.
                        Utils.startTokenRefreshService(context);
                    }else{
                        new Utils().showToast(context, allArtistResponse.getStatusMessage());
                    }
                }else{
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<ViewAllArtistResponse> call, Throwable t) {
                showLoader(false);
                isLoading=false;
                new Utils().showServerErrorToast(context);
            }
        });
    }

    private ArtistViewAllRequest createGetAllArtistRequest(){
        ArtistViewAllRequest artistViewAllRequest=new ArtistViewAllRequest();
        artistViewAllRequest.setLimit(limit);
        artistViewAllRequest.setNextIndex(nextIndex);
        artistViewAllRequest.setDeviceId(new Utils().getDeviceId(context));
        artistViewAllRequest.setLanguageCode(saveData.getString("selected_language"));
        // An empty box sends an empty keyword, which is the request used for the unfiltered list.
        artistViewAllRequest.setSearchkeywords(et_search.getText().toString());
        if(isFromMyMusic){
            // The saved user id is sent only when the screen is opened from my music.
            artistViewAllRequest.setUserId(saveData.getString("userId"));
        }else {
            artistViewAllRequest.setUserId("");
        }
        return artistViewAllRequest;
    }

    private void showLoader(boolean val){
        if(val){
            progressBar.setVisibility(View.VISIBLE);
        }else{
            progressBar.setVisibility(View.GONE);
        }
    }

    private void setupArtistAdapter(){
        // The adapter is created once; later calls only refresh it, because it already holds
        // artistList.
        if(artistAdapter==null){
            artistAdapter=new ArtistAdapter(context,artistList);
            recyclerview_all.setAdapter(artistAdapter);
        }else{
            artistAdapter.notifyDataSetChanged();
        }
    }
}
