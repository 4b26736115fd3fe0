/*
 * Drives the station flow end to end under Robolectric. It opens Home the way the launcher does,
 * selects the stations page on the Home tab and taps the first recommended station. It then builds
 * the station screen from the intent Home recorded and checks the screen's title and songs.
 * Finally it opens Home again to check that this station now heads the recently played list. The
 * row helper lays a list out before reading it, because a RecyclerView binds no rows until it has
 * been measured and laid out.
 */
package org.valbelor.views.activity;

import android.content.Context;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valbelor.R;
import org.valbelor.testing.Backend;
import org.valbelor.views.fragment.home.HomeFragment;
import org.valbelor.views.fragment.home.StationFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The station screen, opened from the Home tab's stations page. */
@RunWith(RobolectricTestRunner.class)
public class StationDetailAcivityTest {

    @After
    public void settleBackend() {
        Backend.settle();
    }

    @Before
    public void startBackend() {
        Backend.setUp();
        Context app = RuntimeEnvironment.getApplication();
        // Each test writes a new ANDROID_ID, made unique with System.nanoTime, so the app runs as
        // a device that has played nothing and the recently played label starts hidden.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "station-" + System.nanoTime());
    }

    @Test
    public void aTappedStationShowsItsSongsAndJoinsTheRecentlyPlayedStations() {
        RecyclerView recommended = stationsPage(openHome()).findViewById(R.id.recyclerViewRecommendedStations);
        // The recommended list gets an adapter only once the stations reply is applied, so a
        // non-null adapter shows the page has been filled.
        Backend.await("stations", () -> recommended.getAdapter() != null);
        // The list's context is the hosting HomeActivity, which gives the test the activity to ask
        // for its recorded start without keeping it from openHome.
        HomeActivity home = (HomeActivity) recommended.getContext();
        // Robolectric records the started intent instead of launching the screen, so the next
        // statement reads that intent back and builds StationDetailAcivity from it by hand.
        row(recommended, 0).findViewById(R.id.cardView2).performClick();

        StationDetailAcivity station = Robolectric.buildActivity(StationDetailAcivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView songs = station.findViewById(R.id.recyclerViewPlaylistSongs);
        Backend.await("the station's songs", () -> songs.getAdapter() != null);
        assertEquals("Morning Station", ((TextView) station.findViewById(R.id.tv_playlist_title)).getText().toString());
        assertEquals(3, songs.getAdapter().getItemCount());
        assertEquals("Morning Raga Prayer", ((TextView) row(songs, 0).findViewById(R.id.tv_title)).getText().toString());

        // A fresh Home fetches the stations page's lists again, now after this device has opened a
        // station.
        View page = stationsPage(openHome());
        RecyclerView recent = page.findViewById(R.id.recyclerViewRecentlyPlayed);
        // Both conditions are checked, so the wait ends only when a row exists and not merely when
        // an empty adapter is set.
        Backend.await("recently played stations", () -> recent.getAdapter() != null && recent.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvRecentlyPlayedlabel).getVisibility());
        assertEquals("Morning Station", ((TextView) row(recent, 0).findViewById(R.id.tv_title)).getText().toString());
    }

    /** The launcher's path once a language is chosen: the splash registers the device, then Home. */
    private static HomeActivity openHome() {
        // setup() runs the activity through create, start and resume, so the Home tab's fragments
        // can attach.
        return Robolectric.buildActivity(HomeActivity.class, Backend.launchHome()).setup().get();
    }

    /** The Home tab's stations page, selected by its tab. */
    private static View stationsPage(HomeActivity home) {
        // Waits until HomeFragment exists, has a view and holds at least four child pages, so the
        // stations tab and its StationFragment exist before tab 2 is selected.
        Backend.await("the Home tab", () -> {
            Fragment f = home.getSupportFragmentManager().findFragmentByTag("HomeFragment");
            return f != null && f.getView() != null && f.getChildFragmentManager().getFragments().size() >= 4;
        });
        HomeFragment homeFragment = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        ((TabLayout) homeFragment.getView().findViewById(R.id.tabs)).getTabAt(2).select();
        Backend.await("the stations page", () -> ((ViewPager) homeFragment.getView().findViewById(R.id.viewpager)).getCurrentItem() == 2);
        // The pager's pages are child fragments of HomeFragment, so they are scanned by type, and
        // the first StationFragment supplies the view.
        for (Fragment f : homeFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof StationFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no stations page");
    }

    private static View row(RecyclerView list, int position) {
        // A fixed exact 1080 by 1920 measure and layout make the list bind its visible holders;
        // without them findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // No scrolling is tried here, so the position must be among the rows that fit in that
        // area, or itemView is read from null and throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
