/*
 * Binds a list of Song objects to a RecyclerView, one CheckedTextView row per song, inflated from
 * song_item. The adapter keeps the caller's list, so the row count and each row's text and check
 * state follow that list whenever rows are rebound.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import bth.studio.sleepingdog.R;

import java.util.ArrayList;

/**
 * Shows each song's name, checked when its checkbox is 1. It reads the list it was given, so
 * refilling that list and calling notifyDataSetChanged redraws the rows.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongHolder> {

    private Context context;
    private ArrayList<Song> songs;

    public SongAdapter(Context context, ArrayList<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires song_item's root view to be a CheckedTextView.
        return new SongHolder((CheckedTextView) LayoutInflater.from(context).inflate(R.layout.song_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        Song song = songs.get(position);
        holder.songView.setText(song.getName());
        // Only a checkbox value of exactly 1 checks the row; 0 or any other value leaves it
        // unchecked.
        holder.songView.setChecked(song.getCheckbox() == 1);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        CheckedTextView songView;

        SongHolder(CheckedTextView songView) {
            super(songView);
            this.songView = songView;
        }
    }
}
