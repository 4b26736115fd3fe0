/*
 * Shows a list of artists as rows with an image and a title and no click handling. Glide loads the
 * artwork using the artist placeholder for both loading and failure, and rows with no image URL
 * get the placeholder set directly.
 */
package org.valbelor.views.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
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

public class MusicDetailArtistAdapter extends RecyclerView.Adapter<MusicDetailArtistAdapter.CustomViewHolder>{
      private Context context;
    private LayoutInflater inflater;
    private RequestOptions requestOptions;
    ArrayList<ArtistModel> artistList;
    /**
     * The list is kept by reference and must not be null, because getItemCount calls size() on it.
     */
    public MusicDetailArtistAdapter(Context context, ArrayList<ArtistModel> artistList) {
        this.context=context;
        this.artistList=artistList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.icon_artist_placeholder);
        requestOptions.error(R.drawable.icon_artist_placeholder);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the playlist artist row layout, inflated without attaching so RecyclerView can
        // add it itself.
        View view=inflater.inflate(R.layout.row_playlist_artist,parent,false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        ArtistModel artistModel=artistList.get(position);
        // The null case sets the placeholder explicitly because a reused holder would otherwise
        // keep the previous artist's image.
        if (artistModel.getImage()!=null)
            Glide.with(context).load(artistModel.getImage()).apply(requestOptions).into(holder.img_song);
        else
            holder.img_song.setImageResource(R.drawable.icon_artist_placeholder);

        holder.tv_title.setText(artistModel.getTitle());
    }

    @Override
    public int getItemCount() {
        return artistList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder{
        ImageView img_song;
        TextView tv_title;
        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            img_song=itemView.findViewById(R.id.img_song);
            tv_title=itemView.findViewById(R.id.tv_title);
        }
    }
}
