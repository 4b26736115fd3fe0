/*
 * Shows a list of Collection entries as cards, each with artwork, title and artists, and offers
 * two actions per card. Tapping the card opens PlayListActivity for that collection's id. Tapping
 * the menu icon opens a bottom sheet of options, two of which pass the collection to the host
 * screen through HomeScreenSongClickListener. The host is the Context itself, cast once in the
 * constructor, so one Context serves inflation, image loading, starting activities and callbacks.
 * Rows are recycled, so onBindViewHolder resets every view it fills from the current entry.
 */
package org.valbelor.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.valbelor.R;
import org.valbelor.commonInterfaces.HomeScreenSongClickListener;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.views.activity.PlayListActivity;

public class ViewAllSearchCollectionAdapter extends RecyclerView.Adapter<ViewAllSearchCollectionAdapter.CustomViewHolder>{

    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list is held by reference, not copied, so binding and the count reflect
     * whatever the caller later puts in it once the adapter is notified.
     */
    ArrayList<Collection> instrumentalsList;
    private HomeScreenSongClickListener homeScreenSongClickListener;

    /**
     * Built once in the constructor and reused for every artwork load, so the collection
     * placeholder shows while loading and again if the load fails.
     */
    private RequestOptions requestOptions;

    /**
     * Precondition: context must implement HomeScreenSongClickListener, or the cast at the end
     * throws ClassCastException while the adapter is being built.
     */
    public ViewAllSearchCollectionAdapter(Context context, ArrayList<Collection> instrumentalsList) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.instrumentalsList = instrumentalsList;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.icon_collection_placeholder);
        requestOptions.error(R.drawable.icon_collection_placeholder);

        // There is no setter for the listener, so this cast is the only place the callbacks get
        // their target.
        homeScreenSongClickListener = (HomeScreenSongClickListener) context;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params while leaving attachment to the RecyclerView.
        View view = inflater.inflate(R.layout.row_home_collection, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder viewHolder, int i) {
        // Declared final so the click listeners capture this exact entry rather than an index.
        final Collection collection = instrumentalsList.get(i);

        // With no image URL the placeholder is set directly, which also overwrites artwork left on
        // a recycled holder by an earlier row.
        if (collection.getImage() != null) {
            Glide.with(context).load(collection.getImage()).apply(requestOptions).into(viewHolder.img_song);
        } else {
            viewHolder.img_song.setImageResource(R.drawable.icon_collection_placeholder);
        }
        viewHolder.tv_artist.setText(collection.getArtists());
        viewHolder.tv_title.setText(collection.getTitle());

        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlayListActivity.class);
                // The id is sent as text, for example 42 becomes "42", together with isArtist set
                // to false.
                intent.putExtra("playlistId", String.valueOf(collection.getId()));
                intent.putExtra("isArtist", false);
                context.startActivity(intent);
            }
        });

        viewHolder.img_trending_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayCollectionOptions(collection);
            }
        });
    }

    @Override
    public int getItemCount() {
        return instrumentalsList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder{
        ImageView img_song, img_song_play_pause, img_trending_menu;
        CardView cardView;
        TextView tv_title, tv_artist;

        /**
         * Each child is looked up once per holder, so binding does not repeat findViewById;
         * img_song_play_pause is found here but this adapter's binding never sets it.
         */
        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            img_song = itemView.findViewById(R.id.img_song);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_artist = itemView.findViewById(R.id.tv_artist);
            img_song_play_pause = itemView.findViewById(R.id.img_song_play_pause);
            img_trending_menu = itemView.findViewById(R.id.img_trending_menu);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }

    /**
     * Builds a new bottom sheet from layout_collection_options on each menu tap, titled with the
     * collection name. Every option dismisses the sheet, and only add-to-queue and share pass the
     * collection on to the host.
     */
    private void displayCollectionOptions(final Collection collection){
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        // No parent is given here; setContentView places the view inside the dialog.
        View sheetView = inflater.inflate(R.layout.layout_collection_options, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
        LinearLayout ll_play_next = sheetView.findViewById(R.id.ll_play_next);
        LinearLayout ll_add_to_queue = sheetView.findViewById(R.id.ll_add_to_queue);
        LinearLayout ll_add_to_music = sheetView.findViewById(R.id.ll_add_to_music);
        LinearLayout ll_download = sheetView.findViewById(R.id.ll_download);
        LinearLayout ll_share = sheetView.findViewById(R.id.ll_share);
        LinearLayout ll_delete_playlist = sheetView.findViewById(R.id.ll_delete_playlist);

        TextView tv_song_title = sheetView.findViewById(R.id.tv_song_title);
        TextView tv_close = sheetView.findViewById(R.id.tv_close);
        // OR-ing keeps the label's existing paint flags and adds underlining.
        tv_close.setPaintFlags(tv_close.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tv_song_title.setText(collection.getTitle());

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        ll_play_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        ll_add_to_queue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is closed before the host callback runs.
                mBottomSheetDialog.dismiss();
                homeScreenSongClickListener.onCollectionAddToQueue(collection);
            }
        });
        ll_add_to_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                homeScreenSongClickListener.onCollectionShare(collection);
            }
        });
        ll_delete_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
    }
}
