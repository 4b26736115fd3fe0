/*
 * Shows artist search results as cards with image and title, and opens the playlist screen in
 * artist mode when one is tapped. The constructor sets the artist placeholder for both loading and
 * failed images. Bind loads the image through Glide or, with no URL, sets the placeholder
 * directly. The item count caps the visible rows, so larger result lists are cut to their first
 * entries.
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

public class SearchArtistAdapter extends RecyclerView.Adapter<SearchArtistAdapter.CustomViewHolder> {
    private Context context;
    private ArrayList<ArtistModel> artistList;
    private LayoutInflater inflater;
    private RequestOptions requestOptions;

    public SearchArtistAdapter(Context context, ArrayList<ArtistModel> artistList) {
        this.context = context;
        this.artistList = artistList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        requestOptions= new RequestOptions();
        // The artist placeholder is used both while an image loads and after a failed load.
        requestOptions.placeholder(R.drawable.icon_artist_placeholder);
        requestOptions.error(R.drawable.icon_artist_placeholder);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_artist, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        final ArtistModel artistModel = artistList.get(position);
        if(artistModel.getImage()!=null) {
            Glide.with(context).load(artistModel.getImage()).apply(requestOptions).into(holder.img_song);
        }else{
            // With no image URL, the placeholder is set directly without going through Glide.
            holder.img_song.setImageResource(R.drawable.icon_artist_placeholder);
        }
        holder.tv_title.setText(artistModel.getTitle());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Artists reuse PlayListActivity: the artist id is sent as a string under
                // "playlistId", and "isArtist" set to true tells that screen what kind of id it
                // received.
                Intent intent = new Intent(context, PlayListActivity.class);
                intent.putExtra("playlistId",String.valueOf(artistModel.getId()));
                intent.putExtra("isArtist",true);
                context.startActivity(intent);
            }
        });
    }

    // Search results show at most five artists
    @Override
    public int getItemCount() {
        // Traced cases: 8 artists give 5 rows, 3 give 3, and an empty list gives 0, so only the
        // first five results are ever bound.
        return artistList.size() > 5 ? 5 : artistList.size() <= 5 ? artistList.size() : 0;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView img_song, img_menu;
        TextView tv_title;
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
