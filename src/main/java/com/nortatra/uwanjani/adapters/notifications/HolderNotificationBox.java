/*
 * Binds one SabianNotification to the notification box inside a RecyclerView row. The constructor
 * looks up the box once, and loadContent copies the title, description and button text into it.
 * The button is shown only when its text is non-empty, and it is wired to the notification's
 * listener. A colour resource is then chosen for the box.
 */
package com.nortatra.uwanjani.adapters.notifications;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbevan.controls.SabianNotificationBox;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;

public class HolderNotificationBox extends RecyclerView.ViewHolder
{

	private View view;
	private SabianNotificationBox bx_Notification;

	public HolderNotificationBox(View view)
	{
		super(view);
		this.view = view;
		this.bx_Notification = view.findViewById(R.id.snb_HolderNotificationBox);
	}

	public void loadContent(final SabianNotification notification)
	{
		bx_Notification.setTitle(notification.getTitle());
		bx_Notification.setDescription(notification.getDescription());
		bx_Notification.setButtonText(notification.getButtonText());
		bx_Notification.setDisplayButton(!SabianUtilities.IsStringEmpty(notification.getButtonText()));
		if (notification.getOnNotificationActionListener() != null)
		{
			bx_Notification.setOnButtonClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					notification.getOnNotificationActionListener().onClick(notification);
				}
			});
		}
		else
		{
			// Holders are reused, so the listener is cleared explicitly; otherwise a recycled row
			// would keep the previous notification's click handler.
			bx_Notification.setOnButtonClickListener(null);
		}
		// If applying the notification's colour resource throws, the box falls back to the theme
		// colour rather than failing the bind.
		try
		{
			if (notification.getColor() != SabianNotification.NO_COLOR)
			{
				bx_Notification.setNotificationColorRes(notification.getColor());
			}
			else
			{
				bx_Notification.setNotificationColorRes(R.color.uwanjani_theme_color);
			}
		}
		catch (Exception e)
		{
			bx_Notification.setNotificationColorRes(R.color.uwanjani_theme_color);
		}
		// The button colour is applied unconditionally after the notification colour, so it is
		// white regardless of which branch ran above.
		bx_Notification.setButtonColorRes(R.color.uwanjani_white_color);
	}

}
