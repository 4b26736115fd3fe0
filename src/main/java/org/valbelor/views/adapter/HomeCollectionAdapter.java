/*
 * Shows home-screen collections as cards with artwork, artists and title. A card whose group value
 * is non-empty is handed to the hosting context by that group; otherwise the card opens
 * PlayListActivity for the collection. The menu icon opens a bottom sheet whose queue and share
 * actions go to the host. The host context must implement HomeScreenSongClickListener, because the
 * constructor casts it.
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

public class HomeCollectionAdapter extends RecyclerView.Adapter<HomeCollectionAdapter.CustomViewHolder> {

    /**
     * Built once in the constructor: the collection placeholder is shown while an image loads and
     * again if it fails.
     */
    private RequestOptions requestOptions;
    /**
     * The caller's list is stored without copying; its size and its entries by position drive the
     * rows.
     */
    ArrayList<Collection> instrumentalsList;
    private Context context;
    private LayoutInflater inflater;
    HomeScreenSongClickListener homeScreenSongClickListener;

    public HomeCollectionAdapter(Context context, ArrayList<Collection> instrumentalsList) {
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.instrumentalsList = instrumentalsList;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.icon_collection_placeholder);
        requestOptions.error(R.drawable.icon_collection_placeholder);
        // Fails with ClassCastException at construction if the context does not implement
        // HomeScreenSongClickListener.
        homeScreenSongClickListener = (HomeScreenSongClickListener) context;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout parameters, with attachment left
        // to RecyclerView.
        final View view = inflater.inflate(R.layout.row_home_collection, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, final int position) {
        // Captured as final so the listeners set below act on this collection, not on whatever the
        // holder shows after it is recycled.
        final Collection collection = instrumentalsList.get(position);
        // A null image URL bypasses Glide and shows the placeholder at once.
        if(collection.getImage() != null) Glide.with(context).load(collection.getImage()).apply(requestOptions).into(holder.img_song);
        else holder.img_song.setImageResource(R.drawable.icon_collection_placeholder);
        holder.tv_artist.setText(collection.getArtists());
        holder.tv_title.setText(collection.getTitle());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks are needed: a null group or an empty group ("") falls through to
                // opening the playlist, and any other value routes the tap to the host with that
                // group string.
                if(collection.getGroup() != null && !collection.getGroup().isEmpty()) {
                    homeScreenSongClickListener.onVedasAdminCollectionClicked(collection.getGroup());
                }
                else {
                    Intent in = new Intent(context, PlayListActivity.class);
                    // The collection id is sent as a String, and isArtist false marks it as a
                    // collection for PlayListActivity.
                    in.putExtra("playlistId", String.valueOf(collection.getId()));
                    in.putExtra("isArtist", false);
                    context.startActivity(in);
                }
            }
        });

        // The trending-menu icon is the only view that opens the options sheet for this row.
        holder.img_trending_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayCollectionOptions(collection);
            }
        });

    }

    @Override
    public int getItemCount() {
        return instrumentalsList.size();
    }

    /**
     * Creates and shows a new bottom sheet for the given collection on each call. Each action row
     * dismisses the sheet first, so the host callback runs after it has closed.
     */
    private void displayCollectionOptions(final Collection collection) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        // Inflated with a null parent, since the dialog supplies the container through
        // setContentView.
        View view = inflater.inflate(R.layout.layout_collection_options, null);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();

        LinearLayout ll_play_next = view.findViewById(R.id.ll_play_next);
        LinearLayout ll_add_to_queue = view.findViewById(R.id.ll_add_to_queue);
        LinearLayout ll_add_to_music = view.findViewById(R.id.ll_add_to_music);
        LinearLayout ll_download = view.findViewById(R.id.ll_download);
        LinearLayout ll_share = view.findViewById(R.id.ll_share);
        LinearLayout ll_delete_playlist = view.findViewById(R.id.ll_delete_playlist);
        TextView tv_song_title = view.findViewById(R.id.tv_song_title);
        TextView tv_close = view.findViewById(R.id.tv_close);
        // The underline is OR-ed into the existing paint flags so the label's other text flags are
        // kept.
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
                mBottomSheetDialog.dismiss();
                // The host receives the full Collection and carries out the queue addition.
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
                // Sharing is delegated to the host in the same way, after the sheet is dismissed.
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

    /**
     * Resolves the row's views once per inflated row; the menu icon here uses the
     * img_trending_menu id rather than img_menu.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView img_song,img_trending_menu,img_song_play_pause;
        TextView tv_title,tv_artist;
        CardView cardView;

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
}
