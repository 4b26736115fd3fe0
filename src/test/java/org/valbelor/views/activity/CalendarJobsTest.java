/*
 * Tests for the calendar screen, opened from Home's calendar icon, under Robolectric against the
 * stub server. The screen hosts three fragments that the tests find by tag: the month view, a
 * tapped date's view, and a view-all list. Tests reach the views inside them through the view,
 * list and text helpers. Loading is detected by a fragment appearing or by a RecyclerView getting
 * a new adapter, which the screen installs after each server response. The lower tests play event
 * songs through the bottom-sheet player and check AudioStreamingManager's index, playing state,
 * seek position and shuffle and repeat flags. tapDay reaches the day-click listener by reflection,
 * and row lays out a list so its rows exist.
 */
package org.valbelor.views.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valbelor.R;
import org.valbelor.models.responseModels.calendar.CalendarData;
import org.valbelor.music.AudioStreamingManager;
import org.valbelor.testing.Backend;
import org.valbelor.views.adapter.CalendarEventinfoAdapter;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calendar, opened from the Home toolbar, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

    @After
    public void settleBackend() {
        // Runs after every test so pending background work does not spill into the next one.
        Backend.settle();
    }

    /**
     * Fragment tags used to look up the month, date and view-all fragments in the activity's
     * fragment manager.
     */
    private static final String MONTH = "monthview";
    private static final String DATE = "dateFragment";
    private static final String VIEW_ALL = "viewAll";

    @Before
    public void startBackend() {
        Backend.setUp();
    }

    // ------------------------------------------------------------------ month view

    @Test
    public void homeToolbarOpensTheMonthWithItsEventDatesMarkedAndSwitchesMonths() {
        CalendarDatesWithEventActivity calendar = openCalendar();
        CompactCalendarView month = view(calendar, MONTH, R.id.compactCalendarView);
        LocalDate today = LocalDate.now();

        // The date must be midnight local time so it lines up with how the calendar view stores
        // its events.
        List<Event> marked = month.getEvents(date(today));
        // Today carries exactly one marker, drawn in the month view's event colour.
        assertEquals(1, marked.size());
        assertEquals(0x80fa4623, marked.get(0).getColor());
        // getDate reports the selected day as an ISO yyyy-MM-dd string.
        assertEquals(today.toString(), calendar.getDate());
        RecyclerView events = list(calendar, MONTH, R.id.recyclerViewEventInfoList);
        assertTrue(events.getAdapter().getItemCount() >= 2);
        assertEquals(View.VISIBLE, view(calendar, MONTH, R.id.tvSongs).getVisibility());

        // Kept so the wait below can see the adapter being replaced once next month's events
        // arrive.
        RecyclerView.Adapter before = events.getAdapter();
        view(calendar, MONTH, R.id.img_next_month).performClick();
        Backend.await("next month's events", () -> events.getAdapter() != before);
        LocalDate next = today.plusMonths(1).withDayOfMonth(1);
        // Moving to another month selects its first day, for example today 2024-05-17 gives
        // 2024-06-01.
        assertEquals(next.toString(), calendar.getDate());
        assertEquals(new SimpleDateFormat("MMMM, yyyy", Locale.getDefault()).format(date(next)),
                text(calendar, MONTH, R.id.tv_month_name));
        // The stand-in's events 20 and 40 days ahead: at least one falls in the next month.
        assertFalse(month.getEventsForMonth(date(next)).isEmpty());
        assertTrue(events.getAdapter().getItemCount() >= 1);

        RecyclerView.Adapter nextMonth = events.getAdapter();
        view(calendar, MONTH, R.id.img_previous_month).performClick();
        Backend.await("this month's events again", () -> events.getAdapter() != nextMonth);
        // Going back selects the current month's first day, not today.
        assertEquals(today.withDayOfMonth(1).toString(), calendar.getDate());
        assertEquals(1, month.getEvents(date(today)).size());

        view(calendar, MONTH, R.id.img_back).performClick();
        assertTrue(calendar.isFinishing());
    }

    @Test
    public void theCalendarCollapsesAndExpandsAndAnEventRowShowsItsLists() {
        CalendarDatesWithEventActivity calendar = openCalendar();
        View toggle = view(calendar, MONTH, R.id.img_calendar_collapse_expand);
        toggle.performClick();
        // The toggle's tag records its state: "0" after the first tap collapses the calendar, "1"
        // after the second tap expands it.
        assertEquals("0", toggle.getTag());
        // Advances the main looper's clock by a second between the two taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        toggle.performClick();
        assertEquals("1", toggle.getTag());

        RecyclerView events = list(calendar, MONTH, R.id.recyclerViewEventInfoList);
        RecyclerView songs = list(calendar, MONTH, R.id.recyclerViewEventSongs);
        RecyclerView.Adapter firstSongs = songs.getAdapter();
        // Choosing another event row swaps in a new songs adapter with that event's songs.
        row(events, 1).findViewById(R.id.cardView).performClick();
        assertNotEquals(firstSongs, songs.getAdapter());
        assertTrue(songs.getAdapter().getItemCount() > 0);

        // An event in the noon hour, sent as a 24-hour time, shows as PM.
        CalendarData noon = new CalendarData();
        noon.setTime("12:30:00");
        CalendarEventinfoAdapter adapter = new CalendarEventinfoAdapter(calendar,
                new ArrayList<>(Collections.singletonList(noon)), (list, position) -> { });
        // The adapter is driven directly with a single hand-made row, and the events list only
        // serves as parent for the view holder.
        CalendarEventinfoAdapter.CalendarEventsInfoHolder holder = adapter.createViewHolder(events, 0);
        adapter.bindViewHolder(holder, 0);
        // "12:30:00" renders as "12:30 PM", so the hour 12 is treated as afternoon.
        assertEquals("12:30 PM", ((TextView) holder.itemView.findViewById(R.id.tv_event_time)).getText().toString());
    }

    @Test
    public void offlineTheMonthShowsTheInternetDialogAndNoEvents() {
        CalendarDatesWithEventActivity calendar = openCalendarOffline();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Internet not available, check your internet connectivity and try again",
                shadowOf(dialog).getMessage().toString());
        // No adapter was ever installed, so no event list was built while offline.
        assertNull(list(calendar, MONTH, R.id.recyclerViewEventInfoList).getAdapter());
    }

    // ------------------------------------------------------------------ a tapped date

    @Test
    public void aTappedDateWithEventsListsThemAndViewAllFollowsTheChosenOne() {
        CalendarDatesWithEventActivity calendar = openCalendar();
        // The stand-in has two events three days ahead, which may fall in the next month.
        LocalDate day = LocalDate.now().plusDays(3);
        // The events three days ahead are only tappable once their month is showing, so the view
        // moves forward first when the day falls in the next month.
        if (day.getMonthValue() != LocalDate.now().getMonthValue()) {
            RecyclerView.Adapter before = list(calendar, MONTH, R.id.recyclerViewEventInfoList).getAdapter();
            view(calendar, MONTH, R.id.img_next_month).performClick();
            Backend.await("next month's events",
                    () -> list(calendar, MONTH, R.id.recyclerViewEventInfoList).getAdapter() != before);
        }
        tapDay(calendar, day);
        Backend.await("the date's events", () -> fragment(calendar, DATE) != null
                && list(calendar, DATE, R.id.recyclerViewEventInfoList).getAdapter() != null);

        // The date fragment's title uses the "dd MMMM yyyy" format of the tapped day.
        assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(date(day)), text(calendar, DATE, R.id.tv_title_text));
        RecyclerView events = list(calendar, DATE, R.id.recyclerViewEventInfoList);
        assertEquals(2, events.getAdapter().getItemCount());
        // The server returns the two events in a fixed order; row 0 is "River Worship Day".
        assertEquals("River Worship Day", ((TextView) row(events, 0).findViewById(R.id.tv_event_info)).getText().toString());
        assertEquals(1, list(calendar, DATE, R.id.recyclerViewEventSongs).getAdapter().getItemCount());
        // Choosing the second event changes the song list from 1 to 2 items and shows its single
        // collection.
        row(events, 1).findViewById(R.id.cardView).performClick();
        assertEquals(1, list(calendar, DATE, R.id.recyclerViewEventCollections).getAdapter().getItemCount());
        assertEquals(2, list(calendar, DATE, R.id.recyclerViewEventSongs).getAdapter().getItemCount());

        view(calendar, DATE, R.id.tv_related_songs_view_all).performClick();
        Backend.await("the event's songs", () -> fragment(calendar, VIEW_ALL) != null
                && list(calendar, VIEW_ALL, R.id.viewAllRecyclerView).getAdapter() != null);
        // View all lists the songs of the chosen event, so its title is that event's name.
        assertEquals("Harvest Festival", text(calendar, VIEW_ALL, R.id.tv_title_text));
        assertEquals(2, list(calendar, VIEW_ALL, R.id.viewAllRecyclerView).getAdapter().getItemCount());

        view(calendar, VIEW_ALL, R.id.img_back).performClick();
        // Back from view all, then back from the date view, leaves only the month fragment with a
        // live view.
        view(calendar, DATE, R.id.img_back).performClick();
        assertNull(fragment(calendar, DATE));
        assertNotNull(fragment(calendar, MONTH).getView());
    }

    @Test
    public void aTappedDateWithoutEventsOpensNothing() {
        CalendarDatesWithEventActivity calendar = openCalendar();
        // Yesterday has no events, so a tap on it must not open the date fragment.
        tapDay(calendar, LocalDate.now().minusDays(1));
        // Runs any queued work so a late fragment transaction would be caught by the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment(calendar, DATE));
    }

    // ------------------------------------------------------------------ an event's view all

    @Test
    public void viewAllOfTheChosenEventListsItsSongsThenItsCollections() {
        CalendarDatesWithEventActivity calendar = openCalendar();
        RecyclerView events = list(calendar, MONTH, R.id.recyclerViewEventInfoList);
        String chosen = ((TextView) row(events, 1).findViewById(R.id.tv_event_info)).getText().toString();
        row(events, 1).findViewById(R.id.cardView).performClick();

        view(calendar, MONTH, R.id.tv_related_songs_view_all).performClick();
        Backend.await("the event's songs", () -> fragment(calendar, VIEW_ALL) != null
                && list(calendar, VIEW_ALL, R.id.viewAllRecyclerView).getAdapter() != null);
        assertEquals(chosen, text(calendar, VIEW_ALL, R.id.tv_title_text));
        RecyclerView all = list(calendar, VIEW_ALL, R.id.viewAllRecyclerView);
        assertTrue(all.getAdapter().getItemCount() > 0);
        // Each song row has an overflow menu.
        assertNotNull(row(all, 0).findViewById(R.id.img_trending_menu));

        // Back on the month view, which loads again with its first event chosen.
        view(calendar, VIEW_ALL, R.id.img_back).performClick();
        Backend.await("the month again", () -> list(calendar, MONTH, R.id.recyclerViewEventInfoList).getAdapter() != null);
        RecyclerView again = list(calendar, MONTH, R.id.recyclerViewEventInfoList);
        String first = ((TextView) row(again, 0).findViewById(R.id.tv_event_info)).getText().toString();
        view(calendar, MONTH, R.id.tv_related_playlist_view_all).performClick();
        Backend.await("the event's collections", () -> fragment(calendar, VIEW_ALL) != null
                && list(calendar, VIEW_ALL, R.id.viewAllRecyclerView).getAdapter() != null);
        assertEquals(first, text(calendar, VIEW_ALL, R.id.tv_title_text));
        RecyclerView collections = list(calendar, VIEW_ALL, R.id.viewAllRecyclerView);
        // Tapping a collection opens the playlist screen.
        row(collections, 0).findViewById(R.id.cardView).performClick();
        Intent playlist = shadowOf(calendar).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), playlist.getComponent().getClassName());
    }

    // ------------------------------------------------------------------ the calendar player

    @Test
    public void anEventSongPlaysInTheCalendarPlayerWithItsControls() {
        CalendarDatesWithEventActivity calendar = openCalendar();
        tapDay(calendar, LocalDate.now());
        Backend.await("the date's songs", () -> fragment(calendar, DATE) != null
                && list(calendar, DATE, R.id.recyclerViewEventSongs).getAdapter() != null);
        RecyclerView songs = list(calendar, DATE, R.id.recyclerViewEventSongs);
        String first = ((TextView) row(songs, 0).findViewById(R.id.tv_title)).getText().toString();
        String second = ((TextView) row(songs, 1).findViewById(R.id.tv_title)).getText().toString();
        BottomSheetBehavior sheet = BottomSheetBehavior.from(calendar.findViewById(R.id.linearLayout));
        // The player sheet is hidden until a song starts.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());

        // Tapping a song loads all three of the date's songs into the player and starts the tapped
        // one.
        row(songs, 0).findViewById(R.id.cardView).performClick();
        AudioStreamingManager player = AudioStreamingManager.getInstance(calendar);
        Backend.await("the song to play", player::isPlaying);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertEquals(first, text(calendar, R.id.tv_song_name));
        // The pager holds one page for each of the date's three songs.
        assertEquals(3, this.<ViewPager>find(calendar, R.id.musicViewPager).getAdapter().getCount());

        calendar.findViewById(R.id.imgBtnPreviousSong).performClick();
        // Previous on the first song stays put and only shows a toast.
        assertEquals(calendar.getString(R.string.no_backward), ShadowToast.getTextOfLatestToast());
        calendar.findViewById(R.id.imgBtnNextSong).performClick();
        Backend.await("the next song", player::isPlaying);
        assertEquals(1, player.getCurrentIndex());
        assertEquals(second, text(calendar, R.id.tv_song_title));
        // The strip's backward button goes back from index 1 to the first song.
        calendar.findViewById(R.id.strip_img_song_backward).performClick();
        Backend.await("the previous song", player::isPlaying);
        assertEquals(first, text(calendar, R.id.tv_song_name));
        // Swiping the pager to a page plays that page's song.
        this.<ViewPager>find(calendar, R.id.musicViewPager).setCurrentItem(2);
        Backend.await("the swiped-to song", player::isPlaying);
        assertEquals(2, player.getCurrentIndex());
        this.<ViewPager>find(calendar, R.id.musicViewPager).setCurrentItem(0);
        Backend.await("the first song again", player::isPlaying);

        SeekBar seekBar = find(calendar, R.id.songSeekbar);
        // The stand-in's songs last a second or two: the bar spans the song's duration in ms.
        assertEquals(2000, seekBar.getMax());
        // Setting progress alone does not seek; the stop-tracking callback below is what asks the
        // player to seek.
        seekBar.setProgress(1500);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.lastSeekPosition() >= 1500);
        // 1500 ms shows as "00:01", whole seconds only.
        assertEquals("00:01", text(calendar, R.id.tv_song_played_time));

        calendar.findViewById(R.id.imgBtnPlayPauseSong).performClick();
        // mLastPlaybackState is read straight from the player to see the pause take effect.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, player.mLastPlaybackState);
        calendar.findViewById(R.id.strip_img_song_playPause).performClick();
        // The strip's play/pause resumes playback paused from the full player.
        assertTrue(player.isPlaying());

        calendar.findViewById(R.id.imgBtnShuffleSong).performClick();
        calendar.findViewById(R.id.imgBtnRepeatSong).performClick();
        assertTrue(player.isShuffleEnabled());
        assertTrue(player.isRepeatEnabled());
        // A second tap on repeat turns it off again; shuffle stays on.
        calendar.findViewById(R.id.imgBtnRepeatSong).performClick();
        assertFalse(player.isRepeatEnabled());
    }

    @Test
    public void nextOnTheLastEventSongSaysSoAndTheSongSheetRefusesDownloads() {
        CalendarDatesWithEventActivity calendar = openCalendar();
        tapDay(calendar, LocalDate.now());
        Backend.await("the date's songs", () -> fragment(calendar, DATE) != null
                && list(calendar, DATE, R.id.recyclerViewEventSongs).getAdapter() != null);
        RecyclerView songs = list(calendar, DATE, R.id.recyclerViewEventSongs);
        // Row 2 is the last of the three songs.
        row(songs, 2).findViewById(R.id.cardView).performClick();
        AudioStreamingManager player = AudioStreamingManager.getInstance(calendar);
        Backend.await("the last song to play", player::isPlaying);

        calendar.findViewById(R.id.strip_img_song_forward).performClick();
        assertEquals(calendar.getString(R.string.no_more_songs), ShadowToast.getTextOfLatestToast());
        // Forward on the last song shows a toast and keeps index 2.
        assertEquals(2, player.getCurrentIndex());

        row(songs, 0).findViewById(R.id.img_trending_menu).performClick();
        // The overflow menu opens a dialog; its download entry refuses songs that cannot be
        // downloaded.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_download).performClick();
        assertEquals(calendar.getString(R.string.song_not_available_download), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    /** The launcher's path with a language chosen (splash registers the device), then Home's calendar icon. */
    private static CalendarDatesWithEventActivity openCalendar() {
        CalendarDatesWithEventActivity calendar = launchCalendar();
        // Ready once the month fragment exists and its event list has an adapter, meaning the
        // first month's events have loaded.
        Backend.await("the month's events", () -> calendar.getSupportFragmentManager().findFragmentByTag(MONTH) != null
                && list(calendar, MONTH, R.id.recyclerViewEventInfoList).getAdapter() != null);
        return calendar;
    }

    private static CalendarDatesWithEventActivity openCalendarOffline() {
        HomeActivity home = openHome();
        // Network goes off only after Home has opened, so Home loads normally and only the
        // calendar runs offline.
        Backend.setNetwork(false);
        return calendarFrom(home);
    }

    private static CalendarDatesWithEventActivity launchCalendar() {
        return calendarFrom(openHome());
    }

    private static HomeActivity openHome() {
        // Backend.launchHome supplies the Intent that starts Home.
        return Robolectric.buildActivity(HomeActivity.class, Backend.launchHome()).setup().get();
    }

    private static CalendarDatesWithEventActivity calendarFrom(HomeActivity home) {
        // Home's content sits in a fragment tagged "HomeFragment", which owns the calendar icon.
        Fragment homeFragment = home.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        homeFragment.getView().findViewById(R.id.img_calendar).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CalendarDatesWithEventActivity.class.getName(), next.getComponent().getClassName());
        // The calendar is built from the exact Intent Home started, keeping its extras.
        return Robolectric.buildActivity(CalendarDatesWithEventActivity.class, next).setup().get();
    }

    /** A tap on a day, handed to the listener the month fragment gave the calendar view, as the view hands it on. */
    private static void tapDay(CalendarDatesWithEventActivity calendar, LocalDate day) {
        CompactCalendarView view = view(calendar, MONTH, R.id.compactCalendarView);
        try {
            // The view keeps its day-click listener on a private controller, so both private
            // fields are read by reflection; a renamed field in the library fails the test with an
            // AssertionError.
            Field controllerField = CompactCalendarView.class.getDeclaredField("compactCalendarController");
            controllerField.setAccessible(true);
            Object controller = controllerField.get(view);
            Field listenerField = controller.getClass().getDeclaredField("listener");
            listenerField.setAccessible(true);
            ((CompactCalendarView.CompactCalendarViewListener) listenerField.get(controller)).onDayClick(date(day));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Date date(LocalDate day) {
        // Midnight of the day in the system zone, the same instant the tests use for event lookups
        // and taps.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static Fragment fragment(CalendarDatesWithEventActivity calendar, String tag) {
        return calendar.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static <T extends View> T view(CalendarDatesWithEventActivity calendar, String tag, int id) {
        // Throws if the tagged fragment is absent or has no view, so callers wait for the fragment
        // first.
        return fragment(calendar, tag).getView().findViewById(id);
    }

    private static RecyclerView list(CalendarDatesWithEventActivity calendar, String tag, int id) {
        return view(calendar, tag, id);
    }

    private static <T extends View> T find(CalendarDatesWithEventActivity calendar, int id) {
        return calendar.findViewById(id);
    }

    private static String text(CalendarDatesWithEventActivity calendar, String tag, int id) {
        return ((TextView) view(calendar, tag, id)).getText().toString();
    }

    private static String text(CalendarDatesWithEventActivity calendar, int id) {
        return ((TextView) calendar.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates its rows only after measure and layout; an exact 1080 by 1920
        // pass forces the first rows to exist before the view holder is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
