/*
 * Robolectric tests of the player screen, Main2Activity, reached the way a user gets there: launch
 * the app, tap list rows and press Select. The static helpers openPlayer, idle,
 * forgetStoppedServices and assertButtonShows are also used by TimerTest. The tests share state
 * through Start.launched, which holds the current activity controller. They also depend on the
 * song database that the list screen writes, and on the application shadow's queues of started and
 * stopped services, which are read one entry per call.
 */
package com.example.tranquangphu.sleepingdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import bth.studio.sleepingdog.R;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** From the app's start: taps these rows of the list, presses Select and opens the player. */
    static Main2Activity openPlayer(int... rows) throws Exception {
        // Launching through Start sets up media info and the stored controller the same way the
        // list tests do.
        Activity list = Start.launch();
        for (int row : rows) {
            // Each tap toggles a row, so repeating an index would uncheck that song again.
            MainActivityTest.tapRow(list, row);
        }
        list.findViewById(R.id.select).performClick();
        // The player is built from the very intent the list started, keeping whatever the list put
        // in it. Storing its controller lets tests destroy it later.
        Intent next = shadowOf(list).getNextStartedActivity();
        Start.launched = Robolectric.buildActivity(Main2Activity.class, next).setup();
        return (Main2Activity) Start.launched.get();
    }

    static void idle(long millis) {
        // Advances the main looper's clock and runs every message due in that span, such as
        // slideshow steps and countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Forgets the stops asked for so far, so that the next one is seen. */
    static void forgetStoppedServices() {
        // Each call pops one entry and returns null once the queue is empty, so the empty loop
        // drains it.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
        }
    }

    static void assertButtonShows(Button button, String text, int icon) {
        assertEquals(text, button.getText().toString());
        // Index 0 of getCompoundDrawables is the left drawable, and the shadow reports which
        // resource it came from.
        assertEquals(icon, shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    /**
     * Checks the leave path: every player is paused, loadSongsByCheckMusic(1) finds nothing, a
     * service stop is queued, and the start button is back in its play state.
     */
    private void assertLeftAndCleared(Main2Activity player) {
        for (MediaPlayer song : player.players) {
            assertFalse(song.isPlaying());
        }
        assertTrue(new SongDatabase(app).loadSongsByCheckMusic(1).isEmpty());
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertButtonShows(player.startButton, "start", R.drawable.ic_play_big);
    }

    private static String pageText(ViewGroup pager, int page) {
        return ((TextView) pager.getChildAt(page)).getText().toString();
    }

    @Test
    public void launchShowsTheSelectedSongsAsPausedPagesAndTheVolume() throws Exception {
        // Rows 0 and 2 are Rain and Forest, so the player should hold exactly those two, in list
        // order.
        Main2Activity player = openPlayer(0, 2);

        assertSame(player.pager1.getAdapter(), player.pager2.getAdapter());
        assertEquals(2, player.pager1.getAdapter().getCount());
        assertEquals("Rain", pageText(player.pager1, 0));
        assertEquals("Forest", pageText(player.pager1, 1));
        assertEquals("Rain", pageText(player.pager2, 0));
        assertEquals(2, player.players.size());
        assertFalse(player.players.get(0).isPlaying());
        assertFalse(player.players.get(1).isPlaying());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = player.findViewById(R.id.volumebar);
        // The bar's range and position mirror the music stream's maximum and current volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), volume.getProgress());
    }

    @Test
    public void slideshowMovesBothPagersTogetherAndWrapsAfterTheLast() throws Exception {
        // With no songs selected, the slideshow must leave both pagers at page 0.
        Main2Activity empty = openPlayer();
        idle(3000);
        assertEquals(0, empty.pager1.getCurrentItem());
        assertEquals(0, empty.pager2.getCurrentItem());

        Main2Activity player = openPlayer(0, 1, 2);
        // Each 3000 ms idle advances one page: 0 to 1, then 2, wrapping to 0 and on to 1, with
        // both pagers in step.
        int[] expected = {1, 2, 0, 1};
        for (int page : expected) {
            idle(3000);
            assertEquals(page, player.pager1.getCurrentItem());
            assertEquals(page, player.pager2.getCurrentItem());
        }
    }

    @Test
    public void startPlaysEverySongWithTheCountdownAndStopPausesThem() throws Exception {
        Main2Activity player = openPlayer(0, 1);

        player.startButton.performClick();
        for (MediaPlayer song : player.players) {
            assertTrue(song.isPlaying());
            assertTrue(song.isLooping());
        }
        assertButtonShows(player.startButton, "stop", R.drawable.ic_pause_big);
        // 28800000 ms is 8 hours, the countdown sent when no duration was chosen.
        assertEquals(28800000, shadowOf(app).getNextStartedService().getLongExtra("millis", 0));

        // Drains earlier stops so that the assertion below sees only the stop caused by this
        // press.
        forgetStoppedServices();
        player.startButton.performClick();
        for (MediaPlayer song : player.players) {
            assertFalse(song.isPlaying());
        }
        assertButtonShows(player.startButton, "start", R.drawable.ic_play_big);
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void durationDialogOkStartsTheChosenTimeAndCancelLeavesTheSongsPaused() throws Exception {
        Main2Activity player = openPlayer(1);

        player.durationButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup choices = dialog.findViewById(R.id.radiogroup);
        // Twelve choices, with radiomin0 checked when the dialog opens.
        assertEquals(12, choices.getChildCount());
        assertEquals(R.id.radiomin0, choices.getCheckedRadioButtonId());
        ((RadioButton) dialog.findViewById(R.id.radiomin5)).performClick();
        dialog.findViewById(R.id.buttonOK).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(player.players.get(0).isPlaying());
        assertEquals("5 min", player.durationButton.getText().toString());
        // The text holds the chosen length in milliseconds: 5 × 60000 = 300000.
        assertEquals("300000", player.durationText.getText().toString());
        assertButtonShows(player.startButton, "stop", R.drawable.ic_pause_big);
        assertEquals(300000, shadowOf(app).getNextStartedService().getLongExtra("millis", 0));

        player.durationButton.performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttoncancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(player.players.get(0).isPlaying());
        // Cancel also resets the countdown to 0.
        assertEquals(0, player.countDownView.getCurrentMillis());
        assertButtonShows(player.startButton, "start", R.drawable.ic_play_big);
    }

    @Test
    public void volumeBarSetsTheMusicVolume() throws Exception {
        Main2Activity player = openPlayer(0);
        SeekBar volume = player.findViewById(R.id.volumebar);

        // Moving the bar should write its progress straight to the music stream's volume.
        volume.setProgress(volume.getMax() - 1);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(volume.getMax() - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void tappingAPageOfEitherPagerPausesClearsAndReturnsToTheList() throws Exception {
        int[][] rows = {{0, 2}, {1}};
        // Runs the same flow through pager1 (view) and pager2 (view2), each with its own
        // selection.
        int[] pagers = {R.id.view, R.id.view2};
        for (int i = 0; i < pagers.length; i++) {
            Main2Activity player = openPlayer(rows[i]);
            player.startButton.performClick();
            forgetStoppedServices();
            assertTrue(player.players.get(0).isPlaying());
            View view = player.findViewById(pagers[i]);

            Start.tap(view, view.getWidth() / 2, view.getHeight() / 2);
            // The idle runs whatever the tap posted to the main looper before anything is checked.
            idle(500);

            assertLeftAndCleared(player);
            MainActivityTest.assertOpensAndFinishes(player, MainActivity.class);
        }
    }

    @Test
    public void backPausesClearsAndReturnsAndTheMusicButtonReturns() throws Exception {
        Main2Activity player = openPlayer(0);
        player.startButton.performClick();
        forgetStoppedServices();

        // A full back press needs both the down and the up event.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertLeftAndCleared(player);
        assertTrue(player.isFinishing());
        // Destroying the player through the stored controller must release every MediaPlayer,
        // which assertReleased checks.
        Start.launched.destroy();
        MainActivityTest.assertReleased(player.players);

        player = openPlayer(1);
        player.startButton.performClick();
        // Leaving through the music button from a playing state must pause the songs first.
        player.musicButton.performClick();
        assertFalse(player.players.get(0).isPlaying());
        MainActivityTest.assertOpensAndFinishes(player, MainActivity.class);
    }

    @Test
    public void homeKeyPausesClearsAndStopsWhileRecentAppsDoesNot() throws Exception {
        Main2Activity player = openPlayer(0, 1);
        player.startButton.performClick();
        forgetStoppedServices();

        // A recents press must be ignored: the music keeps playing and no stop is queued.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        // The broadcast is delivered on the main looper, so the test idles before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.players.get(0).isPlaying());
        assertNull(shadowOf(app).getNextStoppedService());

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertLeftAndCleared(player);
        // Unlike Back, Home clears and pauses but leaves the activity open.
        assertFalse(player.isFinishing());
    }
}
