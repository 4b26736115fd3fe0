/*
 * Supplies one CollectionSliderFragment per Slider to a view pager. Each Slider is passed in the
 * fragment's argument bundle under "sliderObj". FragmentStatePagerAdapter can destroy and recreate
 * page fragments, and arguments survive that while fields set directly would not.
 */
package org.valbelor.views.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import org.valbelor.models.responseModels.homeModels.collection.Slider;
import org.valbelor.views.fragment.home.CollectionSliderFragment;

public class CollectionSliderPagerAdapter extends FragmentStatePagerAdapter  {
    ArrayList<Slider> sliderContentList;
    Context context;


    public CollectionSliderPagerAdapter(FragmentManager fm, ArrayList<Slider> sliderContentList, Context context) {
        super(fm);
        this.context = context;
        this.sliderContentList = sliderContentList;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call, and the pager caches and restores the fragments it
        // has created.
        CollectionSliderFragment collectionSliderFragment = new CollectionSliderFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("sliderObj", sliderContentList.get(position));
        collectionSliderFragment.setArguments(bundle);

        return collectionSliderFragment;
    }


    @Override
    public int getCount() {
        // Reads the list's current size, so changing the list requires notifyDataSetChanged on the
        // pager.
        return sliderContentList.size();
    }
}
