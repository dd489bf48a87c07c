/*
 * Tracks which list item is in focus in a RecyclerView laid out by a LinearLayoutManager,
 * recomputing it each time scrolling comes to rest. The chosen position is kept in
 * focussedPosition between calls, so the adapter can be told to rebind both the old and the new
 * item, and the listener is then given the new position. While scrolling is in any non-idle state
 * the listener is sent -1 instead. The listener also steers the choice away from positions through
 * exclude().
 */
package com.brinoto.managers;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BrinotoScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Callback supplied by the owner: exclude() marks positions to steer focus away from, and
     * onFocusChanged() receives the chosen position, or -1 while scrolling.
     */
    public interface IFocussedPositionListener {
        boolean exclude(int position);

        void onFocusChanged(int position);
    }

    private final Rect mClipRect = new Rect();
    private IFocussedPositionListener listener;
    /**
     * Starts at 0, so the first idle state also asks the adapter to rebind item 0.
     */
    private int focussedPosition;

    public BrinotoScrollListener(IFocussedPositionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the fraction (0 to 1) of the view's area now visible on screen; a 100x200 view with
     * a visible rect of 100x50 gives 5000 / 20000 = 0.25. Returns 0 for a null view, one wholly
     * off-screen, or one of zero size.
     */
    private float getVisibilityPercentage(View view) {
        if (view == null)
            return 0;
        if (view.getGlobalVisibleRect(mClipRect)) {
            float visibleArea = (mClipRect.height() * mClipRect.width());
            float totalViewArea = view.getHeight() * view.getWidth();

            if (totalViewArea != 0) {
                return visibleArea / totalViewArea;
            }

        }
        return 0;
    }


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {

            // The cast requires a LinearLayoutManager or subclass; any other layout manager throws
            // ClassCastException.
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();

            int visibleFirstPosition = lm.findFirstVisibleItemPosition();
            int visibleLastPosition = lm.findLastVisibleItemPosition();

            int completelyVisibleFirstPosition = lm.findFirstCompletelyVisibleItemPosition();
            int completelyVisibleLastPosition = lm.findLastCompletelyVisibleItemPosition();

            int newFocusedPosition;
            // No item is fully visible, e.g. when each item is taller than the list, so the choice
            // is between the partly visible first and last items.
            if (completelyVisibleLastPosition == RecyclerView.NO_POSITION) {
                if (listener.exclude(visibleFirstPosition)) {
                    newFocusedPosition = visibleLastPosition;
                } else if (listener.exclude(visibleLastPosition)) {
                    newFocusedPosition = visibleFirstPosition;
                } else {
                    // True picks the first visible item, which happens only when it shows a larger
                    // share of its area than the last one; ties go to the last.
                    boolean needLastVisiblePosition = getVisibilityPercentage(lm.findViewByPosition(visibleFirstPosition)) > getVisibilityPercentage(lm.findViewByPosition(visibleLastPosition));
                    newFocusedPosition = needLastVisiblePosition ? visibleFirstPosition : visibleLastPosition;
                }
            } else if (listener.exclude(completelyVisibleLastPosition)) {
                if (completelyVisibleFirstPosition != completelyVisibleLastPosition) {
                    newFocusedPosition = completelyVisibleFirstPosition;
                } else {

                    // Only one item is fully visible and it is excluded: if it is the last visible
                    // item the first is taken, if it is the first visible the last is taken,
                    // otherwise the more visible end wins, ties going to the last.
                    boolean needLastVisiblePosition = completelyVisibleLastPosition == visibleLastPosition
                            || (completelyVisibleLastPosition != visibleFirstPosition
                            && getVisibilityPercentage(lm.findViewByPosition(visibleFirstPosition)) > getVisibilityPercentage(lm.findViewByPosition(visibleLastPosition)));
                    newFocusedPosition = needLastVisiblePosition ? visibleFirstPosition : visibleLastPosition;
                }
            } else {
                newFocusedPosition = completelyVisibleLastPosition;
            }
            // If the pick is still excluded, move one item forward when a next item exists; the
            // new position is not checked against exclude() again.
            if (listener.exclude(newFocusedPosition)) {
                int count = recyclerView.getAdapter().getItemCount();

                if (count > newFocusedPosition + 1) {
                    newFocusedPosition += 1;
                }
            }
            // Rebind the old focused item before storing the new one, then rebind the new one, so
            // the adapter redraws both; if they are the same position it is rebound twice.
            recyclerView.getAdapter().notifyItemChanged(this.focussedPosition);
            this.focussedPosition = newFocusedPosition;
            recyclerView.getAdapter().notifyItemChanged(this.focussedPosition);
            listener.onFocusChanged(newFocusedPosition);
        } else {
            listener.onFocusChanged(-1);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
