package com.dorbevan.utilities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a short message as a toast coloured by its {@link MessageType}.
 */
public class SabianToast {

    public enum MessageType {
        SUCCESS(0xFF2E7D32),
        ERROR(0xFFC62828),
        INFORMATION(0xFF1565C0);

        private final int color;

        MessageType(int color) {
            this.color = color;
        }
    }

    static void show(Context context, String message, MessageType type) {
        if (context == null) return;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        float density = app.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor((type == null ? MessageType.INFORMATION : type).color);
        bg.setCornerRadius(8 * density);

        TextView text = new TextView(app);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setPadding(pad, pad, pad, pad);
        text.setBackground(bg);

        Toast toast = new Toast(app);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(text);
        toast.show();
    }
}
