/*
 * Displays one message row. The constructor looks up the row's views once, and bindMessage fills
 * them from a message each time the row is bound or reused. Binding sets the sender name, a
 * shortened body, a badge drawable built from the message type, the interval text, the sender's
 * photo loaded with Picasso and a count of attached photos. The adapter supplies a click handler
 * through setOnClickListener, which attaches it to the main container. A Glide-based photo loader
 * sits alongside the Picasso one.
 */
package com.nortatra.uwanjani.adapters.messages.holders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dorbevan.controls.SabianBadger;
import com.dorbevan.controls.picasso.CircleImageTransform;
import com.dorbevan.utilities.SabianUtilities;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.structures.SabianMessage;

public class HolderMessage extends RecyclerView.ViewHolder {

    private ImageView imgMessageBadge, imgMessageDate, imgProfile;
    private TextView txtTitle, txtBody, txtDate, txtPhotos;
    private ViewGroup vgMainContainer, vgPhotosContainer;
    private ProgressBar pbLoader;
    private SabianMessage message;
    private Context context;

    public HolderMessage(@NonNull View itemView, Context context) {
        super(itemView);
        // The context is kept for resolving colors and for Glide requests.
        this.context = context;

        vgMainContainer = itemView.findViewById(R.id.rll_HolderMessageContainer);
        imgMessageBadge = itemView.findViewById(R.id.img_HolderMessageBadge);
        imgMessageDate = itemView.findViewById(R.id.img_HolderMessageDate);
        txtTitle = itemView.findViewById(R.id.sct_HolderMessageTitle);
        txtBody = itemView.findViewById(R.id.sct_HolderMessageBody);
        imgProfile = itemView.findViewById(R.id.img_HolderMessageImage);
        pbLoader = itemView.findViewById(R.id.pb_HolderMessageImageLoader);
        txtDate = itemView.findViewById(R.id.sct_HolderMessageDate);
        vgPhotosContainer = itemView.findViewById(R.id.rll_HolderMessagesPhotosContainer);
        txtPhotos = itemView.findViewById(R.id.sct_HolderMessagePhotos);
    }

    public void bindMessage(SabianMessage message) {
        this.message = message;

        // Messages without a sender are shown under the title System.
        if (message.getSender() != null)
            txtTitle.setText(message.getSender().getNames());
        else
            txtTitle.setText("System");

        // The body is shortened by SabianUtilities.GetEllipsis with a limit of 100.
        txtBody.setText(SabianUtilities.GetEllipsis(message.getMessage(), 100));

        //Now we process the badge color and text
        int badgeColor = message.getType().getColorRes();
        SabianBadger badger = new SabianBadger.Builder()
                .type(2)
                .badgeColor(context.getResources().getColor(badgeColor))
                .text1(message.getType().getName())
                .build();
        imgMessageBadge.setImageDrawable(badger);

        //Now we process the date information
        String dateString = message.getIntervalString();
        txtDate.setText(dateString);

        //Now we process loading the image
        loadImageWithPicasso();

        //Here we process the photos association...
        if (message.getPhotos() != null && message.getPhotos().length > 0) {
            vgPhotosContainer.setVisibility(View.VISIBLE);
            txtPhotos.setText(message.getPhotos().length + " photos");
        } else {
            vgPhotosContainer.setVisibility(View.GONE);
            txtPhotos.setText("");
        }
    }

    private void loadImageWithPicasso() {
        //System messages have no sender, so there is no photo to load
        if (message.getSender() == null) {
            // Cancels any request still pending for this view, so a recycled row doesn't later
            // receive the previous sender's photo.
            Picasso.get().cancelRequest(imgProfile);
            // Clears the drawable so the previous sender's picture does not stay on a reused row.
            imgProfile.setImageDrawable(null);
            pbLoader.setVisibility(View.GONE);
            return;
        }

        // The loader is hidden on both success and error, so it doesn't stay visible once the
        // request ends.
        Picasso.get()
                .load(message.getSender().photoUrl)
                .centerCrop()
                .fit()
                .transform(new CircleImageTransform())
                .into(imgProfile, new Callback() {
                    @Override
                    public void onSuccess() {
                        pbLoader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        pbLoader.setVisibility(View.GONE);
                    }
                });
    }

    private void loadImageWithGlide() {
        // Builds a center-cropped, circular request for the sender's photoUri through Glide,
        // rather than the photoUrl that the Picasso loader uses.
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        options.transform(new com.dorbevan.controls.glide.CircleImageTransform(context));

        RequestBuilder<Drawable> builder = Glide.with(context)
                .load(message.getSender().photoUri);

        builder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                pbLoader.setVisibility(View.GONE);
                // Returning false lets Glide carry on with its normal handling of the target after
                // the loader is hidden.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                pbLoader.setVisibility(View.GONE);
                return false;
            }
        });

        builder.apply(options).into(imgProfile);
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        // The handler goes on the main container, so a tap anywhere in the row triggers it.
        vgMainContainer.setOnClickListener(clickListener);
    }
}
