/*
 * Shows one BottomMenuItem as an icon, a label and an optional notification badge. init_elements
 * looks up the views once and records the label's starting text colours. bindMenu then resets
 * every per-item setting (icon tint, text colour, click handler, badge visibility and animation)
 * so a reused holder keeps nothing from its previous item. Vector icons come from a resource id
 * and can be tinted; other images are loaded through Picasso. A tap calls the item's listener with
 * the item and the position given at bind time.
 */
package com.nortatra.uwanjani.adapters.horizontalMenu.holders;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.dorbevan.controls.circles.SabianCircleContainer;
import com.squareup.picasso.Picasso;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem;

public class HorizontalMenuHolder extends RecyclerView.ViewHolder {
    private Context context;
    private View root;

    private ImageView imgImage;
    private TextView txtText;
    private ViewGroup vgContainer;
    private SabianCircleContainer sccNotif;
    private TextView txtNotif;
    /**
     * Captured before any bind changes the colour, so items without a text colour can get the
     * layout's original colours back.
     */
    private ColorStateList defaultTextColors;


    public HorizontalMenuHolder(Context context, View itemView) {
        super(itemView);

        this.root = itemView;
        this.context = context;
        init_elements();
    }

    private void init_elements() {
        imgImage = root.findViewById(R.id.img_HolderHorizontalMenuIcon);
        txtText = root.findViewById(R.id.sct_HolderHorizontalMenuTitle);
        defaultTextColors = txtText.getTextColors();
        vgContainer = root.findViewById(R.id.rll_HorizontalMenuContainer);
        sccNotif = root.findViewById(R.id.scc_HolderHorizontalMenuNotifBadgeHolder);
        txtNotif = root.findViewById(R.id.sct_HolderHorizontalMenuNotifBadge);
    }

    public void bindMenu(BottomMenuItem menuItem,int position){
        txtText.setText(menuItem.getTitle());

        // Cleared first so a tint from a previous item does not stay on an untinted or
        // Picasso-loaded image.
        imgImage.clearColorFilter();
        if(menuItem.isVector()){

            VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(),menuItem.getImageRes(),null);
            imgImage.setImageDrawable(drawable);

            // -1 means no tint; any other value is treated as a colour resource id.
            if(menuItem.getMenuIconColor() != -1)
            imgImage.setColorFilter(ContextCompat.getColor(context,menuItem.getMenuIconColor()));
        }else{
            // Picasso fills the image asynchronously, centre-cropped to the view's size. This
            // branch uses getImage, not getImageRes.
            Picasso.get().load(menuItem.getImage()).centerCrop().fit().into(imgImage);
        }

        // Uses the same -1 marker as the icon colour. The else branch restores the captured
        // default so a reused label loses an earlier item's colour.
        if(menuItem.getMenuTextColor() != -1){
            txtText.setTextColor(context.getResources().getColor(menuItem.getMenuTextColor()));
        }else{
            txtText.setTextColor(defaultTextColors);
        }

        // The listener is looked up when the row is tapped, so one set on the item after binding
        // still fires. With no listener the tap does nothing.
        vgContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(menuItem.getOnMenuItemSelectListener() != null){
                    menuItem.getOnMenuItemSelectListener().onClick(menuItem,position);
                }
            }
        });

        // Stops any blinking left from the previous bind before deciding whether to show the
        // badge.
        sccNotif.clearAnimation();
        if(menuItem.isHasNotification()){
            sccNotif.setVisibility(View.VISIBLE);
            // Appending an empty string turns the counter into a String, so setText shows it as
            // text.
            txtNotif.setText(menuItem.getNotificationCounter()+"");
            if(menuItem.isAnimateNotificationCounter()) {
                // Fades from invisible to opaque over 1000 ms after a 50 ms offset, then reverses
                // and repeats without end, which makes the badge blink.
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(1000); //You can manage the blinking time with this parameter
                anim.setStartOffset(50);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setRepeatCount(Animation.INFINITE);
                sccNotif.startAnimation(anim);
            }
        }else{
            sccNotif.setVisibility(View.GONE);
        }


    }
}
