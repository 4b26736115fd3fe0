/*
 * Shows the user's own songs in a RecyclerView, one card per song with cover art, title, artist
 * and a play-state indicator read from the shared AudioStreamingManager. The hosting Context must
 * implement HomeScreenSongClickListener, because the constructor casts it; row taps and most
 * bottom-sheet actions are handed to it. The overflow icon opens a per-song options sheet that
 * hides the queue and favourite entries and keeps the delete entry. Play state is read only while
 * a row is bound, so a row shows a playback change only after it is bound again.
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

public class MyMusicSongsAdapter extends RecyclerView.Adapter<MyMusicSongsAdapter.CustomViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes show up once the
     * adapter is notified.
     */
    ArrayList<SongModel> songList;
    HomeScreenSongClickListener homeScreenSongClickListener;
    private AudioStreamingManager streamingManager;
    private MyApplication myApplication;
    private RequestOptions requestOptions;
    private MyDbHelper myDbHelper;


    public MyMusicSongsAdapter(Context context, ArrayList<SongModel> songList) {
        this.context = context;
        // The cast throws ClassCastException when the Context does not implement
        // HomeScreenSongClickListener, so only such hosts can build this adapter.
        homeScreenSongClickListener = (HomeScreenSongClickListener) context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.songList = songList;
        streamingManager = AudioStreamingManager.getInstance(context);
        myApplication = MyApplication.getInstance();
        // Placeholder and error use the same app song drawable, so a failed cover load looks the
        // same as one still loading.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(myApplication.getSongDrawable());
        requestOptions.error(myApplication.getSongDrawable());
        // Used only by the add-to-queue action in the options sheet.
        myDbHelper=new MyDbHelper(context);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.row_playlist_song, viewGroup, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder viewHolder, final int position) {
        final SongModel trendingModel = songList.get(position);
        // A song with no image skips Glide and shows the default song drawable directly.
        if (trendingModel.getImage() != null) {
            Glide.with(context).load(trendingModel.getImage()).apply(requestOptions).into(viewHolder.img_song);
        } else {
            viewHolder.img_song.setImageResource(myApplication.getSongDrawable());
        }
        viewHolder.tv_artist.setText(trendingModel.getArtist());
        viewHolder.tv_title.setText(trendingModel.getTitle());
        // Picks one of three states: this row's track is current and playing shows the visualizer;
        // current but paused shows the paused icon; any other case shows the play icon. Each
        // branch sets both the icon's and the visualizer's visibility because holders are reused,
        // and a row that last showed the visualizer must hide it.
        if (streamingManager.getCurrentAudio() != null) {
            // A row counts as current when the playing audio's media URL equals its track URI,
            // ignoring case; for example, "X.mp3" and "x.mp3" match.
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
        // Passes the position captured at bind time and the whole list, so the host gets both the
        // tapped index and the songs around it.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                homeScreenSongClickListener.onMyMusicSongClicked(position,songList);
            }
        });
        // The sheet is built for the song bound to this row when it was bound.
        viewHolder.img_trending_menu.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Builds a fresh bottom sheet on every call and wires each action to the given song; every
     * action dismisses the sheet before it does its work.
     */
    private void displaySongOptions(final SongModel songModel) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        // Inflated with no parent because the dialog supplies the container.
        View sheetView = inflater.inflate(R.layout.layout_song_options_my_music, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();

        LinearLayout ll_play_next = sheetView.findViewById(R.id.ll_play_next);
        LinearLayout ll_add_to_queue = sheetView.findViewById(R.id.ll_add_to_queue);
        View viewAddToQueue = sheetView.findViewById(R.id.line_add_toqueue);
        LinearLayout linearLayoutDelte = sheetView.findViewById(R.id.ll_song_delete);
        LinearLayout linearLayoutCollection = sheetView.findViewById(R.id.ll_add_to_collection);
        // Hides the queue entry together with its divider line.
        ll_add_to_queue.setVisibility(View.GONE);
        viewAddToQueue.setVisibility(View.GONE);
        LinearLayout ll_download = sheetView.findViewById(R.id.ll_download);
        LinearLayout ll_share = sheetView.findViewById(R.id.ll_share);
        LinearLayout ll_song_detail = sheetView.findViewById(R.id.ll_song_detail);
        TextView tv_song_title = sheetView.findViewById(R.id.tv_song_title);
        TextView tv_close = sheetView.findViewById(R.id.tv_close);
        // ORs in the underline flag so the existing paint flags stay set.
        tv_close.setPaintFlags(tv_close.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        LinearLayout ll_add_to_favourite = sheetView.findViewById(R.id.ll_add_to_favourite);
        View view = sheetView.findViewById(R.id.line_add_to_favourite);
        // Hides the favourite entry together with its divider line.
        ll_add_to_favourite.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        tv_song_title.setText(songModel.title);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        // Only closes the sheet; no further action is taken.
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
                // saveSongInLocalDb takes a list, so the single song is wrapped in a one-element
                // list.
                ArrayList<SongModel> songModels = new ArrayList<>();
                songModels.add(songModel);
                myDbHelper.saveSongInLocalDb(songModels);

            }
        });

        linearLayoutCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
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
                // Opens the detail screen, passing the song id as a string under the "musicId"
                // extra.
                Intent intent = new Intent(context, MusicDetailScreen.class);
                intent.putExtra("musicId", String.valueOf(songModel.getId()));
                context.startActivity(intent);
            }
        });
        linearLayoutDelte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // Deletion is left to the host; the adapter does not remove the song from songList
                // itself.
                homeScreenSongClickListener.onUserSongDeleteSelected(songModel);
            }
        });
    }

    /**
     * Looks up each child view once per inflated row, so binding reuses the stored references.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView img_song, img_song_play_pause, img_trending_menu;
        TextView tv_title, tv_artist;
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
}
