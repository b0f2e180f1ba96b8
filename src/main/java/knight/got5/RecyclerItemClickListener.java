/*
 * Turns touches on a RecyclerView into row taps and long presses. For each one it passes the
 * touched row view and that row's adapter position to an OnItemClickListener. A GestureDetector is
 * fed the events offered to onInterceptTouchEvent; taps are reported from there, and long presses
 * from the detector's own callback.
 */
package knight.got5;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap and a long press on a row of a RecyclerView, with the row's position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes onTouchEvent return true on the up event that completes a
                // single tap. That is how onInterceptTouchEvent tells a finished tap from other
                // events.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A press between rows finds no child, so it is ignored. Otherwise the position
                // comes from getChildAdapterPosition, which gives NO_POSITION for a row that is
                // not bound.
                View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (row != null) {
                    RecyclerItemClickListener.this.listener.onLongItemClick(row, recyclerView.getChildAdapterPosition(row));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The row is checked first, so events outside every row never reach the detector.
        // Returning true intercepts the event, so the row's own views do not receive it.
        if (row != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(row, recyclerView.getChildAdapterPosition(row));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
