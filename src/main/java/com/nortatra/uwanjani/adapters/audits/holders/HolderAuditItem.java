/*
 * Binds one audit record to a reusable list row: the constructor looks up the row's views once and
 * tints the competitor, audit and outlet-placeholder icons with the theme color, and bindAudit
 * then fills those same views from a SabianAudit every time the row is shown. The outlet photo is
 * fetched asynchronously by Picasso, and its callback decides whether the photo or the home-icon
 * placeholder stays visible. Taps on the two summary panels go to the caller's listener along with
 * the bound audit.
 */
package com.nortatra.uwanjani.adapters.audits.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.dorbevan.controls.picasso.RoundedImageTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.structures.SabianAudit;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianRegion;

public class HolderAuditItem extends RecyclerView.ViewHolder {
    /**
     * Source of every string and color lookup, both in the constructor and on each bind.
     */
    protected Context context;
    private ImageView imgOutletImage;
    private ImageView imgOutletVector;
    private TextView txtTitle;
    private TextView txtSubTitle;
    private TextView txtSubSubTitle;
    private TextView txtSubSubSubTitle;
    private ImageView imgCIcon;
    private ImageView imgAIcon;
    private View vgAuditsContainer;
    private View vgCompetitorsContainer;
    private TextView txtCompetitors;
    private TextView txtAudits;
    /**
     * Audit from the most recent bindAudit call; protected, so subclasses and same-package code
     * can read it.
     */
    protected SabianAudit audit;
    /**
     * Spinner shown over the photo slot while a Picasso request is in flight.
     */
    private ProgressBar pbImageLoader;

    /**
     * itemView must contain every id looked up below; a missing id leaves its field null, and the
     * tint calls further down would then throw.
     */
    public HolderAuditItem(@NonNull View itemView, Context context) {
        super(itemView);
        this.context = context;

        imgOutletVector = itemView.findViewById(R.id.img_HolderHistoryOutletImageVector);
        imgOutletImage = itemView.findViewById(R.id.img_HolderHistoryOutletImage);
        txtTitle = itemView.findViewById(R.id.sct_HolderHistoryOutletTitle);
        txtSubTitle = itemView.findViewById(R.id.sct_HolderHistoryOutletSuperSubTitle);
        txtSubSubTitle = itemView.findViewById(R.id.sct_HolderHistoryOutletSubTitle);
        txtSubSubSubTitle = itemView.findViewById(R.id.sct_HolderHistoryOutletSubSubTitle);

        imgCIcon = itemView.findViewById(R.id.img_HolderHistoryAuditCompetitorsIcon);
        imgAIcon = itemView.findViewById(R.id.img_HolderHistoryAuditAuditsIcon);
        vgAuditsContainer = itemView.findViewById(R.id.ll_HolderHistoryAuditAudits);
        vgCompetitorsContainer = itemView.findViewById(R.id.ll_HolderHistoryAuditCompetitors);
        txtCompetitors = itemView.findViewById(R.id.sct_HolderHistoryAuditCompetitors);
        txtAudits = itemView.findViewById(R.id.sct_HolderHistoryAuditAudits);

        pbImageLoader = itemView.findViewById(R.id.pb_HolderHistoryOutletLoader);

        // VectorDrawableCompat inflates the vector resource even on API levels without native
        // vector drawables; the null theme argument means no theme attributes are resolved.
        VectorDrawableCompat competitorsColorVector = VectorDrawableCompat.create(
                context.getResources(),
                R.drawable.vc_add_shopping_cart_24dp,
                null
        );
        // The tint is a color filter on the ImageView rather than on the drawable, so it applies
        // to whatever drawable the view shows.
        imgCIcon.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        imgCIcon.setImageDrawable(competitorsColorVector);

        VectorDrawableCompat auditColorVector = VectorDrawableCompat.create(
                context.getResources(),
                R.drawable.vc_edit_white,
                null
        );
        imgAIcon.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        imgAIcon.setImageDrawable(auditColorVector);

        // Home icon used as the outlet placeholder, kept visible until a photo load succeeds.
        VectorDrawableCompat outletVectorPlaceHolder = VectorDrawableCompat.create(
                context.getResources(),
                R.drawable.vc_home_24dp,
                null
        );
        imgOutletVector.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        imgOutletVector.setImageDrawable(outletVectorPlaceHolder);
    }

    ///////////////////////////////////////
    //          Methods
    ///////////////////////////////////////
    public void bindAudit(
            SabianAudit audit,
            final SabianAudit.OnAuditItemSelectedListener OnAuditItemSelected
    ) {
        // Runs on every bind of a recycled row; audit, its outlet and its region must be non-null
        // because their fields are read without checks.
        this.audit = audit;

        final SabianOutlet outlet = audit.getOutlet();
        SabianRegion region = audit.getRegion();

        txtTitle.setText(outlet.getName());
        // String.format fills the resource template's placeholder using the default locale;
        // region.name is the only argument.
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


        // Spinner and photo view are made visible before the request, so a row that was recycled
        // after a failed load hid the photo can still show the new one.
        pbImageLoader.setVisibility(View.VISIBLE);
        imgOutletImage.setVisibility(View.VISIBLE);
        // fit() waits until imgOutletImage is measured and resizes to that size, centerCrop fills
        // it, and the rounded transform runs after decoding; the callback fires on the main thread
        // when the request ends.
        Picasso.get().load(outlet.getImage())
                .centerCrop()
                .fit()
                .transform(
                        new RoundedImageTransform(
                                10,
                                5
                        )
                )
                .into(imgOutletImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Success: only the loaded photo remains visible.
                        pbImageLoader.setVisibility(View.GONE);
                        imgOutletVector.setVisibility(View.GONE);
                        imgOutletImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        // Failure: fall back to the tinted home placeholder and hide the empty
                        // photo view.
                        pbImageLoader.setVisibility(View.GONE);
                        imgOutletVector.setVisibility(View.VISIBLE);
                        imgOutletImage.setVisibility(View.GONE);
                    }
                });

        ///////////////////////////////////////
        //          SUMMARY
        ///////////////////////////////////////
        txtAudits.setText(
                String.format(
                        context.getResources().getString(R.string.history_audit_item_summary),
                        audit.getAuditsCount()
                )
        );
        // Competitor count is formatted into its own template, mirroring the audit count above.
        txtCompetitors.setText(
                String.format(
                        context.getResources().getString(R.string.history_audit_item_competitors_summary),
                        audit.getCompetitorsCount()
                )
        );

        ///////////////////////////////////////
        //          ACTIONS
        ///////////////////////////////////////
        if (OnAuditItemSelected != null) {
            // The handler passes the audit parameter captured at bind time, which stays correct
            // for this row until the holder is bound again.
            vgCompetitorsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnAuditItemSelected.OnCompetitorsSelected(audit);
                }
            });

            vgAuditsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnAuditItemSelected.OnAuditsSelected(audit);
                }
            });
        } else {
            // Clearing is required because holders are reused; without it a row bound with no
            // listener would keep the handlers from its previous item.
            vgCompetitorsContainer.setOnClickListener(null);
            vgAuditsContainer.setOnClickListener(null);
        }
    }
}
