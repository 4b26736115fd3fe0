/*
 * Lists search-result songs as rows with artwork, title, artist and a playback indicator read from
 * the shared AudioStreamingManager. Tapping a row passes its index and the whole list to the host
 * through onSearchSongClicked. The menu icon opens a bottom sheet of song options. Several of
 * those options pass the song to the host, add-to-queue writes it through MyDbHelper, and song
 * detail starts MusicDetailScreen. The host Context must implement HomeScreenSongClickListener.
 * One MyApplication drawable serves as placeholder, error and missing-image artwork.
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

public class ViewAllSearchSongAdapter extends RecyclerView.Adapter<ViewAllSearchSongAdapter.CustomViewHolder>{

    private Context context;
    private LayoutInflater inflater;
    ArrayList<SongModel> songList;
    private HomeScreenSongClickListener homeScreenSongClickListener;
    private AudioStreamingManager streamingManager;
    private MyApplication myApplication;

    private RequestOptions requestOptions;

    /**
     * Precondition: context must implement HomeScreenSongClickListener, or the cast throws
     * ClassCastException during construction.
     */
    public ViewAllSearchSongAdapter(Context context, ArrayList<SongModel> songList) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.songList = songList;
        homeScreenSongClickListener = (HomeScreenSongClickListener) context;
        // The streaming manager comes from getInstance, so every row's playback indicator reads
        // the same player state.
        streamingManager = AudioStreamingManager.getInstance(context);
        myApplication = MyApplication.getInstance();

        requestOptions = new RequestOptions();
        // The same MyApplication drawable is used for placeholder and error, matching the
        // null-image fallback in onBindViewHolder.
        requestOptions.placeholder(myApplication.getSongDrawable());
        requestOptions.error(myApplication.getSongDrawable());

        // Java lets the constructor assign myDbHelper even though the field is declared at the end
        // of the class.
        myDbHelper = new MyDbHelper(context);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.row_recently_played_song, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder viewHolder, final int position) {
        final SongModel songModel = songList.get(position);

        if (songModel.getImage() != null) {
            Glide.with(context).load(songModel.getImage()).apply(requestOptions).into(viewHolder.img_song);
        } else {
            // Setting the fallback directly also clears artwork that a recycled holder kept from
            // another song.
            viewHolder.img_song.setImageResource(myApplication.getSongDrawable());
        }
        viewHolder.tv_artist.setText(songModel.getArtist());
        viewHolder.tv_title.setText(songModel.getTitle());

        // Chooses one of three states. If this row's track is the current audio and is playing,
        // the visualizer shows and the button hides. If it is current but paused, the paused icon
        // shows. Otherwise the play icon shows. The match compares the current audio's media URL
        // with the song's track URI, ignoring case. The null check skips that comparison when no
        // audio is loaded.
        if (streamingManager.getCurrentAudio() != null &&
                streamingManager.getCurrentAudio().getMediaUrl().equalsIgnoreCase(songModel.getTrackUri())){
            // Playback state is read only at bind time, so the indicator changes when the row is
            // bound again.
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
            // Every branch sets both views' visibility because a recycled holder may still carry
            // the visualizer or paused state from another track.
            viewHolder.img_song_play_pause.setImageResource(R.drawable.icon_song_play);
            viewHolder.img_song_play_pause.setVisibility(View.VISIBLE);
            viewHolder.musicVisualizer.setVisibility(View.GONE);
        }

        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host gets the index captured at this bind plus the full list; for the fourth
                // row that is 3.
                homeScreenSongClickListener.onSearchSongClicked(position, songList);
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

    public class CustomViewHolder extends RecyclerView.ViewHolder{
        ImageView img_song, img_song_play_pause, img_trending_menu;
        MusicVisualizer musicVisualizer;
        CardView cardView;
        TextView tv_title, tv_artist;

        /**
         * All children are found once per holder so each bind only assigns values.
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
     * Callback shape carrying the picked song and its index.
     */
    public interface TrackClickListener{
        void onTrackSelected(SongModel trackModel, int position);
    }

    private TrackClickListener trackClickListener;

    /**
     * Builds a new sheet from layout_song_options on each menu tap, titled with the song. The
     * delete row is hidden, and every visible option dismisses the sheet.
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
        // Deleting is not offered from this list, so its row is removed from the layout.
        ll_delete_song.setVisibility(View.GONE);
        TextView tv_close = sheetView.findViewById(R.id.tv_close);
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
                // saveSongInLocalDb takes a list, so the single song is wrapped in a one-element
                // list; the save runs before the sheet is dismissed.
                ArrayList<SongModel> songModels = new ArrayList<>(); songModels.add(songModel);
                myDbHelper.saveSongInLocalDb(songModels);
                mBottomSheetDialog.dismiss();
            }
        });
        ll_add_to_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // onSongAddToMyMusic also takes a list, so the one song is wrapped the same way.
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
                // The id is sent as text under "musicId", for example 17 becomes "17".
                intent.putExtra("musicId", String.valueOf(songModel.getId()));
                context.startActivity(intent);
            }
        });
    }

    /**
     * Created in the constructor and used only by the add-to-queue option to save the picked song.
     */
    private MyDbHelper myDbHelper;
}
