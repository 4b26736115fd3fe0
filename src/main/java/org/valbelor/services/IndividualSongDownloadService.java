/*
 * Downloads one song's track file into app storage with PRDownloader, records the saved path in
 * the local database, and then starts RemainingSongDataService. onStartCommand reads the song and
 * starts the download. On error, the service registers itself with the network-change observable
 * and either restarts at once or waits for update, which restarts only when the download status is
 * UNKNOWN. Completion, destroy and task removal unregister the observer. The downloadId field
 * holds the most recent download's id, which cancel and getStatus act on.
 */
package org.valbelor.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import org.valbelor.database.MyDbHelper;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.network.NetworkChangeReceiver;
import org.valbelor.network.NetworkUtils;

public class IndividualSongDownloadService extends Service implements Observer {
    private Context context;
    /**
     * This id is replaced on each restart, so update, resumeDownload and onTaskRemoved always act
     * on the newest download.
     */
    int downloadId;
    private MyDbHelper myDbHelper;
    private SongModel songModel;

    public IndividualSongDownloadService() {
    }

    @Override
    public void update(Observable o, Object arg) {
        System.out.println("network connected update  has been called= " + o);
        // update is called by the network-change observable once onError has registered this
        // service. Only the UNKNOWN status restarts the download; the other statuses are only
        // logged.
        Status status = PRDownloader.getStatus(downloadId);
        switch (status) {
            case PAUSED:
                System.out.println("status PAUSED= " + status);
                break;
            case COMPLETED:
                System.out.println("status COMPLETED= " + status);
                break;
            case CANCELLED:
                System.out.println("status CANCELLED= " + status);
                break;
            case FAILED:
                System.out.println("status FAILED= " + status);
                break;
            case UNKNOWN:
                System.out.println("status UNKNOWN= " + status);
                PRDownloader.cancel(downloadId);
                initiateSongDownload();
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The base context is kept so that onDownloadComplete can build the intent for
        // RemainingSongDataService.
        context = getBaseContext();
        myDbHelper = new MyDbHelper(getApplicationContext());
        songModel = (SongModel) intent.getSerializableExtra("downloadableSong");
        initiateSongDownload();
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // just to call it with a null intent.
        return Service.START_NOT_STICKY;
    }

    private void initiateSongDownload() {
        // The file name is the text after the last '/': ".../audio/track12.mp3" gives
        // "track12.mp3". With no slash, lastIndexOf returns -1 and the whole URI is used.
        String songName = songModel.getTrackUri().substring(songModel.getTrackUri().lastIndexOf('/') + 1, songModel.getTrackUri().length());
        // mkdir creates only the last folder, which is enough because the files directory already
        // exists.
        File file = new File(getFilesDir() + "/sangamStorage");
        if (!file.exists()) {
            file.mkdir();
        }
        startSongDownload(songModel.getTrackUri(), file.getAbsolutePath(), songName);

    }

    private void startSongDownload(String track_uri, String dir_path, String fileName) {
        System.out.println("IndividualSongDownloadService has started  for  = " + track_uri + " = lang is " +songModel.getSongLanguage());
        // The callbacks keep this download's song: a later start replaces the field.
        final SongModel song = songModel;
        // download returns a request whose id is assigned to downloadId when start is called, and
        // this replaces the id of any previous attempt.
        downloadId = PRDownloader.download(track_uri, dir_path, fileName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                        System.out.println("downloading has been paused = ");
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        System.out.println("onCancel has been called = ");
                        // A cancelled download ends the whole service.
                        stopSelf();
                        stopForeground(true);
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // The multiply comes before the divide so integer math keeps the
                        // percentage: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
                        int progressPercent = (int) (progress.currentBytes * 100 / progress.totalBytes);
                        System.out.println("percentage = " + progressPercent);

                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        System.out.println("song download complete called = ");
                        // Once the file is complete, network changes must no longer trigger
                        // restarts, so the observer is removed first.
                        NetworkChangeReceiver.getObservable().deleteObserver(IndividualSongDownloadService.this);
                        // The saved path is the folder plus the file name, recorded against the
                        // song captured for this download.
                        myDbHelper.updateDownloadedSongDataInDB(song, dir_path + "/" + fileName,song.getSongLanguage());
                        Intent intent = new Intent(context, RemainingSongDataService.class);
                        startService(intent);

                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        System.out.println("error.getServerErrorMessage() = " + error.getServerErrorMessage()  + "error response code " + error.getResponseCode());
                        // java.util.Observable.addObserver skips an observer it already holds, so
                        // repeated errors do not register this service twice.
                        NetworkChangeReceiver.getObservable().addObserver(IndividualSongDownloadService.this);
                     // If no server reply came (response code 0) and the network is still up, the
                     // download restarts at once. Otherwise the restart waits for update to see
                     // the UNKNOWN status.
                     if (error.getResponseCode() == 0 && NetworkUtils.isNetworkAvailable(getApplicationContext())){
                            resumeDownload();
                        }
                    }
                });

    }

    /**
     * The old download is cancelled before initiateSongDownload assigns a new downloadId, so the
     * failed id is not left running. The new download runs in this service, which stays started.
     */
    private void resumeDownload() {
        PRDownloader.cancel(downloadId);
        initiateSongDownload();
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops the static observable from calling into a destroyed service and
        // from holding a reference to it.
        NetworkChangeReceiver.getObservable().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        NetworkChangeReceiver.getObservable().deleteObserver(this);
        System.out.println("on task removed has been called in downloading song= " + rootIntent);
        // Removing the task cancels the current download and then stops the service.
        PRDownloader.cancel(downloadId);
        stopSelf();
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means the service can only be started, not bound.
        return null;
    }
}
