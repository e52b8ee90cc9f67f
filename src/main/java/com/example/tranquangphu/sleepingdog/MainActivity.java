/*
 * Shows the songs from SongDatabase as a one-column grid, with one looping MediaPlayer per song at
 * the same index as the list. Tapping an unchecked song starts its player, sets its checkbox flag
 * in the database and starts a per-song countdown. When that countdown ends it clears the flags
 * and pauses the song. Tapping a checked song cancels the countdown and clears the flags at once.
 * The select button waits for the interstitial to complete, then marks checked songs with
 * checkmusic and opens Main2Activity. Launch counts and rating choices kept in shared preferences
 * decide when the rate dialog appears.
 */
package com.example.tranquangphu.sleepingdog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import bth.studio.sleepingdog.R;

import com.bth.studio.BroadcastProcess;

import java.util.ArrayList;
import java.util.List;

import unnamed.SongAdapter;
import unnamed.Song;
import unnamed.CompletionListener;

public class MainActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    Toolbar toolbar;

    RecyclerView recyclerView;
    /**
     * Same list object that SongDatabase refills on every load and that the adapter was built
     * with, so refilling it and notifying the adapter updates the grid.
     */
    ArrayList<Song> songs;
    SongAdapter adapter;

    GridLayoutManager layoutManager;


    SongDatabase database;

    Button startStopButton, timeButton, selectButton, cancelButton;
    TextView timeText;

    int count = 0;
    SharedPreferences preferences;

    SharedPreferences.Editor editor;
    private AlertDialog rateDialog;
    /**
     * Index i holds the player for songs.get(i); filled once in onCreate and released in
     * onDestroy.
     */
    final ArrayList<MediaPlayer> mediaPlayers = new ArrayList<>();
    /**
     * One slot per song, sized at creation; a slot stays null until that song is tapped on.
     */
    CountDownTimer[] countDownTimers;

    private void showRateDialog() {
        View rateView = LayoutInflater.from(this).inflate(R.layout.rate_dialog, null);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        // Back and outside touches can't dismiss the dialog, so one of its two buttons must be
        // pressed.
        alertBuilder.setCancelable(false);
        Button btnRate = (Button) rateView.findViewById(R.id.btnRate);
        Button btnRateCancel = (Button) rateView.findViewById(R.id.btnrateCancel);
        RatingBar ratingBar = (RatingBar) rateView.findViewById(R.id.ratingBar1);

        ratingBar.setProgress(10);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(
                                "market://details?id=" + getPackageName())));
                // Setting "ok" to 1 stops every later prompt, since both repeat conditions in
                // onCreate require "ok" not to be 1.
                editor = preferences.edit();
                editor.putInt("ok", 1);
                editor.commit();

            }
        });

        btnRateCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking "rate" as 2 makes the dialog return on launch 30 and on each launch
                // after 50, until the rate button is used.
                editor = preferences.edit();
                editor.putInt("rate", 2);
                editor.commit();
                rateDialog.dismiss();

            }
        });

        alertBuilder.setView(rateView);

        // Assigned before show(), so both button listeners find the dialog set when they dismiss
        // it.
        rateDialog = alertBuilder.create();
        rateDialog.show();
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.shareapp:
                shareText("https://play.google.com/store/apps/details?id="
                        + getPackageName());
                break;
        }
        // Returning false reports the item as not consumed.
        return false;
    }


    // Shares through the first installed app found among Facebook, Google+, Instagram and Twitter,
    // falling back to the Facebook web sharer
    public final void shareText(String myLink) {
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, myLink);

        // Flag 0 lists every activity that accepts a plain-text send. The loops below scan this
        // same list once per package in turn, so an earlier loop wins even when several apps are
        // installed.
        List<ResolveInfo> resInfo = this.getPackageManager().queryIntentActivities(textIntent, 0);
        for (ResolveInfo ri : resInfo) {
            if (ri.activityInfo.packageName.equals("com.facebook.katana")) {
                // setPackage limits the send to that one app, so no chooser is shown.
                textIntent.setPackage(ri.activityInfo.packageName);
                startActivity(textIntent);
                return;
            }
        }

        for (ResolveInfo ri : resInfo) {
            if (ri.activityInfo.packageName.equals("com.google.android.apps.plus")) {
                textIntent.setPackage(ri.activityInfo.packageName);
                startActivity(textIntent);
                return;
            }
        }
        for (ResolveInfo ri : resInfo) {
            if (ri.activityInfo.packageName.equals("com.instagram.android")) {
                textIntent.setPackage(ri.activityInfo.packageName);
                startActivity(textIntent);
                return;
            }
        }
        for (ResolveInfo ri : resInfo) {
            if (ri.activityInfo.packageName.equals("com.twitter.android")) {
                textIntent.setPackage(ri.activityInfo.packageName);
                startActivity(textIntent);
                return;
            }
        }
        // Reached only when none of the four packages is among the results; the link is appended
        // to the web URL as given.
        String url = "https://www.facebook.com/sharer/sharer.php?u=" + myLink;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BroadcastProcess.init(this);
        BroadcastProcess.loadBanner(this, findViewById(R.id.liner_ads),
                "YOUR_ADMOB_BANNER_ID",
                "YOUR_FACEBOOK_BANNER_ID");
        BroadcastProcess
                .loadInterstitial(this, "YOUR_ADMOB_INTERSTITIAL_ID", "YOUR_FACEBOOK_INTERSTITIAL_ID");

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.inflateMenu(R.menu.menu);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setTitleTextColor(Color.WHITE);


        startStopButton = (Button) findViewById(R.id.btnstartstop);
        timeButton = (Button) findViewById(R.id.btntime);
        // This text is read back as the countdown length in milliseconds when a song is tapped:
        // 86400 * 100 = 8,640,000 ms, which is 144 minutes. The text must stay a plain integer, or
        // Integer.parseInt throws.
        timeButton.setText(86400 * 100 + "");

        timeText = (TextView) findViewById(R.id.txttime);
        timeText.setText(getResources().getString(R.string.minute0));

        database = new SongDatabase(this);

        selectButton = (Button) findViewById(R.id.select);
        cancelButton = (Button) findViewById(R.id.cancel);


        preferences = getSharedPreferences("rate1", MODE_PRIVATE);
        editor = preferences.edit();
        // Each onCreate adds one to the launch count. commit() writes before the check below reads
        // it, so the fifth launch reads 5.
        editor.putInt("open", preferences.getInt("open", 0) + 1);
        editor.commit();
        // Ask for a rating on the 5th launch, and again later if the user declined and has not rated yet
        if (preferences.getInt("open", 0) == 5 || (preferences.getInt("open", 0) == 30 && preferences.getInt("rate", 0) == 2 && preferences.getInt("ok", 0) != 1) || (preferences.getInt("open", 0) > 50 && preferences.getInt("rate", 0) == 2 && preferences.getInt("ok", 0) != 1)) {
            showRateDialog();
        }

        // loadAllSongs returns the database object's own list, and the adapter is then built on
        // that list.
        songs = database.loadAllSongs();

        recyclerView = (RecyclerView) findViewById(R.id.rcvMain);
        adapter = new SongAdapter(this, songs);
        recyclerView.setAdapter(adapter);

        layoutManager = new GridLayoutManager(this, 1);
        // Sized from the song count at creation, matching the player list index for index.
        countDownTimers = new CountDownTimer[songs.size()];

        recyclerView.setLayoutManager(layoutManager);

        for (int i = 0; i < songs.size(); i++) {

            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.prepare();
            } catch (Exception e) {

            }
            mediaPlayer.release();
            // The player is looked up by the lowercased song name, so each name must match a raw
            // resource file; getIdentifier returns 0 when none does.
            String resourceName = songs.get(i).getName().toLowerCase();
            int resourceId =
                    this.getResources().getIdentifier("@raw/" + resourceName, "raw", this.getPackageName());

            // Inserted at i so that each player's index equals its song's index.
            mediaPlayers.add(i, MediaPlayer.create(this, resourceId));
            if (songs.get(i).getCheckbox() == 1) {
            }

        }
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(MainActivity.this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, final int position) {


                                // Checkbox 0 means the song is not playing. The row's database ID
                                // is taken as position + 1, so rows must be numbered from 1 in the
                                // order loadAllSongs returns them.
                                if (songs.get(position).getCheckbox() == 0) {

                                    mediaPlayers.get(position).start();
                                    mediaPlayers.get(position).setLooping(true);
                                    database.updateCheckbox(position + 1, 1);

                                    // clear() and the reload both act on the list the adapter
                                    // holds, so notifyDataSetChanged shows the new checkbox
                                    // values.
                                    songs.clear();
                                    songs = database.loadAllSongs();
                                    adapter.notifyDataSetChanged();
                                    String sub = timeButton.getText().toString();

                                    // Kept per position, so a later tap that stops this song
                                    // cancels it.
                                    countDownTimers[position] = new CountDownTimer(Integer.parseInt(sub), 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {


                                        }

                                        @Override
                                        public void onFinish() {

                                            // On expiry both flags are cleared. The player is
                                            // paused rather than released, so a later tap can
                                            // start it again.
                                            database.updateCheckbox(position + 1, 0);
                                            database.updateCheckMusic(position + 1, 0);
                                            songs.clear();
                                            songs = database.loadAllSongs();
                                            adapter.notifyDataSetChanged();

                                            mediaPlayers.get(position).pause();

                                        }
                                    }.start();

                                } else {

                                    if (songs.get(position).getCheckbox() == 1) {

                                        // Cancelling first keeps the old timer's onFinish from
                                        // clearing flags or pausing after this tap.
                                        cancelCountDownTimer(position);
                                        database.updateCheckbox(position + 1, 0);
                                        database.updateCheckMusic(position + 1, 0);
                                        songs.clear();
                                        songs = database.loadAllSongs();
                                        adapter.notifyDataSetChanged();

                                        // start() before pause() puts the player in a state where
                                        // pause() is valid, even if it was never started, as for a
                                        // song left checked from an earlier launch.
                                        mediaPlayers.get(position).start();
                                        mediaPlayers.get(position).pause();

                                    }

                                }

                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }
                        }
                )
        );

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BroadcastProcess.showInterstitial(new CompletionListener() {
                    @Override
                    public void onComplete() {
                        // Walks the list as of the last reload. For each checked song j it sets
                        // checkmusic on ID j + 1 and pauses its player before leaving.
                        for (int j = 0; j < songs.size(); j++) {
                            if (songs.get(j).getCheckbox() == 1) {
                                database.updateCheckMusic(j + 1, 1);
                                mediaPlayers.get(j).pause();

                            }

                        }
                        // finish() ends this screen, so onDestroy then cancels the timers and
                        // releases every player.
                        startActivity(new Intent(MainActivity.this, Main2Activity.class));
                        MainActivity.this.finish();

                    }

                });


            }
        });
        // Leaves without setting checkmusic or pausing; playback stops only when onDestroy
        // releases the players.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Main2Activity.class));
                MainActivity.this.finish();
            }
        });

    }

    // A song still checked from an earlier launch has no timer here.
    private void cancelCountDownTimer(int position) {
        if (countDownTimers[position] != null) {
            countDownTimers[position].cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < mediaPlayers.size(); i++) {
            // The timer is cancelled before the release, so its onFinish can't call pause on a
            // released player.
            cancelCountDownTimer(i);
            mediaPlayers.get(i).release();
        }
    }
}
