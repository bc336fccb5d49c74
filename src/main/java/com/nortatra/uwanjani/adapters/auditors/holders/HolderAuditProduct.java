/*
 * Binds one SabianProduct to a compact recycler cell. loadProduct writes a shortened form of the
 * trimmed product name into the title view. It then sets a container click that shows a tooltip
 * above the cell with the product's description, or its name when the description is empty. The
 * constructor only looks up the two views it uses.
 */
package com.nortatra.uwanjani.adapters.auditors.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.structures.SabianProduct;

import it.sephiroth.android.library.tooltip.Tooltip;

/**
 * Holder class for {@link SabianProduct}
 */

public class HolderAuditProduct extends RecyclerView.ViewHolder {

    private SabianProduct product;
    private TextView txtProductTitle;
    private ViewGroup cnt_HolderAuditProduct;

    private Context context;

    public HolderAuditProduct(View itemView, Context context, ViewGroup container) {
        super(itemView);
        this.context = context;

        txtProductTitle = (TextView) itemView.findViewById(R.id.sct_HolderAuditProduct);
        cnt_HolderAuditProduct = (ViewGroup) itemView.findViewById(R.id.rll_HolderAuditProductContainer);
    }

    public void loadProduct(final SabianProduct product) {
        // product.name must not be null, since trim() runs before the empty check.
        if (!SabianUtilities.IsStringEmpty(product.name.trim())) {
            String name = product.name.trim();

            String[] parts = name.split(" ");

            // Names longer than three characters are cut to two characters when they contain a
            // space and to one otherwise. For example, "Green Tea" gives "Gr" and "Sugar" gives
            // "S", while "Tea" is shown whole.
            if (name.toCharArray().length > 3) {
                if (parts.length > 1) {
                    name = name.substring(0, 2);
                } else {
                    name = name.substring(0, 1);
                }
            }

            txtProductTitle.setText(name);
        } else {
            txtProductTitle.setText("");
        }

        cnt_HolderAuditProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tip = SabianUtilities.IsStringEmpty(product.description) ? product.name : product.description;
                // A new tooltip is built on every click, anchored above the container. It closes
                // on any touch without consuming it, or after the 3000 timeout, and is shown after
                // a 300 delay.
                Tooltip.Builder builder = new Tooltip.Builder(101)
                        .anchor(cnt_HolderAuditProduct, Tooltip.Gravity.TOP)
                        .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_NO_CONSUME, 3000)
                        .activateDelay(500)
                        .showDelay(300)

                        .text(tip)
                        .maxWidth(500)
                        .withArrow(true)
                        .withOverlay(false)
                        .floatingAnimation(null)
                        .withStyleId(R.style.UwanjaniTooltipStyle);

                Tooltip.TooltipView toltip = Tooltip.make(context, builder.build());
                toltip.show();
            }
        });
    }
}
