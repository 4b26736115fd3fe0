/*
 * Shows festival playlists as rows with artwork and a title. Tapping a row opens PlayListActivity
 * for that playlist, and tapping its menu area opens a bottom sheet of collection actions. The
 * queue and share actions are reported to the hosting context, which must implement
 * HomeScreenSongClickListener because the constructor casts the context to it.
 */
package org.valbelor.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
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

public class FestivePlaylistAdapter extends RecyclerView.Adapter<FestivePlaylistAdapter.CustomViewHolder> {

    /**
     * The caller's list is held by reference; its size gives the row count, and its entries are
     * read by position when rows are bound.
     */
    ArrayList<Collection> festivePlaylist;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the Glide placeholder and error image, set once in the constructor and shared by every
     * row.
     */
    private RequestOptions requestOptions;
    HomeScreenSongClickListener homeScreenSongClickListener;

    public FestivePlaylistAdapter(Context context, ArrayList<Collection> festivePlaylist) {
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.festivePlaylist = festivePlaylist;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.icon_collection_placeholder);
        requestOptions.error(R.drawable.icon_collection_placeholder);
        // Throws ClassCastException in the constructor if the context does not implement
        // HomeScreenSongClickListener.
        homeScreenSongClickListener = (HomeScreenSongClickListener) context;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for layout parameters but not attached, because
        // RecyclerView adds it itself.
        View view = inflater.inflate(R.layout.row_festival_playlist, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // The model is held in a final local so the anonymous listeners refer to the item bound at
        // this position.
        final Collection festivePlaylistModel = festivePlaylist.get(position);
        // When the image URL is null, the placeholder is set directly and Glide is not called.
        if(festivePlaylistModel.getImage() != null) Glide.with(context).load(festivePlaylistModel.getImage()).apply(requestOptions).into(holder.img_song);
        else holder.img_song.setImageResource(R.drawable.icon_collection_placeholder);
        holder.tv_title.setText(festivePlaylistModel.getTitle());

        // The whole row root is the tap target for opening the playlist. The menu area below has
        // its own listener for the options sheet.
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, PlayListActivity.class);
                // The playlist id is passed as its String form, and isArtist is false, so
                // PlayListActivity treats it as a collection and not an artist.
                in.putExtra("playlistId",String.valueOf(festivePlaylistModel.getId()));
                in.putExtra("isArtist",false);
                context.startActivity(in);
            }
        });

        holder.ll_menu_otions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayCollectionOptions(festivePlaylistModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return festivePlaylist.size();
    }

    /**
     * Each call creates and shows a new bottom sheet for the given collection. The title label
     * shows the collection title, and each action row first dismisses the sheet.
     */
    private void displayCollectionOptions(final Collection collection) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        // A null parent is used because the sheet's content view gets its container from the
        // dialog.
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
        // The underline flag is added with OR, so any paint flags the label already had are kept.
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
                // Adding to the queue is left to the host activity, which receives the whole
                // Collection object.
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
                // Sharing also goes to the host, after the sheet has been dismissed.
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
     * Caches the row's views when the holder is created, so binding only fills in data and
     * listeners.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView img_song,img_menu;
        TextView tv_title;
        LinearLayout ll_root;
        LinearLayout ll_menu_otions;
        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            img_song = itemView.findViewById(R.id.img_song);
            tv_title = itemView.findViewById(R.id.tv_title);
            img_menu = itemView.findViewById(R.id.img_menu);
            ll_root = itemView.findViewById(R.id.ll_root);
            ll_menu_otions = itemView.findViewById(R.id.ll_menu_otions);
        }
    }
}
