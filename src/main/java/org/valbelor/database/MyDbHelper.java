/*
 * Stores the app's music data in a local SQLite database: a library of saved songs, a downloads
 * table whose storagePath column records where a downloaded file ended up, and cached song
 * metadata with its artists, keyed by song id and language. Most public methods get a writable
 * handle through openDatabase, run their queries, map cursor rows to or from the model classes,
 * and release the handle through closeDatabase. Downloads follow a sequence:
 * saveDownloadedSongInLocalDb records a row without a path, updateDownloadedSongDataInDB later
 * writes the path and mirrors it into the application-wide id-to-path map, and
 * saveLocallyStoredDataIntoHashMap rebuilds that map from the table. Writes skip rows that a
 * preceding SELECT already finds, and insert with conflicts ignored.
 */
package org.valbelor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.valbelor.models.responseModels.homeModels.browse.ArtistModel;
import org.valbelor.models.responseModels.musicDetial.MusicDetailApiResponse;
import org.valbelor.models.responseModels.myMusic.DualMetaDataDetail;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.music.MediaMetaData;
import org.valbelor.views.MyApplication;

public class MyDbHelper extends SQLiteOpenHelper {
    /**
     * Separator placed between ids in the strings built by getLibraryMusicid and
     * getDownloadsMusicid.
     */
    private final String COMMA = ",";

