/*
 * Binds a list of recently played songs into clickable card rows, each showing artwork, title,
 * artist and a play-state indicator. The constructor caches the inflater, one shared set of Glide
 * placeholder and error options, and the streaming manager singleton. onBindViewHolder checks each
 * song against the manager's current audio to pick a play icon, a paused icon or the animated
 * visualizer. Taps are not handled here but forwarded, with the position and the whole list, to
 * the hosting context.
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
import org.valbelor.commonInterfaces.HomeScreenSongClickListener;
import org.valbelor.customWidgets.MusicVisualizer;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.music.AudioStreamingManager;
import org.valbelor.views.MyApplication;

public class RecentlyPlayedAdapter extends RecyclerView.Adapter<RecentlyPlayedAdapter.CustomViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference, not copied, so the caller's later changes to this list show up after a
     * notify call.
     */
    private ArrayList<SongModel> recentlyPayedList;
    private HomeScreenSongClickListener homeScreenSongClickListener;
    private AudioStreamingManager streamingManager;
    private MyApplication myApplication;
    private RequestOptions requestOptions;

    public RecentlyPlayedAdapter(Context context, ArrayList<SongModel> recentlyPayedList) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recentlyPayedList = recentlyPayedList;
        myApplication = MyApplication.getInstance();
        requestOptions = new RequestOptions();
        requestOptions.placeholder(myApplication.getSongDrawable());
        requestOptions.error(myApplication.getSongDrawable());
        // The cast throws ClassCastException at construction unless the context implements
        // HomeScreenSongClickListener, so the adapter must be created from such a host.
        homeScreenSongClickListener = (HomeScreenSongClickListener) context;
        streamingManager = AudioStreamingManager.getInstance(context);

    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_recently_played, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, final int position) {
        SongModel model = recentlyPayedList.get(position);
        if (model.getImage() != null) {
            // While the image loads, and if the load fails, Glide shows the application song
            // drawable set in the constructor's options.
            Glide.with(context).load(model.getImage()).apply(requestOptions).into(holder.img_song);
        } else {
            holder.img_song.setImageResource(myApplication.getSongDrawable());
        }
        holder.tv_artist.setText(model.getArtist());
        holder.tv_title.setText(model.getTitle());

        // A row is the current track when the manager's current media URL equals the song's track
        // URI, ignoring case. A playing match shows the visualizer, a paused match shows the
        // paused icon, and every other row shows the play icon, including all rows when no audio
        // is loaded.
        if (streamingManager.getCurrentAudio() != null && streamingManager.getCurrentAudio().getMediaUrl().equalsIgnoreCase(model.getTrackUri())) {

            // Each branch sets the visibility of both the icon and the visualizer because holders
            // are recycled and would otherwise keep the state of the row they showed before.
            if (streamingManager.isPlaying()) {
                holder.img_song_play_pause.setVisibility(View.GONE);
                holder.musicVisualizer.setVisibility(View.VISIBLE);
                holder.musicVisualizer.setColor(context.getResources().getColor(R.color.colorAccent));
            } else {
                holder.img_song_play_pause.setVisibility(View.VISIBLE);
                holder.musicVisualizer.setVisibility(View.GONE);
                holder.img_song_play_pause.setImageResource(R.drawable.icon_track_paused);
            }

        } else {
            holder.img_song_play_pause.setVisibility(View.VISIBLE);
            holder.img_song_play_pause.setImageResource(R.drawable.icon_song_play);
            holder.musicVisualizer.setVisibility(View.GONE);
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bound position and the full list so the host can start playback at
                // that item within the list.
                homeScreenSongClickListener.onRecentlyPlayedSongClicked(position,recentlyPayedList);
            }
        });

    }


    @Override
    public int getItemCount() {
        return recentlyPayedList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView img_song, img_song_play_pause;
        TextView tv_title, tv_artist;
        CardView cardView;
        MusicVisualizer musicVisualizer;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);

            img_song = itemView.findViewById(R.id.img_song);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_artist = itemView.findViewById(R.id.tv_artist);
            cardView = itemView.findViewById(R.id.cardView);
            musicVisualizer = itemView.findViewById(R.id.musicVisualizer);
            img_song_play_pause = itemView.findViewById(R.id.img_song_play_pause);
        }
    }
}
