/*
 * Binds one order record to a reusable list row that uses the same layout ids as the audit row.
 * The constructor finds the views, gives both summary icons the shopping-cart vector and the
 * outlet slot the home vector, and tints all three with the theme color. bindOrder fills the row
 * from a SabianOrder, and Picasso's callback swaps between the loaded outlet photo and that
 * placeholder. Flags on the order decide whether the order and win panels appear, and taps on them
 * reach the caller's listener with the bound order.
 */
package com.nortatra.uwanjani.adapters.audits.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.dorbevan.controls.picasso.RoundedImageTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.structures.SabianOrder;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianRegion;

public class HolderOrderItem extends RecyclerView.ViewHolder {
    /**
     * Final, since it is set once in the constructor and is then used for every string and color
     * lookup.
     */
    protected final Context context;
    protected ImageView imgOutletImage;
    protected TextView txtTitle;
    protected TextView txtSubTitle;
    protected TextView txtSubSubTitle;
    protected ImageView imgWinIcon;
    protected ImageView imgOrdersIcon;
    protected View vgOrdersContainer;
    protected View vgWinsContainer;
    protected TextView txtWins;
    protected TextView txtOrders;
    /**
     * Order from the most recent bindOrder call.
     */
    protected SabianOrder order;
    protected TextView txtSubSubSubTitle;
    protected ImageView imgOutletVector;
    /**
     * Spinner covering the photo slot while Picasso loads.
     */
    private ProgressBar pbImageLoader;

    /**
     * view must contain every id looked up below, or the tint calls further down throw on a null
     * field.
     */
    public HolderOrderItem(View view, Context context) {
        super(view);
        this.context = context;

        imgOutletImage = view.findViewById(R.id.img_HolderHistoryOutletImage);
        txtTitle = view.findViewById(R.id.sct_HolderHistoryOutletTitle);
        txtSubTitle = view.findViewById(R.id.sct_HolderHistoryOutletSuperSubTitle);
        txtSubSubTitle = view.findViewById(R.id.sct_HolderHistoryOutletSubTitle);
        // Win views take the layout's competitor ids and order views take its audit ids, which is
        // what lets this holder share the audit row's layout.
        imgWinIcon = view.findViewById(R.id.img_HolderHistoryAuditCompetitorsIcon);
        imgOrdersIcon = view.findViewById(R.id.img_HolderHistoryAuditAuditsIcon);
        vgOrdersContainer = view.findViewById(R.id.ll_HolderHistoryAuditAudits);
        vgWinsContainer = view.findViewById(R.id.ll_HolderHistoryAuditCompetitors);
        txtWins = view.findViewById(R.id.sct_HolderHistoryAuditCompetitors);
        txtOrders = view.findViewById(R.id.sct_HolderHistoryAuditAudits);
        txtSubSubSubTitle = view.findViewById(R.id.sct_HolderHistoryOutletSubSubTitle);
        imgOutletVector = view.findViewById(R.id.img_HolderHistoryOutletImageVector);

        pbImageLoader = view.findViewById(R.id.pb_HolderHistoryOutletLoader);

        VectorDrawableCompat competitorsColorVector = VectorDrawableCompat.create(
                context.getResources(),
                R.drawable.vc_add_shopping_cart_24dp,
                null
        );

        // Color filter on the view, so the theme tint applies to whatever drawable it holds.
        imgWinIcon.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        imgWinIcon.setImageDrawable(competitorsColorVector);

        VectorDrawableCompat auditColorVector = VectorDrawableCompat.create(
                context.getResources(),
                R.drawable.vc_add_shopping_cart_24dp,
                null
        );

        imgOrdersIcon.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        imgOrdersIcon.setImageDrawable(auditColorVector);

        VectorDrawableCompat outletVectorPlaceHolder = VectorDrawableCompat.create(
                context.getResources(),
                R.drawable.vc_home_24dp,
                null
        );
        // Home vector is the fallback shown when no outlet photo loads.
        imgOutletVector.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        imgOutletVector.setImageDrawable(outletVectorPlaceHolder);
    }

    /**
     * Fills the row from order; order, its outlet and its region must be non-null because their
     * fields are dereferenced directly.
     */
    public void bindOrder(
            SabianOrder order,
            final SabianOrder.OnOrderItemSelectedListener OnOrderItemSelected
    ) {
        this.order = order;
        final SabianOutlet outlet = order.getOutlet();
        SabianRegion region = order.getRegion();

        txtTitle.setText(outlet.getName());
        txtSubTitle.setText(
                String.format(
                        context.getResources().getString(R.string.history_item_region_title),
                        region.name)
        );
        txtSubSubTitle.setText(
                String.format(
                        context.getResources().getString(R.string.history_item_outlet_owner_title),
                        outlet.getContactPerson())
        );
        txtSubSubSubTitle.setText(
                String.format(
                        context.getResources().getString(R.string.history_item_outlet_phone),
                        outlet.getContacts())
        );
        // Spinner stays up until the Picasso callback hides it, on success or on failure.
        pbImageLoader.setVisibility(View.VISIBLE);
        // fit() defers the load until imgOutletImage has a measured size; centerCrop fills that
        // size and the rounded transform is applied after decoding.
        Picasso.get().load(outlet.getImage())
                .centerCrop()
                .fit()
                .transform(new RoundedImageTransform(10, 5))
                .into(imgOutletImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Success: hide spinner and placeholder so only the photo shows.
                        pbImageLoader.setVisibility(View.GONE);
                        imgOutletVector.setVisibility(View.GONE);
                        imgOutletImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        // Failure: show the tinted home placeholder instead of an empty photo
                        // view.
                        pbImageLoader.setVisibility(View.GONE);
                        imgOutletVector.setVisibility(View.VISIBLE);
                        imgOutletImage.setVisibility(View.GONE);
                    }
                });
        ///////////////////////////////////////
        //          SUMMARY
        ///////////////////////////////////////

        txtOrders.setText(
                String.format(
                        context.getResources().getString(R.string.history_order_item_summary),
                        order.getOrdersCount(),
                        order.getOrdersProductCount()
                )
        );

        // The win template gets one value, the win count, whereas the order summary before it
        // passes the order count and then the product count to its template.
        txtWins.setText(
                String.format(
                        context.getResources().getString(R.string.history_order_item_win_summary),
                        order.getOrdersWinCount()
                )
        );

        // Both branches set visibility explicitly because a recycled row could otherwise keep the
        // previous order's shown or hidden state; each panel follows only its own flag.
        if (order.displayOrderHistory) vgOrdersContainer.setVisibility(View.VISIBLE);
        else vgOrdersContainer.setVisibility(View.GONE);

        if (order.displayWinHistory) vgWinsContainer.setVisibility(View.VISIBLE);
        else vgWinsContainer.setVisibility(View.GONE);

        ///////////////////////////////////////
        //              ACTIONS
        ///////////////////////////////////////
        if (OnOrderItemSelected != null) {
            // The handler reports the order parameter captured at this bind, not whatever the
            // field holds later.
            vgWinsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnOrderItemSelected.OnWinsSelected(order);
                }
            });

            vgOrdersContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnOrderItemSelected.OnOrdersSelected(order);
                }
            });
        } else {
            // Dropping the handlers keeps a reused row from firing the previous item's listener
            // when none is given.
            vgWinsContainer.setOnClickListener(null);
            vgOrdersContainer.setOnClickListener(null);
        }
    }
}
