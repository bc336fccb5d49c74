/*
 * Binds one SabianProductOrder to a row with a numeric entry field. The constructor looks up the
 * views and installs a min-max input filter with bounds 0 and Integer.MAX_VALUE. loadOrder first
 * drops all text watchers, then writes the stock into the field and sets the push label, enabled
 * state and focusability from the order. Only after that does it attach a watcher, when the order
 * has a listener, which writes typed values back into the order's stock and notifies that listener
 * on every text change.
 */
package com.nortatra.uwanjani.adapters.auditors.holders;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbevan.controls.SabianCondensedEditText;
import com.dorbevan.controls.edittext.SabianMinMaxInputFilter;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.controls.SabianAuditItemContainer;
import com.nortatra.uwanjani.structures.SabianProductOrder;

/**
 * Holder class for {@link SabianProductOrder}
 */

public class HolderOrder extends RecyclerView.ViewHolder {

    private SabianProductOrder order;
    private SabianCondensedEditText edtOrder;
    private TextView txtPush;
    private SabianAuditItemContainer vgMainContainer;
    private ViewGroup vgPushContainer;

    private Context context;

    public HolderOrder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        txtPush = (TextView) itemView.findViewById(R.id.sct_HolderOrderTitlePush);
        edtOrder = (SabianCondensedEditText) itemView.findViewById(R.id.edt_HolderOrder);
        vgMainContainer = (SabianAuditItemContainer) itemView.findViewById(R.id.rll_HolderOrderContainer);
        vgPushContainer = (ViewGroup) itemView.findViewById(R.id.rll_HolderOrderContainerPush);

        edtOrder.setFilters(new InputFilter[]{new SabianMinMaxInputFilter(0, Integer.MAX_VALUE)});
    }

    public void loadOrder(final SabianProductOrder order) {
        this.order = order;
        // Watchers must go before setText below; otherwise setting the bound value would fire a
        // watcher still attached from this or an earlier order and report a change.
        edtOrder.clearTextChangedListeners();

        // -1 marks "no stock entered"; in that case the field is emptied.
        if (order.stock != -1) {
            edtOrder.setText((order.stock + ""));
        } else {
            edtOrder.setText("");
        }

        // The push label shows only when the order both needs a push and is enabled; every other
        // combination hides it.
        if (order.isNeedsPush()) {
            if (order.isEnabled) {
                txtPush.setVisibility(View.VISIBLE);
            } else {
                txtPush.setVisibility(View.GONE);
            }
        } else {
            txtPush.setVisibility(View.GONE);
        }

        // A disabled order makes neither the container nor the field focusable.
        vgMainContainer.setEnabled(order.isEnabled);

        vgMainContainer.setFocusable(order.isEnabled);
        edtOrder.setFocusable(order.isEnabled);

        if (order.getOnOrderItemChangedListener() != null) {
            // A new watcher is added on every bind; earlier watchers are removed at the start
            // of each bind.
            edtOrder.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the whole field rather than the changed span. Empty text maps back to
                    // -1, and typing "12" sets stock 12 unless it is already 12. The listener is
                    // called in both cases.
                    String value = edtOrder.getEditableText().toString();
                    if (SabianUtilities.IsStringEmpty(value)) {
                        order.setStock(-1);
                    } else {
                        int val = Integer.parseInt(value);
                        if (val != order.stock) {
                            order.setStock(val);
                        }
                    }

                    order.getOnOrderItemChangedListener().onOrderItemChanged(order);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else {
            // Watchers were already cleared at the start of the bind, so this leaves the field
            // with none.
            edtOrder.clearTextChangedListeners();
        }
    }
}
