/*
 * Shows event-related playlist collections as cards in a RecyclerView list, each with its artwork,
 * artists and title. Tapping a card opens PlayListActivity for that collection, and tapping its
 * menu icon opens a bottom sheet of collection actions. The add-to-queue and share actions are
 * passed back to the hosting context through CalendarInterface. The hosting context must implement
 * CalendarInterface, because the constructor casts it.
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
import org.valbelor.commonInterfaces.CalendarInterface;
import org.valbelor.commonInterfaces.HomeScreenSongClickListener;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.views.activity.PlayListActivity;

public class EventRelatedPlaylistAdapter extends RecyclerView.Adapter<EventRelatedPlaylistAdapter.CustomViewHolder> {

    /**
     * Shared Glide options built once in the constructor, so every row uses the same placeholder
     * while loading and after a failed load.
     */
    private RequestOptions requestOptions;
    /**
     * The caller's list is stored by reference, not copied, so it decides both the row count and
     * the content of each row.
     */
    ArrayList<Collection> instrumentalsList;
    private Context context;
    private LayoutInflater inflater;
    private CalendarInterface calendarInterface;
    private HomeScreenSongClickListener homeScreenSongClickListener;

    public EventRelatedPlaylistAdapter(Context context, ArrayList<Collection> instrumentalsList) {
        this.context = context;
        // The inflater is taken from the given context once and reused for rows and for the
        // options sheet.
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.instrumentalsList = instrumentalsList;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.icon_collection_placeholder);
        requestOptions.error(R.drawable.icon_collection_placeholder);
        // Throws ClassCastException at construction if the context does not implement
        // CalendarInterface. This fails fast instead of failing later when the user picks a queue
        // or share action.
        calendarInterface = (CalendarInterface) context;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed for layout parameters, with attachToRoot false, because
        // RecyclerView attaches the row itself.
        final View view = inflater.inflate(R.layout.row_event_playlist, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, final int position) {
        // The item is captured as final so the click listeners below act on the collection bound
        // at this moment.
        final Collection collection = instrumentalsList.get(position);
        // A null image URL skips Glide and sets the placeholder directly, so the row never tries
        // to load a missing address.
        if(collection.getImage() != null) Glide.with(context).load(collection.getImage()).apply(requestOptions).into(holder.img_song);
        else holder.img_song.setImageResource(R.drawable.icon_collection_placeholder);
        holder.tv_artist.setText(collection.getArtists());
        holder.tv_title.setText(collection.getTitle());

        // Listeners are set again on every bind, so a recycled holder always acts on its current
        // item rather than an earlier one.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, PlayListActivity.class);
                // The id is sent as a String extra; for example, id 42 is sent as "42". The
                // isArtist flag is false because this row is a collection, not an artist.
                in.putExtra("playlistId",String.valueOf(collection.getId()));
                in.putExtra("isArtist",false);
                context.startActivity(in);
            }
        });

        holder.img_menu.setOnClickListener(new View.OnClickListener() {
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
     * Builds a new bottom sheet on each call and wires its rows to the given collection. Each
     * action dismisses the sheet before doing any further work.
     */
    private void displayCollectionOptions(final Collection collection) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        // The view is inflated with a null parent because the dialog provides the container when
        // setContentView is called.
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
        // OR-ing in the underline flag keeps the paint flags already set on the close label.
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
                // The queue request is delegated to the host through CalendarInterface; this
                // adapter never touches the queue itself.
                calendarInterface.onCollectionAddToQueue(collection);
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
                calendarInterface.onCollectionShare(collection);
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
     * Looks up the row's views once, when the row is inflated, so that each later bind reuses
     * these references instead of searching the layout again.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView img_song,img_menu,img_song_play_pause;
        TextView tv_title,tv_artist;
        CardView cardView;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            img_song = itemView.findViewById(R.id.img_song);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_artist = itemView.findViewById(R.id.tv_artist);
            img_song_play_pause = itemView.findViewById(R.id.img_song_play_pause);
            img_menu = itemView.findViewById(R.id.img_menu);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }
}
