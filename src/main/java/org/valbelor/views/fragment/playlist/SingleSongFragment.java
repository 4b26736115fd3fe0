/*
 * Shows one song's artwork and, when the song has lyric timings, a card with a button that opens
 * LyricDetailActivity. The song arrives as a Parcelable MediaMetaData under the argument
 * "selectedSongToPlay". initWidgets reads it and sets the card's visibility, the click listener
 * checks the lyric timings again, and setupUi loads the artwork with Glide. The order of calls in
 * onCreateView matters, because the later steps both use songModel as set by initWidgets.
 */
package org.valbelor.views.fragment.playlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.valbelor.R;
import org.valbelor.common.Utils;
import org.valbelor.music.MediaMetaData;
import org.valbelor.views.activity.LyricDetailActivity;

public class SingleSongFragment extends Fragment {

    View view;

    private Context context;
    private ImageView img_header;
    private MediaMetaData songModel;
    private CardView card_go_to_lyrics;
    private Button btn_go_to_lyrics;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_single_song, container, false);
        initWidgets();
        initWidgetListener();
        setupUi();
        return view;
    }

    private void initWidgetListener() {
        btn_go_to_lyrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same check that hides the card is repeated here; a song with null or empty
                // lyric timings gets a toast instead of opening the lyrics screen.
                if (songModel.getLyricsTime() != null && !songModel.getLyricsTime().isEmpty()) {
                    Intent intent = new Intent(context, LyricDetailActivity.class);
                    // The full metadata and the lyric timing string are passed as two separate
                    // extras.
                    intent.putExtra("mediaMetaDataContent", songModel);
                    intent.putExtra("lyrics", songModel.getLyricsTime());
                    startActivity(intent);
                } else {
                    new Utils().showToast(context, getResources().getString(R.string.no_lyrics_available));
                }
            }
        });
    }

    private void initWidgets() {
        context = getActivity();
        img_header = view.findViewById(R.id.img_header);
        card_go_to_lyrics = view.findViewById(R.id.card_go_to_lyrics);
        btn_go_to_lyrics = view.findViewById(R.id.btn_go_to_lyrics);
        // The arguments must hold the song under this key, because the next line calls a method on
        // songModel without a null check.
        songModel = getArguments().getParcelable("selectedSongToPlay");
        if (songModel.getLyricsTime() != null && !songModel.getLyricsTime().isEmpty()) {
            card_go_to_lyrics.setVisibility(View.VISIBLE);
        } else {
            card_go_to_lyrics.setVisibility(View.GONE);
        }
    }

    private void setupUi() {
        if (songModel != null) {
            // When there is no artwork, nothing is loaded and the header keeps whatever the layout
            // gives it.
            if (songModel.getMediaArt() != null) {
                Glide.with(context).load(songModel.getMediaArt()).into(img_header);
            }
        }
    }


}
