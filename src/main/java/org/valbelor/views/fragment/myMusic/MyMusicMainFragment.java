/*
 * Builds the My Music screen: a toolbar with the user's profile picture, and tabs bound to a
 * ViewPager of child fragments supplied by MusicTabPagerAdapter. Tapping the picture opens
 * SettingsActivity. Its public methods let other code ask the songs tab at position 0 or the
 * downloads tab at position 2 to refresh its list. Each one gets the fragment from the adapter and
 * calls it only if it has the expected type.
 */
package org.valbelor.views.fragment.myMusic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.views.activity.SettingsActivity;
import org.valbelor.views.adapter.MusicTabPagerAdapter;
import org.valbelor.views.fragment.home.MyDownloadsFragment;

public class MyMusicMainFragment extends Fragment {
    View view;
    ViewPager viewPager;
    MusicTabPagerAdapter adapter;
    ImageView img_user_profile;
    private Toolbar toolbar;
    private Context context;
    private TabLayout tabLayout;
    private SaveData saveData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_my_music, container, false);
        initWidgets();
        initWidgetListener();
        return view;
    }

    private void initWidgetListener() {
        img_user_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent profileIntent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(profileIntent);
            }
        });
    }

    private void initWidgets() {
        context = getActivity();
        saveData = new SaveData(context);
        toolbar = view.findViewById(R.id.toolbar);
        viewPager = view.findViewById(R.id.viewpager);
        img_user_profile = view.findViewById(R.id.img_user_profile);
        tabLayout = view.findViewById(R.id.tabs);
        adapter = new MusicTabPagerAdapter(getChildFragmentManager(), context);
        viewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive, so positions 0 and 2 both
        // stay created while either of them is shown.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager, which creates the tabs from the adapter. The custom
        // layout's root is cast to TextView, so it must stay a TextView.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView tabView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_custom_tab, null);
            tabLayout.getTabAt(i).setCustomView(tabView);
        }
        String profileImgUrl = saveData.getString("userProfileUrl");
        // A missing or empty stored URL shows the placeholder. Otherwise Glide loads the image
        // with a circle crop.
        if (profileImgUrl == null || profileImgUrl.isEmpty()) {
            img_user_profile.setImageResource(R.drawable.icon_profile_placeholder);
        } else {
            Glide.with(FacebookSdk.getApplicationContext()).load(profileImgUrl).apply(RequestOptions.circleCropTransform()).into(img_user_profile);
        }

    }

    public void updateMyMusicTabSongsAdpter() {
        // Gets the fragment at position 0 from the adapter. The instanceof check skips the refresh
        // when something else is there.
        Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, 0);
        if (fragment instanceof MyMusicSongsFragment) {
            ((MyMusicSongsFragment) fragment).updateSongsAdapter();
        }
    }

    public void updateMyMusicDownloadsSongAdpter() {
        Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, 2);
        if (fragment instanceof MyDownloadsFragment) {
            ((MyDownloadsFragment) fragment).updateSongsAdapter();
        }
    }

    public void updateCorrespondingFragment() {
        int tabNumberSelected = viewPager.getCurrentItem();
        // Only positions 0 and 2 have a refresh action, so any other selected tab does nothing.
        switch (tabNumberSelected) {
            case 0:
                Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, 0);
                if (fragment instanceof MyMusicSongsFragment) {
                    ((MyMusicSongsFragment) fragment).updateSongsAdapter();
                }
                break;

            case 2:
                Fragment fragment2 = (Fragment) adapter.instantiateItem(viewPager, 2);
                if (fragment2 instanceof MyDownloadsFragment) {
                    ((MyDownloadsFragment) fragment2).updateSongsAdapter();
                }
                break;
        }
    }
}
