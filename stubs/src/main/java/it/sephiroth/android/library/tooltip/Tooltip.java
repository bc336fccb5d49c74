// Stand-in for android-target-tooltip's Tooltip (it.sephiroth.android.library.targettooltip): a popup
// with a text beside its anchor, shown after the show delay, closed by a touch (once the activate delay
// has passed) or when its close time runs out.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {
    public enum Gravity { LEFT, RIGHT, TOP, BOTTOM, CENTER }

    public static final class ClosePolicy {
        public static final ClosePolicy TOUCH_ANYWHERE_NO_CONSUME = new ClosePolicy();

        private ClosePolicy() {
        }
    }

    /** Floating animation settings; none is drawn here. */
    public static final class AnimationBuilder {
    }

    private Tooltip() {
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static final class Builder {
        final int id;
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy;
        long closeMillis;
        long activateDelay;
        long showDelay;
        CharSequence text;
        int maxWidth = -1;
        int styleId;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) { anchor = view; this.gravity = gravity; return this; }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) { closePolicy = policy; closeMillis = milliseconds; return this; }

        public Builder activateDelay(long milliseconds) { activateDelay = milliseconds; return this; }

        public Builder showDelay(long milliseconds) { showDelay = milliseconds; return this; }

        public Builder text(CharSequence text) { this.text = text; return this; }

        public Builder maxWidth(int pixels) { maxWidth = pixels; return this; }

        /**
         * The flag is ignored in this stub, while the library draws an arrow toward the anchor
         * when it is true.
         */
        public Builder withArrow(boolean arrow) { return this; }

        /**
         * The flag is ignored in this stub, while the library dims the screen around the anchor
         * when it is true.
         */
        public Builder withOverlay(boolean overlay) { return this; }

        /**
         * The animation is dropped here, while the library moves the tooltip with it.
         */
        public Builder floatingAnimation(AnimationBuilder animation) { return this; }

        public Builder withStyleId(int styleId) { this.styleId = styleId; return this; }

        public Builder build() { return this; }
    }

    public static final class TooltipView {
        private final Builder builder;
        private final PopupWindow popup;
        private long shownAt;

        TooltipView(Context context, Builder builder) {
            this.builder = builder;
            TextView text = new TextView(context, null, 0, builder.styleId);
            text.setText(builder.text);
            if (builder.maxWidth > 0) text.setMaxWidth(builder.maxWidth);
            if (text.getBackground() == null) text.setBackgroundColor(0xEE424242);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad, pad, pad);
            popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popup.setOutsideTouchable(builder.closePolicy != null);
            // Touches pass on to what lies below ("no consume"); one that comes after the activate delay closes the tip.
            popup.setTouchInterceptor((v, event) -> {
                if (builder.closePolicy != null && event.getAction() == MotionEvent.ACTION_DOWN
                        && System.currentTimeMillis() - shownAt >= builder.activateDelay) hide();
                return false;
            });
        }

        public void show() {
            View anchor = builder.anchor;
            if (anchor == null) return;
            anchor.postDelayed(() -> {
                if (anchor.getWindowToken() == null) return;
                View content = popup.getContentView();
                content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
                int x = (anchor.getWidth() - w) / 2, y = 0;
                if (builder.gravity == Gravity.TOP) y = -anchor.getHeight() - h;
                else if (builder.gravity == Gravity.LEFT) { x = -w; y = -(anchor.getHeight() + h) / 2; }
                else if (builder.gravity == Gravity.RIGHT) { x = anchor.getWidth(); y = -(anchor.getHeight() + h) / 2; }
                else if (builder.gravity == Gravity.CENTER) y = -(anchor.getHeight() + h) / 2;
                popup.showAsDropDown(anchor, x, y);
                shownAt = System.currentTimeMillis();
                if (builder.closeMillis > 0) anchor.postDelayed(this::hide, builder.closeMillis);
            }, builder.showDelay);
        }

        public void hide() {
            if (popup.isShowing()) popup.dismiss();
        }
    }
}
