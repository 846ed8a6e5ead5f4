/*
 * Detects clicks and long clicks on rhythm rows. Intercepted events over a row go to a
 * GestureDetector: a completed tap fires onClick and a long press fires onLongClick, with
 * positions taken from getChildPosition. It never intercepts, so rows keep their own touch
 * handling.
 */
package com.bridelin.musicgen.Listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RythmRecyclerListener {

    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        public interface ClickListener {
            void onClick(View view, int position);

            void onLongClick(View view, int position);
        }

        public ClickListener clickListener;
        public GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {

            this.clickListener = clickListener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // True on tap-up makes gestureDetector.onTouchEvent return true, which is the
                    // condition for onClick below.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Called by the detector after the long-press timeout; the row is found again
                    // from the press coordinates.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Short-circuit order feeds the detector only while a row is under the finger and a
            // listener is set.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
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
}
