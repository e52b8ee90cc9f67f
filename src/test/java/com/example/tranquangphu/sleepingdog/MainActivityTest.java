/*
 * Robolectric tests of the song list screen, MainActivity. A launch copies the database and lists
 * three unchecked songs, and tapping a row toggles looping playback and that song's checkbox in
 * the database. Select and Cancel open the player. A rate prompt appears on certain launch counts,
 * and the share menu prefers an installed app or falls back to a web sharer. The helpers players,
 * row, tapRow, assertOpensAndFinishes and assertReleased are reused by Main2ActivityTest.
 */
package com.example.tranquangphu.sleepingdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckedTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import bth.studio.sleepingdog.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    static ArrayList<MediaPlayer> players(Activity activity) {
        // Reads the activity's mediaPlayers field directly; the cast fails for any other activity
        // type.
        return ((MainActivity) activity).mediaPlayers;
    }

    static void assertReleased(ArrayList<MediaPlayer> players) {
        for (MediaPlayer player : players) {
            // Robolectric marks a released MediaPlayer with the END state.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    static CheckedTextView row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rcvMain);
        // Idling first lets the RecyclerView lay out its rows. With all three rows laid out, the
        // child index matches the position.
        shadowOf(Looper.getMainLooper()).idle();
        return (CheckedTextView) list.getChildAt(position);
    }

    static void tapRow(Activity activity, int position) {
        View row = row(activity, position);
        // The tap goes to the list itself, at the row's center in list coordinates, so the list's
        // own touch handling has to find the row.
        Start.tap(activity.findViewById(R.id.rcvMain), row.getWidth() / 2, row.getTop() + row.getHeight() / 2);
    }

    static void assertOpensAndFinishes(Activity from, Class<? extends Activity> next) {
        assertEquals(next.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    private int checkbox(int position) {
        // Reads the stored checkbox through a fresh SongDatabase, so it checks the database rather
        // than the row's view.
        return new SongDatabase(app).loadAllSongs().get(position).getCheckbox();
    }

    @Test
    public void launchCopiesTheDatabaseAndListsEverySongUnchecked() throws Exception {
        Activity activity = Start.launch();

        assertTrue(app.getDatabasePath("baihatapp2.sqlite").exists());
        assertEquals("Copy sucessfull !!!", ShadowToast.getTextOfLatestToast());
        RecyclerView list = activity.findViewById(R.id.rcvMain);
        assertEquals(3, list.getChildCount());
        String[] names = {"Rain", "Ocean", "Forest"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], row(activity, i).getText().toString());
            assertFalse(row(activity, i).isChecked());
        }
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.shareapp));
    }

    @Test
    public void tappingASongPlaysItAndTappingAgainStopsIt() throws Exception {
        Activity activity = Start.launch();
        MediaPlayer rain = players(activity).get(0);

        tapRow(activity, 0);
        assertTrue(rain.isPlaying());
        assertTrue(rain.isLooping());
        assertEquals(1, checkbox(0));
        assertTrue(row(activity, 0).isChecked());

        // 4,000,000 ms is longer than the 3,600,000 ms that Start gives each sound, so the song
        // must have looped before it is tapped again.
        Main2ActivityTest.idle(4000000);
        tapRow(activity, 0);
        assertFalse(rain.isPlaying());
        assertEquals(0, checkbox(0));
        assertFalse(row(activity, 0).isChecked());

        tapRow(activity, 0);
        // Expects the countdown, counted from this third tap, to last more than 8,000,000 ms, so
        // the song still plays and stays marked.
        Main2ActivityTest.idle(8000000);
        assertTrue(rain.isPlaying());
        assertEquals(1, checkbox(0));
    }

    @Test
    public void twoSongsPlayTogetherUntilTheCountdownEndsAndATouchOutsideRowsDoesNothing() throws Exception {
        Activity activity = Start.launch();
        ArrayList<MediaPlayer> players = players(activity);
        tapRow(activity, 0);
        tapRow(activity, 2);
        RecyclerView list = activity.findViewById(R.id.rcvMain);
        // Taps 10 px in, just above the list's bottom edge and below the three rows, where no row
        // should toggle.
        Start.tap(list, 10, list.getHeight() - 1);

        assertTrue(players.get(0).isPlaying());
        assertFalse(players.get(1).isPlaying());
        assertTrue(players.get(2).isPlaying());

        // 8,640,000 ms (2.4 hours) lets the countdown end, which stops both songs and clears their
        // checkboxes and rows.
        Main2ActivityTest.idle(8640000);
        assertFalse(players.get(0).isPlaying());
        assertFalse(players.get(2).isPlaying());
        assertEquals(0, checkbox(0));
        assertEquals(0, checkbox(2));
        assertFalse(row(activity, 2).isChecked());
    }

    @Test
    public void selectMarksCheckedSongsPausesThemAndOpensThePlayer() throws Exception {
        Activity activity = Start.launch();
        MediaPlayer ocean = players(activity).get(1);
        tapRow(activity, 1);

        activity.findViewById(R.id.select).performClick();

        assertFalse(ocean.isPlaying());
        assertEquals(1, new SongDatabase(app).loadSongsByCheckMusic(1).size());
        // Row 1 is stored with ID 2, one more than its list position.
        assertEquals(2, new SongDatabase(app).loadSongsByCheckMusic(1).get(0).getId());
        assertOpensAndFinishes(activity, Main2Activity.class);
    }

    @Test
    public void cancelOpensThePlayerWithoutMarking() throws Exception {
        Activity activity = Start.launch();
        tapRow(activity, 1);

        activity.findViewById(R.id.cancel).performClick();

        assertTrue(new SongDatabase(app).loadSongsByCheckMusic(1).isEmpty());
        assertOpensAndFinishes(activity, Main2Activity.class);
        Start.launched.destroy();
        // Destroying the list activity must release every one of its players.
        assertReleased(players(activity));
    }

    private boolean ratePromptOnLaunch(int open, int rate, int ok) throws Exception {
        // Stores open - 1 so that this launch, counting itself, becomes launch number open.
        app.getSharedPreferences("rate1", 0).edit()
                .putInt("open", open - 1).putInt("rate", rate).putInt("ok", ok).commit();
        // Resetting makes getLatestDialog return null unless this launch shows a dialog.
        ShadowDialog.reset();
        Start.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void ratePromptShowsOnTheFifthLaunchAndLaterOnlyWhileDeclinedAndNotRated() throws Exception {
        // In these cases the prompt shows on launch 5 with nothing stored. After that it shows
        // only while rate is 2 and ok is 0, on launches such as 30, 51 and 80 but not 6 or 50.
        // Setting ok to 1 hides it in the cases with ok 1.
        assertFalse(ratePromptOnLaunch(4, 0, 0));
        assertTrue(ratePromptOnLaunch(5, 0, 0));
        assertFalse(ratePromptOnLaunch(6, 2, 0));
        assertFalse(ratePromptOnLaunch(30, 0, 0));
        assertTrue(ratePromptOnLaunch(30, 2, 0));
        assertFalse(ratePromptOnLaunch(30, 2, 1));
        assertFalse(ratePromptOnLaunch(50, 2, 0));
        assertTrue(ratePromptOnLaunch(51, 2, 0));
        assertTrue(ratePromptOnLaunch(80, 2, 0));
        assertFalse(ratePromptOnLaunch(80, 2, 1));
    }

    @Test
    public void ratePromptRateOpensTheStoreAndLaterIsStored() throws Exception {
        assertTrue(ratePromptOnLaunch(5, 0, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnRate).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=bth.studio.sleepingdog", store.getDataString());
        // Rate stores ok = 1, the value that hides the prompt in the cases above.
        assertEquals(1, app.getSharedPreferences("rate1", 0).getInt("ok", 0));
        assertFalse(dialog.isShowing());

        assertTrue(ratePromptOnLaunch(5, 0, 0));
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnrateCancel).performClick();
        // Later stores rate = 2, which lets the prompt return on later qualifying launch counts.
        assertEquals(2, app.getSharedPreferences("rate1", 0).getInt("rate", 0));
        assertFalse(dialog.isShowing());
    }

    private void install(String packageName) {
        // Registers a fake activity for text/plain ACTION_SEND, so the share code sees this
        // package as installed.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, info);
    }

    private Intent share() throws Exception {
        Activity activity = Start.launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.shareapp, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareFallsBackToTheFacebookSharerThenPrefersTheFirstInstalledApp() throws Exception {
        String link = "https://play.google.com/store/apps/details?id=bth.studio.sleepingdog";
        Intent sharer = share();
        assertEquals(Intent.ACTION_VIEW, sharer.getAction());
        // With no app to take the send intent, sharing opens the web sharer's URL with the store
        // link as its u parameter.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + link, sharer.getDataString());

        install("com.twitter.android");
        install("com.instagram.android");
        Intent sent = share();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The package registered second is chosen, so the preference follows the share code's own
        // order of packages, not the order they were registered.
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals(link, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void updatingAnUnknownIdChangesNothing() {
        SongDatabase database = new SongDatabase(app);
        // Updates return false when no row has the ID. ID 3 is list position 2, so only that row's
        // checkbox changes.
        assertFalse(database.updateCheckbox(99, 1));
        assertFalse(database.updateCheckMusic(99, 1));
        assertTrue(database.updateCheckbox(3, 1));
        assertEquals(0, checkbox(0));
        assertEquals(1, checkbox(2));
    }
}
