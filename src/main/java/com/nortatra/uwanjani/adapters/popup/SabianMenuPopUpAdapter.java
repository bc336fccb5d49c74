/*
 * Draws each entry of a PowerMenu popup as a row with an icon and a title, taking every visual
 * value from the SabianMenuPopUpItem at that position. A row layout is inflated only when no view
 * is given for reuse. The icon is then either built as a tinted vector drawable or set as a plain
 * image. The title text and color are applied last, and the base adapter's getView returns the
 * result.
 */
package com.nortatra.uwanjani.adapters.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.skydoves.powermenu.MenuBaseAdapter;
import com.nortatra.uwanjani.R;

public class SabianMenuPopUpAdapter extends MenuBaseAdapter<SabianMenuPopUpItem> {

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        // A null view means no row is available for reuse, so one is inflated with the parent
        // passed for layout params but not attached to it.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_popup_icon_option_item, viewGroup, false);
        }
        SabianMenuPopUpItem item = (SabianMenuPopUpItem) getItem(index);
        ImageView icon = view.findViewById(R.id.sfi_PopUpItemIcon);

        if (item.isVector()) {
            icon.setImageDrawable(VectorDrawableCompat.create(
                    context.getResources(),
                    item.getIcon(),
                    null));
            // getIconColor holds a color resource id, so it is resolved through the resources
            // before it becomes the tint.
            icon.setColorFilter(context.getResources().getColor(item.getIconColor()));
        } else {
            icon.setImageResource(item.getIcon());
            // A reused row may still carry the tint from a vector item drawn in it earlier, so the
            // filter is cleared before showing a plain image.
            icon.clearColorFilter();
        }

        TextView title = view.findViewById(R.id.txt_PopUpItemText);
        title.setText(item.getTitle());
        title.setTextColor(context.getResources().getColor(item.getTextColor()));

        return super.getView(index, view, viewGroup);
    }

}
