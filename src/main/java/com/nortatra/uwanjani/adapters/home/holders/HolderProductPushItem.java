/*
 * Fills a two-line row from a SabianProduct. The title shows the description when there is one,
 * otherwise the name. The subtitle shows the category sub-name or name, lowercased with only the
 * first letter capitalised. Every bind first resets the subtitle text and visibility, so a reused
 * row shows nothing left from the previous product.
 */
package com.nortatra.uwanjani.adapters.home.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.structures.SabianProduct;

import org.apache.commons.lang3.StringUtils;

public class HolderProductPushItem extends RecyclerView.ViewHolder {
    private TextView txtTitle;
    private TextView txtSubTitle;
    public HolderProductPushItem(View itemView) {
        super(itemView);

        txtTitle = itemView.findViewById(R.id.sct_HolderProductPushItemTitle);
        txtSubTitle = itemView.findViewById(R.id.sct_HolderProductPushItemSubTitle);
    }

    public void bindProduct(SabianProduct sabianProduct){
        txtTitle.setText(sabianProduct.name);
        // The reset is needed because the holder is reused; without it an earlier product's
        // subtitle text or hidden state would remain.
        txtSubTitle.setText("");
        txtSubTitle.setVisibility(View.VISIBLE);

        // isPic is true when the category name or the sub-name is non-empty; it decides whether
        // the subtitle gets category text.
        boolean isPic = true;

        if(SabianUtilities.IsStringEmpty(sabianProduct.getCatName()) &&
                SabianUtilities.IsStringEmpty(sabianProduct.getCatSubName())){
            isPic = false;
        }

       // A description replaces the name as the title. With no category name the subtitle is also
       // hidden, even when a sub-name exists and is later written into the hidden view.
       if(!SabianUtilities.IsStringEmpty(sabianProduct.description)){
           if(SabianUtilities.IsStringEmpty(sabianProduct.getCatName())) {
               txtSubTitle.setVisibility(View.GONE);
           }
           txtTitle.setText(sabianProduct.description);

       }

       if(isPic){
           // The sub-name takes priority over the name. For example, category FOOD with sub-name
           // FRESH FRUIT gives "Fresh fruit", because the text is lowercased and then only its
           // first letter is capitalised.
           String toDisplay = sabianProduct.getCatName();
           if(!SabianUtilities.IsStringEmpty(sabianProduct.getCatSubName())){
               toDisplay = sabianProduct.getCatSubName();
           }

           txtSubTitle.setText(StringUtils.capitalize(toDisplay.toLowerCase()));

       }

    }



}
