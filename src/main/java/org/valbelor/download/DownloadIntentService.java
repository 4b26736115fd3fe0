/*
 * Downloads one song's audio file with PRDownloader into a private storage folder, shows progress
 * and completion notifications, and records the result in the local database. Each start command
 * reads the song and language from the intent extras, starts the download and the metadata
 * service, and separately asks the library API for the song's server record, which it also saves
 * locally. The download callbacks share the notification builder and manager fields, which are
 * only set in the start-or-resume callback, so progress, cancel and teardown paths rely on that
 * callback having run. On a download error the service registers itself with the network-change
 * observable, and update() restarts the download when the status is UNKNOWN; completion,
 * destruction and task removal unregister it.
 */
package org.valbelor.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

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

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.database.MyDbHelper;
import org.valbelor.models.requestModel.LibrarySongApiRequest;
import org.valbelor.models.responseModels.library.LibraryDetailApiResponse;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkChangeReceiver;
import org.valbelor.network.NetworkUtils;
import org.valbelor.services.SongMetaDataPullService;
import org.valbelor.views.activity.HomeActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements Observer so that the network-change observable can call update() once a failed
 * download is waiting for connectivity. The fields are shared by all start commands, so a second
 * start overwrites the song, language and download id.
 */
public class DownloadIntentService extends Service implements Observer {
    SongModel songModel;
    MyDbHelper myDbHelper;
    private Context context;
    private ApiClientInterface apiClientInterface;
    private SaveData saveData;
    private String selectedLanguage = "";
    /**
     * Id of the most recent PRDownloader request; resume, task removal and update() cancel or
     * query by it, so only the latest download can be reached.
     */
    int downloadId;
    /**
     * Both stay null until createNotificationBuilder() runs in the start-or-resume callback.
     */
    NotificationCompat.Builder notificationBuilder;
    NotificationManagerCompat notificationManagerCompat;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }


    @Override
    public int onStartCommand(Intent songToBeDownloaded, int flags, int startId) {
        context = getBaseContext();
        saveData = new SaveData(context);
        myDbHelper = new MyDbHelper(getApplicationContext());
        // These extra keys must match what callers put in the intent; the same keys are forwarded
        // to SongMetaDataPullService.
        songModel = (SongModel) songToBeDownloaded.getSerializableExtra("downloadableSong");
        selectedLanguage = (String) songToBeDownloaded.getSerializableExtra("languagePassed");
        apiClientInterface = ApiClient.getApiClient(getBaseContext()).create(ApiClientInterface.class);
        initiateSongDownload();
        callMusicLibraryApi();
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed, so an interrupted download is not restarted automatically.
        return START_NOT_STICKY;
    }


    private void initiateSongDownload() {

        // The file name is everything after the last '/', e.g. ".../media/song42.mp3" gives
        // "song42.mp3"; a URI without '/' makes lastIndexOf return -1, so the whole URI is used.
        String fileName = songModel.getTrackUri().substring(songModel.getTrackUri().lastIndexOf('/') + 1, songModel.getTrackUri().length());
        // mkdir creates only this one level, which is enough because getFilesDir() creates the
        // app's files directory when needed.
        File file = new File(getFilesDir() + "/sangamStorage");
        if(!file.exists()){
            file.mkdir();
        }
        startSongDownload(songModel.getTrackUri(), file.getAbsolutePath(), fileName);

        // Runs on every call, so the restarts from resumeDownload() and update() start the
        // metadata service again too.
        startMetaDataService();


    }

    private void startMetaDataService() {
        Intent intent = new Intent(DownloadIntentService.this, SongMetaDataPullService.class);
        intent.putExtra("downloadableSong", songModel);
        intent.putExtra("languagePassed", selectedLanguage);
        startService(intent);
    }

    private void startSongDownload(String trackUri, String dirPath, String fileName) {
        // The callbacks keep this download's song and language: a later start replaces the fields.
        final SongModel song = songModel;
        final String language = selectedLanguage;
        displayStatus(getBaseContext().getResources().getString(R.string.downloading_started));
        downloadId = PRDownloader.download(trackUri, dirPath, fileName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                        // Posts the 0% notification; a resume rebuilds it from the current
                        // songModel field.
                        createNotificationBuilder();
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
                        // Clears every notification posted through this manager, not only this
                        // song's, then stops the service.
                        notificationManagerCompat.cancelAll();
                        stopSelf();
                        stopForeground(true);

                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Integer percentage, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;

                        int progressInPercentage = (int) progressPercent;
                        // 100% is skipped so the completion callback, not a full bar, ends the
                        // progress display.
                        if (progressInPercentage != 100) {
                            notificationBuilder.setContentText(progressInPercentage + "%");
                            notificationBuilder.setProgress(100, progressInPercentage, false);
                            // The song id serves as both notification id and PendingIntent request
                            // code, so each song keeps one notification that each update replaces.
                            notificationManagerCompat.notify(song.getId(), notificationBuilder.build());


                        }
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {

                        System.out.println("song download complete called = ");
                        // Removes the progress notification before the completion notification is
                        // posted under the same id.
                        notificationManagerCompat.cancel(song.getId());
                        // A finished download no longer waits for the network.
                        NetworkChangeReceiver.getObservable().deleteObserver(DownloadIntentService.this);

                        createDownloadedSongNotificationBuilder(song);
                        // The stored path is the same directory and name PRDownloader wrote to.
                        myDbHelper.updateDownloadedSongDataInDB(song, dirPath + "/" + fileName, language);
                        displayStatus(getBaseContext().getResources().getString(R.string.downloading_completed));

                    }


                    @Override
                    public void onError(com.downloader.Error error) {
                        System.out.println("error.getServerErrorMessage() = " + error.getServerErrorMessage() + "error response code " + error.getResponseCode());
                        // java.util.Observable ignores an observer that is already registered, so
                        // repeated errors do not register the service twice.
                        NetworkChangeReceiver.getObservable().addObserver(DownloadIntentService.this);
                        // Only an error without a server reply (response code 0) restarts at
                        // once; a server's error status waits for the next network change.
                        if (error.getResponseCode() == 0 && NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            resumeDownload();
                        }

                    }
                });

    }

    /**
     * This cancels the current download and starts a new one with a new id, in this running
     * service. It does not continue the cancelled transfer.
     */
    private void resumeDownload() {
        PRDownloader.cancel(downloadId);
        notificationManagerCompat.cancelAll();
        initiateSongDownload();
    }



    private void createNotificationBuilder() {
        notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        Intent resultIntent = new Intent(this, HomeActivity.class);
        resultIntent.putExtra("notificationSongData", songModel);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(getApplicationContext(), songModel.getId(), resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder = createNotificationBuilder("downloader_channel");
        notificationBuilder.setContentIntent(resultPendingIntent);
        notificationBuilder.setTicker("Start downloading from the server");
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        notificationBuilder.setContentTitle(songModel.getTitle());
        notificationBuilder.setContentText("0%");
        notificationBuilder.setProgress(100, 0, false);
        notificationManagerCompat.notify(songModel.getId(), notificationBuilder.build());
    }

    /**
     * The parameter shadows the field, so the completion notice uses the song captured when this
     * download began.
     */
    private void createDownloadedSongNotificationBuilder(SongModel songModel) {
        notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        Intent resultIntent = new Intent(this, HomeActivity.class);
        resultIntent.putExtra("notificationSongData", songModel);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(getApplicationContext(), songModel.getId(), resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder = createNotificationBuilder("downloader_channel");
        notificationBuilder.setContentIntent(resultPendingIntent);
        notificationBuilder.setTicker("Start downloading from the server");
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(R.drawable.icon_notification);
        notificationBuilder.setContentTitle(songModel.getTitle());
        notificationBuilder.setContentText(getApplicationContext().getResources().getString(R.string.downloading_completed));
        // A maximum of 0 removes the progress bar from the notification.
        notificationBuilder.setProgress(0, 0, false);
        notificationManagerCompat.notify(songModel.getId(), notificationBuilder.build());
    }

    private NotificationCompat.Builder createNotificationBuilder(String channelId) {
        // Notification channels exist only from Android O; creating one again with the same id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(channelId, name,
                    NotificationManager.IMPORTANCE_LOW);
            mChannel.setLightColor(Color.BLUE);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
        return new NotificationCompat.Builder(this, channelId);
    }


    private void displayStatus(String status) {
        // Posting to the main looper lets download and network callbacks show toasts regardless of
        // the thread they run on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                new Utils().showToast(getApplicationContext(), status);

            }
        });
    }


    @Override
    public void onDestroy() {
        System.out.println("on destroy of service has been callled = ");
        // Unregisters so the static observable stops calling update() on a destroyed service.
        NetworkChangeReceiver.getObservable().deleteObserver(this);
        super.onDestroy();


    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        NetworkChangeReceiver.getObservable().deleteObserver(this);

        System.out.println("on task removed has been called in downloading song= " + rootIntent);
        // Removing the app's task cancels the latest download and stops the service.
        PRDownloader.cancel(downloadId);
        notificationManagerCompat.cancelAll();
        stopSelf();
        stopForeground(true);
    }

    @Override
    public void update(Observable observable, Object o) {
        System.out.println("network connected update  has been called= " + observable);
        // Only UNKNOWN leads to a restart; every other status is just logged.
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
                // Same cancel, clear and restart steps as resumeDownload().
                PRDownloader.cancel(downloadId);
                notificationManagerCompat.cancelAll();
                initiateSongDownload();
                break;
        }
    }


    private void callMusicLibraryApi() {
        // When offline the library request is skipped with a toast and is not retried later.
        if (NetworkUtils.isNetworkAvailable(context)) {
            getMusicLibraryData();
        } else {
            displayStatus(getString(R.string.internet_not_available));

        }
    }

    private void getMusicLibraryData() {
        // The language code comes from Utils, not from the language extra passed in the intent.
        final String finalLangCode = new Utils().getReverseSelectedLanguage(context);
        LibrarySongApiRequest libraryRequestModel = getLibraryRequestModel(finalLangCode);
        apiClientInterface.getLibrarySongs(libraryRequestModel).enqueue(new Callback<LibraryDetailApiResponse>() {
            @Override
            public void onResponse(Call<LibraryDetailApiResponse> call, Response<LibraryDetailApiResponse> response) {
                if (response.isSuccessful()) {
                    LibraryDetailApiResponse apiResponse = response.body();
                    if (apiResponse.getStatus() == 1) {

                        // Only the first entry is saved, so a successful response is expected to
                        // hold at least one song.
                        SongModel model = apiResponse.getSongList().get(0);
                        myDbHelper.saveDownloadedSongInLocalDb(model, finalLangCode);


                    } else if (apiResponse.getInvalidToken() == 1) {
                        // A token refresh is started, but this request is not repeated afterwards.
                        Utils.startTokenRefreshService(context);

                    } else {
                        new Utils().showToast(context, apiResponse.getStatusMessage());
                    }
                } else {
                    new Utils().showToast(context);

                }

            }

            @Override
            public void onFailure(Call<LibraryDetailApiResponse> call, Throwable t) {
                new Utils().showServerErrorToast(context);
            }
        });
    }

    /**
     * Identifies the user, device and song (its id as the music id) for the library lookup.
     */
    private LibrarySongApiRequest getLibraryRequestModel(String finalLangCode) {
        LibrarySongApiRequest model = new LibrarySongApiRequest();
        model.setDeviceId(new Utils().getDeviceId(context));
        model.setLanguageCode(finalLangCode);
        model.setUserId(saveData.getString("userId"));
        model.setMusicId(String.valueOf(songModel.getId()));
        return model;
    }
}
