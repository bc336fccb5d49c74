/*
 * RelativeLayout that adds a custom state_needs_push drawable state while its needsPush flag is
 * true, so state-list backgrounds and drawables can style it differently in that case.
 */
package com.nortatra.uwanjani.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nortatra.uwanjani.R;

public class SabianAuditItemContainer extends RelativeLayout {

    private static final int[] ORDER_DRAWABLE_STATES = new int[]{R.attr.state_needs_push};

    private boolean needsPush = false;

    public SabianAuditItemContainer(Context context) {
        super(context);
    }

    public SabianAuditItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SabianAuditItemContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (isNeedsPush()) {
            // Requests room for the extra state from the parent and then appends state_needs_push;
            // without the extra space mergeDrawableStates would have no free slot to write into.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + ORDER_DRAWABLE_STATES.length);
            mergeDrawableStates(drawableState, ORDER_DRAWABLE_STATES);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    public boolean isNeedsPush() {
        return needsPush;
    }

    public SabianAuditItemContainer setNeedsPush(boolean needsPush) {
        if (this.needsPush != needsPush) {
            this.needsPush = needsPush;
            // Drawable state is rebuilt only on an actual change; refreshDrawableState runs
            // onCreateDrawableState again so the new flag reaches the drawables.
            refreshDrawableState();
        }
        return this;
    }
}
