/*
 * Binds one AuditSubMenuCategory to a menu row. The constructor looks up the title, icon and
 * container views once. loadSubCategoryMenu sets the title and icon, highlights the row only when
 * the entry is current, and routes container clicks to the entry's selection listener with the
 * entry itself as the argument.
 */
package com.nortatra.uwanjani.adapters.auditors.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.auditors.models.AuditSubMenuCategory;

/**
 * Holder class for {@link AuditSubMenuCategory}
 */

public class HolderAuditSubMenuCategory extends RecyclerView.ViewHolder {

    private TextView txtTitle;
    private FontAwesomeText ftIcon;
    private ViewGroup vgMainContainer;

    private AuditSubMenuCategory menuCategory;

    public HolderAuditSubMenuCategory(View itemView) {
        super(itemView);

        // Views are resolved once here so each bind only reuses them.
        loadDetails();
    }

    private void loadDetails() {
        txtTitle = (TextView) itemView.findViewById(R.id.txt_HolderAuditProductCategoryMenuTitle);
        ftIcon = (FontAwesomeText) itemView.findViewById(R.id.ft_AuditProductsIcon);
        vgMainContainer = (ViewGroup) itemView.findViewById(R.id.ll_AuditProductsContainer);
    }

    public void loadSubCategoryMenu(final AuditSubMenuCategory catMenu) {
        txtTitle.setText(catMenu.getTitle());
        // An empty icon leaves the view's current icon unchanged.
        if (!SabianUtilities.IsStringEmpty(catMenu.getIcon())) {
            ftIcon.setIcon(catMenu.getIcon());
        }

        // Only the current item gets this background; other items get none, since the layout's
        // own background is this same highlight.
        if (catMenu.isCurrent()) {
            vgMainContainer.setBackgroundResource(R.drawable.holder_audit_product_subcategory_bg);
        } else {
            vgMainContainer.setBackgroundResource(0);
        }

        // Without a listener the container's click handler is left as it was.
        if (catMenu.getOnSubCategorySelectedListener() != null) {

            vgMainContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    catMenu.getOnSubCategorySelectedListener().OnSelect(catMenu);
                }
            });
        }
    }
}
