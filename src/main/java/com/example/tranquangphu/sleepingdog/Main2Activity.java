/*
 * Plays the songs whose check flag is 1 all at the same time, with a sleep timer, a volume bar and
 * two pagers that move together. onCreate loads the flagged songs from SongDatabase and builds one
 * MediaPlayer per song, in the same order as the songs list. It then wires up the buttons, the
 * duration dialog and the home-key watcher. The start button, the duration dialog and the exit
 * paths pause or start the shared players list as a group. Leaving by back, home or a pager tap
 * also sets each song's flag back to 0. A self-reposting runnable, posted in onResume and removed
 * in onPause, moves both pagers every 3 seconds and stops playback once the countdown reads zero.
 */
package com.example.tranquangphu.sleepingdog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import bth.studio.sleepingdog.R;

import com.bth.studio.BroadcastProcess;
import com.example.tranquangphu.sleepingdog.timer.CountDownView;

import java.util.ArrayList;

import unnamed.HomeKeyWatcher;
import unnamed.HomeKeyListener;
import unnamed.SongPagerAdapter;
import unnamed.Song;

public class Main2Activity extends AppCompatActivity {
    Button startButton, durationButton, volumeButton, musicButton;
    TextView durationLabel, durationText;
    /**
     * Songs loaded with check flag 1. Index i here matches index i in players, and the flag-reset
     * loops rely on that pairing when they call songs.get(i) for each player.
     */
    ArrayList<Song> songs;
    SongDatabase songDatabase;
    /**
     * One adapter instance backs both pagers, so both always have the same page count and the same
     * pages.
     */
    SongPagerAdapter songAdapter;
    ClickableViewPager pager1 ;
    ClickableViewPager pager2 ;
    CountDownView countDownView;
    HomeKeyWatcher homeKeyWatcher;

