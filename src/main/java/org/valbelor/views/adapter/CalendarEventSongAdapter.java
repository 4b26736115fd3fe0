/*
 * Shows up to four songs in a list, with artwork, title and artist, and a play, paused or
 * visualizer indicator that reflects the shared streaming manager's current track. Tapping a row
 * hands the whole list and the row's position to the hosting context. The row's menu opens a
 * bottom sheet of song actions. Most actions are forwarded to the same context through
 * TrackClickListener, while add-to-queue writes to the local database directly and song details
 * starts an activity. The context passed to the constructor must implement TrackClickListener,
 * because both the row taps and the sheet actions report through it.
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

public class CalendarEventSongAdapter extends RecyclerView.Adapter<CalendarEventSongAdapter.CustomViewHolder> {
    /**
     * Created once in the constructor and reused both for row layouts and for the bottom-sheet
     * layout.
     */
    private LayoutInflater inflater;
    private Context context;
    private TrackClickListener trackClickListener;
    private MyApplication myApplication;
    RequestOptions requestOptions;
    HomeScreenSongClickListener homeScreenSongClickListener;
    ArrayList<SongModel> trendingList;
    private AudioStreamingManager streamingManager;
    private MyDbHelper myDbHelper;

    /**
     * The list is held by reference rather than copied, so a caller changing it must notify the
     * adapter itself.
     */
    public CalendarEventSongAdapter(Context context, ArrayList<SongModel> trendingList) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.trendingList = trendingList;

        myApplication = MyApplication.getInstance();

        requestOptions = new RequestOptions();
        // The same drawable serves as the placeholder while an image loads and as the fallback on
        // a load error, so rows never show an empty image slot.
        requestOptions.placeholder(myApplication.getSongDrawable());
        requestOptions.error(myApplication.getSongDrawable());

        // Throws ClassCastException during construction if the context does not implement
        // TrackClickListener.
        trackClickListener=(TrackClickListener)context;

        // Read in every bind to decide which row is the playing or paused track.
        streamingManager = AudioStreamingManager.getInstance(context);
        myDbHelper=new MyDbHelper(context);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_trending, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        SongModel trendingModel = trendingList.get(position);
        // A null image URL skips Glide and sets the default drawable directly, so a recycled row
        // does not keep the previous song's artwork.
        if (trendingModel.getImage() != null) {
            Glide.with(context).load(trendingModel.getImage()).apply(requestOptions).into(holder.img_song);
        } else {
            holder.img_song.setImageResource(myApplication.getSongDrawable());
        }

        // There are three outcomes, and each branch sets both views' visibility because holders
        // are recycled. If this row's URI matches the current audio and it is playing, the
        // visualizer is shown. If it matches but is not playing, the paused icon is shown. If
        // there is another track or none at all, the play icon is shown.
        if (streamingManager.getCurrentAudio() != null) {
            // The match uses a case-insensitive comparison of the current audio's media URL with
            // this song's track URI.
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

        holder.tv_artist.setText(trendingModel.getArtist());
        holder.tv_title.setText(trendingModel.getTitle());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the full list, not only the first four shown, together with the position
                // captured when this row was bound.
                trackClickListener.onTrackSelected(trendingList,position);
                // Rebinds every visible row so that each one compares its track against the
                // streaming manager again and updates its indicator.
                notifyDataSetChanged();
            }
        });
        holder.img_trending_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displaySongOptions(trendingModel);
            }
        });
    }

    // Shows at most four songs.
    @Override
    public int getItemCount() {
        // For a null list the result is 0. A list of 3 gives 3, because the size is at most 4. A
        // list of 10 gives 4, because the outer condition is false.
        return trendingList == null || trendingList.size() <= 4 ?
                trendingList == null || trendingList.size() > 4 ? 0 : trendingList.size() : 4;
    }

    /**
     * Caches the row's views once, so binding does not repeat findViewById. The IDs must exist in
     * row_trending.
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
     * Builds a fresh bottom sheet for each menu tap. The sheet is shown before its handlers are
     * attached, and every action dismisses it before it acts.
     */
    private void displaySongOptions(SongModel songModel) {

        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        View sheetView = inflater.inflate(R.layout.layout_song_options, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();

        LinearLayout ll_play_next = sheetView.findViewById(R.id.ll_play_next);
        LinearLayout ll_add_to_queue = sheetView.findViewById(R.id.ll_add_to_queue);
        LinearLayout ll_add_to_my_music = sheetView.findViewById(R.id.ll_add_to_music);
        LinearLayout ll_download = sheetView.findViewById(R.id.ll_download);
        LinearLayout ll_share = sheetView.findViewById(R.id.ll_share);
        LinearLayout ll_song_detail = sheetView.findViewById(R.id.ll_song_detail);

        TextView textViewTitle = sheetView.findViewById(R.id.tv_song_title);
        TextView tv_close = sheetView.findViewById(R.id.tv_close);
        tv_close.setPaintFlags(tv_close.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        LinearLayout songDeleteLayout=sheetView.findViewById(R.id.ll_song_delete);
        // The delete option in the shared options layout is always hidden for this list.
        songDeleteLayout.setVisibility(View.GONE);

        textViewTitle.setText(songModel.title);

        LinearLayout ll_add_to_collection = sheetView.findViewById(R.id.ll_add_to_collection);
        ll_add_to_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                trackClickListener.onSongAddToCollection(songModel);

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
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();

            }
        });
        // Wraps the single song in a list because saveSongInLocalDb takes a list. The write
        // happens here rather than going through the listener.
        ll_add_to_queue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                ArrayList<SongModel> list=new ArrayList<>();
                list.add(songModel);
                myDbHelper.saveSongInLocalDb(list);
            }
        });
        ll_add_to_my_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                // Also wrapped in a one-item list, because onSongAddToMyMusic takes a list.
                ArrayList<SongModel> list=new ArrayList<>();
                list.add(songModel);
                trackClickListener.onSongAddToMyMusic(list);

            }
        });
        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                trackClickListener.onSongDownload(songModel);

            }
        });
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                trackClickListener.onSongShare(songModel);

            }
        });
        ll_song_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                Intent intent=new Intent(context, MusicDetailScreen.class);
                // The song ID is sent as a string under the "musicId" key, so the detail screen
                // must read a string extra.
                intent.putExtra("musicId",String.valueOf(songModel.getId()));
                context.startActivity(intent);

            }
        });
    }



    /**
     * Must be implemented by the context given to the constructor. Each method matches one row or
     * sheet action.
     */
    public interface TrackClickListener {
        void onTrackSelected(ArrayList<SongModel> list, int position);
        void onSongAddToCollection(SongModel songModel);
        void onSongDownload(SongModel songModel);
        void onSongShare(SongModel songModel);
        void onSongAddToMyMusic(ArrayList<SongModel> songModels);
    }
}
