/*
 * Shows collection search results in a RecyclerView, capped at five rows, each with cover art and
 * a title. Tapping a row's card opens PlayListActivity for that collection. Tapping its menu area
 * opens a bottom sheet of actions built by displayCollectionOptions. Queueing and sharing are
 * handed back to the host through HomeScreenSongClickListener, so the context passed to the
 * constructor must implement that interface. The list is held by reference rather than copied, so
 * the caller must notify the adapter after changing it.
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
import org.valbelor.customWidgets.MusicVisualizer;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.views.activity.PlayListActivity;

public class SearchCollectionAdapter extends RecyclerView.Adapter<SearchCollectionAdapter.CustomViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private RequestOptions requestOptions;
    private HomeScreenSongClickListener homeScreenSongClickListener;
    /**
     * Caller-owned result list; getItemCount limits binding to its first five entries.
     */
    private ArrayList<Collection> collectionList;


    /**
     * One RequestOptions is built here and shared by every bind, using the collection placeholder
     * both while loading and when a load fails. The cast of context to HomeScreenSongClickListener
     * throws ClassCastException at construction if the host does not implement it, instead of
     * failing later on the first menu action.
     */
    public SearchCollectionAdapter(Context context, ArrayList<Collection> collectionList) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.collectionList = collectionList;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.icon_collection_placeholder);
        requestOptions.error(R.drawable.icon_collection_placeholder);
        homeScreenSongClickListener = (HomeScreenSongClickListener) context;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false applies the parent's layout params to
        // the row but leaves attaching to RecyclerView, which requires it.
        View view = inflater.inflate(R.layout.row_search_collection, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        Collection collection = collectionList.get(position);
        // A null image URL skips Glide entirely and shows the same placeholder directly.
        if (collection.getImage() != null) {
            Glide.with(context).load(collection.getImage()).apply(requestOptions).into(holder.img_song);
        } else {
            holder.img_song.setImageResource(R.drawable.icon_collection_placeholder);
        }

        holder.tv_title.setText(collection.getTitle());


        // Listeners are set again on every bind because holders are recycled. Each anonymous class
        // captures the collection bound at that moment, so a click acts on the item the holder
        // last showed.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, PlayListActivity.class);
                // The id is sent as a String under "playlistId", and "isArtist" is false because a
                // collection, not an artist, is being opened.
                i.putExtra("playlistId",String.valueOf(collection.getId()));
                i.putExtra("isArtist",false);
                context.startActivity(i);
            }
        });
        holder.ll_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the options sheet for this row's collection only; nothing in the adapter's
                // list changes.
                displayCollectionOptions(collection);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is capped at five. The first test returns 5 when the size exceeds 5, and the
        // two later tests repeat that same condition, so any smaller size falls through unchanged.
        // For example, 8 results give 5 rows, 3 results give 3, and an empty list gives 0.
        return collectionList.size() > 5 ? 5 : collectionList.size() > 5 ? collectionList.size() : collectionList.size() > 5 ? 0 : collectionList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView img_song;
        TextView tv_title;
        TextView tv_artist;
        CardView cardView;
        ImageView img_song_play_pause;
        MusicVisualizer musicVisualizer;
        LinearLayout ll_menu;

        /**
         * Each row's views are found once when the holder is created, so binds reuse these
         * references.
         */
        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            img_song = itemView.findViewById(R.id.img_song);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_artist = itemView.findViewById(R.id.tv_artist);
            cardView = itemView.findViewById(R.id.cardView);
            musicVisualizer = itemView.findViewById(R.id.musicVisualizer);
            img_song_play_pause = itemView.findViewById(R.id.img_song_play_pause);
            ll_menu = itemView.findViewById(R.id.ll_menu);
        }
    }

    /**
     * Each menu tap builds a new sheet from layout_collection_options and shows it. The buttons
     * are then wired on the same pass, before any tap on them can be handled.
     */
    private void displayCollectionOptions(Collection collection) {
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        View view = inflater.inflate(R.layout.layout_collection_options, null);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();
        LinearLayout ll_play_next, ll_add_to_queue, ll_add_to_music, ll_download, ll_share, ll_delete_playlist;
        TextView tv_close, tv_song_title;
        ll_play_next = view.findViewById(R.id.ll_play_next);
        ll_add_to_queue = view.findViewById(R.id.ll_add_to_queue);
        ll_add_to_music = view.findViewById(R.id.ll_add_to_music);
        ll_download = view.findViewById(R.id.ll_download);
        ll_share = view.findViewById(R.id.ll_share);
        ll_delete_playlist = view.findViewById(R.id.ll_delete_playlist);

        tv_song_title = view.findViewById(R.id.tv_song_title);

        tv_close = view.findViewById(R.id.tv_close);
        // OR-ing the underline flag into the current paint flags keeps any flags already set on
        // the close label.
        tv_close.setPaintFlags(tv_close.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_song_title.setText(collection.getTitle());

        //Listeners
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
                // The sheet is dismissed before the host callback runs, so anything the host shows
                // next does not appear under an open sheet.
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
                // Only the tapped collection is passed to the host's share callback.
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
