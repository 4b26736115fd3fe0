/*
 * Holds the database file name, schema version and SQL text for four tables: a song library, song
 * metadata, downloaded songs and artists. Column names are shared constants, so the CREATE strings
 * and any query code use the same names, and several tables reuse the song keys. Table names carry
 * a leading and trailing space so they can sit between SQL keywords without extra spacing. The
 * ALTER strings add downloads columns that its CREATE string already defines, so they suit only a
 * downloads table created without them.
 */
package org.valbelor.database;

public class DbConstants {

    public static final String DATABASE_NAME = "devotionalapp.db";
    public static final int DATABASE_VERSION = 3;

    /**
     * The comma form separates a column from the next one; the plain form ends the column list.
     */
    public static final String DATATYPE_TEXT_WITH_COMMA = " TEXT, ";
    public static final String DATATYPE_TEXT_WITHOUT_COMMA = " TEXT ";
    /**
     * NOT NULL with an empty-text default lets a column be added to a table that already has rows:
     * each existing row takes '' rather than null, which the constraint would reject.
     */
    public static final String DATATYPE_TEXT_WITH_DEFAULT_BLANK = " TEXT NOT NULL DEFAULT '' ";

    public static final String DATATYPE_INT_WITH_COMMA = " INTEGER, ";
    public static final String DATATYPE_INT_WITHOUT_COMMA = " INTEGER ";

    public static final String DATATYPE_FLOAT_WITH_COMMA = " FLOAT, ";
    public static final String DATATYPE_FLOAT_WITHOUT_COMMA = " FLOAT ";


    //Table Library
    public static final String DB_TABLE_LIBRARY = " LibraryTable ";
    /**
     * The database generates the primary key. The separate id column has no unique constraint, so
     * the same id can appear in several rows.
     */
    public static final String KEY_SONG_PRIMARY_ID = "LibraryPrimarykey";
    public static final String KEY_SONG_ID = "id";
    public static final String KEY_SONG_TITLE = "title";
    public static final String KEY_SONG_IMAGE = "image";
    public static final String KEY_SONNG_ARTIST = "artist";
    public static final String KEY_SONG_TRACKURI = "track_uri";
    public static final String KEY_SONG_DURATION = "duration";

    public static final String KEY_SONG_LYRICS_TIME = "lyrics";
    public static final String KEY_SONG_STORAGE_PATH = "storagePath";
    public static final String KEY_SONG_MEANING = "meaning";
    public static final String KEY_SONG_COPYRIGHT = "en_copyright";
    public static final String KEY_SONG_VOICEOVER_TIME = "voiceover_time";
    public static final String KEY_LANGUAGE = "language";

    /**
     * DB_TABLE_DOWNLOADS is declared further down, but it is a compile-time constant and is
     * inlined, so this forward reference gets its value rather than null. Its trailing space
     * separates the name from ADD COLUMN, giving "ALTER TABLE  DownloadsTable ADD COLUMN language
     * TEXT NOT NULL DEFAULT ''". Running one of these on a table that already has the column fails
     * with a duplicate column.
     */
    public static String ALTER_DOWNLOADS_QUERY_LANGUAGE = "ALTER TABLE " + DbConstants.DB_TABLE_DOWNLOADS + "ADD COLUMN " + KEY_LANGUAGE + DATATYPE_TEXT_WITH_DEFAULT_BLANK;
    public static String ALTER_DOWNLOADS_QUERY_VOICEOVER = "ALTER TABLE " + DbConstants.DB_TABLE_DOWNLOADS + "ADD COLUMN " + KEY_SONG_VOICEOVER_TIME + DATATYPE_TEXT_WITH_DEFAULT_BLANK;
    public static String ALTER_DOWNLOADS_QUERY_COPYRIGHT = "ALTER TABLE " + DbConstants.DB_TABLE_DOWNLOADS + "ADD COLUMN " + KEY_SONG_COPYRIGHT + DATATYPE_TEXT_WITH_DEFAULT_BLANK;
    public static String ALTER_DOWNLOADS_QUERY_MEANING = "ALTER TABLE " + DbConstants.DB_TABLE_DOWNLOADS + "ADD COLUMN " + KEY_SONG_MEANING + DATATYPE_TEXT_WITH_DEFAULT_BLANK;
    public static final String CREATE_LIBRARY_TABLE_QUERY = "CREATE TABLE " + DB_TABLE_LIBRARY + "( " + KEY_SONG_PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_SONG_ID + " INTEGER, " + KEY_SONG_TITLE + " TEXT, " + KEY_SONG_IMAGE + " TEXT, " + KEY_SONNG_ARTIST + " TEXT, " + KEY_SONG_TRACKURI + " TEXT, " + KEY_SONG_DURATION + " TEXT )";

