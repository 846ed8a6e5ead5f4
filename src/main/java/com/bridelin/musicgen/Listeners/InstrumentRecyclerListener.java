/*
 * Turns raw touches on a RecyclerView into item clicks and long clicks, each reported with the
 * row's adapter position. Intercepted events over a row go to a GestureDetector: a completed tap
 * makes it return true, which triggers onClick. A long press reaches the detector's own callback,
 * which finds the row under the press and calls onLongClick. The listener never claims the touch
 * stream, and findExactChild is a separate hit-test that narrows a row down to the inner view
 * under screen coordinates.
 */
package com.bridelin.musicgen.Listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public class InstrumentRecyclerListener {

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
                    // Returning true is what makes gestureDetector.onTouchEvent report a tap's up
                    // event as handled, the signal used for onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {


                    // Runs after the long-press timeout, so the row is looked up again from the
                    // press coordinates; a null child or listener means nothing is reported.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());

            // Because of this check and the short-circuit order below, the detector is fed only
            // while a row is under the finger and a listener exists.
            if (child !=null) {
                if (clickListener != null && gestureDetector.onTouchEvent(e)) {
                    clickListener.onClick(child, rv.getChildAdapterPosition(child));
                }
            }
            // Returning false leaves every event to the RecyclerView and its rows, so this
            // listener's onTouchEvent is not used.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }


        /**
         * Hit-tests raw screen coordinates against the children of the item's first child, which
         * must be a LinearLayout or the cast throws ClassCastException. A non-ViewGroup input is
         * returned as is.
         */
        public View findExactChild(View view, float rawX, float rawY) {
            if (!(view instanceof ViewGroup)) {
                return view;
            }

            ViewGroup viewGroup = (ViewGroup) view;

            // The item's first child holds the views that are hit-tested
            LinearLayout child = (LinearLayout) viewGroup.getChildAt(0);
            int childCount = child.getChildCount();

            // Children are scanned from last to first so the one drawn on top wins when views
            // overlap; edges count as hits, and null means no child contains the point.
            for (int i = childCount-1; i >= 0; i--) {
                View child1 = child.getChildAt(i);
                int[] coordinatesOut = new int[2];
                child1.getLocationOnScreen(coordinatesOut);

                if (rawX >= coordinatesOut[0]  && rawX <= coordinatesOut[0] + child1.getWidth() &&
                        rawY >= coordinatesOut[1] && rawY <= coordinatesOut[1] + child1.getHeight()) {
                    return child1;
                }
            }

            return null;
        }

    }
}
