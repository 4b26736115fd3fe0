/*
 * Runs a music search screen. Typing in the field fetches suggestions 400 ms after the last
 * keystroke and shows them in a dropdown. Picking a suggestion, or tapping the search button,
 * fetches songs, collections and artists into three sections, each with a total-count heading and
 * a "view all" link. onCreateView binds the widgets, builds one request object that both the
 * suggestion and the search calls reuse, and then searches at once with the suggestion model held
 * by MyApplication. Each search stores its model back in MyApplication, and the "view all" links
 * read the keyword and type from there. The isItemSelected flag links a dropdown pick with the
 * debounced suggestion timer.
 */
package org.valbelor.views.fragment.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.MusicSuggestionApiRequest;
import org.valbelor.models.responseModels.homeModels.browse.ArtistModel;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.models.responseModels.search.MusicSearchApiResponse;
import org.valbelor.models.responseModels.search.MusicSuggestionApiResponse;
import org.valbelor.models.responseModels.search.SuggestionModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.MyApplication;
import org.valbelor.views.activity.HomeActivity;
import org.valbelor.views.adapter.SearchArtistAdapter;
import org.valbelor.views.adapter.SearchCollectionAdapter;
import org.valbelor.views.adapter.SearchSongAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends Fragment {

    private AutoCompleteTextView searchView;
    private TextWatcher searchTextWatcher;
    private Context context;
    private SaveData saveData;
    private ApiClientInterface apiClientInterface;
    private RecyclerView recyclerViewSongs, recyclerViewArtist, recyclerViewCollection;
    private SearchSongAdapter songAdapter;
    private SearchArtistAdapter artistAdapter;
    private SearchCollectionAdapter collectionAdapter;
    private TextView tvArtist, tvSongs;
    private View view;
    private RelativeLayout progressBar;
    /**
     * One request is shared by suggestion and search calls: each call overwrites the keyword, and
     * searches also set the type. A later suggestion request therefore still carries the type of
     * the last search.
     */
    private MusicSuggestionApiRequest musicSuggestionApiRequest = null;
    private MyApplication myApplication;
    private TextView tv_no_data, tv_collection;
    private View line_artist, line_collection;
    private final static String TAG_FRAGMENT_VIEW_ALL_SONG = "viewAllSearchedSong";
    private TextView tv_collection_view_all, tv_songs_view_all, tv_artist_view_all;
    /**
     * Set by a dropdown pick. Cleared by the next typed change, or consumed by
     * callMusicSearchSuggestionApi skipping one call.
     */
    private boolean isItemSelected = false;
    /**
     * Starts empty and is replaced by each successful search body; the three setup methods and
     * showOrHideContent all read this same object.
     */
    private MusicSearchApiResponse musicSearchApiResponse = new MusicSearchApiResponse();

    private LinearLayout ll_content;

    ShimmerLayout shimmerFrameLayout;
    private ImageButton img_btn_search;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_search, container, false);

        // Order matters: initWidgets sets context, saveData and myApplication, which the request
        // builder needs. The request must exist before any listener or search writes its keyword.
        initWidgets();
        createSearchSuggestionApiRequest();
        initWidgetListener();
        // The watcher is attached only after initWidgets has restored the stored title into the
        // field, so that setText does not schedule a suggestion fetch.
        addSearchListener();
        startShimmerEffect();
        // Searches immediately with the model stored in MyApplication, so a recreated view shows
        // the results of the last search made here.
        callMusicSearchApi(myApplication.getSuggestionModel());

        return view;
    }


    private void initWidgetListener() {

        // The three links pass result type codes "2" (collections), "1" (songs) and "3" (artists).
        // The keyword and type come from the stored model, not from the field's current text.
        tv_collection_view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadViewAllSongFragment(getResources().getString(R.string.collection),
                        "2");

            }
        });

        tv_songs_view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadViewAllSongFragment(getResources().getString(R.string.songs),
                        "1");
            }
        });

        tv_artist_view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadViewAllSongFragment(getResources().getString(R.string.artists),
                        "3");
            }
        });

        img_btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever is in the field is searched with type 0. A picked suggestion instead
                // keeps the type that came with it from the server list.
                SuggestionModel suggestionModel = new SuggestionModel();
                suggestionModel.setKeyword(searchView.getText().toString());
                suggestionModel.setType(0);
                callMusicSearchApi(suggestionModel);
            }
        });

        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("setOnItemClickListener has been called= ");
                // Skips a suggestion request still pending from before the pick, so it does not
                // reopen the dropdown. The next keystroke cancels that request and clears the flag.
                isItemSelected = true;
                hideKeyboardFrom(getActivity());
                // The tag holds the list that setupAdapter built the dropdown titles from, in the
                // same order, so position indexes the matching model.
                SuggestionModel sm = ((ArrayList<SuggestionModel>) searchView.getTag()).get(position);
                callMusicSearchApi(sm);
                searchView.dismissDropDown();
            }
        });
    }

    private void addSearchListener() {

        // Each search calls this again; the earlier listener is removed first, so only one stays.
        searchView.removeTextChangedListener(searchTextWatcher);
        searchView.addTextChangedListener(searchTextWatcher = new TextWatcher() {
            // Each watcher instance owns its own timer, so re-adding the watcher after every
            // search starts with a fresh Timer.
            private Timer timer = new Timer();
            private final long DELAY = 400;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // While AutoCompleteTextView writes a chosen item into the field, it reports
                // isPerformingCompletion. The pick then does not start a new suggestion fetch.
                if (searchView.isPerformingCompletion()) {
                    System.out.println("isPerformingCompletion() = true");
                } else {
                    System.out.println("isPerformingCompletion() = false");

                    // user is typing: reset already started timer (if existing)
                    timer.cancel();
                    isItemSelected = false;
                    // A cancelled Timer cannot schedule again, so a new one replaces it. For
                    // example, typing "a" then "b" 100 ms apart cancels the first task, and only
                    // "ab" is fetched, 400 ms after the "b".
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer's own thread; it only enqueues the request, and
                            // the Retrofit callback handles the result.
                            callMusicSearchSuggestionApi(s.toString());
                        }
                    }, DELAY);
                }
            }
        });
    }

    private void loadViewAllSongFragment(String header, String resultType) {
        // Requires the hosting activity to be HomeActivity; the cast fails otherwise.
        HomeActivity homeActivity = (HomeActivity) context;
        homeActivity.loadViewAllSearchSong(header,
                resultType,
                myApplication.getSuggestionModel().getKeyword(),
                String.valueOf(myApplication.getSuggestionModel().getType()));
    }

    private void createSearchSuggestionApiRequest() {
        // Built once per view; device id, language and user id are read from saved data at this
        // moment and not refreshed later.
        musicSuggestionApiRequest = new MusicSuggestionApiRequest();
        musicSuggestionApiRequest.setDeviceId(new Utils().getDeviceId(context));
        musicSuggestionApiRequest.setLanguageCode(saveData.getString("selected_language"));
        musicSuggestionApiRequest.setUserId(saveData.getString("userId"));
    }

    public static void hideKeyboardFrom(Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);

        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();

        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }

        // Passing 0 requests no special hide behaviour; the token only identifies the window whose
        // keyboard is closed.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    private void initWidgets() {

        // Everything after this reads context or the inflated view, so this must run after inflate
        // in onCreateView.
        context = getActivity();
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).
                create(ApiClientInterface.class);
        searchView = view.findViewById(R.id.searchView);
        myApplication = MyApplication.getInstance();
        recyclerViewSongs = view.findViewById(R.id.recyclerViewSongs);
        recyclerViewArtist = view.findViewById(R.id.recyclerViewArtist);
        recyclerViewCollection = view.findViewById(R.id.recyclerViewCollection);
        tv_collection = view.findViewById(R.id.tv_collection);
        tvArtist = view.findViewById(R.id.tvArtist);
        tvSongs = view.findViewById(R.id.tvSongs);
        tv_artist_view_all = view.findViewById(R.id.tv_artist_view_all);
        progressBar = view.findViewById(R.id.progressBar);
        ll_content = view.findViewById(R.id.ll_content);
        tv_no_data = view.findViewById(R.id.tv_no_data);
        tv_collection_view_all = view.findViewById(R.id.tv_collection_view_all);
        tv_songs_view_all = view.findViewById(R.id.tv_songs_view_all);
        line_artist = view.findViewById(R.id.line_artist);
        line_collection = view.findViewById(R.id.line_collection);
        shimmerFrameLayout = view.findViewById(R.id.shimmer_view_container);
        img_btn_search = view.findViewById(R.id.img_btn_search);

        // Collections scroll in one horizontal row, artists fill a three-column grid, and songs
        // form a vertical list.
        LinearLayoutManager linearLayoutManagerCollection = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager linearLayoutmanagerSongs = new LinearLayoutManager(
                context, LinearLayoutManager.VERTICAL, false);

        recyclerViewCollection.setLayoutManager(linearLayoutManagerCollection);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerViewArtist.setLayoutManager(gridLayoutManager);
        recyclerViewSongs.setLayoutManager(linearLayoutmanagerSongs);

        // All three sections start hidden and appear only once a search response has content for
        // them.
        setArtistVisibility(false);
        setCollectionVisibility(false);
        setSongVisibility(false);
        showLoader(false);
        // Shows the title of the stored model, while searches use its keyword; the two can differ.
        searchView.setText(myApplication.getSuggestionModel().getTitle());
    }

    private void startShimmerEffect() {
        // The shimmer placeholder stands in for the content until the first search starts.
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmerAnimation();
        ll_content.setVisibility(View.GONE);
    }

    private void stopShimmerEffect() {
        shimmerFrameLayout.stopShimmerAnimation();
        // INVISIBLE rather than GONE keeps the shimmer's layout space while the real content is
        // shown.
        shimmerFrameLayout.setVisibility(View.INVISIBLE);
        ll_content.setVisibility(View.VISIBLE);
    }

    private void callMusicSearchSuggestionApi(String s) {

        System.out.println("isItemSelected = "+isItemSelected);
        // A request pending from before a suggestion was picked: skip it
        if(isItemSelected == true){
            // Clears the flag, so at most one suggestion call is skipped per pick.
            isItemSelected = !isItemSelected;
            return;
        }

        musicSuggestionApiRequest.setSearchkeyword(s);

       apiClientInterface.searchSuggestion(musicSuggestionApiRequest).
                enqueue(new Callback<MusicSuggestionApiResponse>() {
            @Override
            public void onResponse(Call<MusicSuggestionApiResponse> call,
                    Response<MusicSuggestionApiResponse> response) {

                // Drops a response that arrives after the fragment is detached, since the handlers
                // below need context and views.
                if (!isAdded()) {
                    return;
                }

                if(response.isSuccessful()){
                    MusicSuggestionApiResponse musicSuggestionApiResponse = response.body();

                    // Status 1 fills the dropdown. Otherwise the dropdown is left as it was, and
                    // an invalid-token flag of 1 starts a token refresh.
                    if(musicSuggestionApiResponse.getStatus() == 1){
                        setupAdapter(musicSuggestionApiResponse.getSearchSuggestionList());
                    }else{
                        if(musicSuggestionApiResponse.getInvalidToken() == 1){
                            Utils.startTokenRefreshService(context);
                        }
                    }

                }else {
                    // Reached for a non-2xx HTTP reply; onFailure below covers transport errors.
                    new Utils().showToast(context);
                }

            }

            @Override
            public void onFailure(Call<MusicSuggestionApiResponse> call, Throwable t) {
                new Utils().showServerErrorToast(context);
            }
        });
    }


    private void callMusicSearchApi(SuggestionModel sm) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            getMusicSearchResult(sm);
        } else {
            // Offline, nothing else changes: on first load the shimmer keeps running and the
            // loader stays hidden.
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void getMusicSearchResult(SuggestionModel suggestionModel) {

        // The shimmer stops and the loader appears before the request is sent. The model is stored
        // in MyApplication before any reply, so "view all" uses it even if this search fails.
        tv_no_data.setVisibility(View.GONE);
        stopShimmerEffect();
        showLoader(true);
        musicSuggestionApiRequest.setSearchkeyword(suggestionModel.getKeyword());
        musicSuggestionApiRequest.setType(suggestionModel.getType());
        myApplication.setSuggestionModel(suggestionModel);

        apiClientInterface.getMusicSearchResult(musicSuggestionApiRequest).
                enqueue(new Callback<MusicSearchApiResponse>() {
                    @Override
                    public void onResponse(Call<MusicSearchApiResponse> call,
                                           Response<MusicSearchApiResponse> response) {

                        // The loader is hidden before the activity check, so it clears even for a
                        // response that is otherwise ignored.
                        showLoader(false);
                        if (getActivity() == null) {
                            return;
                        }

                        // Re-adds the text watcher after each search, replacing the previous one
                        // as described in addSearchListener.
                        addSearchListener();

                        if (response.isSuccessful()) {
                            musicSearchApiResponse = response.body();
                            // The server's echoed keyword replaces the sent one in both the
                            // request and the stored model. Later "view all" calls and suggestions
                            // use the server's form.
                            musicSuggestionApiRequest.setSearchkeyword(musicSearchApiResponse.getSearchKeyword());
                            myApplication.getSuggestionModel().setKeyword(musicSearchApiResponse.getSearchKeyword());

                            // Each setup method hides or shows its own section; only after all
                            // three does showOrHideContent decide on the empty-results message.
                            setupSongsAdapter();
                            setupCollectionAdapter();
                            setupArtistAdapter();
                            showOrHideContent();
                        } else {
                            new Utils().showToast(context);
                        }

                    }

                    @Override
                    public void onFailure(Call<MusicSearchApiResponse> call, Throwable t) {
                        showLoader(false);
                        new Utils().showServerErrorToast(context);
                    }
                });
    }


    private void showOrHideContent() {

        // The message appears only when all three lists are empty. For example, zero songs and
        // zero artists with one collection still shows the collection section and no message.
        if (musicSearchApiResponse.getSongList().size() == 0 &&
                musicSearchApiResponse.getCollectionList().size() == 0 &&
                musicSearchApiResponse.getArtistList().size() == 0) {
            tv_no_data.setVisibility(View.VISIBLE);
            tv_no_data.setText(getResources().getString(R.string.no_data_found_for_search));
        } else {
            tv_no_data.setVisibility(View.GONE);
        }
    }


    private void showLoader(boolean isShow) {
        if (isShow) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }


    private void setupAdapter(ArrayList<SuggestionModel> searchList) {

        // Titles are copied in list order so that dropdown positions line up with the list stored
        // in the tag below.
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < searchList.size(); i++) {
            titles.add(searchList.get(i).getTitle());
        }

        ArrayAdapter<String> arrAdapter = new ArrayAdapter<>(
                context, android.R.layout.simple_list_item_1, titles);

        searchView.setAdapter(arrAdapter);
        searchView.showDropDown();

        // The tag is replaced on every suggestion response, so a pick always reads the most recent
        // list.
        searchView.setTag(searchList);
    }


    private void setupArtistAdapter() {

        ArrayList<ArtistModel> artistList = musicSearchApiResponse.getArtistList();

        if (artistList != null && artistList.size() > 0) {
            // The heading shows the server's total count, not the list size. For example, 6
            // artists returned with a total of 40 reads "(40)".
            tvArtist.setText(getResources().getString(R.string.artists) +
                    " (" + musicSearchApiResponse.getTotalCount().getArtistCount() + ")");
            setArtistVisibility(true);
        } else {
            setArtistVisibility(false);
        }


        // This runs after setArtistVisibility, which turns the link on, and decides its final
        // state. For example, 6 returned items show the link, while 5 hide it.
        if (artistList.size() > 5) {
            tv_artist_view_all.setVisibility(View.VISIBLE);
        } else {
            tv_artist_view_all.setVisibility(View.GONE);
        }

        artistAdapter = new SearchArtistAdapter(context, artistList);
        recyclerViewArtist.setAdapter(artistAdapter);
    }


    private void setupCollectionAdapter() {

        ArrayList<Collection> collectionList = musicSearchApiResponse.getCollectionList();

        if (collectionList != null && collectionList.size() > 0) {
            // Same scheme as the artists: the heading uses the collection total, and the link
            // below overrides the one set by setCollectionVisibility.
            tv_collection.setText(getResources().getString(R.string.collections) +
                    " (" + musicSearchApiResponse.getTotalCount().getCollectionCount() + ")");
            setCollectionVisibility(true);
        } else {
            setCollectionVisibility(false);
        }


        // "View all" appears only when more than five collections came back in this response.
        if (collectionList.size() > 5) {
            tv_collection_view_all.setVisibility(View.VISIBLE);
        } else {
            tv_collection_view_all.setVisibility(View.GONE);
        }

        collectionAdapter = new SearchCollectionAdapter(context, collectionList);
        recyclerViewCollection.setAdapter(collectionAdapter);
    }


    private void setupSongsAdapter() {

        ArrayList<SongModel> searchSongList = musicSearchApiResponse.getSongList();
        if (searchSongList != null && searchSongList.size() > 0) {
            // The songs heading uses the music total from totalCount.
            tvSongs.setText(getResources().getString(R.string.songs) +
                    " (" + musicSearchApiResponse.getTotalCount().getMusicCount() + ")");
            setSongVisibility(true);
        } else {
            setSongVisibility(false);
        }

        // As with the other sections, more than five songs shows the link, which overrides the
        // visible state just set.
        if (searchSongList.size() > 5) {
            tv_songs_view_all.setVisibility(View.VISIBLE);
        } else {
            tv_songs_view_all.setVisibility(View.GONE);
        }

        // A new adapter is built on every search; updateSearchFragment refreshes whichever one is
        // current.
        songAdapter = new SearchSongAdapter(context, searchSongList );
        recyclerViewSongs.setAdapter(songAdapter);
    }


    /**
     * The divider, heading, list and link are toggled together, so a section is never partly
     * shown.
     */
    private void setCollectionVisibility(boolean isVisible) {
        if (isVisible) {
            line_collection.setVisibility(View.VISIBLE);
            tv_collection.setVisibility(View.VISIBLE);
            recyclerViewCollection.setVisibility(View.VISIBLE);
            tv_collection_view_all.setVisibility(View.VISIBLE);
        } else {
            line_collection.setVisibility(View.GONE);
            tv_collection.setVisibility(View.GONE);
            recyclerViewCollection.setVisibility(View.GONE);
            tv_collection_view_all.setVisibility(View.GONE);
        }
    }

    private void setArtistVisibility(boolean isVisible) {
        if (isVisible) {
            line_artist.setVisibility(View.VISIBLE);
            tvArtist.setVisibility(View.VISIBLE);
            recyclerViewArtist.setVisibility(View.VISIBLE);
            tv_artist_view_all.setVisibility(View.VISIBLE);
        } else {
            tv_artist_view_all.setVisibility(View.GONE);
            line_artist.setVisibility(View.GONE);
            tvArtist.setVisibility(View.GONE);
            recyclerViewArtist.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other two sections, the songs section has no divider line to toggle.
     */
    private void setSongVisibility(boolean isVisible) {
        if (isVisible) {
            tvSongs.setVisibility(View.VISIBLE);
            recyclerViewSongs.setVisibility(View.VISIBLE);
            tv_songs_view_all.setVisibility(View.VISIBLE);
        } else {
            tvSongs.setVisibility(View.GONE);
            recyclerViewSongs.setVisibility(View.GONE);
            tv_songs_view_all.setVisibility(View.GONE);
        }
    }

    /**
     * Called from outside the fragment. It redraws only the song rows, and does nothing before the
     * first successful search has created songAdapter.
     */
    public void updateSearchFragment(){
        if(songAdapter != null){
            songAdapter.notifyDataSetChanged();
        }
    }
}
