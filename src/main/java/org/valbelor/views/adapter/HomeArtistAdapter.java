/*
 * Shows artists in a RecyclerView list, each with an image and a title. Tapping an artist's card
 * opens PlayListActivity with the isArtist flag set, so the same screen serves both artists and
 * collections. Unlike the collection adapters, it has no options sheet and does not cast the
 * context to any listener interface.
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

public class HomeArtistAdapter extends RecyclerView.Adapter<HomeArtistAdapter.CustomViewHolder> {

    /**
     * Glide options that use the artist placeholder both while loading and when a load fails.
     */
    private RequestOptions requestOptions;
    private ArrayList<ArtistModel> artistList;
    private Context context;
    private LayoutInflater inflater;

    public HomeArtistAdapter(Context context, ArrayList<ArtistModel> artistList) {
        this.context = context;
        this.artistList = artistList;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.icon_artist_placeholder);
        requestOptions.error(R.drawable.icon_artist_placeholder);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with the parent for sizing, but not attached, because RecyclerView
        // handles that.
        View view = inflater.inflate(R.layout.row_artist_home, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // The artist is held in a final local so the card listener opens the artist bound at this
        // moment, even after the holder is recycled.
        final ArtistModel artistModel = artistList.get(position);
        // A null image URL shows the artist placeholder directly, without a Glide request.
        if(artistModel.getImage() != null) Glide.with(context).load(artistModel.getImage()).apply(requestOptions).into(holder.img_song);
        else holder.img_song.setImageResource(R.drawable.icon_artist_placeholder);
        holder.tv_title.setText(artistModel.getTitle());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, PlayListActivity.class);
                // The artist id is sent under the "playlistId" key as a String, and isArtist true
                // tells PlayListActivity to treat that id as an artist.
                in.putExtra("playlistId",String.valueOf(artistModel.getId()));
                in.putExtra("isArtist",true);
                context.startActivity(in);
            }
        });
    }

    @Override
    public int getItemCount() {
        return artistList.size();
    }

    /**
     * Finds the row's views once per inflated row so that binding does not search the layout each
     * time.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView img_song,img_menu;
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
