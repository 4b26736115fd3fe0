/*
 * Shows song search results in a RecyclerView, capped at five rows. The row for the track
 * AudioStreamingManager currently holds gets a visualizer while it plays, or a paused icon while
 * it is paused. A card tap hands the tapped position and the whole list to the host's
 * onSearchSongClicked. A menu tap opens a bottom sheet whose actions either act locally, by saving
 * to MyDbHelper or opening MusicDetailScreen, or call back into the host through
 * HomeScreenSongClickListener. The constructor casts context to that interface, so the host must
 * implement it.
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

public class SearchSongAdapter extends RecyclerView.Adapter<SearchSongAdapter.CustomViewHolder> {
    private TrackClickListener trackClickListener;
    private Context context;
    private LayoutInflater inflater;
    private RequestOptions requestOptions;
    private HomeScreenSongClickListener homeScreenSongClickListener;
    /**
     * Caller-owned list. Only its first five entries are bound, but the whole list is passed on a
     * card tap.
     */
    ArrayList<SongModel> songList;

    private MyApplication myApplication;
    private AudioStreamingManager streamingManager;
    private MyDbHelper myDbHelper;

    /**
     * The application's song drawable serves as both the placeholder and the error image. The
     * streaming manager, application and database helper are obtained once here and reused by
     * every bind and menu action. A cast failure on context surfaces here as ClassCastException.
     */
    public SearchSongAdapter(Context context, ArrayList<SongModel> songList) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.songList = songList;
        homeScreenSongClickListener = (HomeScreenSongClickListener) context;
        streamingManager = AudioStreamingManager.getInstance(context);
        myApplication = MyApplication.getInstance();
        requestOptions = new RequestOptions();
        requestOptions.placeholder(myApplication.getSongDrawable());
        requestOptions.error(myApplication.getSongDrawable());
        myDbHelper = new MyDbHelper(context);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_recently_played_song, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        SongModel songModel = songList.get(position);
        // A null image URL bypasses Glide and sets the song drawable directly.
        if (songModel.getImage() != null) {
            Glide.with(context).load(songModel.getImage()).apply(requestOptions).into(holder.img_song);
        } else {
            holder.img_song.setImageResource(myApplication.getSongDrawable());
        }
        holder.tv_artist.setText(songModel.getArtist());
        holder.tv_title.setText(songModel.getTitle());

        // A row counts as the current track when the manager's current audio has a media URL equal
        // to the song's track URI, ignoring case. When no audio is loaded, the null check
        // short-circuits, so getMediaUrl is never reached.
        if (streamingManager.getCurrentAudio() != null && streamingManager.getCurrentAudio().getMediaUrl().equalsIgnoreCase(songModel.getTrackUri())) {
            // Every branch sets both the icon and the visualizer visibility because holders are
            // recycled. Otherwise a row that last showed the playing song would keep its
            // visualizer after being rebound to another song.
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
            // Any song that is not the current track shows the plain play icon, whatever the
            // player's state.
            holder.img_song_play_pause.setImageResource(R.drawable.icon_song_play);
            holder.img_song_play_pause.setVisibility(View.VISIBLE);
            holder.musicVisualizer.setVisibility(View.GONE);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host receives the full result list, including entries beyond the five shown,
                // along with the index of the tapped song.
                homeScreenSongClickListener.onSearchSongClicked(position, songList);
            }
        });
        holder.img_trending_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is built for the song bound at this bind, captured by the listener.
                displaySongOptions(songModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is capped at five. The first test returns 5 for any size above 5, and the
        // repeated tests let smaller sizes through unchanged. For example, 12 songs show 5 rows, 2
        // songs show 2, and an empty list shows none.
        return songList.size() > 5 ? 5 : songList.size() > 5 ? songList.size() : songList.size() > 5 ? 0 : songList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView img_song;
        TextView tv_title;
        TextView tv_artist;
        CardView cardView;
        ImageView img_song_play_pause;
        ImageView img_trending_menu;
        MusicVisualizer musicVisualizer;

        /**
         * Views are looked up once per holder so binds only update them.
         */
        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            img_song = itemView.findViewById(R.id.img_song);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_artist = itemView.findViewById(R.id.tv_artist);
            cardView = itemView.findViewById(R.id.cardView);
            img_song_play_pause = itemView.findViewById(R.id.img_song_play_pause);
            img_trending_menu = itemView.findViewById(R.id.img_trending_menu);
            musicVisualizer = itemView.findViewById(R.id.musicVisualizer);
        }
    }

    /**
     * Each menu tap inflates a new sheet from layout_song_options, shows it, and then wires its
     * entries for this one song.
     */
    private void displaySongOptions(SongModel songModel) {
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        View view = inflater.inflate(R.layout.layout_song_options, null);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();

        LinearLayout ll_play_next, ll_add_to_queue, ll_add_to_music, ll_download, ll_share, ll_song_detail, ll_song_delete, ll_add_to_collection;
        TextView tv_close, tv_song_title;
        ll_play_next = view.findViewById(R.id.ll_play_next);
        ll_add_to_queue = view.findViewById(R.id.ll_add_to_queue);
        ll_add_to_music = view.findViewById(R.id.ll_add_to_music);
        ll_download = view.findViewById(R.id.ll_download);
        ll_share = view.findViewById(R.id.ll_share);
        ll_song_detail = view.findViewById(R.id.ll_song_detail);
        ll_song_delete = view.findViewById(R.id.ll_song_delete);
        ll_add_to_collection = view.findViewById(R.id.ll_add_to_collection);

        tv_song_title = view.findViewById(R.id.tv_song_title);
        // The delete entry is hidden, so search results never offer deletion.
        ll_song_delete.setVisibility(View.GONE);

        tv_close = view.findViewById(R.id.tv_close);
        tv_close.setPaintFlags(tv_close.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_song_title.setText(songModel.getTitle());

        //Listeners
        ll_add_to_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // The sheet closes first, then the host receives the song to add to a collection.
                homeScreenSongClickListener.onSongAddToCollection(songModel);
            }
        });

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
        ll_add_to_queue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new one-element local list is built here and saved through MyDbHelper before
                // the sheet closes. This local list shadows the adapter's songList field, which
                // stays untouched.
                ArrayList<SongModel> songList = new ArrayList<>();
                songList.add(songModel);
                myDbHelper.saveSongInLocalDb(songList);
                mBottomSheetDialog.dismiss();
            }
        });
        ll_add_to_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // The host's add-to-my-music callback takes a list, so the single song is wrapped
                // in a new one-element list.
                ArrayList<SongModel> temp = new ArrayList<>();
                temp.add(songModel);
                homeScreenSongClickListener.onSongAddToMyMusic(temp);
            }
        });
        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // Download is delegated entirely to the host with this song.
                homeScreenSongClickListener.onSongDownload(songModel);
            }
        });
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // Sharing is delegated to the host with this song.
                homeScreenSongClickListener.onSongShare(songModel);
            }
        });
        ll_song_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // Opens MusicDetailScreen with the song's id converted to a String under
                // "musicId".
                Intent i = new Intent(context, MusicDetailScreen.class);
                i.putExtra("musicId", String.valueOf(songModel.getId()));
                context.startActivity(i);
            }
        });
    }

    public interface TrackClickListener {
        void onTrackSelected(SongModel songModel, int position);
    }
}
