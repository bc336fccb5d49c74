/*
 * Binds one SabianProductAudit to a recycler row. The constructor looks up the views, tints the
 * checker icon with the theme color and builds the check vector drawable. loadAudit then shows or
 * clears that drawable from the audit's selected flag, routes container clicks to the audit's
 * selection listener, and enables the container from the audit's enabled flag.
 */
package com.nortatra.uwanjani.adapters.auditors.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.structures.audits.SabianProductAudit;

/**
 * Holder class for {@link SabianProductAudit}
 */

public class HolderAudit extends RecyclerView.ViewHolder {

    private SabianProductAudit audit;
    private ImageView imgCheckerIcon;
    private TextView txt;
    private ViewGroup vgMainContainer;

    private Context context;
    private int checkerIcon = com.nortatra.uwanjani.R.drawable.vc_check_circle_white_24dp;
    /**
     * Created once per holder and reused on every bind, so binding does not build a new drawable
     * each time.
     */
    private VectorDrawableCompat vc;

    public HolderAudit(View itemView, Context context) {
        super(itemView);
        this.context = context;

        txt = (TextView) itemView.findViewById(R.id.txt_HolderAudit);
        imgCheckerIcon = (ImageView) itemView.findViewById(R.id.img_HolderAuditItemIcon);
        vgMainContainer = (ViewGroup) itemView.findViewById(R.id.rll_HolderAuditContainer);

        imgCheckerIcon.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));

        vc = VectorDrawableCompat.create(context.getResources(), checkerIcon, null);
    }

    public void loadAudit(final SabianProductAudit audit) {
        this.audit = audit;

        if (audit.isSelected) {
            imgCheckerIcon.setImageDrawable(vc);
        } else {
            // Recycled rows keep the image from their previous bind, so unselected audits must
            // clear it explicitly.
            imgCheckerIcon.setImageDrawable(null);
        }

        // When the audit has no listener, the container's click handler is left as it was.
        if (audit.getOnAuditItemSelectedListener() != null) {
            vgMainContainer.setOnClickListener(view ->
                    audit.getOnAuditItemSelectedListener().onAuditSelect(audit));
        }

        vgMainContainer.setEnabled(audit.isEnabled);
    }
}
