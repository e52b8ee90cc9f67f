/*
 * Supplies ViewPager pages for a list of songs. instantiateItem builds a centered TextView with
 * the song name and adds it to the container, and destroyItem removes that view. isViewFromObject
 * matches by identity because the page view is itself the key object.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One page per song, showing its name. Each call makes a new view, so one adapter can serve
 * two pagers at once.
 */
public class SongPagerAdapter extends PagerAdapter {

    private ArrayList<Song> songs;
    private Context context;

    public SongPagerAdapter(ArrayList<Song> songs, Context context) {
        this.songs = songs;
        this.context = context;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(context);
        page.setText(songs.get(position).getName());
        page.setGravity(Gravity.CENTER);
        // The size is in scaled pixels, the unit TextView.setTextSize(float) uses.
        page.setTextSize(28);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
