/*
 * Lists songs for a view-all screen with artwork, title, artist and a play or pause indicator
 * taken from the shared AudioStreamingManager. Only the play/pause icon has a row tap handler. It
 * passes the bound index and the whole list to the host through onViewAllSongClicked. The menu
 * icon opens a bottom sheet built from layout_song_options. Its add to collection, add to my
 * music, download and share options pass the song to the host, and song detail starts
 * MusicDetailScreen. The host Context must implement HomeScreenSongClickListener.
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

public class ViewAllSongAdapter extends RecyclerView.Adapter<ViewAllSongAdapter.CustomViewHolder>{

    private Context context;
    private LayoutInflater inflater;
    ArrayList<SongModel> songList;
    private HomeScreenSongClickListener homeScreenSongClickListener;
    private AudioStreamingManager streamingManager;
    private MyApplication myApplication;

    private RequestOptions requestOptions;

    /**
     * Precondition: context must be a HomeScreenSongClickListener, otherwise the cast fails with
     * ClassCastException before any row exists.
     */
    public ViewAllSongAdapter(Context context, ArrayList<SongModel> songList) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.songList = songList;
        homeScreenSongClickListener = (HomeScreenSongClickListener) context;

        // getInstance gives a shared player, so all rows compare against the same current audio.
        streamingManager = AudioStreamingManager.getInstance(context);
        myApplication = MyApplication.getInstance();

        requestOptions = new RequestOptions();
        // One drawable from MyApplication covers load errors and the loading placeholder, and is
        // also the fallback when a song has no image.
        requestOptions.error(myApplication.getSongDrawable());
        requestOptions.placeholder(myApplication.getSongDrawable());
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.row_recently_played_song, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder viewHolder, final int position) {
        // Declared final so the menu listener opens the sheet for this bound song.
        final SongModel songModel = songList.get(position);

        if (songModel.getImage() != null) {
            Glide.with(context).load(songModel.getImage()).apply(requestOptions).into(viewHolder.img_song);
        } else {
            // The direct fallback also replaces artwork a recycled holder kept from a previous
            // song.
            viewHolder.img_song.setImageResource(myApplication.getSongDrawable());
        }
        viewHolder.tv_artist.setText(songModel.getArtist());
        viewHolder.tv_title.setText(songModel.getTitle());

        // The current track is matched by comparing its media URL with this song's track URI,
        // ignoring case, once a current audio exists. A playing match shows the accent-coloured
        // visualizer in place of the button. A paused match shows the paused icon. Any other song
        // shows the play icon.
        if (streamingManager.getCurrentAudio() != null &&
                streamingManager.getCurrentAudio().getMediaUrl().equalsIgnoreCase(songModel.getTrackUri())){
            if (streamingManager.isPlaying()){
                viewHolder.img_song_play_pause.setVisibility(View.GONE);
                viewHolder.musicVisualizer.setVisibility(View.VISIBLE);
                viewHolder.musicVisualizer.setColor(context.getResources().getColor(R.color.colorAccent));
            } else {
                viewHolder.img_song_play_pause.setVisibility(View.VISIBLE);
                viewHolder.musicVisualizer.setVisibility(View.GONE);
                viewHolder.img_song_play_pause.setImageResource(R.drawable.icon_track_paused);
            }

        } else {
            // Both views are reset in every branch, since a recycled holder may still show another
            // track's visualizer or paused icon.
            viewHolder.img_song_play_pause.setImageResource(R.drawable.icon_song_play);
            viewHolder.img_song_play_pause.setVisibility(View.VISIBLE);
            viewHolder.musicVisualizer.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind, so it carries the index from the latest bind, for
        // example 0 for the first row.
        viewHolder.img_song_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeScreenSongClickListener.onViewAllSongClicked(position, songList);
            }
        });

        viewHolder.img_trending_menu.setOnClickListener(new View.OnClickListener() {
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

    /**
     * This holder has no card view, so the play/pause icon and the menu icon are the only tap
     * targets bound.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder{
        ImageView img_song, img_song_play_pause, img_trending_menu;
        MusicVisualizer musicVisualizer;
        TextView tv_title, tv_artist;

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

    public interface TrackClickListener{
        void onTrackSelected(SongModel trackModel, int position);
    }

    private TrackClickListener trackClickListener;

    /**
     * Creates a new options sheet per menu tap, titled with the song's title. The delete row is
     * hidden, and every visible option dismisses the sheet.
     */
    private void displaySongOptions(final SongModel songModel){
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        View sheetView = inflater.inflate(R.layout.layout_song_options, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
        LinearLayout ll_play_next = sheetView.findViewById(R.id.ll_play_next);
        LinearLayout ll_add_to_queue = sheetView.findViewById(R.id.ll_add_to_queue);
        LinearLayout ll_add_to_music = sheetView.findViewById(R.id.ll_add_to_music);
        LinearLayout ll_download = sheetView.findViewById(R.id.ll_download);
        LinearLayout ll_share = sheetView.findViewById(R.id.ll_share);
        LinearLayout ll_view_song_detail = sheetView.findViewById(R.id.ll_song_detail);
        TextView tv_song_title = sheetView.findViewById(R.id.tv_song_title);
        LinearLayout ll_delete_song = sheetView.findViewById(R.id.ll_song_delete);
        // Deleting is not offered from this list.
        ll_delete_song.setVisibility(View.GONE);
        TextView tv_close = sheetView.findViewById(R.id.tv_close);
        // OR-ing adds underlining without dropping the label's other paint flags.
        tv_close.setPaintFlags(tv_close.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tv_song_title.setText(songModel.title);

        LinearLayout ll_add_to_collection = sheetView.findViewById(R.id.ll_add_to_collection);
        ll_add_to_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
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
                mBottomSheetDialog.dismiss();
            }
        });
        ll_add_to_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // onSongAddToMyMusic takes a list, so the single song is wrapped in a one-element
                // list after the sheet closes.
                ArrayList<SongModel> songModels = new ArrayList<>();
                songModels.add(songModel);
                homeScreenSongClickListener.onSongAddToMyMusic(songModels);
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
        ll_view_song_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                Intent intent = new Intent(context, MusicDetailScreen.class);
                // The song id travels as text under "musicId", for example 17 becomes "17".
                intent.putExtra("musicId", String.valueOf(songModel.getId()));
                context.startActivity(intent);
            }
        });
    }
}
