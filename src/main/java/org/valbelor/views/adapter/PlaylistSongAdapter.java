/*
 * Shows a playlist's songs as cards with cover art, title, artist and a play-state indicator taken
 * from the shared AudioStreamingManager. The hosting Context must implement the nested
 * TrackClickListener, which receives row taps and most actions from the per-song options sheet.
 * After a row tap the adapter rebinds every row, so indicators are read again from the streaming
 * manager. The options sheet hides delete and offers adding to the queue and to the user's music.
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
import org.valbelor.customWidgets.MusicVisualizer;
import org.valbelor.database.MyDbHelper;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.music.AudioStreamingManager;
import org.valbelor.views.MyApplication;
import org.valbelor.views.activity.MusicDetailScreen;

public class PlaylistSongAdapter extends RecyclerView.Adapter<PlaylistSongAdapter.CustomViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    ArrayList<SongModel> songList;
    /**
     * Set by casting the Context, so the host screen must implement TrackClickListener.
     */
    private TrackClickListener trackClickListener;
    private AudioStreamingManager streamingManager;
    private MyApplication myApplication;
    private RequestOptions requestOptions;
    private MyDbHelper myDbHelper;

    public PlaylistSongAdapter(Context context, ArrayList<SongModel> songList) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.songList = songList;
        // Throws ClassCastException when the Context does not implement TrackClickListener.
        trackClickListener = (TrackClickListener) context;
        streamingManager = AudioStreamingManager.getInstance(context);
        myApplication = MyApplication.getInstance();
        requestOptions = new RequestOptions();
        // Placeholder and error both use the app song drawable.
        requestOptions.placeholder(myApplication.getSongDrawable());
        requestOptions.error(myApplication.getSongDrawable());
        myDbHelper = new MyDbHelper(context);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = inflater.inflate(R.layout.row_playlist_song, viewGroup, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder viewHolder, final int position) {
        final SongModel trendingModel = songList.get(position);
        // A null image shows the default drawable without starting a Glide load.
        if (trendingModel.getImage() != null) {
            Glide.with(context).load(trendingModel.getImage()).apply(requestOptions).into(viewHolder.img_song);
        } else {
            viewHolder.img_song.setImageResource(myApplication.getSongDrawable());
        }
        viewHolder.tv_artist.setText(trendingModel.getArtist());
        viewHolder.tv_title.setText(trendingModel.getTitle());
        // Same three-way choice as the play indicator elsewhere: current and playing shows the
        // visualizer, current and paused shows the paused icon, anything else shows the play icon.
        // Both views are set on every path because holders are reused.
        if (streamingManager.getCurrentAudio() != null) {
            // A row is current when the playing media URL equals its track URI, ignoring case.
            if (streamingManager.getCurrentAudio().getMediaUrl().equalsIgnoreCase(trendingModel.getTrackUri())) {
                if (streamingManager.isPlaying()) {
                    viewHolder.img_song_play_pause.setVisibility(View.GONE);
                    viewHolder.musicVisualizer.setVisibility(View.VISIBLE);
                    viewHolder.musicVisualizer.setColor(context.getResources().getColor(R.color.colorAccent));
                } else {
                    viewHolder.img_song_play_pause.setVisibility(View.VISIBLE);
                    viewHolder.musicVisualizer.setVisibility(View.GONE);
                    viewHolder.img_song_play_pause.setImageResource(R.drawable.icon_track_paused);
                }
            } else {
                viewHolder.img_song_play_pause.setImageResource(R.drawable.icon_song_play);
                viewHolder.img_song_play_pause.setVisibility(View.VISIBLE);
                viewHolder.musicVisualizer.setVisibility(View.GONE);
            }
        } else {
            viewHolder.img_song_play_pause.setImageResource(R.drawable.icon_song_play);
            viewHolder.img_song_play_pause.setVisibility(View.VISIBLE);
            viewHolder.musicVisualizer.setVisibility(View.GONE);
        }
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Hands over the song and its bind-time position, then rebinds all rows so the old
                // and new current rows both refresh their indicators from the streaming manager.
                trackClickListener.onTrackSelected(trendingModel, position);
                notifyDataSetChanged();
            }
        });
        // The options sheet works on the song bound to this row.
        viewHolder.img_trending_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displaySongOptions(trendingModel);
            }
        });
        if (songList.size() == position) {
            System.out.println("now call load more = ");
        }
    }

    @Override
    public int getItemCount() {
        return songList.size();
    }

    /**
     * Creates a new bottom sheet per call and binds each action to the given song.
     */
    private void displaySongOptions(final SongModel songModel) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        // Inflated without a parent because the dialog provides the container.
        View sheetView = inflater.inflate(R.layout.layout_song_options, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();

        LinearLayout ll_play_next = sheetView.findViewById(R.id.ll_play_next);
        LinearLayout ll_add_to_queue = sheetView.findViewById(R.id.ll_add_to_queue);
        LinearLayout ll_add_to_music = sheetView.findViewById(R.id.ll_add_to_music);
        LinearLayout ll_download = sheetView.findViewById(R.id.ll_download);
        LinearLayout ll_share = sheetView.findViewById(R.id.ll_share);
        LinearLayout ll_song_detail = sheetView.findViewById(R.id.ll_song_detail);
        TextView tv_song_title = sheetView.findViewById(R.id.tv_song_title);
        TextView tv_close = sheetView.findViewById(R.id.tv_close);
        LinearLayout linearLayoutDelte = sheetView.findViewById(R.id.ll_song_delete);
        // Delete is hidden for playlist songs.
        linearLayoutDelte.setVisibility(View.GONE);
        LinearLayout linearLayoutCollection = sheetView.findViewById(R.id.ll_add_to_collection);
        tv_close.setPaintFlags(tv_close.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        linearLayoutCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // The collection choice is made by the host, after the sheet has been closed.
                trackClickListener.onSongAddToCollection(songModel);

            }
        });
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
                // Closing the sheet is the only effect.
                mBottomSheetDialog.dismiss();
            }
        });
        ll_add_to_queue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // saveSongInLocalDb takes a list, so the song is wrapped in a one-element list.
                ArrayList<SongModel> songModels = new ArrayList<>();
                songModels.add(songModel);
                myDbHelper.saveSongInLocalDb(songModels);

            }
        });
        ll_add_to_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // onSongAddToMyMusic takes a list, so the single song is wrapped in one.
                ArrayList<SongModel> addSongToMusicTempModels = new ArrayList<>();
                addSongToMusicTempModels.add(songModel);
                trackClickListener.onSongAddToMyMusic(addSongToMusicTempModels);
            }
        });
        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                trackClickListener.onSongDownload(songModel);
            }
        });
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the listener is called before the sheet is dismissed, unlike the other
                // actions.
                trackClickListener.onSongShare(songModel);
                mBottomSheetDialog.dismiss();
            }
        });
        ll_song_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // Starts the detail screen with the song id as a string under the "musicId" extra.
                Intent intent = new Intent(context, MusicDetailScreen.class);
                intent.putExtra("musicId", String.valueOf(songModel.getId()));
                context.startActivity(intent);
            }
        });
    }

    /**
     * Looks up the row's child views once per inflation so that binding reuses them.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView img_song, img_song_play_pause, img_trending_menu;
        TextView tv_title, tv_artist;
        CardView cardView;
        MusicVisualizer musicVisualizer;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            img_song = itemView.findViewById(R.id.img_song);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_artist = itemView.findViewById(R.id.tv_artist);
            img_song_play_pause = itemView.findViewById(R.id.img_song_play_pause);
            img_trending_menu = itemView.findViewById(R.id.img_trending_menu);
            cardView = itemView.findViewById(R.id.cardView);
            musicVisualizer = itemView.findViewById(R.id.musicVisualizer);
        }
    }

    /**
     * Implemented by the host screen; each callback receives the song the user acted on.
     */
    public interface TrackClickListener {
        /**
         * pos is the adapter position captured when the row was bound.
         */
        void onTrackSelected(SongModel trendingModel, int pos);

        void onSongDownload(SongModel trendingModel);

        void onSongAddToCollection(SongModel trendingModel);

        void onSongShare(SongModel trendingModel);

        void onSongAddToMyMusic(ArrayList<SongModel> addSongToMusicTempModels);
    }
}
