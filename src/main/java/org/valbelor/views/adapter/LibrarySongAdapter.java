/*
 * Lists every song in the user's library as cards that show artwork, title, artist and a play
 * state read from the shared AudioStreamingManager. Card taps go to the hosting context as a
 * HomeScreenSongClickListener, together with the tapped position and the full list. The per-song
 * bottom sheet hides the add-to-queue row and its divider but shows delete. A successful delete
 * through MyDbHelper removes the song from songList and refreshes the whole list. The list is
 * shared by reference, so a removal here is also visible to whoever passed the list in.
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

public class LibrarySongAdapter extends RecyclerView.Adapter<LibrarySongAdapter.CustomViewHolder> {
    private Context context;
  /**
   * This is the caller's own list, not a copy, and the delete action mutates it. It must not be
   * null, because getItemCount calls size() on it directly.
   */
  ArrayList<SongModel> songList;
    private LayoutInflater inflater;
    private MyApplication myApplication;
    private AudioStreamingManager streamingManager;
    private RequestOptions requestOptions;
    private MyDbHelper myDbHelper;
    HomeScreenSongClickListener homeScreenSongClickListener;
    public LibrarySongAdapter(Context context, ArrayList<SongModel> songList) {
        this.context=context;
        // The cast comes first, so a context that does not implement the listener throws
        // ClassCastException before anything else is set up.
        homeScreenSongClickListener= (HomeScreenSongClickListener) context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.songList=songList;
        myApplication=MyApplication.getInstance();
        streamingManager=AudioStreamingManager.getInstance(context);

        // Glide shows the application's song drawable both while loading and when a load fails.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(myApplication.getSongDrawable());
        requestOptions.error(myApplication.getSongDrawable());
        myDbHelper=new MyDbHelper(context);

    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the playlist song row layout, whose view ids must match the ones CustomViewHolder
        // looks up.
        View view=inflater.inflate(R.layout.row_playlist_song,parent,false);
        return new CustomViewHolder(view);
     }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, final int position) {
        final SongModel trendingModel=songList.get(position);
        if (trendingModel.getImage()!=null){
            Glide.with(context).load(trendingModel.getImage()).apply(requestOptions).into(holder.img_song);
        }else {
            holder.img_song.setImageResource(myApplication.getSongDrawable());
        }
        holder.tv_artist.setText(trendingModel.getArtist());
        holder.tv_title.setText(trendingModel.getTitle());
        // Uses the same three-way play state as the instrumental rows. Rows are matched by media
        // URL against track URI, ignoring case. A playing row shows the visualizer, a paused row
        // shows the paused icon and any other row shows the play icon. Every branch resets both
        // views because holders are recycled.
        if (streamingManager.getCurrentAudio()!=null&& streamingManager.getCurrentAudio().getMediaUrl().equalsIgnoreCase(trendingModel.getTrackUri())){
            if (streamingManager.isPlaying()){
                holder.img_song_play_pause.setVisibility(View.GONE);
                holder.musicVisualizer.setVisibility(View.VISIBLE);
                holder.musicVisualizer.setColor(context.getResources().getColor(R.color.colorAccent));
            }else {
                holder.img_song_play_pause.setVisibility(View.VISIBLE);
                holder.musicVisualizer.setVisibility(View.GONE);
                holder.img_song_play_pause.setImageResource(R.drawable.icon_track_paused);
            }
        }else{
            holder.img_song_play_pause.setImageResource(R.drawable.icon_song_play);
            holder.img_song_play_pause.setVisibility(View.VISIBLE);
            holder.musicVisualizer.setVisibility(View.GONE);
        }
        // No notifyDataSetChanged follows this tap, so the play indicators only change when the
        // rows are next bound.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeScreenSongClickListener.onUserLibrarySongClicked(position,songList);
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
        // Every song is shown with no cap, and an empty list yields no rows.
        return songList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder{
        ImageView img_song,img_song_play_pause,img_trending_menu;
        TextView tv_title,tv_artist;
        MusicVisualizer musicVisualizer;
        CardView cardView;
        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            img_song=itemView.findViewById(R.id.img_song);
            tv_title=itemView.findViewById(R.id.tv_title) ;
            tv_artist=itemView.findViewById(R.id.tv_artist);
            img_song_play_pause=itemView.findViewById(R.id.img_song_play_pause);
            img_trending_menu=itemView.findViewById(R.id.img_trending_menu);
            musicVisualizer=itemView.findViewById(R.id.musicVisualizer);
            cardView=itemView.findViewById(R.id.cardView);

        }
    }
    public interface TrackClickListener {
        void onTrackSelected(SongModel track, int position);
    }
    /**
     * Inflates a new options sheet on each menu tap and shows it before wiring the rows. Listeners
     * attached after show() still take effect because they are only read when a row is clicked.
     */
    private void displaySongOptions(final SongModel songModel){
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        View sheetView = inflater.inflate(R.layout.layout_song_options,null );
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
        LinearLayout linear_play_next = sheetView.findViewById(R.id.ll_play_next);
        LinearLayout linear_add_to_queue = sheetView.findViewById(R.id.ll_add_to_queue);
        View line_add_toqueue=sheetView.findViewById(R.id.line_add_toqueue) ;
        // The add-to-queue row is hidden together with its divider line, so the sheet shows no
        // stray separator.
        linear_add_to_queue.setVisibility(View.GONE);
        line_add_toqueue.setVisibility(View.GONE);
        LinearLayout linear_add_to_music=sheetView.findViewById(R.id.ll_add_to_music);
        LinearLayout linear_add_to_download = sheetView.findViewById(R.id.ll_download);
        LinearLayout linear_share = sheetView.findViewById(R.id.ll_share);
        LinearLayout linear_song_details = sheetView.findViewById(R.id.ll_song_detail);
        LinearLayout linear_delete_song = sheetView.findViewById(R.id.ll_song_delete);
        TextView tv_song_tile = sheetView.findViewById(R.id.tv_song_title);

        TextView tv_close=sheetView.findViewById(R.id.tv_close);
        tv_close.setPaintFlags(tv_close.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        tv_song_tile.setText(songModel.title);

        LinearLayout linear_add_to_collection=sheetView.findViewById(R.id.ll_add_to_collection);
        linear_add_to_collection.setOnClickListener(new View.OnClickListener() {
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
        linear_play_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        linear_add_to_queue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                ArrayList<SongModel> list=new ArrayList<>();
                list.add(songModel);
                myDbHelper.saveSongInLocalDb(list);
            }
        });
        linear_add_to_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                ArrayList<SongModel> list=new ArrayList<>();
                list.add(songModel);
                // Wraps the song in a one-item list because onSongAddToMyMusic takes a list.
                homeScreenSongClickListener.onSongAddToMyMusic(list);
            }
        });
        linear_add_to_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                homeScreenSongClickListener.onSongDownload(songModel);

            }
        });
        linear_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                homeScreenSongClickListener.onSongShare(songModel);
            }
        });
        linear_song_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                Intent songDetailIntent = new Intent(context, MusicDetailScreen.class);
                // The detail screen receives the song id as a string extra under the key musicId.
                songDetailIntent.putExtra("musicId", String.valueOf(songModel.getId()));
                context.startActivity(songDetailIntent);
            }
        });
        linear_delete_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete runs before the sheet is dismissed. The song leaves songList only
                // when the database reports success; on false the sheet still closes and the list
                // stays as it was.
                boolean status=myDbHelper.deleteSongFromLibrary(songModel);
                mBottomSheetDialog.dismiss();
                if (status){
                    // remove(Object) drops the first element equal to songModel, so it relies on
                    // SongModel's equals. notifyDataSetChanged then rebinds the rows, so each
                    // click listener captures its new position.
                    songList.remove(songModel);
                    notifyDataSetChanged();
                }

            }
        });

    }
}
