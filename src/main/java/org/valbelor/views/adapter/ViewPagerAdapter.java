/*
 * Supplies the home screen's pager with one fragment per tab position and a title per tab, read
 * from a string-array resource. The pager calls getCount to learn the page total, then getItem to
 * build each page and getPageTitle to label it. Positions 0 to 3 map to the browse, grouped
 * collection, station and downloads fragments.
 */
package org.valbelor.views.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.valbelor.R;
import org.valbelor.views.fragment.home.BrowseFragment;
import org.valbelor.views.fragment.home.GroupedCollectionFragment;
import org.valbelor.views.fragment.home.MyDownloadsFragment;
import org.valbelor.views.fragment.home.StationFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * The constructor replaces this with the resource array, so the initial size has no effect on
     * titles.
     */
    String[] tabs = new String[3];

    public ViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        tabs = context.getResources().getStringArray(R.array.home_tabs);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A position outside 0 to 3 matches no case and returns null.
        switch (position) {
            case 0:
                fragment = new BrowseFragment();
                break;

            case 1:
                fragment = new GroupedCollectionFragment();
                break;

            case 2:
                fragment = new StationFragment();
                break;

            case 3:
                fragment = new MyDownloadsFragment();
                break;

        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are looked up by the same position index, so the resource array's order must
        // match the cases in getItem.
        return tabs[position];
    }

    @Override
    public int getCount() {
        return 4;
    }
}
