/*
 * Shows recommended radio stations as cards with artwork and title, and opens the station detail
 * screen on tap. The Glide options built in the constructor use the station placeholder for
 * loading and errors. Binding either loads the station image or clears any pending load and sets
 * the placeholder. No artist line or playback state is shown in these rows.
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
import org.valbelor.models.responseModels.homeModels.stations.Stations;
import org.valbelor.views.activity.StationDetailAcivity;

public class RecommendedStationsAdapter extends RecyclerView.Adapter<RecommendedStationsAdapter.CustomViewHolder> {
    ArrayList<Stations> stations;
    private Context context;
    private LayoutInflater inflater;
    private RequestOptions requestOptions;

    public RecommendedStationsAdapter(Context context, ArrayList<Stations> stations) {

        this.context = context;
        this.stations = stations;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One options object is shared by all binds, so the placeholder and error image stay the
        // same on every row.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.icon_station_placeholder);
        requestOptions.error(R.drawable.icon_station_placeholder);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_recommended_stations2, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // Declared final so the click listener can capture the station for this position.
        final Stations station = stations.get(position);
        // With no image URL, a pending load of the recycled row is cleared and the placeholder set.
        if (station.getImage() != null) {
            Glide.with(context).load(station.getImage()).apply(requestOptions).into(holder.img_song);
        } else {
            Glide.with(context).clear(holder.img_song);
            holder.img_song.setImageResource(R.drawable.icon_station_placeholder);
        }
        holder.tv_title.setText(station.getTitle());
        // Rebinding replaces the listener, so a recycled card always opens the station it
        // currently shows.
        holder.cardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StationDetailAcivity.class);
                // The id is passed as a string extra under "stationId"; for example, an id of 12
                // is sent as "12".
                intent.putExtra("stationId", String.valueOf(station.getId()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView img_song, img_song_play_pause, img_menu;
        TextView tv_title;
        CardView cardView2;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);

            img_song = itemView.findViewById(R.id.img_song);
            img_song_play_pause = itemView.findViewById(R.id.img_song_play_pause);
            tv_title = itemView.findViewById(R.id.tv_title);
            img_menu = itemView.findViewById(R.id.img_menu);
            cardView2 = itemView.findViewById(R.id.cardView2);

        }
    }
}
