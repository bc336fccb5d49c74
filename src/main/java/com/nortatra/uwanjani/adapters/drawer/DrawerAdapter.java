/*
 * Shows one row per drawer menu item, with a label, a tinted vector icon and an optional
 * notification badge. The child views of a new row are looked up once and kept in a holder set as
 * the row's tag, so a recycled row skips the lookups and is only rebound. getView reads each item
 * from the list given to the constructor, by position.
 */
package com.nortatra.uwanjani.adapters.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.dorbevan.controls.circles.SabianCircleContainer;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuItem;

import java.util.ArrayList;

public class DrawerAdapter extends ArrayAdapter<DrawerMenuItem> {

    private Context context;
    private ArrayList<DrawerMenuItem> sources;
    private LayoutInflater inflater;

    public DrawerAdapter(Context context, int resourceId, ArrayList<DrawerMenuItem> sources) {
        super(context, resourceId, sources);
        this.context = context;
        this.sources = sources;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DHolder holder = new DHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_item_row, null);
            holder.textView = (TextView) convertView.findViewById(R.id.txt_DrawerItemText);
            holder.image = (ImageView) convertView.findViewById(R.id.sfi_DrawerItemIcon);
            holder.notContainer = (SabianCircleContainer) convertView.findViewById(R.id.scc_DrawerItemNotificationCounter);
            holder.txtNotification = (TextView) convertView.findViewById(R.id.txt_DrawerItemNotificationCounter);
            // The tag is what the else branch reads back, so it must always be a DHolder for rows
            // built by this adapter.
            convertView.setTag(holder);
        } else {
            holder = (DHolder) convertView.getTag();
        }
        // The same list was handed to the ArrayAdapter superclass, so the positions the ListView
        // asks for index straight into it.
        DrawerMenuItem item = sources.get(position);
        holder.textView.setText(item.getText());

        // getImage() is used as a drawable resource id and built as a vector drawable. The tint on
        // the next line then colours every icon with the drawer text colour, whatever colours the
        // drawable itself has.
        Drawable draw = VectorDrawableCompat.create(context.getResources(), item.getImage(), null);
        holder.image.setImageDrawable(draw);
        holder.image.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_drawer_text_color));

        // Badge colours change only when a notification type is present. Without one, the
        // container keeps the colours it already had, which on a recycled row are those of an
        // earlier item.
        if (item.isHasNotification()) {
            holder.notContainer.setVisibility(View.VISIBLE);
            if (item.getNotificationType() != null) {
                holder.notContainer.setFillColor(context.getResources().getColor(item.getNotificationType().getBgColor()));
                holder.txtNotification.setTextColor(context.getResources().getColor(item.getNotificationType().getTextColor()));
            }
        } else {
            holder.notContainer.setVisibility(View.GONE);
        }

        // The counter text is set whether or not the badge is visible. Appending "" turns the
        // number into its text, so 3 becomes "3".
        holder.txtNotification.setText(item.getNotificationCounter() + "");
        return convertView;
    }

    /**
     * Holds the four child views of one row so getView can rebind them without calling
     * findViewById again.
     */
    private class DHolder {
        public ImageView image;
        public TextView textView;
        public TextView txtNotification;
        public SabianCircleContainer notContainer;
    }

}
