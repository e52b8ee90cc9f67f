/*
 * Robolectric tests of the countdown, through TimerService and the player's CountDownView.
 * Robolectric does not run a started service by itself, so runStartedService takes the next queued
 * start intent and builds the service from it. Each queued intent is consumed once, so a test must
 * call it after every start. Progress over time then comes from idle advancing the main looper.
 */
package com.example.tranquangphu.sleepingdog;

import static com.example.tranquangphu.sleepingdog.Main2ActivityTest.assertButtonShows;
import static com.example.tranquangphu.sleepingdog.Main2ActivityTest.idle;
import static com.example.tranquangphu.sleepingdog.Main2ActivityTest.openPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.example.tranquangphu.sleepingdog.timer.CountDownView;
import com.example.tranquangphu.sleepingdog.timer.TimerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import bth.studio.sleepingdog.R;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    /** The host's part: runs the service that the app asked for. */
    private static ServiceController<TimerService> runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Passes flags 0 and start ID 1; onStartCommand sends the first tick at once.
        return Robolectric.buildService(TimerService.class, intent).create().startCommand(0, 1);
    }

    private static String shown(CountDownView view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void durationRunsDownAndZeroPausesEverySong() throws Exception {
        Main2Activity player = openPlayer(0, 1);
        idle(1000);
        player.durationButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radiomin5).performClick();
        dialog.findViewById(R.id.buttonOK).performClick();
        runStartedService();

        // After 60,000 ms of a 5-minute count, 240,000 ms remain, shown as 00, 04, 00.
        idle(60000);
        assertEquals("00", shown(player.countDownView, R.id.hours));
        assertEquals("04", shown(player.countDownView, R.id.minutes));
        assertEquals("00", shown(player.countDownView, R.id.seconds));
        assertTrue(player.players.get(1).isPlaying());

        // Another 240,000 ms reaches 0, and the view then carries an animation.
        idle(240000);
        assertEquals(0, player.countDownView.getCurrentMillis());
        assertNotNull(player.countDownView.getAnimation());

        idle(3000);
        // The songs are expected to be paused within 3000 ms after the count reaches zero.
        assertFalse(player.players.get(0).isPlaying());
        assertFalse(player.players.get(1).isPlaying());
        assertButtonShows(player.startButton, "start", R.drawable.ic_play_big);
    }

    @Test
    public void displayShowsTheSwitchedOnHoursMinutesAndSeconds() throws Exception {
        CountDownView view = openPlayer().countDownView;

        // 3725450 = 3600000 (1 h) + 120000 (2 min) + 5000 (5 s) + 450. The 450 ms are not shown,
        // since the view has no milliseconds field.
        view.setCurrentTime(3725450);

        assertEquals("01", shown(view, R.id.hours));
        assertEquals("02", shown(view, R.id.minutes));
        assertEquals("05", shown(view, R.id.seconds));
        assertNull(view.findViewById(R.id.milliseconds));
    }

    @Test
    public void stopEndsTheCountAndStartResumesFromTheTimeLeft() throws Exception {
        CountDownView view = openPlayer().countDownView;
        view.setInitialTime(60000);
        view.start();
        ServiceController<TimerService> service = runStartedService();
        idle(10000);
        // 60000 - 10000 leaves 50000.
        assertEquals(50000, view.getCurrentMillis());

        view.stop();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        // With the service destroyed no ticks arrive, so after 5000 ms more the value stays at
        // 50000.
        service.destroy();
        idle(5000);
        assertEquals(50000, view.getCurrentMillis());

        view.start();
        runStartedService();
        idle(20000);
        // Start resumes from 50000, so 20000 ms later 30000 remain.
        assertEquals(30000, view.getCurrentMillis());
    }
}
