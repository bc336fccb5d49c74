/*
 * Fills list rows for outlets with the name, a contacts line and the contact person. Each row also
 * shows an image loaded with Picasso over a home vector placeholder, and a chevron that turns into
 * a tinted check icon when the outlet is checked. The three vector drawables are created once in
 * the constructor and shared by every row. Rows are recycled through a Holder kept as the view
 * tag. Local outlets that have an image URI load from that URI, and all others load from
 * getImage().
 */
package com.nortatra.uwanjani.adapters.outlets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.dorbevan.controls.picasso.RoundedImageTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.structures.SabianOutlet;

import java.util.List;

public class OutletsListAdapter extends ArrayAdapter<SabianOutlet> {

    /**
     * Private Variables
     */
    private Context context;
    private LayoutInflater inflater;
    private List<SabianOutlet> outlets;
    private VectorDrawableCompat vcHome;
    private VectorDrawableCompat vcChecked;
    private VectorDrawableCompat vc_chevron;

    /**
     * Corner radius and margin passed to RoundedImageTransform for every row image.
     */
    private int transformRadius = 10;
    private int transformMargin = 5;

    public OutletsListAdapter(@NonNull Context context, int resource, List<SabianOutlet> objects) {
        super(context, resource, objects);
        this.context = context;
        this.outlets = objects;
        inflater = LayoutInflater.from(context);

        // Created once here so getView does not rebuild drawables on every bind.
        vcHome = VectorDrawableCompat.create(this.context.getResources(), R.drawable.vc_home_24dp, null);
        vcChecked = VectorDrawableCompat.create(this.context.getResources(), R.drawable.vc_check_circle_white_24dp, null);
        vc_chevron = VectorDrawableCompat.create(this.context.getResources(), R.drawable.vc_chevron_right_24dp, null);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new Holder is created on every call but is replaced by the tagged one when an existing
        // row is reused.
        Holder holder = new Holder();
        if (convertView!=null) {
            holder = (Holder) convertView.getTag();
        }
        else
        {
            convertView = inflater.inflate(R.layout.view_holder_outlet_item, parent, false);

            holder.txtTitle = (TextView) convertView.findViewById(R.id.sct_ViewHolderOutletTitle);
            holder.txtSubTitle = (TextView) convertView.findViewById(R.id.sct_ViewHolderOutletSubTitle);
            holder.txtSuperSubTitle = (TextView) convertView.findViewById(R.id.sct_ViewHolderOutletSuperSubTitle);
            holder.imgImage = (ImageView) convertView.findViewById(R.id.img_ViewHolderOutletImage);
            holder.imgVector = (ImageView) convertView.findViewById(R.id.img_ViewHolderOutletImageVector);
            holder.pbImageLoader = (ProgressBar) convertView.findViewById(R.id.pb_ViewHolderOutletLoader);
            holder.imgChecked = (ImageView) convertView.findViewById(R.id.img_ViewHolderOutletChecked);
            holder.ftAccess = (FontAwesomeText) convertView.findViewById(R.id.fat_ViewHolderOutletIcon);

            convertView.setTag(holder);
        }
        SabianOutlet outlet = outlets.get(position);

        // Placeholder and chevron are reset on every bind, so a recycled row that showed the check
        // icon goes back to the chevron unless this outlet is also checked.
        holder.imgVector.setImageDrawable(vcHome);
        holder.imgChecked.setImageDrawable(vc_chevron);
        holder.imgVector.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        holder.imgChecked.setColorFilter(ContextCompat.getColor(context, R.color.outlet_light_dark));

        // Copied into a final local so the anonymous callback can capture it.
        final Holder finalHolder = holder;

        // On success the spinner is hidden and the placeholder drawable cleared so the loaded
        // image shows alone; on error both are left as they are.
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                finalHolder.pbImageLoader.setVisibility(View.GONE);
                finalHolder.imgVector.setImageDrawable(null);
            }

            @Override
            public void onError(Exception e) {

            }
        };

        ((outlet.isLocal && outlet.getImageUri()!=null) ? (Picasso.get().load(outlet.getImageUri())) : (Picasso.get().load(outlet.getImage())) ).centerCrop().fit().transform(new RoundedImageTransform(transformRadius,transformMargin)).into(holder.imgImage, callback);
        holder.txtTitle.setText(outlet.getName());
        // String concatenation turns a null contacts value into the text "null" after the prefix.
        holder.txtSubTitle.setText("Contacts : " + outlet.getContacts());
        holder.txtSuperSubTitle.setText(outlet.getContactPerson());

        // Only the checked case changes the icon; the unchecked look comes from the reset earlier
        // in this method.
        if (outlet.isChecked())
        {
            holder.imgChecked.setImageDrawable(vcChecked);
            holder.imgChecked.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        }

        return convertView;
    }

    /**
     * Class Structure
     */
    private class Holder
    {
        FontAwesomeText ftAccess;
        TextView txtTitle;
        TextView txtSubTitle;
        TextView txtSuperSubTitle;
        ImageView imgVector;
        ImageView imgImage;
        ImageView imgChecked;
        ProgressBar pbImageLoader;
    }
}
