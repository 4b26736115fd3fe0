/*
 * Supplies a ViewPager with one SingleSongFragment per MediaMetaData entry in the caller's list,
 * so the page count always equals the list size.
 */
package org.valbelor.views.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import org.valbelor.music.MediaMetaData;
import org.valbelor.views.fragment.playlist.SingleSongFragment;

public class SingleSongSliderAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private ArrayList<MediaMetaData> songsList;

    public SingleSongSliderAdapter(FragmentManager fm, Context context, ArrayList<MediaMetaData> songsList) {
        super(fm);
        this.context = context;
        this.songsList = songsList;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made on each call. The song travels in its arguments as a Parcelable
        // under "selectedSongToPlay", so it survives the state saving FragmentStatePagerAdapter
        // does for pages it destroys.
        SingleSongFragment singleSongFragment = new SingleSongFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("selectedSongToPlay", songsList.get(position));
        singleSongFragment.setArguments(bundle);
        return singleSongFragment;

    }

    @Override
    public int getCount() {
        return songsList.size();
    }
}