    /**
     * Page index shown by both pagers. Only slideshowRunnable advances it, and it wraps back to 0
     * after the last page.
     */
    int currentPosition = 0;
    private Handler handler;
    /**
     * Delay in milliseconds between slideshow steps. It is also the wait before the first step
     * after onResume.
     */
    private int slideInterval = 3000;
    /**
     * Each run first checks whether the countdown has reached zero and, if so, ends playback. It
     * then moves both pagers one page forward and reposts itself.
     */
    Runnable slideshowRunnable = new Runnable() {
        @Override
        public void run() {
            // Đối với đồng hồ đếm giờ mà hiện con số là 0 thì phát cảm giác là hết giờ nên mình sẽ kiểm tra cái này nè
            if(countDownView.getCurrentMillis() == 0){
                // Khi đã hết giờ thì ta sẽ cho các Music đồng loạt dừng lại
                for(int i = 0;i< players.size();i++){
                    players.get(i).pause();
                }
                startButton.setText(getResources().getString(R.string.start));
                startButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_big,0,0,0);
                // The same pause, label and timer reset as the start button's stop branch, so the
                // screen is left ready to start again.
                countDownView.stop();
            }
            //for pagerview
            if(currentPosition >= songAdapter.getCount() - 1)
            {
                // Wraps around: with a count of 3 the position goes 0, 1, 2, 0. With a count of 0,
                // getCount() - 1 is -1, so the position stays at 0.
                currentPosition=0;
            }
            else
            {
                currentPosition++;
            }
            // Both pagers get the same index with smooth scrolling, which keeps them in step.
            pager1.setCurrentItem(currentPosition, true);
            pager2.setCurrentItem(currentPosition, true);
            // Reposting from inside run keeps the loop going until handler.removeCallbacks in
            // onPause stops it.
            handler.postDelayed(this, slideInterval);

        }
    };
    /**
     * One player per loaded song, filled in onCreate in song order. The reference is final because
     * the inner listeners share it.
     */
    final ArrayList<MediaPlayer> players = new ArrayList<>();

    /**
     * Last volume picked on the seek bar. The int progress is narrowed to a short when stored.
     */
    private short savedVolume;
    /**
     * Music stream volume read once in onCreate, before any seek bar change is written.
     */
    private short originalVolume;
    private AudioManager audioManager;
    private SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            savedVolume = (short) progress;
            // The seek bar max is the music stream's max volume, so progress maps straight to a
            // stream volume index. For example, progress 7 on a bar with max 15 sets stream volume
            // 7.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity. The loop below still runs on the live fields
        // afterwards.
        super.onBackPressed();
        // Cần phải pause các bài đã cài đặt check là 1
        for(int i = 0;i< players.size();i++){
            players.get(i).pause();
            // With the flag at 0, loadSongsByCheckMusic(1) will not load this song the next time
            // this screen is created.
            songDatabase.updateCheckMusic(songs.get(i).getId(),0);
        }
        startButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_big,0,0,0);
        startButton.setText(getResources().getString(R.string.start));
        countDownView.stop();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        //Quảng Cáo
        BroadcastProcess.loadAds(this, findViewById(R.id.liner_ads), "ca-app-pub-0000000000000000/0000000000", "000000000000000_000000000000000");
        startButton = (Button) findViewById(R.id.start);
        durationButton = (Button) findViewById(R.id.duration);
        durationLabel = (TextView) findViewById(R.id.duration2);
        durationText = (TextView) findViewById(R.id.txtduration);
        musicButton = (Button) findViewById(R.id.music);
        volumeButton = (Button) findViewById(R.id.volume);
        handler = new Handler();

        songDatabase = new SongDatabase(this);
        // Only songs whose check flag is 1 are loaded.
        songs = songDatabase.loadSongsByCheckMusic(1);

        pager1 = (ClickableViewPager) findViewById(R.id.view);
        pager2 = (ClickableViewPager) findViewById(R.id.view2);
        songAdapter = new SongPagerAdapter(songs,this);

        // Both pagers share songAdapter and start on page 0, which matches the initial
        // currentPosition.
        pager1.setAdapter(songAdapter);
        pager2.setAdapter(songAdapter);
        pager1.setCurrentItem(0);
        pager2.setCurrentItem(0);
        // Phát trong danh sách bài hát mà đã được cài đặt là 1
        for (int i = 0; i < songs.size(); i++){
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.prepare();
            } catch (Exception e) {

            }
            mediaPlayer.release();
            // The song name, lower-cased, is looked up as a raw resource of this package. For
            // example, a name of Rain resolves to raw/rain.
            String resourceName = songs.get(i).getName().toLowerCase();
            mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier("@raw/" + resourceName, "raw", getPackageName()));
            players.add(i, mediaPlayer);
            // Calling start and then pause leaves each player paused. From that state the later
            // start calls resume it.
            players.get(i).start();
            players.get(i).pause();

        }
        //ClickableViewPager
        pager1.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap on either pager ends the session: all players pause, every song's flag
                // goes to 0, the timer stops, and MainActivity replaces this screen. The tapped
                // position is not used.
                for(int i = 0;i< players.size();i++){
                    players.get(i).pause();
                    songDatabase.updateCheckMusic(songs.get(i).getId(),0);
                }
                startButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_big, 0, 0, 0);
                startButton.setText(getResources().getString(R.string.start));
                countDownView.stop();
                Intent intent = new Intent(Main2Activity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Same exit handling as pager1, so a tap on either pager behaves the same.
        pager2.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                for(int i = 0;i< players.size();i++){
                    players.get(i).pause();
                    songDatabase.updateCheckMusic(songs.get(i).getId(),0);
                }
                startButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_big, 0, 0, 0);
                startButton.setText(getResources().getString(R.string.start));
                countDownView.stop();
                Intent intent = new Intent(Main2Activity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Khi bấm phát bắt đầu
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode comes from the button's label. Only when the label reads start,
                // ignoring case, does the click start playback; any other label pauses. The code
                // switches the label between R.string.start and R.string.stop.
                if (startButton.getText().toString().equalsIgnoreCase("start")) {
                    countDownView.stop();
                    // durationText holds the timer length in milliseconds as digits, set by the
                    // duration dialog. Text that is not a number makes parseLong throw
                    // NumberFormatException.
                    countDownView.setInitialTime(Long.parseLong(durationText.getText().toString()));
                    countDownView.start();
                    startButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pause_big,0,0,0);
                    startButton.setText(getResources().getString(R.string.stop));
                    for(int i = 0;i< players.size();i++){
                        players.get(i).start();
                        // Looping keeps each sound playing until the timer or a control pauses it.
                        players.get(i).setLooping(true);
                    }

                } else {
                    for(int i = 0;i< players.size();i++){
                        players.get(i).pause();
                    }
                    startButton.setText(getResources().getString(R.string.start));
                    startButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_big,0,0,0);
                    countDownView.stop();
                }
            }
        });

        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike a pager tap, this exit pauses the players but leaves each song's check
                // flag as it is, so the same songs load on return.
                for(int i = 0;i< players.size();i++){
                    players.get(i).pause();
                }
                Intent i = new Intent(Main2Activity.this,MainActivity.class);
                startActivity(i);
                finish();
            }
        });
        // Assigned after the listeners above. Those listeners read the field only when clicked, by
        // which time it is set.
        countDownView = (CountDownView) findViewById(R.id.countdownview);
        this.countDownView.setInitialTime(0);

        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog clears the timer to zero before a new length is chosen, so an
                // old countdown cannot keep running.
                countDownView.setInitialTime(0);
                countDownView.stop();
                countDownView.reset();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialog_time_layout, null);

                final Dialog dialog = new Dialog(Main2Activity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
                dialog.setContentView(layout);
                // set background transparent

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // start followed by pause leaves the players paused, which matches the start label
                // set next.
                for(int i = 0;i< players.size();i++){
                    players.get(i).start();
                    players.get(i).pause();
                }
                startButton.setText(getResources().getString(R.string.start));
                startButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_big,0,0,0);
                final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radiogroup);

                Button selectButton = (Button) dialog.findViewById(R.id.buttonOK);
                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // sau khi chọn ok tự động bài nhạc sẽ bắt đầu lặp lại
                        for(int i = 0;i< players.size();i++){
                            players.get(i).start();
                            players.get(i).setLooping(true);
                            // The label change sits inside the loop, so with no songs the label
                            // stays on start even though the timer below still runs.
                            startButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pause_big,0,0,0);
                            startButton.setText(getResources().getString(R.string.stop));
                        }
                        // The checked id picks the timer length. Each case stores minutes × 60,000
                        // milliseconds. For example, 5 minutes gives 300000 and 1h30 gives 90 ×
                        // 60,000 = 5400000.
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        RadioButton radioButton = (RadioButton) dialog.findViewById(selectedId);
                        radioButton.getText().toString();
                        switch (selectedId) {
                            case R.id.radiomin5:
                                countDownView.setInitialTime(300000);
                                countDownView.start();
                                durationButton.setText(getResources().getString(R.string.minute5));
                                // durationText keeps the same millisecond value, so the start
                                // button can later restart the timer at this length.
                                durationText.setText(300000 + "");
                                break;

                            case R.id.radiomin10:
                                countDownView.setInitialTime(600000);
                                countDownView.start();
                                durationButton.setText(getResources().getString(R.string.minute10));
                                durationText.setText(600000 + "");
                                break;

                            case R.id.radiomin15:
                                countDownView.setInitialTime(900000);
                                countDownView.start();
                                durationButton.setText(getResources().getString(R.string.minute15));
                                durationText.setText(900000 + "");
                                break;

                            case R.id.radiomin20:
                                countDownView.setInitialTime(1200000);
                                countDownView.start();
                                durationButton.setText(getResources().getString(R.string.minute20));
                                durationText.setText(1200000 + "");
                                break;

                            case R.id.radiomin30:
                                countDownView.setInitialTime(1800000);
                                countDownView.start();
                                durationButton.setText(getResources().getString(R.string.minute30));
                                durationText.setText(1800000 + "");
                                break;

                            case R.id.radiomin1h:
                                countDownView.setInitialTime(3600000);
                                countDownView.start();
                                durationButton.setText(getResources().getString(R.string.minute1h));
                                durationText.setText(3600000 + "");
                                break;

                            case R.id.radiomin1h30:
                                countDownView.setInitialTime(5400000);
                                countDownView.start();
                                durationButton.setText(getResources().getString(R.string.minute1h30));
                                durationText.setText(5400000 + "");
                                break;

                            case R.id.radiomin2h:
                                countDownView.setInitialTime(7200000);
                                countDownView.start();
                                durationButton.setText(getResources().getString(R.string.minute2h));
                                durationText.setText(7200000 + "");
                                break;

                            case R.id.radiomin2h30:
                                countDownView.setInitialTime(9000000);
                                countDownView.start();
                                durationButton.setText(getResources().getString(R.string.minute2h30));
                                durationText.setText(9000000 + "");
                                break;

                            case R.id.radiomin3h:
                                countDownView.setInitialTime(10800000);
                                countDownView.start();
                                durationButton.setText(getResources().getString(R.string.minute3h));
                                durationText.setText(10800000 + "");
                                break;

                            case R.id.radiomin4h:
                                countDownView.setInitialTime(14400000);
                                countDownView.start();
                                durationButton.setText(getResources().getString(R.string.minute4h));
                                durationText.setText(14400000 + "");
                                break;

                            case R.id.radiomin0:
                                // This case sets 28800000 ms, which is 480 minutes, or eight
                                // hours.
                                countDownView.setInitialTime(28800000);
                                countDownView.start();
                                durationButton.setText(getResources().getString(R.string.minute0));
                                durationText.setText(28800000 + "");
                                break;

                            // With no matching id the players keep looping, but no timer is
                            // started and durationText keeps its previous value.
                            default:
                                break;
                        }

                        dialog.dismiss();
                    }

                });

                Button cancelButton = (Button) dialog.findViewById(R.id.buttoncancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog. The players stay paused and the timer
                        // stays cleared by the steps that ran when the dialog opened.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // save previous volume
        originalVolume = (short) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        savedVolume = originalVolume;

        // set volume seek bar
        SeekBar volumebar = (SeekBar) findViewById(R.id.volumebar);
        volumebar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Progress is set before the listener is attached, so this initial value does not write
        // the volume back through onProgressChanged.
        volumebar.setProgress(savedVolume);
        volumebar.setOnSeekBarChangeListener(volumeChangeListener);

        // Watches for the home key. startWatch here is paired with stopWatch in onDestroy.
        homeKeyWatcher = new HomeKeyWatcher(this);

        homeKeyWatcher.setOnHomePressedListener(new HomeKeyListener() {
            @Override
            public void onHomePressed() {
                Log.d("homepress", "home button");
                for(int i = 0;i< players.size();i++){
                    players.get(i).pause();
                    // Same reset as onBackPressed, so leaving by the home key also sets every
                    // loaded song's flag to 0.
                    songDatabase.updateCheckMusic(songs.get(i).getId(),0);
                }
                startButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_big, 0, 0, 0);
                startButton.setText(getResources().getString(R.string.start));
                countDownView.stop();

            }

            @Override
            public void onHomeLongPressed() {
            }

        });
        homeKeyWatcher.startWatch();
    }
    // remove callbacks so we dont have multiple instance of the slideshow running
    @Override
    protected void onPause()
    {
        super.onPause();
        // The runnable reposts itself on each run, so removing it here is the only thing that
        // stops the chain while the screen is paused.
        handler.removeCallbacks(slideshowRunnable);
    }
    // start the callback once again
    @Override
    protected void onResume()
    {
        super.onResume();
        // Posting with a delay means the first slide step comes slideInterval ms after the screen
        // resumes.
        handler.postDelayed(slideshowRunnable, slideInterval);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        homeKeyWatcher.stopWatch();
        for(int i = 0;i< players.size();i++){
            // Releasing frees each player's resources. The list is never refilled, so the players
            // cannot be started again after this.
            players.get(i).release();
        }
    }

}
