/*
 * Row view for one photo. The constructor finds the image and remove icons and tints the remove
 * icon with the error color once. loadItem then loads the picture through the Picasso helper,
 * cropped to fill the view. It also shows or hides the remove icon from the item's flag and sends
 * taps on that icon to the item's delete listener.
 */
package com.nortatra.uwanjani.surveys.models.questions.media.photo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.utilities.PicassoHelper;

public class PhotoItemHolder extends RecyclerView.ViewHolder
{
	private ImageView img;
	private ImageView imgClose;
	
	public PhotoItemHolder(View itemView)
	{
		super(itemView);
		Context context = itemView.getContext();
		this.img = itemView.findViewById(R.id.img_HolderQuestionPhotoItem);
		this.imgClose = itemView.findViewById(R.id.img_HolderQuestionPhotoItemRemove);
		
		VectorDrawableCompat drawable = VectorDrawableCompat.create(itemView.getContext().getResources(), R.drawable.vc_cancel_24dp, null);
		imgClose.setImageDrawable(drawable);
		imgClose.setColorFilter(ContextCompat.getColor(context, R.color.color_error));
	}
	
	/**
	 * The Uri is used when set; otherwise the source string is loaded, so items built only from a
	 * stored path or link still show.
	 */
	public void loadItem(PhotoItem item)
	{
		(item.getUri() != null? PicassoHelper.getInstance(this.itemView.getContext()).load(item.getUri()) : PicassoHelper.getInstance(this.itemView.getContext())
			                                                                                               .load(item.getSource()))
			                      .centerCrop()
			                      .fit()
			                      .into(this.img);
		
		// Both branches set visibility because the holder is recycled: a row last used for an item
		// that allowed actions would otherwise keep its icon.
		if (!item.isAllowAction())
		{
			this.imgClose.setVisibility(View.GONE);
		}
		else
		{
			this.imgClose.setVisibility(View.VISIBLE);
		}
		// The click listener is replaced on every bind, so a recycled row always reports the item
		// it shows now. A null listener makes the tap do nothing.
		this.imgClose.setOnClickListener(view ->
		{
			if (item.getListener() != null)
			{
				item.getListener().onDelete(item);
			}
		});
	}
}
