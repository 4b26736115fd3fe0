/*
 * Lists songs as rows and marks the one that the streaming manager is currently handling. A
 * visualizer appears while that song plays and a paused icon while it is stopped. The constructor
 * fixes the inflater, the click listener cast from the Context, the shared AudioStreamingManager
 * and a MyDbHelper. onBindViewHolder sets each row's text, artwork and playback state, and
 * attaches a card tap that reports the position and list to the host. It also attaches a menu tap
 * that opens displaySongOptions. The sheet sends most actions to HomeScreenSongClickListener,
 * except queueing, which writes to the local database, and detail, which starts MusicDetailScreen.
 */
package org.valbelor.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.CardView;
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
import org.valbelor.database.MyDbHelper;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.music.AudioStreamingManager;
import org.valbelor.views.MyApplication;
import org.valbelor.views.activity.MusicDetailScreen;

public class MyMusicDownloadedSongsAdapter extends RecyclerView.Adapter<MyMusicDownloadedSongsAdapter.CustomViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private RequestOptions requestOptions;
    /**
     * Cast from the Context in the constructor, so the Context must implement this interface or
     * construction throws ClassCastException.
     */
    HomeScreenSongClickListener homeScreenSongClickListener;
    private MyApplication myApplication;


    ArrayList<SongModel> songList;
    /**
     * A shared instance obtained through getInstance. Rows only read its current audio and playing
     * flag and never control playback from here.
     */
    private AudioStreamingManager streamingManager;
    /**
     * Used only by the add-to-queue action, which saves the song into the local database.
     */
    private MyDbHelper myDbHelper;

    public MyMusicDownloadedSongsAdapter(Context context, ArrayList<SongModel> songList) {
        this.context = context;
        this.homeScreenSongClickListener = (HomeScreenSongClickListener) context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.songList = songList;

        streamingManager = AudioStreamingManager.getInstance(context);
        myApplication = MyApplication.getInstance();
        requestOptions = new RequestOptions();
        // The song drawable comes from the application object, so the placeholder, the error image
        // and the null-image fallback all show the same picture.
        requestOptions.placeholder(myApplication.getSongDrawable());
        requestOptions.error(myApplication.getSongDrawable());
        myDbHelper = new MyDbHelper(context);

    }


    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Reuses the playlist song row layout, which contains the visualizer as well as the play
        // or pause icon.
        View row = inflater.inflate(R.layout.row_playlist_song, parent, false);
        return new CustomViewHolder(row);
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView img_song;
        TextView tv_title, tv_artist;
        ImageView img_song_play_pause, img_trending_menu;
        MusicVisualizer musicVisualizer;
        CardView cardView;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            img_song = itemView.findViewById(R.id.img_song);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_artist = itemView.findViewById(R.id.tv_artist);
            img_song_play_pause = itemView.findViewById(R.id.img_song_play_pause);
            img_trending_menu = itemView.findViewById(R.id.img_trending_menu);
            musicVisualizer = itemView.findViewById(R.id.musicVisualizer);
            cardView = itemView.findViewById(R.id.cardView);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder holder, final int position) {
        // The adapter reads the caller's list directly, so the position must be below
        // songList.size().
        final SongModel trendingModel = songList.get(position);


        if (trendingModel.getImage() != null) {
            Glide.with(context).load(trendingModel.getImage()).apply(requestOptions).into(holder.img_song);
        } else {
            holder.img_song.setImageResource(myApplication.getSongDrawable());
        }
        holder.tv_artist.setText(trendingModel.getArtist());
        holder.tv_title.setText(trendingModel.getTitle());
        // A row is current when the manager has an audio whose media URL matches this song's track
        // URI, compared without regard to case. Playing shows the visualizer in the accent colour,
        // paused shows the paused icon, and any other song gets the play icon.
        if (streamingManager.getCurrentAudio() != null && streamingManager.getCurrentAudio().getMediaUrl().equalsIgnoreCase(trendingModel.getTrackUri())) {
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
            // All three branches set both the icon and the visualizer visibility, because a
            // recycled holder may still show the previous song's state.
            holder.img_song_play_pause.setImageResource(R.drawable.icon_song_play);
            holder.img_song_play_pause.setVisibility(View.VISIBLE);
            holder.musicVisualizer.setVisibility(View.GONE);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bound position together with the whole list, so the host can start
                // playback from that index within this list.
                homeScreenSongClickListener.onMyDownloadsSongClicked(position, songList);
            }
        });

        holder.img_trending_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displaySongOptions(trendingModel);
            }
        });


    }

    @Override
    public int getItemCount() {
        return songList.size();
    }

    private void displaySongOptions(SongModel songModel) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        // A layout separate from the collection sheet. Its rows are looked up here and wired one
        // by one.
        View bottomSheetView = inflater.inflate(R.layout.layout_song_options_my_music, null);
        mBottomSheetDialog.setContentView(bottomSheetView);
        mBottomSheetDialog.show();

        LinearLayout ll_play_next, ll_add_to_queue, ll_add_to_favourite, ll_song_delete, ll_add_to_playlist, ll_download, ll_share, ll_song_detail;
        ll_play_next = bottomSheetView.findViewById(R.id.ll_play_next);
        ll_add_to_queue = bottomSheetView.findViewById(R.id.ll_add_to_queue);
        ll_add_to_favourite = bottomSheetView.findViewById(R.id.ll_add_to_favourite);
        View line_favourite = bottomSheetView.findViewById(R.id.line_add_to_favourite);
        View line_queue = bottomSheetView.findViewById(R.id.line_add_toqueue);
        ll_song_delete = bottomSheetView.findViewById(R.id.ll_song_delete);
        View line_favourite1 = bottomSheetView.findViewById(R.id.line_add_to_my_music);
        ll_add_to_playlist = bottomSheetView.findViewById(R.id.ll_add_to_collection);
        ll_download = bottomSheetView.findViewById(R.id.ll_download);
        View line_download = bottomSheetView.findViewById(R.id.line_download);
        ll_share = bottomSheetView.findViewById(R.id.ll_share);
        ll_song_detail = bottomSheetView.findViewById(R.id.ll_song_detail);

        final TextView tv_song_title, tv_close;
        tv_song_title = bottomSheetView.findViewById(R.id.tv_song_title);
        tv_close = bottomSheetView.findViewById(R.id.tv_close);
        tv_close.setPaintFlags(tv_close.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Hides the delete and download rows and the download divider. The other rows keep the
        // visibility given in the layout.
        ll_song_delete.setVisibility(View.GONE);
        ll_download.setVisibility(View.GONE);
        line_download.setVisibility(View.GONE);
        tv_song_title.setText(songModel.title);

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        ll_play_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        ll_add_to_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // The host callback takes a list, so the single song is wrapped in a one-element
                // list.
                ArrayList<SongModel> songModels = new ArrayList<>();
                songModels.add(songModel);
                homeScreenSongClickListener.onSongAddToMyMusic(songModels);
            }
        });

        ll_add_to_queue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // Queueing goes straight into the local database as a one-element list instead of
                // through the host listener.
                ArrayList<SongModel> songModelList = new ArrayList<>();
                songModelList.add(songModel);
                myDbHelper.saveSongInLocalDb(songModelList);
            }
        });
        ll_add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // Passes the song itself, so the host chooses which collection to add it to.
                homeScreenSongClickListener.onSongAddToCollection(songModel);
            }
        });

        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                homeScreenSongClickListener.onSongDownload(songModel);
            }
        });


        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                homeScreenSongClickListener.onSongShare(songModel);
            }
        });
        ll_song_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                Intent intent = new Intent(context, MusicDetailScreen.class);
                // The detail screen expects the song id as a String under "musicId", so the id is
                // converted before being put in the intent.
                intent.putExtra("musicId", String.valueOf(songModel.getId()));
                context.startActivity(intent);
            }
        });
        // Reports the song to the host for deletion. Any change to songList or refresh of the list
        // happens outside this adapter.
        ll_song_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                homeScreenSongClickListener.onUserSongDeleteSelected(songModel);
            }
        });
    }

}
