/*
 * Callback that CountDownView calls whenever a reported remaining time is zero.
 */
package com.example.tranquangphu.sleepingdog.timer;

public interface CountdownListener
{
    public void onCountdownFinished();
}
