/*
 * Holds one drawer menu entry: its text, an image resource, a click listener and notification
 * state made of a counter, a type and a flag. Setters return the item so calls can be chained, and
 * setting a counter or a type also switches the notification flag on. copyChangesTo merges into
 * another item only the fields that are set, treating empty text, a counter of -1, a null type or
 * listener, and NO_IMAGE_RES as unset. Equality and hashing use only ID, so list lookups such as
 * indexOf in DrawerMenuGroupSource.addItem find an item by its ID.
 */
package com.nortatra.uwanjani.adapters.drawer.models;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;

public class DrawerMenuItem {

	protected String text;
	public String ID;
	protected int image;
	/**
	 * -1 marks the counter as unset; copyChangesTo skips any counter that is not above -1.
	 */
	protected long notificationCounter = -1;
	protected NOTIFICATION_TYPE notificationType;
	protected boolean hasNotification;
	/**
	 * Marks an item with no image; copyChangesTo never copies this value over a real image.
	 */
	public static final int NO_IMAGE_RES = -1;
	protected DrawerItemClickListener onItemClickListener;

	public DrawerMenuItem() {
		image = NO_IMAGE_RES;
	}

	public DrawerMenuItem(String ID) {
		image = NO_IMAGE_RES;
		this.ID = ID;
	}

	/**
	 * The ID of the this object is the text
	 */
	public DrawerMenuItem(String text, int image) {
		// ID and text start equal, but setText later changes only the text, so the ID keeps the
		// original value.
		this.ID = this.text = text;
		this.image = image;
	}

	public DrawerMenuItem(String text, int image, DrawerItemClickListener onItemClickListener) {
		this(text, image);
		this.onItemClickListener = onItemClickListener;
	}

	public DrawerMenuItem setOnItemClickListener(DrawerItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		return this;
	}


	public String getText() {
		return text;
	}

	public DrawerMenuItem setText(String text) {
		this.text = text;
		return this;
	}

	public int getImage() {
		return image;
	}

	public DrawerMenuItem setImage(int image) {
		this.image = image;
		return this;
	}

	public DrawerItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public DrawerMenuItem setDrawerItemClickListener(DrawerItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		return this;
	}

	public DrawerMenuItem setID(String ID) {
		this.ID = ID;
		return this;
	}

	public DrawerMenuItem setNotificationType(NOTIFICATION_TYPE notificationType) {
		this.notificationType = notificationType;
		// Setting a type always marks the item as having a notification, even if the flag was
		// false before.
		setHasNotification(true);
		return this;
	}

	public NOTIFICATION_TYPE getNotificationType() {
		return notificationType;
	}

	public long getNotificationCounter() {
		return notificationCounter;
	}

	public DrawerMenuItem setNotificationCounter(long notificationCounter) {
		this.notificationCounter = notificationCounter;
		// Like setNotificationType, a counter switches the notification flag on, so a counter of 0
		// still marks the item.
		setHasNotification(true);
		return this;
	}

	/**
	 * Sets notificationType to DANGER if notificationCounter is greater
	 * than 0. Otherwise its set to NORMAL
	 */
	public void setNotificationTypeFromCounter() {
		// A counter of 3 gives DANGER, while 0 or the unset -1 gives NORMAL; the notification flag
		// is left as it is.
		notificationType = notificationCounter > 0 ? NOTIFICATION_TYPE.DANGER : NOTIFICATION_TYPE.NORMAL;
	}

	public boolean isHasNotification() {
		return hasNotification;
	}

	public DrawerMenuItem setHasNotification(boolean hasNotification) {
		this.hasNotification = hasNotification;
		return this;
	}

	public void copyChangesTo(DrawerMenuItem itemToChange) {
		String text = getText();
		long counter = getNotificationCounter();
		NOTIFICATION_TYPE notificationType = getNotificationType();
		int image = getImage();
		DrawerItemClickListener onItemClickListener = getOnItemClickListener();
		boolean hasNotification = isHasNotification();

		if (!SabianUtilities.IsStringEmpty(text))
			itemToChange.setText(text);

		// The flag is copied first, but the counter and type setters below set it to true again: a
		// source with the flag false and counter 5 leaves the target with the flag true.
		itemToChange.setHasNotification(hasNotification);

		if (counter > -1)
			itemToChange.setNotificationCounter(counter);

		if (notificationType != null)
			itemToChange.setNotificationType(notificationType);

		if (onItemClickListener != null)
			itemToChange.setDrawerItemClickListener(onItemClickListener);

		if (image != NO_IMAGE_RES)
			itemToChange.setImage(image);

	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing classes means a subclass instance never equals a plain DrawerMenuItem with the
		// same ID.
		if (o == null || getClass() != o.getClass()) return false;

		DrawerMenuItem that = (DrawerMenuItem) o;

		// Two items with null IDs count as equal, and hashCode gives them 0 to match.
		return ID != null ? ID.equals(that.ID) : that.ID == null;
	}

	@Override
	public int hashCode() {
		return ID != null ? ID.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "DrawerMenuItem{" +
				"text='" + text + '\'' +
				", notificationCounter=" + notificationCounter +
				", notificationType=" + notificationType +
				", hasNotification=" + hasNotification +
				", ID='" + ID + '\'' +
				'}';
	}

	/**
	 * Each constant pairs a text colour resource with a background colour resource.
	 */
	public enum NOTIFICATION_TYPE {
		NORMAL(R.color.not_counter_normal_text, R.color.not_counter_normal),
		DANGER(R.color.not_counter_danger_text, R.color.not_counter_danger);

		int bgColor;
		int textColor;

		/**
		 * The text colour comes first, so the constants above list text colour, then background.
		 */
		private NOTIFICATION_TYPE(int textColor, int bgColor) {
			this.textColor = textColor;
			this.bgColor = bgColor;
		}

		public int getTextColor() {
			return textColor;
		}

		public int getBgColor() {
			return bgColor;
		}

		@Override
		public String toString() {
			// Both constants print the same string, so DrawerMenuItem.toString cannot show which
			// type is set; name() tells them apart.
			return "NOTIFICATION_TYPE{}";
		}
	}
}
