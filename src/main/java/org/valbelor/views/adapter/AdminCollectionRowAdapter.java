/*
 * Binds one horizontal row of collections, each showing its image and title, and handles a tap on
 * the item apart from a tap on its menu. An item tap goes to the host listener when the collection
 * has a group, and otherwise opens PlayListActivity for the collection's id. A menu tap builds a
 * bottom sheet of options for that collection. In that sheet, add-to-queue and share call the host
 * listener after closing it, and the other options only close it. The host context must implement
 * HomeScreenSongClickListener, since the constructor casts it.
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

/**
 * Holds the caller's list directly and reads it on each bind, so that list's size is the item
 * count.
 */
public class AdminCollectionRowAdapter extends RecyclerView.Adapter<AdminCollectionRowAdapter.CustomViewHolder> {
    private Context context;
    ArrayList<Collection> festivePlaylist;
    private LayoutInflater inflater;
    private RequestOptions requestOptions;
    HomeScreenSongClickListener homeScreenSongClickListener;

    public AdminCollectionRowAdapter(Context context, ArrayList<Collection> festivePlaylist) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.festivePlaylist = festivePlaylist;
        // Placeholder and error use the same drawable, so an image still loading and one that
        // failed look alike.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.icon_collection_placeholder);
        requestOptions.error(R.drawable.icon_collection_placeholder);
        // Throws ClassCastException when the context does not implement the listener interface.
        homeScreenSongClickListener = (HomeScreenSongClickListener) context;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_collection_group_child, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        final Collection festivePlaylistModel = festivePlaylist.get(position);

        // A null image clears the row's pending load and sets the placeholder. Otherwise Glide
        // loads the image, and the same placeholder is shown while loading and on error.
        if (festivePlaylistModel.getImage() != null)
            Glide.with(context).load(festivePlaylistModel.getImage()).apply(requestOptions).into(holder.img_song);
        else {
            // Clearing cancels any load started for this view by an earlier bind, so a late image
            // cannot replace the placeholder in a recycled row.
            Glide.with(context).clear(holder.img_song);
            holder.img_song.setImageResource(R.drawable.icon_collection_placeholder);
        }

        holder.tv_title.setText(festivePlaylistModel.getTitle());
        // Both click listeners are replaced on each bind and capture this position's collection.
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty group falls through to the playlist screen; for example, an
                // empty group with id 42 opens PlayListActivity with playlistId as the String "42"
                // and isArtist false.
                if (festivePlaylistModel.getGroup() != null && !festivePlaylistModel.getGroup().isEmpty()) {
                    homeScreenSongClickListener.onVedasAdminCollectionClicked(festivePlaylistModel.getGroup());
                } else {
                    Intent intent = new Intent(context, PlayListActivity.class);
                    intent.putExtra("playlistId", String.valueOf(festivePlaylistModel.getId()));
                    intent.putExtra("isArtist", false);
                    context.startActivity(intent);
                }
            }
        });

        holder.ll_menu_otions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayCollectionOptions(festivePlaylistModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return festivePlaylist.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView img_song, img_menu;
        TextView tv_title;
        LinearLayout ll_root, ll_menu_otions;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            img_song = itemView.findViewById(R.id.img_song);
            tv_title = itemView.findViewById(R.id.tv_title);
            img_menu = itemView.findViewById(R.id.img_menu);
            ll_root = itemView.findViewById(R.id.ll_root);
            ll_menu_otions = itemView.findViewById(R.id.ll_menu_otions);
        }
    }

    /**
     * display option menu when user click on collection menu
     *
     * @param festivePlaylistModel collection model object
     */
    private void displayCollectionOptions(final Collection festivePlaylistModel) {
        // A new sheet is created on every menu tap and shown before its listeners are set, which
        // all happens within the same click on the main thread, before any option can be pressed.
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        // Inflated with no parent because the dialog supplies the container through
        // setContentView.
        View sheetView = inflater.inflate(R.layout.layout_collection_options, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();

        LinearLayout llPlayNext = sheetView.findViewById(R.id.ll_play_next);
        LinearLayout llAddToQueue = sheetView.findViewById(R.id.ll_add_to_queue);
        LinearLayout llAddToMusic = sheetView.findViewById(R.id.ll_add_to_music);
        LinearLayout llDownload = sheetView.findViewById(R.id.ll_download);
        LinearLayout llShare = sheetView.findViewById(R.id.ll_share);
        LinearLayout llDeletePlaylist = sheetView.findViewById(R.id.ll_delete_playlist);


        TextView tvSongTitle = sheetView.findViewById(R.id.tv_song_title);
        TextView tvClose = sheetView.findViewById(R.id.tv_close);
        // OR-ing the flag adds underlining while keeping the paint flags already set.
        tvClose.setPaintFlags(tvClose.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvSongTitle.setText(festivePlaylistModel.getTitle());

        //close bottom option sheet dialog
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });


        // Play next only closes the sheet, and no listener call is made.
        llPlayNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        llAddToQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // The sheet is dismissed first, then the collection captured by this sheet is
                // passed to the host.
                homeScreenSongClickListener.onCollectionAddToQueue(festivePlaylistModel);
            }
        });

        // Add to music, download and delete each only close the sheet.
        llAddToMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        llDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // Share passes the same captured collection to the host after closing the sheet.
                homeScreenSongClickListener.onCollectionShare(festivePlaylistModel);
            }
        });

        llDeletePlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
    }
}
