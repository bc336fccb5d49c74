/*
 * Holds the texts shown in a notification box, plus an optional colour resource and click
 * listener. Every setter returns this, so calls can be chained when building a notification. The
 * colour and the listener are marked transient, so serializers that honour the modifier skip them,
 * while title, description, button text and action are public fields. Equality and hashing use
 * only the title, so two notifications with the same title count as duplicates in sets and maps.
 */
package com.nortatra.uwanjani.adapters.notifications;

import com.nortatra.uwanjani.R;

public class SabianNotification
{
	/**
	 * Sentinel for "no colour chosen"; getColor swaps it for the theme colour.
	 */
	public static final int NO_COLOR = -1;
	public String title;
	public String description;
	public String buttonText;
	/**
	 * Starts at NO_COLOR until setColor is called.
	 */
	private transient int color = NO_COLOR;
	public String action;
	private transient OnNotificationActionListener onNotificationActionListener;

	public SabianNotification(String title)
	{
		this.title = title;
	}

	public SabianNotification(String title, String description)
	{
		this.title = title;
		this.description = description;
	}

	public SabianNotification(String title, String description, String buttonText)
	{
		this.title = title;
		this.description = description;
		this.buttonText = buttonText;
	}

	public String getButtonText()
	{
		return buttonText;
	}

	public SabianNotification setButtonText(String buttonText)
	{
		this.buttonText = buttonText;
		return this;
	}

	/**
	 * Sets the button text and its click handler together; the box shows the button only when this
	 * text is non-empty.
	 */
	public SabianNotification setButtonText(String buttonText, OnNotificationActionListener onNotificationActionListener)
	{
		setButtonText(buttonText);
		setOnNotificationActionListener(onNotificationActionListener);
		return this;
	}

	/**
	 * Resolves the sentinel lazily: when the field still holds NO_COLOR it is overwritten with the
	 * theme colour resource and that is returned, so later calls also see the theme colour.
	 */
	public int getColor()
	{
		if (color == NO_COLOR)
		{
			this.color = R.color.uwanjani_theme_color;
		}
		return color;
	}

	public SabianNotification setColor(int color)
	{
		this.color = color;
		return this;
	}

	public OnNotificationActionListener getOnNotificationActionListener()
	{
		return onNotificationActionListener;
	}

	public SabianNotification setOnNotificationActionListener(OnNotificationActionListener onNotificationActionListener)
	{
		this.onNotificationActionListener = onNotificationActionListener;
		return this;
	}

	public String getDescription()
	{
		return description;
	}

	public SabianNotification setDescription(String description)
	{
		this.description = description;
		return this;
	}

	public String getTitle()
	{
		return title;
	}

	public SabianNotification setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public String getAction()
	{
		return action;
	}

	public SabianNotification setAction(String action)
	{
		this.action = action;
		return this;
	}

	/**
	 * Only titles are compared, so notifications that differ in description or colour are still
	 * equal; a null title makes this and hashCode throw NullPointerException.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SabianNotification that = (SabianNotification) o;

		return getTitle().equals(that.getTitle());
	}

	@Override
	public int hashCode()
	{
		return getTitle().hashCode();
	}

	@Override
	public String toString()
	{
		return "SabianNotification{" +
				"title='" + title + '\'' +
				", description='" + description + '\'' +
				", buttonText='" + buttonText + '\'' +
				'}';
	}

	/**
	 * Callback invoked with the notification whose button was clicked.
	 */
	public interface OnNotificationActionListener
	{
		void onClick(SabianNotification notification);
	}
}
