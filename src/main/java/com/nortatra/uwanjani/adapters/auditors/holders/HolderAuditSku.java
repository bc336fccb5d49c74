/*
 * Binds one SabianProductSku to a recycler cell. loadSku keeps the sku, shows its name in the
 * title view, and sets a container click that shows that same name in a tooltip above the cell.
 * The tooltip uses the same builder settings as the product cell.
 */
package com.nortatra.uwanjani.adapters.auditors.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.structures.SabianProductSku;

import it.sephiroth.android.library.tooltip.Tooltip;

/**
 * Holder class for {@link SabianProductSku}
 */
public class HolderAuditSku extends RecyclerView.ViewHolder {
    private SabianProductSku sku;
    private TextView txtSkuTitle;
    private ViewGroup vgContainer;


    private Context context;

    public HolderAuditSku(View itemView, Context context) {
        super(itemView);
        this.context = context;
        txtSkuTitle = (TextView) itemView.findViewById(R.id.sct_HolderAuditProductSku);
        vgContainer = (ViewGroup) itemView.findViewById(R.id.rll_HolderAuditProductSku);
    }

    /**
     * sku.name feeds both the title and the tooltip text, so the tooltip always repeats what the
     * cell shows.
     */
    public void loadSku(final SabianProductSku sku) {
        this.sku = sku;

        txtSkuTitle.setText(sku.name);

        vgContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tip = sku.name;
                // Built fresh on each click from the sku captured at bind time, so a recycled cell
                // shows the tooltip of its latest bind.
                Tooltip.Builder builder = new Tooltip.Builder(101)
                        .anchor(vgContainer, Tooltip.Gravity.TOP)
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
