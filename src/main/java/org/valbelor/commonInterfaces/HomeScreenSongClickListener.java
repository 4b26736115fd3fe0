/*
 * Callbacks through which song and collection views pass user actions to an implementer. Most list
 * callbacks pass the full ArrayList with a position; the user-library one passes a card id
 * instead. Single-item actions such as share, download, delete or add-to-collection pass one
 * SongModel or Collection, while onSongAddToMyMusic takes a list. A Vedas admin collection is
 * identified by a string id, and view-all by an AdminCollection object.
 */
package org.valbelor.commonInterfaces;

import java.util.ArrayList;

import org.valbelor.models.responseModels.homeModels.collection.AdminCollection;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.playlist.SongModel;

public interface HomeScreenSongClickListener {
    void onSongClicked(SongModel song);
    void OnTrendingSongClicked(int position, ArrayList<SongModel> songList);
    void onRecentlyPlayedSongClicked(int position, ArrayList<SongModel> songList);
    void onRecentlyPlayedViewAllSongClicked(int position, ArrayList<SongModel> songList);
    void onSearchSongClicked(int position, ArrayList<SongModel> songList);
    void onViewAllSongClicked(int position, ArrayList<SongModel> songList);
    void onUserLibrarySongClicked(int cardId, ArrayList<SongModel> songList);
    void onInstrumenalSongClicked(int position, ArrayList<SongModel> songList);
    void onMyDownloadsSongClicked(int position, ArrayList<SongModel> songList);
    void onMyMusicSongClicked(int position, ArrayList<SongModel> songList);
    void onUserSongDeleteSelected(SongModel song);
    void onSongShare(SongModel songObj);
    void onSongAddToMyMusic(ArrayList<SongModel> songList);
    void onSongAddToCollection(SongModel songObj);
    void onSongDownload(SongModel songObj);
    void onAddMoreSongsToCollection(Collection collectionObj);
    void onCollectionShare(Collection collectionObj);
    void onCollectionAddToQueue(Collection collectionObj);
    void onVedasAdminCollectionClicked(String vedaId);
    void onViewAllAdminCollectionClicked(AdminCollection adminCollection);
    void onUserCollectionDeleteSelected(Collection collectionObj);
}
