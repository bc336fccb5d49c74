/*
 * Works in two passes that must agree: getItemOffsets reserves a strip as tall as the divider
 * under each row that gets one, and onDraw paints the divider into that strip. Both apply the same
 * test, a known adapter position below the last item, so no reserved space is left blank and no
 * divider is drawn over a row. A divider resource that fails to load yields no space and no
 * drawing.
 */
package com.nortatra.uwanjani.controls.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider drawable under every row but the last, inset from both sides by a margin.
 */
public class DrawerMarginDividerDecorator extends RecyclerView.ItemDecoration {

    private static final int MARGIN_DP = 16;

    private final Drawable divider;
    private final int margin;

    public DrawerMarginDividerDecorator(Context context, int dividerRes) {
        divider = ContextCompat.getDrawable(context, dividerRes);
        // 16 dp becomes pixels by the screen density, e.g. 16 × 2.0 = 32 px on a 2x screen,
        // rounded to the nearest pixel.
        margin = Math.round(MARGIN_DP * context.getResources().getDisplayMetrics().density);
    }

    private int dividerHeight() {
        // A drawable with no intrinsic height reports -1 or 0, so the height is kept at least 1 px
        // to stay visible.
        return divider == null ? 0 : Math.max(divider.getIntrinsicHeight(), 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, dividerHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) return;
        int left = parent.getPaddingLeft() + margin;
        int right = parent.getWidth() - parent.getPaddingRight() - margin;
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Rows being removed or not yet bound report NO_POSITION and get no divider, matching
            // the zero offset getItemOffsets gave them.
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the row's bottom margin, which is where the strip reserved
            // by getItemOffsets begins.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + dividerHeight());
            divider.draw(canvas);
        }
    }
}
