/*
 * Binds a full list of recently played songs into rows with artwork, title, artist, a play/pause
 * control and an options menu button. Playback state is read from the shared AudioStreamingManager
 * by matching each song's track URI against the current audio. Tapping the play control forwards
 * the position and list to the host. Tapping the menu opens a bottom sheet built by
 * displaySongOptions, whose actions are also forwarded to the host or start the detail screen. The
 * context therefore acts as both the click listener and the activity launcher.
 */
package org.valbelor.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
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
import org.valbelor.customWidgets.MusicVisualizer;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.music.AudioStreamingManager;
import org.valbelor.views.MyApplication;
import org.valbelor.views.activity.MusicDetailScreen;

public class RecentlyPlayedSongAdapter extends RecyclerView.Adapter<RecentlyPlayedSongAdapter.CustomViewHolder> {
    private TrackClickListener trackClickListener;
    ArrayList<SongModel> songList;
    private Context context;
    private LayoutInflater inflater;
    private AudioStreamingManager streamingManager;
    private MyApplication myApplication;
    private RequestOptions requestOptions;
    private HomeScreenSongClickListener homeScreenSongClickListener;


    public RecentlyPlayedSongAdapter(Context context, ArrayList<SongModel> songList) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.songList = songList;
        // The cast throws ClassCastException at construction unless the context implements
        // HomeScreenSongClickListener, which every forwarded action depends on.
        homeScreenSongClickListener = (HomeScreenSongClickListener) context;
        streamingManager = AudioStreamingManager.getInstance(context);
        myApplication = MyApplication.getInstance();
        requestOptions = new RequestOptions();
        // The same application song drawable is used while an image loads and when it fails.
        requestOptions.placeholder(myApplication.getSongDrawable());
        requestOptions.error(myApplication.getSongDrawable());
    }


    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_recently_played_song, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, final int position) {
        // Declared final so the anonymous menu listener can capture the song bound at this
        // position.
        final SongModel songModel = songList.get(position);
        if (songModel.getImage() != null) {
            Glide.with(context).load(songModel.getImage()).apply(requestOptions).into(holder.img_song);
        } else {
            holder.img_song.setImageResource(myApplication.getSongDrawable());
        }
        holder.tv_artist.setText(songModel.getArtist());
        holder.tv_title.setText(songModel.getTitle());

        // A case-insensitive match of the current media URL against the song's track URI marks the
        // current track. Playing shows the visualizer in accent colour, and paused shows the
        // paused icon in place of the visualizer.
        if (streamingManager.getCurrentAudio() != null && streamingManager.getCurrentAudio().getMediaUrl().equalsIgnoreCase(songModel.getTrackUri())) {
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
            // Not the current track, or nothing loaded: the play icon is restored and the
            // visualizer hidden, since the recycled holder may have shown another row's state.
            holder.img_song_play_pause.setImageResource(R.drawable.icon_song_play);
            holder.img_song_play_pause.setVisibility(View.VISIBLE);
            holder.musicVisualizer.setVisibility(View.GONE);

        }

        // In this list only the play/pause icon starts playback, not the whole row, and it hands
        // over the bound position with the full songList.
        holder.img_song_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeScreenSongClickListener.onRecentlyPlayedViewAllSongClicked(position, songList);
            }
        });


        // Opens the options sheet for the song captured at bind time, independent of later changes
        // to the list.
        holder.img_trending_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displaySongOptions(songModel);
            }
        });


    }


    @Override
    public int getItemCount() {
        return songList.size();
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView img_song, img_song_play_pause, img_trending_menu;
        TextView tv_title, tv_artist;
        MusicVisualizer musicVisualizer;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);

            img_song = itemView.findViewById(R.id.img_song);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_artist = itemView.findViewById(R.id.tv_artist);
            img_song_play_pause = itemView.findViewById(R.id.img_song_play_pause);
            img_trending_menu = itemView.findViewById(R.id.img_trending_menu);
            musicVisualizer = itemView.findViewById(R.id.musicVisualizer);
        }
    }

    public interface TrackClickListener {
        void onTrackSelected(SongModel songModel, int pos);
    }

    /**
     * Inflates the options layout, shows it in a BottomSheetDialog, and then wires each option.
     * Attaching listeners after show is fine because they fire only on later taps. Every option
     * dismisses the sheet before doing its own action, so the sheet is gone before the host or a
     * new activity takes over.
     */
    private void displaySongOptions(final SongModel songModel) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        View sheetView = inflater.inflate(R.layout.layout_song_options, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
        final LinearLayout llPlayNext = sheetView.findViewById(R.id.ll_play_next);
        final LinearLayout llAddToQueue = sheetView.findViewById(R.id.ll_add_to_queue);
        final LinearLayout llAddToMusic = sheetView.findViewById(R.id.ll_add_to_music);
        final LinearLayout llDownload = sheetView.findViewById(R.id.ll_download);
        final LinearLayout llShare = sheetView.findViewById(R.id.ll_share);
        final LinearLayout llSongDetail = sheetView.findViewById(R.id.ll_song_detail);
        final TextView tvSongTitle = sheetView.findViewById(R.id.tv_song_title);
        final LinearLayout llSongDelete = sheetView.findViewById(R.id.ll_song_delete);
        final TextView tvClose = sheetView.findViewById(R.id.tv_close);
        // ORs the underline flag into the existing paint flags so any flags already set on the
        // close text stay in place.
        tvClose.setPaintFlags(tvClose.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tvSongTitle.setText(songModel.title);
        // The delete option is always hidden for songs shown in this list.
        llSongDelete.setVisibility(View.GONE);
        LinearLayout llAddToCollection = sheetView.findViewById(R.id.ll_add_to_collection);
        // Add to collection hands the single song to the host after closing the sheet.
        llAddToCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                homeScreenSongClickListener.onSongAddToCollection(songModel);
            }
        });

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        llPlayNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();

            }
        });

        llAddToQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();

            }
        });

        llAddToMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // The host's My Music call takes a list, so the one song is wrapped in a new
                // one-element list.
                ArrayList<SongModel> list = new ArrayList<>();
                list.add(songModel);
                homeScreenSongClickListener.onSongAddToMyMusic(list);

            }
        });

        llDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();

            }
        });

        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // Sharing is delegated to the host with the song model.
                homeScreenSongClickListener.onSongShare(songModel);

            }
        });

        llSongDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // Opens MusicDetailScreen with the song id as a string extra under "musicId"; for
                // example, an id of 42 travels as "42".
                Intent intent = new Intent(context, MusicDetailScreen.class);
                intent.putExtra("musicId", String.valueOf(songModel.getId()));
                context.startActivity(intent);

            }
        });
    }

}
