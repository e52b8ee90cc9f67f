/*
 * Turns touches on a RecyclerView into item tap and long-press callbacks, using a GestureDetector
 * to classify the gesture. Taps are found in onInterceptTouchEvent, which feeds each event over a
 * child to the detector and reports the item once the detector says a single tap ended. Long
 * presses arrive through the detector's own callback.
 */
package com.example.tranquangphu.sleepingdog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener{
        public void onItemClick (View view, int position);
        public void onItemLongClick (View view, int position);

    }
    GestureDetector gestureDetector;
    private OnItemClickListener clickListener;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {


        this.clickListener = listener;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the up event of a single tap, which is
                // what triggers onItemClick in onInterceptTouchEvent.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener!= null) {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a child
                    // that is being removed.
                    clickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));

                }

            }
        });

    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The child and listener checks run first, so events outside any item never reach the
        // detector.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onItemClick(child, rv.getChildAdapterPosition(child));
            // Returning true intercepts the gesture, so its later events go to onTouchEvent below,
            // which ignores them.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
