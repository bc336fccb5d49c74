// Stand-in for ImageBadgeView (ru.nikartm:image-support): an ImageView with a round counter badge at
// its top right corner, drawn while the counter is shown.
package ru.nikartm.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageBadgeView extends ImageView {
    private final Paint badge = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeValue;
    private boolean showCounter = true;

    public ImageBadgeView(Context context) { this(context, null); }

    /**
     * The badge's colour, text size and value are fixed here. The library's ibv_ XML attributes in
     * attrs are not read, unlike the library, which styles the badge from them.
     */
    public ImageBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        badge.setColor(Color.rgb(0xE5, 0x39, 0x35));
        text.setColor(Color.WHITE);
        text.setTextSize(10 * density);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public ImageBadgeView setBadgeValue(int value) {
        badgeValue = value;
        invalidate();
        return this;
    }

    public ImageBadgeView setShowCounter(boolean show) {
        showCounter = show;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showCounter) return;
        String label = badgeValue > 99 ? "99+" : String.valueOf(badgeValue);
        float radius = Math.max(text.getTextSize() * 0.9f, text.measureText(label) / 2f + 4);
        float cx = getWidth() - radius, cy = radius;
        canvas.drawCircle(cx, cy, radius, badge);
        canvas.drawText(label, cx, cy - (text.ascent() + text.descent()) / 2f, text);
    }
}
