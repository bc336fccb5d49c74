// Stand-in for SwipyRefreshLayout (com.orangegangsters:swipy): a layout around one scrolling child;
// pulling down at its top (or up at its bottom) past a threshold starts a refresh, shows a spinner
// and calls the OnRefreshListener with the pulled edge.
package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipyRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private final ProgressBar spinner;
    private final float threshold;
    private final int touchSlop;
    private OnRefreshListener listener;
    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.TOP;
    private boolean refreshing;
    private float downY;

    public SwipyRefreshLayout(Context context) { this(context, null); }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 64 * context.getResources().getDisplayMetrics().density;
        touchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(GONE);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        addView(spinner, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bringChildToFront(spinner);
    }

    public void setOnRefreshListener(OnRefreshListener listener) { this.listener = listener; }

    public void setDirection(SwipyRefreshLayoutDirection direction) { this.direction = direction; }

    public SwipyRefreshLayoutDirection getDirection() { return direction; }

    public void setColorSchemeColors(int... colors) {
        // Only the first colour is used, whereas the library's spinner cycles through all the
        // given colours.
        if (colors.length > 0) spinner.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
    }

    public boolean isRefreshing() { return refreshing; }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
        if (refreshing) bringChildToFront(spinner);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) if (getChildAt(i) != spinner) return getChildAt(i);
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) return Math.abs(ev.getY() - downY) > touchSlop && pulledEdge(ev.getY() - downY) != null;
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Nothing moves during the drag, and the spinner appears only after release past the
        // threshold, whereas the library's circle follows the finger as it pulls.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) { downY = ev.getY(); return true; }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing) {
            SwipyRefreshLayoutDirection pulled = pulledEdge(ev.getY() - downY);
            if (pulled != null && Math.abs(ev.getY() - downY) >= threshold) {
                setRefreshing(true);
                if (listener != null) listener.onRefresh(pulled);
            }
        }
        return true;
    }

    /** The edge a vertical drag of dy pulls, if the content is already scrolled to that edge. */
    private SwipyRefreshLayoutDirection pulledEdge(float dy) {
        View child = content();
        boolean top = direction != SwipyRefreshLayoutDirection.BOTTOM;
        boolean bottom = direction != SwipyRefreshLayoutDirection.TOP;
        if (dy > 0 && top && (child == null || !child.canScrollVertically(-1))) return SwipyRefreshLayoutDirection.TOP;
        if (dy < 0 && bottom && (child == null || !child.canScrollVertically(1))) return SwipyRefreshLayoutDirection.BOTTOM;
        return null;
    }
}