    public MyDbHelper(Context context) {
        // A null cursor factory gives the default cursors; on the first open SQLiteOpenHelper
        // compares the stored schema version with DbConstants.DATABASE_VERSION and then calls
        // onCreate or onUpgrade.
        super(context, DbConstants.DATABASE_NAME, null, DbConstants.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("onCreate has been called = " + db);
        // Runs only for a database file that does not exist yet, so a fresh install gets all four
        // tables at once and never passes through onUpgrade.
        db.execSQL(DbConstants.CREATE_LIBRARY_TABLE_QUERY);

        db.execSQL(DbConstants.CREATE_DOWNLOADS_TABLE_QUERY);

        db.execSQL(DbConstants.CREATE_METADATA_TABLE_QUERY);
        db.execSQL(DbConstants.CREATE_ARTIST_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("onUpgrade has been called = " + db);
        // Only oldVersion picks the steps; newVersion is not read, and any oldVersion other than 1
        // or 2 leaves the schema untouched.
        switch (oldVersion) {
            case 1:
                // A version 1 database has no downloads table, so it is created here before the
                // version 2 steps run against it.
                db.execSQL(DbConstants.CREATE_DOWNLOADS_TABLE_QUERY);
                // falls through: version 1 also needs the version 2 changes
            case 2:
                // Every existing download row is removed before the new columns are added, so no
                // earlier row is left without the added values; the table must already exist here,
                // which the case 1 step provides for version 1 databases.
                db.execSQL("delete  from  DownloadsTable ");
                db.execSQL(DbConstants.CREATE_METADATA_TABLE_QUERY);
                db.execSQL(DbConstants.CREATE_ARTIST_TABLE_QUERY);
                db.execSQL(DbConstants.ALTER_DOWNLOADS_QUERY_MEANING);
                db.execSQL(DbConstants.ALTER_DOWNLOADS_QUERY_COPYRIGHT);
                db.execSQL(DbConstants.ALTER_DOWNLOADS_QUERY_VOICEOVER);
                db.execSQL(DbConstants.ALTER_DOWNLOADS_QUERY_LANGUAGE);
                break;
            default:
                break;
        }
    }

    public void saveSongMetaDataInLocalDb(DualMetaDataDetail model,String language) {
        SQLiteDatabase db = this.openDatabase();
        // The lookup key is the song id with the model's own language value; when a row already
        // matches, nothing is written, artists included.
        Cursor cursor = db.rawQuery("SELECT * FROM  metaData  WHERE id = ? AND language = ?",
                new String[]{String.valueOf(model.getId()), String.valueOf(model.getLanguage())});

        if (cursor != null && cursor.getCount() > 0) {
            return;
        }

        // Column names here must match the ones getSongMetaData reads back; the caller's language
        // goes into the language column used by both lookups, while the model's language value is
        // kept in language_id.
        ContentValues cv = new ContentValues();
        cv.put("id",model.getId());
        cv.put("audio_file",model.getTrackUri());
        cv.put("image_file",model.getImage());
        cv.put("file_no",model.getFileNo());
        cv.put("title",model.getTitle());
        cv.put("accompanyingartist_id",model.getAccompanyingArtist());
        cv.put("genre_id",model.getGenre());
        cv.put("subgenre_id",model.getSubgenre());
        cv.put("theme_id",model.getThemeId());
        cv.put("subtheme_id",model.getSubTheme());
        cv.put("album",model.getAlbum());
        cv.put("track_no",model.getTrackNo());
        cv.put("composer_id",model.getComposer());
        cv.put("music_year",model.getMusicYear());
        cv.put("duration",model.getDuration());
        cv.put("timelistening_id",model.getTimelistening());
        cv.put("prahalistening_id",model.getPrahalistening());
        cv.put("language_id",model.getLanguage());
        cv.put("music_copyright",model.getMusicCopyright());
        cv.put("dialect_id",model.getDialect());
        cv.put("web_portal_id",model.getWebPortal());
        cv.put("music_lyrics",model.getMusicLyrics());
        cv.put("music_remarks",model.getMusicRemarks());

        cv.put("language",language);
        cv.put("keywords",model.getKeyword());

        // With CONFLICT_IGNORE a row that breaks a table constraint is skipped instead of raising,
        // and the call returns -1 in that case; otherwise it returns the new row id, which is only
        // printed.
        long musicInserted = db.insertWithOnConflict(" metaData ", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        System.out.println("inserted meta data id is=== = " + musicInserted);

        // Artists are written through the same open handle before it is closed, so
        // saveArtistDatainLocalDb needs no handle of its own.
        this.saveArtistDatainLocalDb(db,model,language);
        this.closeDatabase(db);
    }

    /**
     * Takes an already open handle from the caller and neither opens nor closes it. Stores one
     * Artists row per artist, each tied to the song id and language so getSongMetaData can gather
     * them; when any row for that pair exists the whole list is skipped. model.getArtist() must be
     * non-null; an empty list writes nothing. Song 42 with two artists under "en" gives two rows,
     * both with id 42 and differing artistId.
     */
    public void saveArtistDatainLocalDb(SQLiteDatabase db, DualMetaDataDetail model, String language) {
        Cursor cursor = db.rawQuery("SELECT * FROM  Artists  WHERE id = ? AND language = ?",
                new String[]{String.valueOf(model.getId()), String.valueOf(language)});
        if (cursor != null &&  cursor.getCount() > 0) {
            return;
        }
        ArrayList<ArtistModel> artistModels =  model.getArtist();
        for (int i = 0; i< artistModels.size(); i++){
            ArtistModel artistModel = artistModels.get(i);
            ContentValues cv = new ContentValues();
            // The id column holds the song id, not the artist id; the artist's own id goes into
            // artistId.
            cv.put("id",model.getId());
            cv.put("artistId",artistModel.getId());
            cv.put("title",artistModel.getTitle());
            cv.put("image",artistModel.getImage());
            cv.put("language",language);
            long musicInserted = db.insertWithOnConflict(" Artists ", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            System.out.println("inserted artis data id is=== = " + musicInserted);
        }
    }

    /**
     * Returns null when no metadata row matches the id and language; otherwise the first matching
     * row rebuilt into a MusicDetailApiResponse, with an artist list attached only if Artists has
     * rows for the same pair.
     */
    public MusicDetailApiResponse getSongMetaData(String selectedSongId, String language) {
        MusicDetailApiResponse model = null;
        SQLiteDatabase db = this.openDatabase();
        String cursorQuery = "SELECT * FROM  metaData  WHERE id = ? AND language = ?";

        Cursor cursor = db.rawQuery(cursorQuery, new String[]{String.valueOf(selectedSongId), String.valueOf(language)});

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            model = new MusicDetailApiResponse();
            // The id column is read as text and parsed, so a stored value that is not a decimal
            // integer throws NumberFormatException here.
            model.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
            model.setTrackUri(cursor.getString(cursor.getColumnIndex("audio_file")));
            model.setImage(cursor.getString(cursor.getColumnIndex("image_file")));
            model.setFileNo(cursor.getString(cursor.getColumnIndex("file_no")));
            model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            model.setAccompanyingArtist(cursor.getString(cursor.getColumnIndex("accompanyingartist_id")));
            model.setGenre(cursor.getString(cursor.getColumnIndex("genre_id")));
            model.setSubgenre(cursor.getString(cursor.getColumnIndex("subgenre_id")));
            model.setThemeId(cursor.getString(cursor.getColumnIndex("theme_id")));
            model.setSubTheme(cursor.getString(cursor.getColumnIndex("subtheme_id")));
            model.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
            model.setTrackNo(cursor.getString(cursor.getColumnIndex("track_no")));
            model.setComposer(cursor.getString(cursor.getColumnIndex("composer_id")));
            model.setMusicYear(cursor.getString(cursor.getColumnIndex("music_year")));
            model.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
            model.setTimelistening(cursor.getString(cursor.getColumnIndex("timelistening_id")));
            model.setPrahalistening(cursor.getString(cursor.getColumnIndex("prahalistening_id")));
            model.setLanguage(cursor.getString(cursor.getColumnIndex("language_id")));
            model.setMusicCopyright(cursor.getString(cursor.getColumnIndex("music_copyright")));
            model.setDialect(cursor.getString(cursor.getColumnIndex("dialect_id")));
            model.setWebPortal(cursor.getString(cursor.getColumnIndex("web_portal_id")));
            model.setMusicLyrics(cursor.getString(cursor.getColumnIndex("music_lyrics")));
            model.setMusicRemarks(cursor.getString(cursor.getColumnIndex("music_remarks")));
            model.setKeyword(cursor.getString(cursor.getColumnIndex("keywords")));

            // Artists are matched by the requested song id, the value saveArtistDatainLocalDb
            // stored in their id column.
            Cursor getArtisData = db.rawQuery("SELECT * FROM  Artists  WHERE id = ? AND language = ?",
                    new String[]{String.valueOf(selectedSongId), String.valueOf(language)});

            if (getArtisData != null && getArtisData.getCount() > 0) {
                ArrayList<ArtistModel> artistModels = new ArrayList<>();
                getArtisData.moveToFirst();
                // The loop runs once per row and advances with moveToNext, keeping cursor order;
                // three artist rows give a three-element list.
                for (int i = 0; i < getArtisData.getCount(); i++) {
                    ArtistModel artistModel = new ArtistModel();
                    artistModel.setId(getArtisData.getInt(getArtisData.getColumnIndex("artistId")));
                    artistModel.setTitle(getArtisData.getString(getArtisData.getColumnIndex("title")));
                    artistModel.setImage(getArtisData.getString(getArtisData.getColumnIndex("image")));
                    artistModels.add(artistModel);
                    getArtisData.moveToNext();
                }
                model.setArtist(artistModels);
            }
        }

        this.closeDatabase(db);
        return model;
    }

    /**
     * Each song is checked against LibraryTable by its id and track_uri pair; a pair already
     * stored is skipped, so saving the same list twice adds nothing. An empty list just opens and
     * closes the database.
     */
    public void saveSongInLocalDb(ArrayList<SongModel> songs) {
        SQLiteDatabase db = this.openDatabase();
        for (int i = 0; i < songs.size(); i++) {
            SongModel model = songs.get(i);
            Cursor cursor = db.rawQuery("SELECT * FROM  LibraryTable  WHERE id = ? AND track_uri = ?",
                    new String[]{String.valueOf(model.getId()), String.valueOf(model.getTrackUri())});

            if (cursor != null && cursor.getCount() > 0) {
                continue;
            }

            ContentValues cv = new ContentValues();
            cv.put("title", model.getTitle());
            cv.put("image", model.getImage());
            cv.put("id", model.getId());
            cv.put("track_uri", model.getTrackUri());
            cv.put("duration", model.getDuration());
            cv.put("artist", model.getArtist());
            long musicInserted = db.insertWithOnConflict(" LibraryTable ", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            System.out.println("inserted id is=== = " + musicInserted);
        }

        this.closeDatabase(db);
    }

    /**
     * Joins the id of every library row with commas in cursor order, with no trailing comma: rows
     * 5, 12 and 7 give "5,12,7", a single row gives "5", and an empty table gives "".
     */
    public String getLibraryMusicid() {
        String musicId = "";
        SQLiteDatabase db = this.openDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM  LibraryTable ", null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String strId = String.valueOf(id);

                // The last row is appended bare; every earlier row is followed by COMMA.
                if (i == cursor.getCount() - 1)
                    musicId += strId;
                else musicId = musicId + strId + COMMA;

                cursor.moveToNext();
            }
        }

        this.closeDatabase(db);
        return musicId;
    }

    /**
     * Same joining as getLibraryMusicid over DownloadsTable across all languages, so an id stored
     * under two languages appears twice. If the query or a read throws, the trace is printed and
     * the ids joined so far are returned, and finally releases the handle either way.
     */
    public String getDownloadsMusicid() {
        String musicId = "";
        SQLiteDatabase db = this.openDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM  DownloadsTable ", null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String strId = String.valueOf(id);

                    if (i == cursor.getCount() - 1)
                        musicId += strId;
                    else musicId = musicId + strId + COMMA;

                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeDatabase(db);
        }
        return musicId;
    }

    /**
     * Lists download rows for one language, including rows whose storagePath is still null; the
     * song language is not set on these models, unlike in getUnCompletedListOfSongs. On an
     * exception the songs read before it are returned.
     */
    public ArrayList<SongModel> getAllDownloadedSongs(String language) {
        SQLiteDatabase db = this.openDatabase();
        ArrayList<SongModel> songs = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM  DownloadsTable  WHERE language = ?",
                    new String[]{String.valueOf(language)});

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    SongModel model = new SongModel();
                    model.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    model.setImage(cursor.getString(cursor.getColumnIndex("image")));
                    model.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                    model.setTrackUri(cursor.getString(cursor.getColumnIndex("track_uri")));
                    model.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                    // The lyrics column feeds the model's lyrics time field, the same field
                    // saveDownloadedSongInLocalDb writes into it.
                    model.setLyricsTime(cursor.getString(cursor.getColumnIndex("lyrics")));
                    model.setLocalStoragePath(cursor.getString(cursor.getColumnIndex("storagePath")));
                    model.setSongMeaning(cursor.getString(cursor.getColumnIndex("meaning")));
                    model.setCopyright(cursor.getString(cursor.getColumnIndex("en_copyright")));
                    model.setVoiceOverTime(cursor.getString(cursor.getColumnIndex("voiceover_time")));
                    songs.add(model);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeDatabase(db);
        }
        return songs;
    }

    public boolean deleteSongFromLibrary(SongModel model) {
        SQLiteDatabase db = this.openDatabase();
        // Matches on track_uri alone, so every library row with that URI is removed whatever its
        // id; returns true when at least one row went.
        int affectedRows = db.delete(" LibraryTable ", "track_uri =?", new String[]{model.getTrackUri()});
        this.closeDatabase(db);
        return affectedRows > 0;
    }

    public int deleteAllTheTableData() {
        SQLiteDatabase db = this.openDatabase();
        // A where clause of "1" matches every row and makes delete report how many rows were
        // removed; only LibraryTable is cleared, downloads and metadata stay.
        int affectedRows = db.delete(" LibraryTable ", "1", null);
        this.closeDatabase(db);
        return affectedRows;
    }


    /**
     * Returns "" when no download row matches the id and language; when one does, it returns that
     * row's storagePath, which is null while no path has been recorded, so "" means no row and
     * null means a row without a path. Only the first matching row is read.
     */
    public String checkIfDataAlreadyExists(SongModel model,String language) {
        String musicPath = "";
        SQLiteDatabase db = this.openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM  DownloadsTable  WHERE id = ? AND language = ?",
                new String[]{String.valueOf(model.getId()), String.valueOf(language)});

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            musicPath = cursor.getString(cursor.getColumnIndex("storagePath"));
        }
        this.closeDatabase(db);
        return musicPath;
    }

    /**
     * Returns true when a row for the id and language already exists and nothing is written, and
     * false after the insert is attempted.
     */
    public boolean saveDownloadedSongInLocalDb(SongModel model,String language) {
        SQLiteDatabase db = this.openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM  DownloadsTable  WHERE id = ? AND language = ?",
                new String[]{String.valueOf(model.getId()), String.valueOf(language)});

        if (cursor != null && cursor.getCount() > 0) {
            this.closeDatabase(db);
            return true;
        }

        // storagePath is not supplied, so the row keeps the table's default for it until
        // updateDownloadedSongDataInDB writes the path; getUnCompletedListOfSongs selects rows
        // whose storagePath IS NULL.
        ContentValues cv = new ContentValues();
        cv.put("title", model.getTitle());
        cv.put("image", model.getImage());
        cv.put("id", model.getId());
        cv.put("track_uri", model.getTrackUri());
        cv.put("duration", model.getDuration());
        cv.put("artist", model.getArtist());
        cv.put("lyrics", model.getLyricsTime());
        cv.put("meaning", model.getSongMeaning());
        cv.put("en_copyright", model.getCopyright());
        cv.put("voiceover_time", model.getVoiceOverTime());

        cv.put("language", language);

        long musicInserted = db.insertWithOnConflict(" DownloadsTable ", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        System.out.println("inserted id is=== = " + musicInserted);

        this.closeDatabase(db);
        return false;
    }

    /**
     * Records where a downloaded song was stored: an existing row for the id and language gets its
     * storagePath updated, otherwise a new row is inserted with the path already set. Afterwards
     * the application-wide map receives the id and path, so in-memory lookups see the file without
     * rereading the table.
     */
    public void updateDownloadedSongDataInDB(SongModel model, String path,String language) {
        SQLiteDatabase db = this.openDatabase();
        System.out.println("path is = " + path);
        Cursor cursor = db.rawQuery("SELECT * FROM  DownloadsTable  WHERE id = ? AND language = ?",
                new String[]{String.valueOf(model.getId()), String.valueOf(language)});

        if (cursor != null && cursor.getCount() > 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("storagePath", path);
            // When the voiceover time is non-null but empty, the update matches on id only and
            // writes the path into that song's rows in every language; any other voiceover value,
            // null included, limits the update to the row for this language.
            if(model.getVoiceOverTime()!=null && model.getVoiceOverTime().isEmpty()) {
                int updateRowId = db.update(" DownloadsTable ", contentValues, "id = ? ",
                        new String[]{String.valueOf(model.getId()) });
                System.out.println("updateRowId = " + updateRowId);
            }else{
                int   updateRowId = db.update(" DownloadsTable ", contentValues, "id = ? AND language = ? ",
                        new String[]{String.valueOf(model.getId()),language});
                System.out.println("updateRowId = " + updateRowId);
            }
        } else {
            ContentValues cv = new ContentValues();
            cv.put("title", model.getTitle());
            cv.put("image", model.getImage());
            cv.put("id", model.getId());
            cv.put("track_uri", model.getTrackUri());
            cv.put("duration", model.getDuration());
            cv.put("lyrics", model.getLyricsTime());
            cv.put("artist", model.getArtist());
            cv.put("language", language);
            cv.put("storagePath", path);

            long musicInserted = db.insertWithOnConflict(" DownloadsTable ", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            System.out.println("inserted id is=== = " + musicInserted);
        }

        // The map is keyed by song id alone, so one path is kept per song across languages and the
        // latest call replaces an earlier path for the same id; the map is handed back through
        // setLocalyStoredSongsPath after the put.
        HashMap<Integer, String> localyStoredSongsPath = MyApplication.getInstance().getLocalyStoredSongsPath();
        localyStoredSongsPath.put(model.getId(), path);
        MyApplication.getInstance().setLocalyStoredSongsPath(localyStoredSongsPath);

        this.closeDatabase(db);
    }

    /**
     * Rebuilds the application-wide id-to-path map from every download row in all languages,
     * replacing the map set before.
     */
    public void saveLocallyStoredDataIntoHashMap() {
        SQLiteDatabase db = this.openDatabase();
        HashMap<Integer, String> map = new HashMap<>();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM  DownloadsTable ", null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String path = cursor.getString(cursor.getColumnIndex("storagePath"));
                    // A non-null path always goes in, while a null path is stored only for an id
                    // not seen yet: rows (7, null) then (7, "/a") give "/a", and rows (7, "/a")
                    // then (7, null) also keep "/a".
                    if (path != null || !map.containsKey(id))
                        map.put(id, path);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Being in finally, the map is published even when reading fails partway, holding the
            // rows read before the exception.
            MyApplication.getInstance().setLocalyStoredSongsPath(map);
            this.closeDatabase(db);
        }
    }

    /**
     * Adds the song the player currently holds to the library unless a row with the same id and
     * media URL exists.
     */
    public void saveSingleSongInLocalDb(MediaMetaData currentPlayerSong) {
        SQLiteDatabase db = this.openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM  LibraryTable  WHERE id = ? AND track_uri = ?",
                new String[]{String.valueOf(currentPlayerSong.getMediaId()), String.valueOf(currentPlayerSong.getMediaUrl())});

        if (cursor != null && cursor.getCount() > 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("title", currentPlayerSong.getMediaTitle());
        // The player metadata's album value is what fills the image column here.
        cv.put("image", currentPlayerSong.getMediaAlbum());
        cv.put("id", currentPlayerSong.getMediaId());
        cv.put("track_uri", currentPlayerSong.getMediaUrl());
        cv.put("duration", currentPlayerSong.getMediaDuration());
        cv.put("artist", currentPlayerSong.getMediaArtist());
        long musicInserted = db.insertWithOnConflict(" LibraryTable ", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        System.out.println("inserted id is=== = " + musicInserted);
        this.closeDatabase(db);
    }

    /**
     * Same as the MediaMetaData overload, reading the fields from a SongModel instead, with the
     * image taken from the model's image.
     */
    public void saveSingleSongInLocalDb(SongModel currentPlayerSong) {
        SQLiteDatabase db = this.openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM  LibraryTable  WHERE id = ? AND track_uri = ?",
                new String[]{String.valueOf(currentPlayerSong.getId()), String.valueOf(currentPlayerSong.getTrackUri())});

        if (cursor != null && cursor.getCount() > 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("title", currentPlayerSong.getTitle());
        cv.put("image", currentPlayerSong.getImage());
        cv.put("id", currentPlayerSong.getId());
        cv.put("track_uri", currentPlayerSong.getTrackUri());
        cv.put("duration", currentPlayerSong.getDuration());
        cv.put("artist", currentPlayerSong.getArtist());
        long musicInserted = db.insertWithOnConflict(" LibraryTable ", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        System.out.println("inserted id is=== = " + musicInserted);
        this.closeDatabase(db);
    }

    /**
     * Returns downloads whose storagePath is NULL in any language, or an empty list when every row
     * has a path; since the rows are not filtered by language, each model also gets its language
     * set.
     */
    public ArrayList<SongModel> getUnCompletedListOfSongs() {
        ArrayList<SongModel> songs = new ArrayList<>();
        SQLiteDatabase db = this.openDatabase();
        String selectQuery = "SELECT * FROM  DownloadsTable  WHERE storagePath IS NULL ";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                SongModel model = new SongModel();
                model.setId(cursor.getInt(cursor.getColumnIndex("id")));
                model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                model.setImage(cursor.getString(cursor.getColumnIndex("image")));
                model.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                model.setTrackUri(cursor.getString(cursor.getColumnIndex("track_uri")));
                model.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                model.setLyricsTime(cursor.getString(cursor.getColumnIndex("lyrics")));
                model.setLocalStoragePath(cursor.getString(cursor.getColumnIndex("storagePath")));
                model.setSongMeaning(cursor.getString(cursor.getColumnIndex("meaning")));
                model.setCopyright(cursor.getString(cursor.getColumnIndex("en_copyright")));
                model.setVoiceOverTime(cursor.getString(cursor.getColumnIndex("voiceover_time")));
                model.setSongLanguage(cursor.getString(cursor.getColumnIndex("language")));
                songs.add(model);
                cursor.moveToNext();
            }
        }
        this.closeDatabase(db);
        return songs;
    }

    private SQLiteDatabase openDatabase() {
        // SQLiteOpenHelper keeps one cached connection, so callers receive the same object while
        // it is open; after closeDatabase closes it, the next call opens it again, running
        // onCreate or onUpgrade first when the file is new or its version is older.
        return this.getWritableDatabase();
    }

    private void closeDatabase(SQLiteDatabase db) {
        // Closing here closes the single connection this helper instance hands out, so the next
        // openDatabase call starts a fresh one.
        if (db != null ) {
            db.close();
        }
    }
}
