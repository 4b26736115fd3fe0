/*
 * Binds up to four instrumental songs into cards that show artwork, title, artist and a play state
 * read from the shared AudioStreamingManager. Card taps and menu taps go to the hosting context,
 * which must implement HomeScreenSongClickListener. The per-song menu is a bottom sheet whose
 * actions call that listener, write through MyDbHelper or start MusicDetailScreen. The adapter
 * keeps no play state of its own, so after a card tap it redraws the list with
 * notifyDataSetChanged to pick up the current track.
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

public class InstrumentalAdapter extends RecyclerView.Adapter<InstrumentalAdapter.CustomViewHolder>{
    private Context context;
    private LayoutInflater inflater;
    /**
     * This is the caller's list object and is not copied, but getItemCount caps the rows, so
     * entries past index 3 are never bound.
     */
    ArrayList<SongModel> instrumentalsList;
    private MyApplication myApplication;
    private RequestOptions requestOptions;
    private AudioStreamingManager streamingManager;
    private MyDbHelper myDbHelper;
    HomeScreenSongClickListener homeScreenSongClickListener;
    public InstrumentalAdapter(Context context, ArrayList<SongModel> instrumentalsList) {
        this.context=context;
        this.instrumentalsList=instrumentalsList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myApplication=MyApplication.getInstance();
        // The placeholder and the error image both use the application's song drawable, so a row
        // looks the same while Glide loads and after a failed load.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(myApplication.getSongDrawable());
        requestOptions.error(myApplication.getSongDrawable());
        // The cast requires the context to implement HomeScreenSongClickListener. Any other
        // context throws ClassCastException here, at construction, rather than on the first click.
        homeScreenSongClickListener= (HomeScreenSongClickListener) context;
        streamingManager=AudioStreamingManager.getInstance(context);
        myDbHelper=new MyDbHelper(context);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
// The row is inflated against the parent with attachToRoot false, so it gets the RecyclerView's
// layout params and RecyclerView attaches it itself.
View view=inflater.inflate(R.layout.row_instrumental,parent,false);
        return new CustomViewHolder(view);
     }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, final int position) {
       final SongModel instrumentalsModel =instrumentalsList.get(position);
        // A null image URL skips Glide and sets the default drawable directly. Because holders are
        // reused, this also replaces artwork left over from an earlier row.
        if (instrumentalsModel.getImage()!=null){
            Glide.with(context).load(instrumentalsModel.getImage()).apply(requestOptions).into(holder.img_song);
        }else {
            holder.img_song.setImageResource(myApplication.getSongDrawable());
        }
        // A row counts as the current track when the stream's media URL equals the song's track
        // URI, ignoring case. There are three outcomes: current and playing shows the visualizer,
        // current and paused shows the paused icon, and any other row shows the play icon. Every
        // branch sets both views' visibility because a recycled holder may still carry another
        // row's state.
        if (streamingManager.getCurrentAudio()!=null&& streamingManager.getCurrentAudio().getMediaUrl().equalsIgnoreCase(instrumentalsModel.getTrackUri())){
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
        holder.tv_artist.setText(instrumentalsModel.getArtist());
        holder.tv_title.setText(instrumentalsModel.getTitle());
        // The position is captured at bind time and passed with the whole list, so the listener
        // can index the tapped song.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeScreenSongClickListener.onInstrumenalSongClicked(position,instrumentalsList);
                // Rebinds every row right after the listener handles the tap, so the play-state
                // block above reads the streaming manager again.
                notifyDataSetChanged();

            }
        });
        holder.img_trending_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displaySongOptions(instrumentalsModel);

            }
        });
    }

    // Shows at most four instrumentals
    @Override
    public int getItemCount() {
        // Worked cases: a null list gives 0, a list of 3 gives 3, and a list of 7 fails the first
        // test and gives 4.
        return instrumentalsList==null||instrumentalsList.size()<=4? instrumentalsList!=null&&instrumentalsList.size()<=4?instrumentalsList.size() :0:4;
    }

    /**
     * Looks up each row's views once per inflated row, so onBindViewHolder only assigns content.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder{
        ImageView img_song,img_song_play_pause,img_trending_menu;
        TextView tv_title,tv_artist;
        CardView cardView;
        MusicVisualizer musicVisualizer;
        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            img_song=itemView.findViewById(R.id.img_song);
            tv_title=itemView.findViewById(R.id.tv_title) ;
            tv_artist=itemView.findViewById(R.id.tv_artist);
            img_song_play_pause=itemView.findViewById(R.id.img_song_play_pause);
            img_trending_menu=itemView.findViewById(R.id.img_trending_menu);
            cardView=itemView.findViewById(R.id.cardView);
            musicVisualizer=itemView.findViewById(R.id.musicVisualizer);

        }
    }


    /**
     * Builds a fresh bottom sheet for a single song on every menu tap. Each action dismisses the
     * sheet first and then acts on the captured songModel.
     */
    private void displaySongOptions(final SongModel songModel){
            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
            View sheetView = inflater.inflate(R.layout.layout_song_options,null);
            mBottomSheetDialog.setContentView(sheetView);
            mBottomSheetDialog.show();
            LinearLayout linear_play_next = sheetView.findViewById(R.id.ll_play_next);
            LinearLayout linear_add_to_queue = sheetView.findViewById(R.id.ll_add_to_queue);
            LinearLayout linear_add_to_music=sheetView.findViewById(R.id.ll_add_to_music);
            LinearLayout linear_add_to_download = sheetView.findViewById(R.id.ll_download);
            LinearLayout linear_share = sheetView.findViewById(R.id.ll_share);
            LinearLayout linear_song_details = sheetView.findViewById(R.id.ll_song_detail);
            LinearLayout linear_delete_song = sheetView.findViewById(R.id.ll_song_delete);
            LinearLayout linear_add_to_collection = sheetView.findViewById(R.id.ll_add_to_collection);
            linear_add_to_collection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                    homeScreenSongClickListener.onSongAddToCollection(songModel);
                }
            });
            // The delete row is hidden and gets no listener in this list.
            linear_delete_song.setVisibility(View.GONE);
        TextView tv_song_tile = sheetView.findViewById(R.id.tv_song_title);
            TextView tv_close=sheetView.findViewById(R.id.tv_close);
            // OR-ing in the underline flag keeps the view's existing paint flags and adds an
            // underline.
            tv_close.setPaintFlags(tv_close.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
            tv_song_tile.setText(songModel.title);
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
                    // Wraps the single song in a list to match the list parameter of
                    // saveSongInLocalDb. This write goes straight to the local database, not
                    // through the listener.
                    ArrayList<SongModel> list=new ArrayList<>();
                    list.add(songModel);
                   myDbHelper.saveSongInLocalDb(list);
                }
            });
            linear_add_to_music.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                 mBottomSheetDialog.dismiss();
                    // The listener receives the same one-item list shape when the song is added to
                    // the user's music.
                    ArrayList<SongModel> list=new ArrayList<>();
                    list.add(songModel);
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
                    // The song id is sent to the detail screen as a string extra under the key
                    // musicId, converted with String.valueOf.
                    Intent songDetailIntent = new Intent(context, MusicDetailScreen.class);
                    songDetailIntent.putExtra("musicId", String.valueOf(songModel.getId()));
                    context.startActivity(songDetailIntent);
                }
            });


    }

}
