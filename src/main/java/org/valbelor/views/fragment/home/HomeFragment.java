/*
 * Hosts the home screen's tab pager: it attaches the pager adapter, gives each tab a custom text
 * view, and opens the settings or calendar screen from the toolbar icons. When there is no
 * network, it starts on the page at position 3. updateBrowseFragmentForPlayingSong lets a caller
 * refresh the adapters of the page on screen. Creating the view also starts an asynchronous
 * install-referrer query, whose results are only printed.
 */
package org.valbelor.views.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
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

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import org.valbelor.R;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.activity.CalendarDatesWithEventActivity;
import org.valbelor.views.activity.SettingsActivity;
import org.valbelor.views.adapter.ViewPagerAdapter;

public class HomeFragment extends Fragment {

    ViewPager viewPager;
    View view;
    ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    private Toolbar toolbar;

    private ImageView img_settings;
    private ImageView img_calendar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // initWidgets must run before initWidgetListener, which sets click listeners on the icons
        // that initWidgets looks up.
        initWidgets();
        initWidgetListener();
        getIntsallReferalData();
        return view;
    }

    private void initWidgetListener() {
        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        img_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), CalendarDatesWithEventActivity.class));
            }
        });
    }

    private void initWidgets() {
        toolbar = view.findViewById(R.id.toolbar);
        img_settings = view.findViewById(R.id.img_settings);
        viewPager = view.findViewById(R.id.viewpager);
        img_calendar=view.findViewById(R.id.img_calendar);
        tabLayout = view.findViewById(R.id.tabs);
        // The pager adapter is given the child fragment manager, so its pages are managed by this
        // fragment.
        adapter = new ViewPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(adapter);
        // Pages up to four positions away from the current one stay created, so switching tabs
        // within that range does not rebuild them.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates the tabs from the adapter's pages, so this loop must run
        // after it. Each tab gets its own text view, inflated with no parent because setCustomView
        // attaches it.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView tabTextview = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_custom_tab, null);
            tabLayout.getTabAt(i).setCustomView(tabTextview);
        }
        if(!NetworkUtils.isNetworkAvailable(getActivity())){
            // Without a network, the pager opens at position 3, the page that
            // updateBrowseFragmentForPlayingSong expects to be MyDownloadsFragment.
            viewPager.setCurrentItem(3);
        }

    }

    public void updateBrowseFragmentForPlayingSong(){

            // Only the page on screen is refreshed. Position 0 refreshes a BrowseFragment's
            // adapters, position 3 refreshes a MyDownloadsFragment's songs, and any other position
            // does nothing. The instanceof checks skip the call when the page holds a different
            // type.
            int currentVisibleItem = viewPager.getCurrentItem();
            switch (currentVisibleItem){
               case 0:
                    Fragment fragment1 = (Fragment) adapter.instantiateItem(viewPager, 0);
                  if (fragment1 instanceof BrowseFragment) {
                          ((BrowseFragment) fragment1).updateAllAdapter();
                     }
                  break;

               case 3:
                   Fragment fragment2 = (Fragment) adapter.instantiateItem(viewPager, 3);
                   if (fragment2 instanceof MyDownloadsFragment) {
                       ((MyDownloadsFragment) fragment2).updateSongsAdapter();
                   }
                   break;

               default:
                   break;
            }
    }

    private void getIntsallReferalData(){
        // startConnection returns at once, and the listener runs when setup finishes.
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(getActivity()).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        System.out.println("connection Established = "+responseCode);
                        try {
                            // Only the OK case reads the referrer. getInstallReferrer can throw
                            // RemoteException, which is printed and not passed on.
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            System.out.println("response.getInstallReferrer(); = "+response.getInstallReferrer());
                            System.out.println("response.getReferrerClickTimestampSeconds();= "+response.getReferrerClickTimestampSeconds());
                            System.out.println("response.getInstallBeginTimestampSeconds() = "+response.getInstallBeginTimestampSeconds());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        break;
                    // Unsupported and unavailable results are only printed. Any other response
                    // code falls through the switch without output.
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        System.out.println("FEATURE_NOT_SUPPORTED = "+responseCode);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        System.out.println("SERVICE_UNAVAILABLE = "+responseCode);
                        break;
                }
            }

            // A lost connection is ignored: nothing is logged and no reconnection is attempted.
            @Override
            public void onInstallReferrerServiceDisconnected() {

            }

        });
    }

}
