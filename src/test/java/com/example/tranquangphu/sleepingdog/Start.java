package com.example.tranquangphu.sleepingdog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import bth.studio.sleepingdog.R;

/**
 * Starts the app the way Android does, with Robolectric as the host: mvn -B test -Dtest=Start.
 * The tests start it through launch() as well.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The last launched activity's controller, through which the host destroys it. */
    static ActivityController<? extends Activity> launched;

    /**
     * The host's part: its media player knows the raw sounds, and the launcher activity starts.
     * Robolectric's simulated looping grows with every pass, so a sound lasts an hour here.
     */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws ClassNotFoundException {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        launched = Robolectric.buildActivity(launcher, intent).setup();
        return launched.get();
    }

    /** A finger's tap at (x, y) of the view, as the screen delivers it. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void start() throws Exception {
        RecyclerView list = launch().findViewById(R.id.rcvMain);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckedTextView row = (CheckedTextView) list.getChildAt(i);
            System.out.println(row.getText() + (row.isChecked() ? " [x]" : " [ ]"));
        }
    }
}
