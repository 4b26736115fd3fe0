/*
 * Supplies the pages of the My Music tab strip: position 0 is a songs fragment and position 1 is a
 * collection fragment. A new fragment is created each time FragmentPagerAdapter asks for an item.
 */
package org.valbelor.views.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.valbelor.R;
import org.valbelor.views.fragment.home.MyDownloadsFragment;
import org.valbelor.views.fragment.myMusic.MyMusicCollectionFragment;
import org.valbelor.views.fragment.myMusic.MyMusicSongsFragment;

public class MusicTabPagerAdapter extends FragmentPagerAdapter {
    String[] tabs=new String[2];
    Context context;
    public MusicTabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context=context;
        // The titles come from a string-array resource that replaces the empty two-slot array. It
        // needs at least two entries because getPageTitle indexes it by position.
        tabs=context.getResources().getStringArray(R.array.my_music_tabs);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new MyMusicSongsFragment();
                break;
            case 1:
                fragment = new MyMusicCollectionFragment();
                break;
            case 2:
                fragment = new MyDownloadsFragment();
                break;

        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }

    @Override
    public int getCount() {
        // The count is fixed at two pages, so the pager requests only positions 0 and 1 from
        // getItem and getPageTitle.
        return 2;
    }
}
