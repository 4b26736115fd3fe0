/*
 * Shows artists as cards with a picture and a title, and opens the playlist screen for the tapped
 * artist. onCreateViewHolder inflates a row_artist card and caches its views, and onBindViewHolder
 * fills it from the list entry at that position and attaches the tap handler.
 */
package org.valbelor.views.adapter;

import android.content.Context;
import android.content.Intent;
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
import org.valbelor.models.responseModels.homeModels.browse.ArtistModel;
import org.valbelor.views.activity.PlayListActivity;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.CustomViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ArtistModel> artistList;
    private RequestOptions requestOptions;

    /**
     * The list is kept by reference, and the artist placeholder is used both while an image loads
     * and when the load fails.
     */
    public ArtistAdapter(Context context, ArrayList<ArtistModel> artistList) {
        this.context = context;
        this.artistList=artistList;
        inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.icon_artist_placeholder);
        requestOptions.error(R.drawable.icon_artist_placeholder);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.row_artist, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        final ArtistModel artistModel=artistList.get(position);
        // With no image URL the placeholder is set directly, so a recycled card does not keep a
        // previous artist's picture.
        if (artistModel.getImage()!=null){
            Glide.with(context)
                    .load(artistModel.getImage())
                    .apply(requestOptions)
                    .into(holder.img_song);
        }else{
            holder.img_song.setImageResource(R.drawable.icon_artist_placeholder);
        }
        holder.tv_title.setText(artistModel.getTitle());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends isArtist true, unlike the collection adapters, and passes the id as a
                // string; for example id 7 becomes playlistId "7".
                Intent intent = new Intent(context, PlayListActivity.class);
                intent.putExtra("playlistId", String.valueOf(artistModel.getId()));
                intent.putExtra("isArtist",true);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return artistList.size();
    }

    /**
     * Finds the card's views once per inflated row; the ids must exist in row_artist or the fields
     * are null.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView img_song;
        TextView tv_title;
        ImageView img_menu;
        CardView cardView;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);

            img_song = itemView.findViewById(R.id.img_song);
            tv_title = itemView.findViewById(R.id.tv_title);
            img_menu = itemView.findViewById(R.id.img_menu);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }
}
