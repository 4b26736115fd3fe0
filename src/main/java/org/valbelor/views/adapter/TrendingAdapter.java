/*
 * Shows at most the first four songs of a list as trending rows, each with cover art, artist,
 * title and a play-state indicator. The indicator comes from comparing the streaming manager's
 * current audio with the row's track URI, and it is read only when a row is bound, so a row
 * changes only after it is rebound. Tapping a card passes the row position and the whole list to
 * the hosting context, which must implement HomeScreenSongClickListener. The row's menu icon opens
 * a bottom sheet of song actions: some only dismiss, one saves to the local database, some go to
 * the listener, and one opens the detail screen.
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

public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.CustomViewHolder> {

    private LayoutInflater inflater;
    private Context context;

    RequestOptions requestOptions;
    /**
     * Held by reference as passed in, so the caller's later changes to this list show up here once
     * the adapter is notified.
     */
    ArrayList<SongModel> trendingList;
    private MyApplication myApplication;
    private AudioStreamingManager streamingManager;
    HomeScreenSongClickListener homeScreenSongClickListener;
    private MyDbHelper myDbHelper;

    /**
     * The context must implement HomeScreenSongClickListener, or the cast below throws
     * ClassCastException while the adapter is being built. It also supplies the inflater, the
     * streaming manager and the database helper.
     */
    public TrendingAdapter(Context context, ArrayList<SongModel> trendingList) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.trendingList = trendingList;
        myApplication = MyApplication.getInstance();
        requestOptions = new RequestOptions();
        // Placeholder and error use the same application song drawable as the null-image branch,
        // so loading, failed and missing art all look the same.
        requestOptions.placeholder(myApplication.getSongDrawable());
        requestOptions.error(myApplication.getSongDrawable());

        homeScreenSongClickListener = (HomeScreenSongClickListener) context;
        streamingManager = AudioStreamingManager.getInstance(context);
        myDbHelper = new MyDbHelper(context);
    }

    @Override
    @NonNull
    public TrendingAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false applies the parent's layout params without
        // attaching the view, because RecyclerView attaches rows itself.
        View view = inflater.inflate(R.layout.row_trending, viewGroup, false);
        return new TrendingAdapter.CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TrendingAdapter.CustomViewHolder holder, final int i) {

        // The position is final because the card listener captures it; it is the position at bind
        // time, not a position read again when the click happens.
        final SongModel trendingModel = trendingList.get(i);

        if (trendingModel.getImage() != null) {
            Glide.with(context).load(trendingModel.getImage()).apply(requestOptions).into(holder.img_song);
        } else {
            // Setting the default image directly also replaces any art left over when a recycled
            // holder last showed another song.
            holder.img_song.setImageResource(myApplication.getSongDrawable());
        }

        //code for if the song is being stationary or played
        if (streamingManager.getCurrentAudio() != null) {
            // The URLs are compared case-insensitively. There are three outcomes: this row's track
            // is playing (show the visualizer in accent colour), this row's track is paused (show
            // the paused icon), or another track or none is current (show the play icon). Every
            // branch sets both views' visibility so a recycled row never keeps the previous row's
            // state.
            if (streamingManager.getCurrentAudio().getMediaUrl().equalsIgnoreCase(trendingModel.getTrackUri())) {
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
        } else {
            holder.img_song_play_pause.setVisibility(View.VISIBLE);
            holder.img_song_play_pause.setImageResource(R.drawable.icon_song_play);
            holder.musicVisualizer.setVisibility(View.GONE);
        }
        //code for if the song is being stationary or played End

        //Binding Artist and Title Here
        holder.tv_artist.setText(trendingModel.getArtist());
        holder.tv_title.setText(trendingModel.getTitle());
        //Binding Artist and Title Here End

        //Cardview Click Listener
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full list is passed, not only the four rows shown, together with the
                // bind-time index into it.
                homeScreenSongClickListener.OnTrendingSongClicked(i, trendingList);
            }
        });
        //Cardview Click Listener End
        holder.img_trending_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu works on the model captured at bind time, not on a model looked up
                // again by position.
                displaySongOptions(trendingModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns the list size capped at four, or zero for a null list. For example, 10 songs
        // give 4, 3 songs give 3 and null gives 0. The null checks also keep rows from being
        // requested from a missing list.
        return trendingList != null && trendingList.size() > 4 ? 4 : trendingList != null && trendingList.size() <= 4 ? trendingList.size() : 0;
    }

    /**
     * Caches the row's child views once per inflated row. Every id looked up here must exist in
     * row_trending for the binding code to work.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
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
            cardView = itemView.findViewById(R.id.cardView);
            musicVisualizer = itemView.findViewById(R.id.musicVisualizer);
        }
    }

    /**
     * Builds and shows a new bottom sheet on each call. Every option dismisses the sheet before
     * doing its own work, so at most one action runs per opening.
     */
    private void displaySongOptions(final SongModel songModel) {
        //this function will show a bottom sheet which will
        // be used to display options of the song

        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        // The sheet is inflated with no parent, so any layout params on its root element are not
        // applied.
        final View layout = inflater.inflate(R.layout.layout_song_options, null);
        mBottomSheetDialog.setContentView(layout);
        mBottomSheetDialog.show();

        LinearLayout ll_play_next = layout.findViewById(R.id.ll_play_next);
        LinearLayout ll_add_to_queue = layout.findViewById(R.id.ll_add_to_queue);
        LinearLayout ll_add_to_music = layout.findViewById(R.id.ll_add_to_music);
        LinearLayout ll_download = layout.findViewById(R.id.ll_download);
        LinearLayout ll_share = layout.findViewById(R.id.ll_share);
        LinearLayout ll_song_detail = layout.findViewById(R.id.ll_song_detail);
        TextView tv_song_title = layout.findViewById(R.id.tv_song_title);
        TextView tv_close = layout.findViewById(R.id.tv_close);
        // OR-ing the underline flag into the current flags keeps the flags already set.
        tv_close.setPaintFlags(tv_close.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        LinearLayout ll_song_delete = layout.findViewById(R.id.ll_song_delete);
        // The delete option is hidden here; this adapter's menu offers no way to remove a trending
        // song.
        ll_song_delete.setVisibility(View.GONE);

        tv_song_title.setText(songModel.title);

        LinearLayout ll_add_to_collection = layout.findViewById(R.id.ll_add_to_collection);
        ll_add_to_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();

                homeScreenSongClickListener.onSongAddToCollection(songModel);
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

        // This option only closes the sheet.
        ll_play_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

        ll_add_to_queue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();

                // The song is wrapped in a one-item list because saveSongInLocalDb takes a list.
                ArrayList<SongModel> addToQueueList = new ArrayList<>();
                addToQueueList.add(songModel);
                myDbHelper.saveSongInLocalDb(addToQueueList);
            }
        });

        ll_add_to_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();

                // A one-item list is built here as well, because the listener's add-to-music
                // callback takes a list.
                ArrayList<SongModel> addToMusicList = new ArrayList<>();
                addToMusicList.add(songModel);
                homeScreenSongClickListener.onSongAddToMyMusic(addToMusicList);
            }
        });

        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();

                homeScreenSongClickListener.onSongDownload(songModel);
            }
        });

        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();

                homeScreenSongClickListener.onSongShare(songModel);
            }
        });

        ll_song_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                Intent intent = new Intent(context, MusicDetailScreen.class);
                // The id is sent as a String under "musicId", so whatever reads the extra must use
                // that key and type.
                intent.putExtra("musicId", String.valueOf(songModel.getId()));
                context.startActivity(intent);
            }
        });
    }
}
