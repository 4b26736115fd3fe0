/*
 * Lists playlist artists as cards with an image and a title, loading images through Glide with an
 * artist placeholder. Tapping a card sends the artist's id, as a string, to the hosting Context,
 * which must implement the nested ArtistClickListener because the constructor casts it.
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
import org.valbelor.models.responseModels.playlist.PlaylistArtist;

public class PlaylistArtistAdapter extends RecyclerView.Adapter<PlaylistArtistAdapter.CustomViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    ArrayList<PlaylistArtist> artistList;
    private RequestOptions requestOptions;
    private ArtistClickListener artistClickListener;

    public PlaylistArtistAdapter(Context context, ArrayList<PlaylistArtist> artistList) {
        this.context = context;
        this.artistList = artistList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        requestOptions = new RequestOptions();
        // Placeholder and error share the artist drawable, so a failed load looks like one still
        // in progress.
        requestOptions.placeholder(R.drawable.icon_artist_placeholder);
        requestOptions.error(R.drawable.icon_artist_placeholder);
        // Throws ClassCastException when the Context does not implement ArtistClickListener.
        artistClickListener = (ArtistClickListener) context;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = inflater.inflate(R.layout.row_playlist_artist, viewGroup, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder viewHolder, int position) {
        final PlaylistArtist artistModel = artistList.get(position);
        // A null image skips Glide and sets the placeholder directly.
        if (artistModel.getImage() != null) {
            Glide.with(context).load(artistModel.getImage()).apply(requestOptions).into(viewHolder.img_song);
        } else {
            viewHolder.img_song.setImageResource(R.drawable.icon_artist_placeholder);
        }
        viewHolder.tv_title.setText(artistModel.getTitle());
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is converted with String.valueOf before it reaches the listener.
                artistClickListener.onArtistClicked(String.valueOf(artistModel.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return artistList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView img_song, img_menu;
        CardView cardView;
        TextView tv_title;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            img_song = itemView.findViewById(R.id.img_song);
            tv_title = itemView.findViewById(R.id.tv_title);
            img_menu = itemView.findViewById(R.id.img_menu);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }

    /**
     * Implemented by the screen that hosts the adapter; receives the id of the tapped artist.
     */
    public interface ArtistClickListener {
        void onArtistClicked(String artistId);
    }
}
