/*
 * Shows collections in rows inflated from row_bhajan, whose holder has a first and a second slot;
 * binding fills the first slot from the entry at the row's position. Tapping the first card opens
 * PlayListActivity for that collection, and its menu area opens a bottom sheet from
 * displayCollectionOptions, whose add-to-queue and share items call back into the host. The
 * context must implement HomeScreenSongClickListener because the constructor casts it, and it also
 * scopes Glide loads and starts activities.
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
import org.valbelor.database.MyDbHelper;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.views.activity.PlayListActivity;

public class BhajansAdapter extends RecyclerView.Adapter<BhajansAdapter.CustomViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference; getItemCount reports its current size.
     */
    ArrayList<Collection> bhajansList;
    private RequestOptions requestOptions;
    private MyDbHelper myDbHelper;
    private HomeScreenSongClickListener homeScreenSongClickListener;

    public BhajansAdapter(Context context, ArrayList<Collection> bhajansList) {
        this.context = context;
        this.bhajansList = bhajansList;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Shared Glide options that show the collection placeholder while loading and on failure.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.icon_collection_placeholder);
        requestOptions.error(R.drawable.icon_collection_placeholder);

        myDbHelper = new MyDbHelper(context);
        // Throws ClassCastException at construction unless the context implements
        // HomeScreenSongClickListener.
        homeScreenSongClickListener = (HomeScreenSongClickListener) context;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.row_bhajan, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // Guards against a position outside the list: with 3 entries, position 3 would make get
        // throw IndexOutOfBoundsException, and here the row is left as it was.
        if (position < bhajansList.size()) {
            final Collection bhajansModel = bhajansList.get(position);

            // A null URL sets the placeholder directly instead of loading, which also clears a
            // recycled row's old picture.
            if (bhajansModel.getImage() != null) {
                Glide.with(context)
                        .load(bhajansModel.getImage())
                        .apply(requestOptions)
                        .into(holder.img_songFirst);
            } else {
                holder.img_songFirst.setImageResource(R.drawable.icon_collection_placeholder);
            }
            holder.tv_titleFirst.setText(bhajansModel.getTitle());

            // Listeners are set again on each bind so a recycled row acts on its current entry.
            holder.cardViewFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap on the card opens the playlist screen with isArtist false, with no
                    // group check as in AdminCollectionRowAdapterV2; the id goes as a string, so
                    // 15 becomes "15".
                    Intent intent = new Intent(context, PlayListActivity.class);
                    intent.putExtra("playlistId", String.valueOf(bhajansModel.getId()));
                    intent.putExtra("isArtist", false);
                    context.startActivity(intent);
                }
            });
            // The first slot's menu area, not the card, opens the options sheet for this entry.
            holder.ll_first.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayCollectionOptions(bhajansModel);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return bhajansList.size();
    }

    /**
     * Caches both slots' views once per inflated row so binding only reads fields; every id must
     * exist in row_bhajan or that field is null.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView img_songFirst;
        TextView tv_titleFirst;
        ImageView img_menuFirst;
        ImageView img_songSecond;
        TextView tv_titleSecond;
        ImageView img_menuSecond;
        CardView cardViewSecond;
        CardView cardViewFirst;
        LinearLayout ll_second, ll_first;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            img_songFirst = itemView.findViewById(R.id.img_songFirst);
            tv_titleFirst = itemView.findViewById(R.id.tv_titleFirst);
            img_menuFirst = itemView.findViewById(R.id.img_menuFirst);
            img_songSecond = itemView.findViewById(R.id.img_songSecond);
            tv_titleSecond = itemView.findViewById(R.id.tv_titleSecond);
            img_menuSecond = itemView.findViewById(R.id.img_menuSecond);
            cardViewSecond = itemView.findViewById(R.id.cardViewSecond);
            cardViewFirst = itemView.findViewById(R.id.cardViewFirst);
            ll_second = itemView.findViewById(R.id.ll_second);
            ll_first = itemView.findViewById(R.id.ll_first);
        }
    }

    /**
     * Builds the same sheet as AdminCollectionRowAdapterV2, anew on each call; it is inflated
     * without a parent because setContentView attaches it, and its views can be wired after show()
     * since sheetView is already inflated.
     */
    private void displayCollectionOptions(final Collection collection) {
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);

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

        // ORing keeps the existing paint flags and adds the underline.
        closeText.setPaintFlags(closeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The sheet's heading shows the collection's title.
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
                // The sheet is dismissed before the collection is handed to the host callback;
                // share below follows the same order.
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
