/*
 * Shows a list of collections as rows, each with a cover picture, a title, a tap action and an
 * options menu. RecyclerView calls onCreateViewHolder to inflate a row and cache its views, then
 * onBindViewHolder to fill that row from the list entry at its position and attach listeners. A
 * tap either hands the entry's group to the host through HomeScreenSongClickListener or opens
 * PlayListActivity, and the menu area opens a bottom sheet built by displayCollectionOptions. The
 * one context passed in inflates views, scopes Glide loads, starts activities and receives
 * callbacks, so it must implement that listener.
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

public class AdminCollectionRowAdapterV2 extends RecyclerView.Adapter<AdminCollectionRowAdapterV2.CustomViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so the caller's later changes show up in getItemCount and
     * binding, though RecyclerView only redraws after it is notified.
     */
    ArrayList<Collection> festivePlaylist;
    /**
     * Shared by every Glide load here: the collection placeholder shows while loading and again if
     * the load fails.
     */
    private RequestOptions requestOptions;
    HomeScreenSongClickListener homeScreenSongClickListener;

    public AdminCollectionRowAdapterV2(Context context, ArrayList<Collection> festivePlaylist) {
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.festivePlaylist = festivePlaylist;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.icon_collection_placeholder);
        requestOptions.error(R.drawable.icon_collection_placeholder);
        // The cast throws ClassCastException at construction unless the context implements
        // HomeScreenSongClickListener, so the adapter must be built with an implementing context
        // such as the host activity.
        homeScreenSongClickListener = (HomeScreenSongClickListener) context;

    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while passing the parent
        // still lets the row's XML layout params resolve.
        View view = inflater.inflate(R.layout.row_collection_group_childv2, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        Collection festivePlaylistModel = festivePlaylist.get(position);
        // A null image URL skips Glide and sets the placeholder directly, which also replaces any
        // picture left in a recycled row.
        if (festivePlaylistModel.getImage() != null) {
            Glide.with(context)
                    .load(festivePlaylistModel.getImage())
                    .apply(requestOptions)
                    .into(holder.img_song);
        } else {
            holder.img_song.setImageResource(R.drawable.icon_collection_placeholder);
        }
        holder.tv_title.setText(festivePlaylistModel.getTitle());
        // Listeners are set again on each bind, so a recycled row acts on its current entry rather
        // than on the one it showed before.
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty group goes to the host callback, and a null or empty group opens
                // PlayListActivity instead; for example id 42 with no group starts it with
                // playlistId "42" and isArtist false.
                if (festivePlaylistModel.getGroup() != null && !festivePlaylistModel.getGroup().isEmpty()){
                    homeScreenSongClickListener.onVedasAdminCollectionClicked(festivePlaylistModel.getGroup());
                } else{
                    Intent intent = new Intent(context, PlayListActivity.class);
                    intent.putExtra("playlistId", String.valueOf(festivePlaylistModel.getId()));
                    intent.putExtra("isArtist", false);
                    context.startActivity(intent);
                }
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
     * Looks up each child view once per inflated row so that binding only reads fields; the ids
     * must exist in row_collection_group_childv2 or the fields are null and binding fails.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView img_song;
        TextView tv_title;
        ImageView img_menu;
        LinearLayout ll_root,ll_menu_otions;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            img_song = itemView.findViewById(R.id.img_song);
            tv_title = itemView.findViewById(R.id.tv_title);
            img_menu= itemView.findViewById(R.id.img_menu);
            ll_root = itemView.findViewById(R.id.ll_root);
            ll_menu_otions = itemView.findViewById(R.id.ll_menu_otions);
        }
    }

    /**
     * Builds a new bottom sheet on each call, inflating layout_collection_options without a parent
     * because setContentView attaches it; the views can be looked up after show() since sheetView
     * is already inflated.
     */
    private void displayCollectionOptions(final Collection collection){
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog (context);

        View sheetView = inflater.inflate(R.layout.layout_collection_options, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();

        LinearLayout playNextLayout = sheetView.findViewById(R.id.ll_play_next);
        LinearLayout addToQueueLayout = sheetView.findViewById(R.id.ll_add_to_queue);
        LinearLayout addToMusicLayout = sheetView.findViewById(R.id.ll_add_to_music);
        LinearLayout downloadLayout = sheetView.findViewById(R.id.ll_download);
        LinearLayout shareLayout = sheetView.findViewById(R.id.ll_share);
        LinearLayout deletePlaylistLayout = sheetView.findViewById(R.id.ll_delete_playlist);
        TextView songTitleText = sheetView.findViewById(R.id.tv_song_title);
        TextView closeText = sheetView.findViewById(R.id.tv_close);

        // ORing keeps the text's existing paint flags and adds the underline.
        closeText.setPaintFlags(closeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        songTitleText.setText(collection.getTitle());

        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });
        playNextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });
        addToQueueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is dismissed first, then the same collection is handed to the host
                // callback; share below follows the same order.
                mBottomSheetDialog.dismiss();
                homeScreenSongClickListener.onCollectionAddToQueue(collection);
            }
        });
        addToMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                homeScreenSongClickListener.onCollectionShare(collection);
            }
        });
        deletePlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

    }
}
