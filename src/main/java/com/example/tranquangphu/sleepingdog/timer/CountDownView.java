/*
 * Shows a countdown as zero-padded hours, minutes, seconds and milliseconds fields, each present
 * only when its styleable flag is set. The timing runs in TimerService: start hands it a Messenger
 * and the current remaining time, and the Handler behind that Messenger stores each reported time
 * and redraws. A reported zero notifies the listener and starts a blink animation. stop halts the
 * service and the animation, and reset also restores the initial time.
 */
package com.example.tranquangphu.sleepingdog.timer;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bth.studio.sleepingdog.R;

import java.text.DecimalFormat;
import java.util.Calendar;

public class CountDownView extends RelativeLayout
{
    /**
     * Static, so every instance shares one Calendar and both formatters.
     */
    private static final Calendar calendar = Calendar.getInstance();
    private static final DecimalFormat format = new DecimalFormat("00");
    private static final DecimalFormat millisFormat = new DecimalFormat("000");

    private long initialMillis;
    private long currentMillis;
    private String alarmSound;

    private boolean running = false;
    private boolean finished = false;

    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;
    private TextView millisecondsView;

    /**
     * A no-op default lets handleFinished call the listener before setListener has been used.
     */
    private CountdownListener listener = new CountdownListener() {
        @Override
        public void onCountdownFinished() {
        }
    };

    // Receives the remaining time from TimerService
    private Messenger messenger = new Messenger(
            new Handler() {
                @Override
                public void handleMessage(final Message message)
                {
                    // The service must send the remaining time as a Long in obj, or this cast
                    // throws.
                    currentMillis = (Long) message.obj;

                    // handleFinished runs before updateDisplay, so the fields end on all zeros
                    // after the blink begins.
                    if (currentMillis == 0)
                    {
                        finished = true;
                        handleFinished();
                    }

                    updateDisplay(currentMillis);
                }
            }
    );

    private Intent serviceIntent;

    public CountDownView(final Context context)
    {
        this(context, null);
    }

    public CountDownView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CountDownView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);

        // Built once and reused by start and stop, so stop targets the same service start
        // launched.
        serviceIntent = new Intent(context, TimerService.class);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.countdownview_main, this, true);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);

        // Disabled views stay null and are skipped in updateDisplay.
        if (typedArray.getBoolean(R.styleable.CountDownView_showHours, false)) {
            // Inflating the stub replaces it in the layout, and the TextView is then looked up
            // inside the inflated content.
            hoursView = (TextView) ((ViewStub) findViewById(R.id.hours_stub)).inflate().findViewById(R.id.hours);
        }

        if (typedArray.getBoolean(R.styleable.CountDownView_showMinutes, false)) {
            minutesView = (TextView) ((ViewStub) findViewById(R.id.minutes_stub)).inflate().findViewById(R.id.minutes);
        }

        if (typedArray.getBoolean(R.styleable.CountDownView_showSeconds, false)) {
            secondsView = (TextView) ((ViewStub) findViewById(R.id.seconds_stub)).inflate().findViewById(R.id.seconds);
        }

        if (typedArray.getBoolean(R.styleable.CountDownView_showMilliseconds, false)) {
            millisecondsView = (TextView) ((ViewStub) findViewById(R.id.milliseconds_stub)).inflate().findViewById(R.id.milliseconds);
        }
        typedArray.recycle();
    }

    /**
     * Each field is derived from the raw millis, so 3,725,400 ms shows 01, 02, 05 and 400.
     */
    private void updateDisplay(final long millis)
    {
        calendar.setTimeInMillis(millis);

        if (hoursView != null) {
            // Hours wrap at 24, so 25 hours (90,000,000 ms) shows 01.
            hoursView.setText(format.format((millis / 3600000) % 24));
        }

        if (minutesView != null) {
            minutesView.setText(format.format((millis / 60000) % 60));
        }

        if (secondsView != null) {
            secondsView.setText(format.format((millis / 1000) % 60));
        }

        if (millisecondsView != null) {
            // Milliseconds come from the shared Calendar's MILLISECOND field.
            millisecondsView.setText(millisFormat.format(calendar.get(Calendar.MILLISECOND)));
        }
    }

    private void handleFinished()
    {
        listener.onCountdownFinished();
        running = false;
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.blink));
    }

    /**
     * Each call passes the latest currentMillis, so starting after stop resumes from the last
     * reported time.
     */
    public void start()
    {
        running = true;
        serviceIntent.putExtra("messenger", messenger);
        serviceIntent.putExtra("millis", currentMillis);
        // The intent is reused, so a cleared sound's extra is removed.
        if (alarmSound != null) {
            serviceIntent.putExtra("alarm_sound", alarmSound);
        } else {
            serviceIntent.removeExtra("alarm_sound");
        }
        getContext().startService(serviceIntent);
    }

    public void stop()
    {
        running = false;
        clearAnimation();
        getContext().stopService(serviceIntent);
    }

    public void reset()
    {
        // Stopping first keeps the service from sending another time that would overwrite the
        // restored value.
        stop();
        currentMillis = initialMillis;
        updateDisplay(currentMillis);
    }

    public long getCurrentMillis() {
        return currentMillis;
    }

    public void setAlarmSound(final String alarmSound) {
        this.alarmSound = alarmSound;
    }

    public void setCurrentTime(final long timeInMillis)
    {
        currentMillis = timeInMillis;
        updateDisplay(currentMillis);
    }

    /**
     * Sets both values, so a following reset returns to this time.
     */
    public void setInitialTime(final long timeInMillis)
    {
        initialMillis = timeInMillis;
        setCurrentTime(initialMillis);
    }

    public void setListener(final CountdownListener listener) {
        this.listener = listener;
    }
}