    //Table metadata Category
    public static final String DB_TABLE_META_DATA = " metaData ";
    public static final String KEY_METADATA_PRIMARY_ID = "metaDataPrimarykey";
    public static final String KEY_METADATA_ID = "id";
    public static final String KEY_METADATA_AUDIO_FILE = "audio_file";
    public static final String KEY_METADATA_IMAGE_FILE = "image_file";
    public static final String KEY_METADATA_FILE_NO = "file_no";
    public static final String KEY_METADATA_TITLE = "title";
    public static final String KEY_METADATA_ACCOMPANYING_ARTIST_ID = "accompanyingartist_id";
    public static final String KEY_METADATA_ACCOMPANYING_GENRE_ID = "genre_id";
    public static final String KEY_METADATA_ACCOMPANYING_SUBGENRE_ID = "subgenre_id";
    public static final String KEY_METADATA_ACCOMPANYING_THEME_ID = "theme_id";
    public static final String KEY_METADATA_ACCOMPANYING_SUBTHEME_ID = "subtheme_id";
    public static final String KEY_METADATA_ACCOMPANYING_ALBUM = "album";
    public static final String KEY_METADATA_TRACK_NO = "track_no";
    public static final String KEY_METADATA_COMPOSER_ID = "composer_id";
    public static final String KEY_METADATA_MUSIC_YEAR = "music_year";
    public static final String KEY_METADATA_DURATION = "duration";
    public static final String KEY_METADATA_TIME_FOR_LISTENING = "timelistening_id";
    public static final String KEY_METADATA_PARAHAR_FOR_LISTENING = "prahalistening_id";
    public static final String KEY_METADATA_LANGUAGE_ID = "language_id";
    public static final String KEY_METADATA_MUSIC_COPYRIGHT = "music_copyright";
    public static final String KEY_METADATA_DIALECT_ID = "dialect_id";
    public static final String KEY_METADATA_WEBPORTAL_ID = "web_portal_id";
    public static final String KEY_METADATA_MUSIC_LYRICS = "music_lyrics";
    public static final String KEY_METADATA_MUSIC_REMARKS = "music_remarks";
    public static final String KEY_METADATA_KEYWORDS = "keywords";

    /**
     * Every metadata column is TEXT, including the id and numeric-looking fields such as track_no
     * and music_year, so they compare as strings and "10" sorts before "9". The generic language
     * column from KEY_LANGUAGE sits beside language_id.
     */
    public static final String CREATE_METADATA_TABLE_QUERY = "CREATE TABLE " + DB_TABLE_META_DATA + "( " + KEY_METADATA_PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_METADATA_ID + " TEXT, " +
            KEY_METADATA_AUDIO_FILE + " TEXT, " + KEY_METADATA_IMAGE_FILE + " TEXT, " + KEY_METADATA_FILE_NO + " TEXT, " + KEY_METADATA_TITLE + " TEXT, " + KEY_METADATA_ACCOMPANYING_ARTIST_ID + " TEXT, " +
            KEY_METADATA_ACCOMPANYING_GENRE_ID + " TEXT, " + KEY_METADATA_ACCOMPANYING_SUBGENRE_ID + " TEXT, " + KEY_METADATA_ACCOMPANYING_THEME_ID + " TEXT, " +
            KEY_METADATA_ACCOMPANYING_SUBTHEME_ID + " TEXT, " + KEY_METADATA_ACCOMPANYING_ALBUM + " TEXT, " + KEY_METADATA_TRACK_NO + " TEXT, " + KEY_METADATA_COMPOSER_ID + " TEXT, " + KEY_METADATA_MUSIC_YEAR + " TEXT, " + KEY_METADATA_DURATION + " TEXT, " +
            KEY_METADATA_TIME_FOR_LISTENING + " TEXT, " + KEY_METADATA_PARAHAR_FOR_LISTENING + " TEXT, " + KEY_METADATA_LANGUAGE_ID + " TEXT, " + KEY_METADATA_MUSIC_COPYRIGHT + " TEXT, " + KEY_METADATA_DIALECT_ID + " TEXT, " + KEY_METADATA_WEBPORTAL_ID + " TEXT, " +
            KEY_METADATA_MUSIC_LYRICS + " TEXT, " + KEY_METADATA_MUSIC_REMARKS + " TEXT, " + KEY_LANGUAGE + " TEXT, " + KEY_METADATA_KEYWORDS + " TEXT )";

    //Table Downloads
    public static final String DB_TABLE_DOWNLOADS = " DownloadsTable ";
    public static final String KEY_DOWNLOADS_PRIMARY_ID = "DownloadsPrimarykey";

    public static final String CREATE_DOWNLOADS_TABLE_QUERY = "CREATE TABLE " + DB_TABLE_DOWNLOADS + "( " +
            KEY_DOWNLOADS_PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            KEY_SONG_ID + " INTEGER, " +
            KEY_SONG_TITLE + " TEXT, " +
            KEY_SONG_IMAGE + " TEXT, " +
            KEY_SONNG_ARTIST + " TEXT, " +
            KEY_SONG_TRACKURI + " TEXT, " +
            KEY_SONG_DURATION + " TEXT, " +
            KEY_SONG_LYRICS_TIME + " TEXT, " +
            KEY_SONG_STORAGE_PATH + " TEXT, " +
            KEY_SONG_MEANING + " TEXT, " +
            KEY_SONG_COPYRIGHT + " TEXT, " +
            KEY_SONG_VOICEOVER_TIME + " TEXT, " +
            KEY_LANGUAGE + " TEXT )";

    //Table Artists
    public static final String DB_TABLE_ARTISTS = " Artists ";
    public static final String KEY_ARTIST_PRIMARY_ID = "artistPrimarykey";
    public static final String KEY_ARTIST_ID = "artistId";
    public static final String KEY_ARTIST_TITLE = "title";
    public static final String KEY_ARTIST_IMAGE = "image";

    /**
     * KEY_SONG_TITLE and KEY_SONG_IMAGE hold the same "title" and "image" strings as
     * KEY_ARTIST_TITLE and KEY_ARTIST_IMAGE, so either constant names these columns. The song id
     * here is TEXT, unlike the INTEGER id in the library and downloads tables.
     */
    public static final String CREATE_ARTIST_TABLE_QUERY = "CREATE TABLE " + DB_TABLE_ARTISTS + "( " +
            KEY_ARTIST_PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            KEY_SONG_ID + " TEXT, " +
            KEY_ARTIST_ID + " INTEGER, " +
            KEY_SONG_TITLE + " TEXT, " +
            KEY_LANGUAGE + " TEXT, " +
            KEY_SONG_IMAGE + " TEXT )";

}
