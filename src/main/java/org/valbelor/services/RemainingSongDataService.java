/*
 * Resumes pending downloads by reading the songs not yet completed from the local database and
 * handing the first one to IndividualSongDownloadService.
 */
package org.valbelor.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import org.valbelor.database.MyDbHelper;
import org.valbelor.models.responseModels.playlist.SongModel;

public class RemainingSongDataService extends IntentService {

    private MyDbHelper myDbHelper;
    private Context context;
    public RemainingSongDataService() {
        super("remainingSongDataService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        context=getBaseContext();
        myDbHelper = new MyDbHelper(context);
        ArrayList<SongModel>unCompletedListOfSongs=myDbHelper.getUnCompletedListOfSongs();
        // Only one song is started per run, under the extra "downloadableSong". Nothing happens
        // when the query returns null or an empty list.
        if (unCompletedListOfSongs!=null && unCompletedListOfSongs.size()>0){
            Intent songDownloadService = new Intent(context, IndividualSongDownloadService.class);
            songDownloadService.putExtra("downloadableSong",unCompletedListOfSongs.get(0));
            startService(songDownloadService);
        }

    }
}
