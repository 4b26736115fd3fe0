/*
 * Shows recently played radio stations as cards with artwork, title and artist, and opens the
 * station detail screen when a card is tapped. The constructor fixes one set of Glide options that
 * uses the station placeholder for both loading and errors. Each bind either loads the station
 * image or clears the holder and sets the placeholder. No playback state is consulted for these
 * rows.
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
import org.valbelor.models.responseModels.homeModels.stations.StationRecentlyPlayed;
import org.valbelor.views.activity.StationDetailAcivity;

public class RecentlyPlayedStationsAdapter extends RecyclerView.Adapter<RecentlyPlayedStationsAdapter.CustomViewHolder> {
    ArrayList<StationRecentlyPlayed> stationRecentlyPlayedList;
    private Context context;
    private LayoutInflater inflater;
    private RequestOptions requestOptions;

    public RecentlyPlayedStationsAdapter(Context context, ArrayList<StationRecentlyPlayed> stationRecentlyPlayedList) {
        this.context = context;
        this.stationRecentlyPlayedList = stationRecentlyPlayedList;
        // The inflater comes from the context's system service and is reused for every row
        // created.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        requestOptions = new RequestOptions();
        // The station placeholder is shown while an image loads and also when the load fails.
        requestOptions.placeholder(R.drawable.icon_station_placeholder);
        requestOptions.error(R.drawable.icon_station_placeholder);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_station_recently_played2, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // Declared final so the card's click listener can capture this station.
        final StationRecentlyPlayed stationRecentlyPlayed = stationRecentlyPlayedList.get(position);
        // With no image URL, a pending load of the recycled row is cleared and the placeholder set.
        if (stationRecentlyPlayed.getImage() != null) {
            Glide.with(context).load(stationRecentlyPlayed.getImage()).apply(requestOptions).into(holder.img_song);
        } else {
            Glide.with(context).clear(holder.img_song);
            holder.img_song.setImageResource(R.drawable.icon_station_placeholder);
        }

        holder.tv_title.setText(stationRecentlyPlayed.getTitle());
        holder.tv_artist.setText(stationRecentlyPlayed.getArtist());
        // A new listener is set on each bind, replacing the one a recycled card carried from its
        // previous row.
        holder.cardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StationDetailAcivity.class);
                // The station id is sent as a string under "stationId"; for example, an id of 7
                // becomes "7".
                intent.putExtra("stationId", String.valueOf(stationRecentlyPlayed.getId()));
                context.startActivity(intent);

            }
        });

    }


    @Override
    public int getItemCount() {
        return stationRecentlyPlayedList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView img_song, img_song_play_pause, img_menu;
        TextView tv_title, tv_artist;
        CardView cardView2;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);

            img_song = itemView.findViewById(R.id.img_song);
            img_song_play_pause = itemView.findViewById(R.id.img_song_play_pause);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_artist = itemView.findViewById(R.id.tv_artist);
            img_menu = itemView.findViewById(R.id.img_menu);
            cardView2 = itemView.findViewById(R.id.cardView2);
        }
    }

}
