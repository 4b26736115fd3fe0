/*
 * Lists collections so the user can pick one as the target for adding a song, showing each
 * collection's artwork, title and song count. Tapping a row reports the position and the
 * collection to the hosting context. The context passed to the constructor must implement
 * CollectionListener, because the cast in the constructor fails otherwise.
 */
package org.valbelor.views.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.valbelor.R;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.views.MyApplication;

public class CollectionListingForAddSongAdapter extends RecyclerView.Adapter<CollectionListingForAddSongAdapter.CustomViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    ArrayList<Collection> instrumentalsList;
    private MyApplication myApplication;
    private RequestOptions requestOptions;
    CollectionListener collectionListener;

    public CollectionListingForAddSongAdapter(Context context, ArrayList<Collection> instrumentalsList) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.instrumentalsList = instrumentalsList;
        myApplication = MyApplication.getInstance();

        requestOptions = new RequestOptions();
        // The same drawable is used as the loading placeholder and the error image, which also
        // covers rows whose image is null.
        requestOptions.placeholder(myApplication.getSongDrawable());
        requestOptions.error(myApplication.getSongDrawable());

        // Throws ClassCastException at construction if the context does not implement
        // CollectionListener.
        collectionListener=(CollectionListener) context;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_add_song_to_collection, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        Collection instrumental = instrumentalsList.get(position);

        // A null image URL sets the default drawable directly, so recycled rows do not show a
        // previous collection's artwork.
        if (instrumental.getImage() != null) {
            Glide.with(context).load(instrumental.getImage()).apply(requestOptions).into(holder.img_song);
        } else {
            holder.img_song.setImageResource(myApplication.getSongDrawable());
        }
        // The subtitle is the total count, then a space, then the songs1 string resource. For
        // example, a count of 12 produces "12 " followed by that string.
        holder.tv_artist.setText(instrumental.getTotalCount()+" "+context.getResources().getString(R.string.songs1));
        holder.tv_title.setText(instrumental.getTitle());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position and item captured when this row was bound.
                collectionListener.onCollectionSelected(position, instrumental);
            }
        });
        holder.img_trending_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // Unlike the song adapter, this count is not capped, so every collection in the list is
        // shown.
        return  instrumentalsList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView img_song, img_song_play_pause, img_trending_menu;
        TextView tv_title, tv_artist;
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

    public interface CollectionListener {

        void onCollectionSelected(int position, Collection collection);
    }
}
