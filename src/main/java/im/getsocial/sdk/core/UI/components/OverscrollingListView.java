/*
 * Wraps each caller-supplied indicator view in an Indicator frame and adds the two frames as the
 * list's non-selectable header and footer. On the first move after a press, the touch handling
 * decides whether a pull starts. During a pull it sizes the frame from the drag distance and
 * reports it to the indicator, which must implement OnOverscrollListener. On release, the
 * indicator's answer sets how much stays open and the list's own gesture is cancelled. The frame
 * closes later through the done callback or updateBounds.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A list with pull indicators at both ends. Dragging down while the list is at its top, or up
 * while it is at its end, opens the indicator there by half the drag distance and tells its
 * listener how many pixels show. On release the listener answers how many pixels stay open (0
 * closes it); updateBounds closes it again once its action is done.
 * A floating view added at the start scrolls with the list, below the top indicator.
 */
public class OverscrollingListView extends ListView {

    public interface OnOverscrollListener {
        void onVisiblePixelsChanged(int visiblePixels);

        int onReleasedAt(int visiblePixels, OnOverscrollActionDoneListener actionDone);
    }

    /**
     * Handed to a listener on release; calling it closes that listener's indicator.
     */
    public interface OnOverscrollActionDoneListener {
        void onOverscrollActionDone();
    }

    /**
     * header is the first header view added, so views added with addFloatingViewAtStart come below
     * it.
     */
    private final Indicator header;
    private final Indicator footer;

    /**
     * The indicator being pulled, or null; startY is where the pull started.
     */
    private Indicator pulling;
    private float lastY;
    private float startY;

    public OverscrollingListView(Context context, View headerIndicator, View footerIndicator) {
        super(context);
        header = new Indicator(context, headerIndicator);
        footer = new Indicator(context, footerIndicator);
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // lets a text box in the list keep its focus
        setItemsCanFocus(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    public void addFloatingViewAtStart(View view) {
        // a list header needs the list's own layout params
        view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addHeaderView(view, null, false);
    }

    /**
     * Closes the indicator of the given listener, once the action it started is done.
     */
    public void updateBounds(View listener) {
        if (header.indicator == listener) {
            header.setVisiblePixels(0);
        } else if (footer.indicator == listener) {
            footer.setVisiblePixels(0);
        }
    }

    private boolean isAtTop() {
        // An empty list counts as being at its top and at its end, so either pull can start.
        // Otherwise the first row must be visible, with its top not above the top padding.
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean isAtEnd() {
        return getChildCount() == 0 || (getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The intercept step sees a press even when a child view takes it. So the pull is reset
        // here and the start y recorded for the moves that onTouchEvent may later receive.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pulling = null;
            lastY = event.getY();
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pulling = null;
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (pulling == null) {
                    // A pull starts only when the drag direction points away from an end the list
                    // is at and that indicator is fully closed; moving down means y grows.
                    if (y > lastY && isAtTop() && header.visiblePixels == 0) {
                        pulling = header;
                    } else if (y < lastY && isAtEnd() && footer.visiblePixels == 0) {
                        pulling = footer;
                    }
                    // startY is taken from the previous event, so the move that starts a pull
                    // already counts towards its distance.
                    startY = lastY;
                }
                lastY = y;
                if (pulling != null) {
                    // The frame opens by half the drag from the start, never less than 0: dragging
                    // down 90 px from the start of a top pull opens 45 px, and dragging back past
                    // the start gives 0.
                    int pixels = (int) Math.max(0, (pulling == header ? y - startY : startY - y) / 2);
                    pulling.setVisiblePixels(pixels);
                    pulling.listener().onVisiblePixelsChanged(pixels);
                    if (pulling == footer) {
                        setSelection(getCount() - 1);
                    }
                    // A pull dragged back to 0 ends, and a later move can start a new one from
                    // wherever the finger is then.
                    if (pixels == 0) {
                        pulling = null;
                    }
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling != null) {
                    final Indicator released = pulling;
                    pulling = null;
                    // The listener gets the pixels open at release and returns the height to keep.
                    // The done callback later closes this released frame, whatever pull is active
                    // by then.
                    released.setVisiblePixels(released.listener().onReleasedAt(released.visiblePixels, new OnOverscrollActionDoneListener() {
                        @Override
                        public void onOverscrollActionDone() {
                            released.setVisiblePixels(0);
                        }
                    }));
                    // The list itself receives a cancel instead of the up, so its own scroll or
                    // tap handling for this gesture ends without a click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Holds an indicator at the list's end; its height is the number of pixels that show (a list
     * measures a height of 0 in its item's layout as "any", so the height is set in onMeasure).
     */
    private static class Indicator extends FrameLayout {
        final View indicator;
        int visiblePixels;

        Indicator(Context context, View indicator) {
            super(context);
            this.indicator = indicator;
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        OnOverscrollListener listener() {
            // The cast fails unless the view given to the constructor implements
            // OnOverscrollListener.
            return (OnOverscrollListener) indicator;
        }

        void setVisiblePixels(int pixels) {
            visiblePixels = pixels;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // EXACTLY with visiblePixels forces the frame to that height whatever the list asks
            // for; at 0 it takes no space.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(visiblePixels, MeasureSpec.EXACTLY));
        }
    }
}
