/*
 * Turns a list of walkthrough models into pager pages, building a new walkthrough fragment for
 * each position and handing it that position's model.
 */
package org.valbelor.views.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import org.valbelor.models.responseModels.other.WalkthroughDataModel;
import org.valbelor.views.fragment.home.WalkthroughFragment;

public class WalkthroughScreenAdapter extends FragmentStatePagerAdapter {
    /**
     * The caller's list is kept as given, and getCount reads its current size, so it must be
     * non-null before the pager asks for pages.
     */
    private ArrayList<WalkthroughDataModel> walkthroughList;

    public WalkthroughScreenAdapter(FragmentManager fm, ArrayList<WalkthroughDataModel> walkthroughData) {
        super(fm);
        walkthroughList = walkthroughData;
    }

    @Override
    public Fragment getItem(int position) {
        WalkthroughFragment walkthroughFragment = new WalkthroughFragment();
        walkthroughFragment.setWalkthroughData(walkthroughList.get(position));
        return walkthroughFragment;
    }

    @Override
    public int getCount() {
        return walkthroughList.size();
    }
}
