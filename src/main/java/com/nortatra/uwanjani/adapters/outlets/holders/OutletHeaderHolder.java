/*
 * Binds an OutletHeader into a recycler row. The constructor looks up the route icon and title
 * views once, and loadHeader fills them for whichever header the row is showing.
 */
package com.nortatra.uwanjani.adapters.outlets.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.outlets.models.OutletHeader;

@Deprecated
public class OutletHeaderHolder extends RecyclerView.ViewHolder {

    Context context;
    private ImageView imgRoute;
    private TextView txtRoute;
    private VectorDrawableCompat vcRoute;

    public OutletHeaderHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        imgRoute = itemView.findViewById(R.id.img_HomeMetaRouteImage);
        txtRoute = itemView.findViewById(R.id.txt_HomeMetaRouteName);
    }

    public void loadHeader(OutletHeader header){
        // The vector is built again on every bind because the icon resource id comes from the
        // header being shown, not from the holder.
        vcRoute = VectorDrawableCompat.create(context.getResources(), header.getRouteIcon(), null);
        imgRoute.setImageDrawable(vcRoute);
        txtRoute.setText(header.getRouteTitle());
    }
}
