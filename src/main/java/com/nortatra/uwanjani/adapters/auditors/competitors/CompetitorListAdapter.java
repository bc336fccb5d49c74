/*
 * ListView adapter that shows each SabianProductCompetitor as a row with its name and a check box
 * for isSelected. getView follows the view-holder pattern. A newly inflated row stores a
 * HolderCompetitorListItem in its tag, and a recycled row takes its holder back from that tag, so
 * findViewById runs only once per row view.
 */
package com.nortatra.uwanjani.adapters.auditors.competitors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gc.materialdesign.views.CheckBox;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.auditors.competitors.holders.HolderCompetitorListItem;
import com.nortatra.uwanjani.auditors.competitors.SabianCompetitorsProductsLoader;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitor;

import java.util.List;

@Deprecated
public class CompetitorListAdapter extends ArrayAdapter<SabianProductCompetitor> {

    private List<SabianProductCompetitor> competitors;
    private Context context;
    private LayoutInflater inflater;
    private final SabianCompetitorsProductsLoader sabianCompetitorsProductsLoader;

    public CompetitorListAdapter(SabianCompetitorsProductsLoader sabianCompetitorsProductsLoader, Context context, int resource, List<SabianProductCompetitor> objects) {
        super(context, resource, objects);
        this.sabianCompetitorsProductsLoader = sabianCompetitorsProductsLoader;
        this.competitors = objects;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This new holder is thrown away when convertView is reused. It is filled only for newly
        // inflated rows.
        HolderCompetitorListItem itemHolder = new HolderCompetitorListItem();
        if (convertView != null) {
            itemHolder = (HolderCompetitorListItem) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.holder_competitor_select, parent, false);
            itemHolder.txtTitle = convertView.findViewById(R.id.sct_HolderCompetitorSelect);
            itemHolder.cbCheck = convertView.findViewById(R.id.cb_HolderCompetitorSelectCheck);
            convertView.setTag(itemHolder);
        }
        // competitors is the same list given to the ArrayAdapter superclass, so positions match
        // getCount.
        final SabianProductCompetitor productCompetitor = competitors.get(position);
        itemHolder.txtTitle.setText(productCompetitor.name);
        // A separate final copy is needed because itemHolder is reassigned, so the lambda cannot
        // capture it.
        final HolderCompetitorListItem boundHolder = itemHolder;
        // The checked state is set in a posted runnable, so it takes effect on the check box's
        // message queue after getView returns, not at once.
        boundHolder.cbCheck.post(() ->
                boundHolder.cbCheck.setChecked(productCompetitor.isSelected()));
        return convertView;
    }
}
