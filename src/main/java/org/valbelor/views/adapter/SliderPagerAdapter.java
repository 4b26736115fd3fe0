/*
 * Supplies a ViewPager with one SliderFragment per SliderModel in the caller's list, so the page
 * count always equals the list size.
 */
package org.valbelor.views.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import org.valbelor.models.responseModels.homeModels.browse.SliderModel;
import org.valbelor.views.fragment.home.SliderFragment;

public class SliderPagerAdapter extends FragmentStatePagerAdapter {

    Context context;
    ArrayList<SliderModel> sliderContentList;

    public SliderPagerAdapter(FragmentManager fm, ArrayList<SliderModel> sliderContentList, Context context) {
        super(fm);
        this.context = context;
        this.sliderContentList = sliderContentList;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment. The slider item goes into its arguments as a
        // Serializable under "sliderObj", which keeps it with the fragment when
        // FragmentStatePagerAdapter saves and restores off-screen pages.
        SliderFragment sliderFragment = new SliderFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("sliderObj", sliderContentList.get(position));
        sliderFragment.setArguments(bundle);
        return sliderFragment;
    }

    @Override
    public int getCount() {
        return sliderContentList.size();
    }

}
