/*
 * Binds every collection in a list into home-collection rows showing cover art, artists and title,
 * and uses a collection placeholder image when the art is missing or fails to load. Tapping a card
 * starts the playlist screen for that collection with isArtist false. The row's menu icon opens a
 * collection-options bottom sheet in which add-to-queue and share go to the hosting context
 * through HomeScreenSongClickListener, while every other option only dismisses the sheet. The
 * hosting context must implement that listener, since the constructor casts it.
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

public class ViewAllCollectionAdapter extends RecyclerView.Adapter<ViewAllCollectionAdapter.CustomViewHolder> {

    private LayoutInflater inflater;
    private Context context;

    private RequestOptions requestOptions;
    /**
     * Kept by reference, not copied, so the caller's changes show up after the adapter is
     * notified.
     */
    ArrayList<Collection> instrumentalsList;
    private HomeScreenSongClickListener homeScreenSongClickListener;

    /**
     * The context must implement HomeScreenSongClickListener, or construction fails with
     * ClassCastException. The placeholder and error drawables match the null-image branch in
     * binding.
     */
    public ViewAllCollectionAdapter(Context context, ArrayList<Collection> instrumentalsList) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.instrumentalsList = instrumentalsList;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.icon_collection_placeholder);
        requestOptions.error(R.drawable.icon_collection_placeholder);
        homeScreenSongClickListener = (HomeScreenSongClickListener) context;
    }

    @Override
    @NonNull
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed only for layout params; RecyclerView attaches the row itself, hence
        // attachToRoot false.
        View view = inflater.inflate(R.layout.row_home_collection, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int i) {

        // Final so the listeners created below capture this exact collection and not a later
        // lookup by position.
        final Collection collection = instrumentalsList.get(i);

        if (collection.getImage() != null) {
            Glide.with(context).load(collection.getImage()).apply(requestOptions).into(holder.img_song);
        } else {
            // Setting the placeholder directly also replaces art left behind in a recycled holder.
            holder.img_song.setImageResource(R.drawable.icon_collection_placeholder);
        }

        //Binding Artist and Title Here
        holder.tv_artist.setText(collection.getArtists());
        holder.tv_title.setText(collection.getTitle());
        //Binding Artist and Title Here End

        //Cardview Click Listener
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PlayListActivity.class);
                // The collection id goes in as a String under "playlistId" with "isArtist" false,
                // and the receiving screen has to read those keys with those types.
                intent.putExtra("playlistId", String.valueOf(collection.getId()));
                intent.putExtra("isArtist", false);
                context.startActivity(intent);
            }
        });
        //Cardview Click Listener End

        holder.img_trending_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu works on the collection captured when this row was bound.
                displayCollectionOptions(collection);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Every collection becomes a row with no cap; an empty list yields no rows.
        return instrumentalsList.size();
    }

    /**
     * Looks up the row's views once per inflation; the ids must exist in row_home_collection, and
     * the play/pause image is never set here.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView img_song, img_song_play_pause, img_trending_menu;
        TextView tv_title, tv_artist;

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
     * Creates and shows a fresh bottom sheet on every call. Each option dismisses it first, and
     * only add-to-queue and share then call homeScreenSongClickListener.
     */
    private void displayCollectionOptions(final Collection collection) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        // The sheet is inflated without a parent, so the root element's layout params are not
        // applied.
        final View layout = inflater.inflate(R.layout.layout_collection_options, null);
        mBottomSheetDialog.setContentView(layout);
        mBottomSheetDialog.show();

        LinearLayout ll_play_next = layout.findViewById(R.id.ll_play_next);
        LinearLayout ll_add_to_queue = layout.findViewById(R.id.ll_add_to_queue);
        LinearLayout ll_add_to_music = layout.findViewById(R.id.ll_add_to_music);
        LinearLayout ll_download = layout.findViewById(R.id.ll_download);
        LinearLayout ll_share = layout.findViewById(R.id.ll_share);
        LinearLayout ll_delete_playlist = layout.findViewById(R.id.ll_delete_playlist);
        TextView tv_song_title = layout.findViewById(R.id.tv_song_title);
        TextView tv_close = layout.findViewById(R.id.tv_close);
        // OR-ing in the underline flag keeps whatever paint flags the text view already had.
        tv_close.setPaintFlags(tv_close.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tv_song_title.setText(collection.getTitle());

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

        // Play next, add to music, download and delete only close the sheet here.
        ll_play_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

        ll_add_to_queue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();

                // The collection itself is handed to the listener, which decides how its contents
                // are queued.
                homeScreenSongClickListener.onCollectionAddToQueue(collection);
            }
        });

        ll_add_to_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();

                // Sharing is delegated with the collection captured at bind time.
                homeScreenSongClickListener.onCollectionShare(collection);
            }
        });

        ll_delete_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });
    }
}
