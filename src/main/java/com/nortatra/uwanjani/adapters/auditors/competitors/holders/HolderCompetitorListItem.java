/*
 * Deprecated holder that only keeps a checkbox and a title text view for one list row.
 */
package com.nortatra.uwanjani.adapters.auditors.competitors.holders;

import android.widget.TextView;

import com.gc.materialdesign.views.CheckBox;

@Deprecated
public class HolderCompetitorListItem {

    public CheckBox cbCheck;
    public TextView txtTitle;

}
