/*
 * Runs a countdown as a started service. Each start command takes a Messenger and a "millis"
 * length from the intent and fixes an end time on the elapsed-realtime clock. The tick runnable
 * then reports the milliseconds left at once, and again about once a second, until it reports 0. A
 * new start replaces the running count, while destroying the service, or a failed send, ends it.
 */
package com.example.tranquangphu.sleepingdog.timer;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

/**
 * Counts down from the "millis" extra and sends the time left, a Long in ms, to the "messenger"
 * extra every second, ending with exactly 0. Stopping the service stops the count.
 */
public class TimerService extends Service
{
    private static final long TICK = 1000;

    private final Handler handler = new Handler();
    private Messenger messenger;
    private long endTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Clamping at 0 lets a late tick still report exactly 0 rather than a negative value.
            long left = Math.max(0, endTime - SystemClock.elapsedRealtime());
            Message message = Message.obtain();
            message.obj = left;
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                stopSelf();
                return;
            }
            if (left > 0) {
                // Waiting min(left, TICK) makes the last tick land on the end time. With 2500 ms
                // left, the ticks report 2500, 1500, 500 and then 0, and nothing is posted after
                // 0.
                handler.postDelayed(this, Math.min(left, TICK));
            }
        }
    };

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        // Removing the pending tick first keeps a restart from running two chains of ticks at
        // once.
        handler.removeCallbacks(tick);
        messenger = intent.getParcelableExtra("messenger");
        endTime = SystemClock.elapsedRealtime() + intent.getLongExtra("millis", 0);
        tick.run();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
