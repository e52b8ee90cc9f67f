package com.example.tranquangphu.sleepingdog;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that reports a single tap on the shown page through OnItemClickListener, while still
 * letting the user swipe between pages.
 */
public class ClickableViewPager extends ViewPager {

    public ClickableViewPager(Context context) {
        super(context);
        initGestureDetector();
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    private void initGestureDetector() {
        //Instantiate and set a GestureDetector on the ViewPager
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new SingleTapListener());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the event to the ViewPager, so swiping keeps working; the
                // detector only watches the touches.
                return false;
            }
        });
    }

    //The gesture listener for detecting if a single tap has been performed
    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            //Fire listener when an item is clicked
            if (itemClickListener != null)
                itemClickListener.onItemClick(getCurrentItem());
            // Fires only once the double-tap timeout has passed, so a double tap is never taken as
            // a click.
            return true;
        }
    }

    //Interface for implementation of a callback of a single tap
    public interface OnItemClickListener {
        /**
         * Gets getCurrentItem(), the page on screen, not a position worked out from the touch
         * point.
         */
        public void onItemClick(int i);
    }

    //Setter method for the item click listener
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    //Private member to hold the current listener
    private OnItemClickListener itemClickListener;
}
