/*
 * Shows a list of playlist collections as cards, each with artwork, title, optional artist line
 * and a song count, and routes taps to the host screen or to a subclass. The constructor fixes the
 * inflater, the Glide placeholder and error options and the click listener, all taken from the
 * Context it is given. onBindViewHolder fills each recycled row and attaches two listeners.
 * Tapping the card opens the playlist screen, and tapping the menu icon opens a bottom sheet built
 * by displayCollectionOptions. Most sheet actions go to the Context's HomeScreenSongClickListener
 * callbacks, while edit goes to the abstract onCollectionEdit.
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

/**
 * Abstract only because of onCollectionEdit, so every concrete subclass must decide what editing a
 * collection does.
 */
public abstract class MyMusicCollectionAdapter extends RecyclerView.Adapter<MyMusicCollectionAdapter.CustomViewHolder> {
    /**
     * Built once and shared by every Glide load, so all rows use the same collection placeholder
     * image while loading and when a load fails.
     */
    private RequestOptions requestOptions;
    private LayoutInflater inflater;
    private Context context;
    private HomeScreenSongClickListener homeScreenSongClickListener;

    /**
     * Holds the caller's list object itself, so getItemCount and onBindViewHolder read whatever
     * the caller has put in it.
     */
    ArrayList<Collection> instrumentalsList;

    public MyMusicCollectionAdapter(Context context, ArrayList<Collection> instrumentalsList) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.instrumentalsList = instrumentalsList;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.icon_collection_placeholder);
        requestOptions.error(R.drawable.icon_collection_placeholder);
        // The Context must implement HomeScreenSongClickListener, otherwise constructing the
        // adapter throws ClassCastException.
        homeScreenSongClickListener = (HomeScreenSongClickListener) this.context;
    }


    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false gives the row its layout params from the
        // RecyclerView, and leaves attaching the row to the RecyclerView.
        View row = inflater.inflate(R.layout.row_home_collection_my_music, parent, false);
        return new CustomViewHolder(row);
    }


    /**
     * Looks up each child view once per inflated row, so later binds of the recycled row reuse the
     * stored references.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView img_song;
        TextView tv_title, tv_artist, tv_song_count;
        ImageView img_song_play_pause, img_trending_menu;
        CardView cardView;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            img_song = itemView.findViewById(R.id.img_song);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_artist = itemView.findViewById(R.id.tv_artist);
            tv_song_count = itemView.findViewById(R.id.tv_song_count);
            img_song_play_pause = itemView.findViewById(R.id.img_song_play_pause);
            img_trending_menu = itemView.findViewById(R.id.img_trending_menu);
            cardView = itemView.findViewById(R.id.cardView);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder holder, final int position) {
        // The position comes from the RecyclerView and must be within 0 to getItemCount() minus 1,
        // which is the size of instrumentalsList.
        final Collection collection = instrumentalsList.get(position);


        // A null image skips Glide and sets the placeholder directly, so a recycled row never
        // keeps the artwork of the item it showed before.
        if (collection.getImage() != null) {
            Glide.with(context).load(collection.getImage()).apply(requestOptions).into(holder.img_song);
        } else {
            holder.img_song.setImageResource(R.drawable.icon_collection_placeholder);
        }

        // Visibility is set in both branches because a recycled holder may still carry GONE or
        // VISIBLE from its previous item. An empty artist string hides the line just as null does.
        if (collection.getArtists() != null && !collection.getArtists().isEmpty()) {
            holder.tv_artist.setVisibility(View.VISIBLE);
            holder.tv_artist.setText(collection.getArtists());

        } else {
            holder.tv_artist.setVisibility(View.GONE);
        }

        holder.tv_title.setText(collection.getTitle());
        // The count is turned into text before the localized word is appended. For example,
        // getTotalCount 12 gives "12", a space, then the text of R.string.songs1.
        holder.tv_song_count.setText(String.valueOf(collection.getTotalCount()) + " " + context.getResources().getString(R.string.songs1));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The playlist screen reads the id as a String under "playlistId", and isArtist
                // false marks it as a user playlist rather than an artist page.
                Intent intent = new Intent(context, PlayListActivity.class);
                intent.putExtra("playlistId", String.valueOf(collection.getId()));
                intent.putExtra("isArtist", false);
                context.startActivity(intent);
            }
        });

        // The listener captures the bound collection, so the sheet always acts on the item this
        // row showed when it was last bound.
        holder.img_trending_menu.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Builds a fresh bottom sheet on every tap. Each option dismisses the sheet first and then
     * performs its action.
     */
    private void displayCollectionOptions(Collection collection) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        // The dialog supplies the container, so no parent is given. setContentView then places the
        // view inside the sheet.
        View bottomSheetView = inflater.inflate(R.layout.layout_collection_options, null);
        mBottomSheetDialog.setContentView(bottomSheetView);
        mBottomSheetDialog.show();

        LinearLayout ll_play_next, ll_add_to_queue, ll_add_to_my_music, ll_download, ll_share, ll_delete;
        ll_play_next = bottomSheetView.findViewById(R.id.ll_play_next);
        ll_add_to_queue = bottomSheetView.findViewById(R.id.ll_add_to_queue);
        ll_add_to_my_music = bottomSheetView.findViewById(R.id.ll_add_to_music);
        ll_download = bottomSheetView.findViewById(R.id.ll_download);
        ll_share = bottomSheetView.findViewById(R.id.ll_share);
        ll_delete = bottomSheetView.findViewById(R.id.ll_delete_playlist);

        LinearLayout ll_add_more_songs = bottomSheetView.findViewById(R.id.ll_add_more_songs);
        LinearLayout ll_edit_playlist = bottomSheetView.findViewById(R.id.ll_edit_playlist);

        // Forces on the rows that apply only to user-owned collections: delete, add more songs,
        // add to my music and edit.
        ll_delete.setVisibility(View.VISIBLE);
        ll_add_more_songs.setVisibility(View.VISIBLE);
        ll_add_to_my_music.setVisibility(View.VISIBLE);
        ll_edit_playlist.setVisibility(View.VISIBLE);


        final TextView tv_song_title, tv_close;
        tv_song_title = bottomSheetView.findViewById(R.id.tv_song_title);
        tv_close = bottomSheetView.findViewById(R.id.tv_close);
        // Ors in the underline flag so that the paint flags the TextView already has are kept.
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
                // Hands the whole collection to the host, which decides how its songs are queued.
                homeScreenSongClickListener.onCollectionAddToQueue(collection);

            }
        });
        ll_add_to_my_music.setOnClickListener(new View.OnClickListener() {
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

        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mBottomSheetDialog.dismiss();
                // Only reports the selection to the host. The list is not changed here, so
                // removing the item and refreshing the adapter is left to the host.
                homeScreenSongClickListener.onUserCollectionDeleteSelected(collection);
            }
        });

        ll_add_more_songs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mBottomSheetDialog.dismiss();
                homeScreenSongClickListener.onAddMoreSongsToCollection(collection);
            }
        });

        ll_edit_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();

                // Unlike the other actions, edit goes to the subclass rather than to the host
                // listener.
                onCollectionEdit(collection);

            }
        });

    }

    abstract public void onCollectionEdit(Collection collection);
}
