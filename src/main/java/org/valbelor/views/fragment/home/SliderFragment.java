/*
 * Shows one banner image for a slider entry passed in the arguments, and acts on a tap according
 * to the entry's type. The host activity supplies the song click listener in onAttach.
 * onCreateView reads the entry in initWidgets, sets the tap handler and loads the image. A song
 * entry is passed to the host, while collection and station entries open their detail screens with
 * the entry's reference id.
 */
package org.valbelor.views.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.valbelor.R;
import org.valbelor.commonInterfaces.HomeScreenSongClickListener;
import org.valbelor.constants.Constants;
import org.valbelor.models.responseModels.homeModels.browse.SliderModel;
import org.valbelor.views.activity.PlayListActivity;
import org.valbelor.views.activity.StationDetailAcivity;

/**
 * slider fragment for show sliders
 */

public class SliderFragment extends Fragment {
    View view;
    private ImageView img_header;
    private Context context;
    private SliderModel sliderModel;
    HomeScreenSongClickListener songClickListener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement HomeScreenSongClickListener; otherwise this cast throws
        // ClassCastException when the fragment attaches.
        songClickListener =(HomeScreenSongClickListener)context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_slider, container, false);
        initWidgets();
        initWidgetListener();
        setupContentInUI();
        return view;
    }

    private void initWidgetListener() {
        img_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    handleClick();
            }
        });
    }

    private void handleClick() {
        // A type that matches none of the three slider constants leaves the tap with no effect.
        switch (sliderModel.getType()) {

            case Constants.SLIDER_TYPE_SONG:
                // A song entry that carries no song model is ignored rather than passed to the
                // host.
                if (sliderModel.getSongModel() != null) {
                    songClickListener.onSongClicked(sliderModel.getSongModel());
                }
                break;

            case Constants.SLIDER_TYPE_COLLECTION:
                Intent intent = new Intent(context, PlayListActivity.class);
                // The numeric reference id is converted to a String before it is put in the extra.
                intent.putExtra("playlistId", String.valueOf(sliderModel.getReferenceId()));
                intent.putExtra("isArtist", false);
                context.startActivity(intent);
                break;

            case Constants.SLIDER_TYPE_STATION:
                Intent stationIntent = new Intent(context, StationDetailAcivity.class);
                stationIntent.putExtra("stationId", String.valueOf(sliderModel.getReferenceId()));
                context.startActivity(stationIntent);
                break;
        }

    }

    private void initWidgets() {
        context = getActivity();
        // The entry must be stored as a Serializable under "sliderObj"; a fragment with no
        // arguments bundle throws here.
        sliderModel = (SliderModel)getArguments().getSerializable("sliderObj");
        img_header = view.findViewById(R.id.img_header);
    }

    private void setupContentInUI() {
        // A null entry leaves the image view as the layout defines it.
        if (sliderModel != null) {
            if (sliderModel.getImage() != null) {
                RequestOptions requestOptions = new RequestOptions();
                // The banner placeholder shows while Glide loads and stays in place if the load
                // fails.
                requestOptions.placeholder(R.drawable.icon_banner_placeholder);
                requestOptions.error(R.drawable.icon_banner_placeholder);
                Glide.with(context)
                        .load(sliderModel.getImage())
                        .apply(requestOptions)
                        .into(img_header);
            } else {
                // With no image URL, Glide is skipped and the placeholder is set as the view's
                // background instead.
                img_header.setBackgroundResource(R.drawable.icon_banner_placeholder);
            }
        }
    }
}
