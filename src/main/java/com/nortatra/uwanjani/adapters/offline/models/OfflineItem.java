/*
 * Models one row of the offline list: an ID, a label, an icon drawable resource, a counter, and an
 * OFFLINE_TYPE that supplies the counter's colour resources. Setters return this for chaining.
 * Equality and hashing use only the ID, so items built with the same ID constant are treated as
 * the same entry.
 */
package com.nortatra.uwanjani.adapters.offline.models;

import com.nortatra.uwanjani.R;

public class OfflineItem
{
	/**
	 * Fixed IDs, one per kind of offline entry; since equals compares only IDs, they identify
	 * items in collections.
	 */
	public static final long OFFLINE_OUTLET_ID = 101;
	public static final long OFFLINE_CHECK_IN_ID = 102;
	public static final long OFFLINE_AUDIT_ID = 103;
	public static final long OFFLINE_ORDER_ID = 104;
	public static final long OFFLINE_CHECKOUT_ID = 105;
	public static final long OFFLINE_REGION_CHECKOUT_ID = 106;
	public static final long OFFLINE_EOD_ID = 107;

	public long counter;
	private long ID;
	private String text;
	/**
	 * Stays -1 when a constructor without an icon is used.
	 */
	private int icon = -1;
	private OFFLINE_TYPE offlineType = OFFLINE_TYPE.NORMAL;

	public OfflineItem()
	{
	}

	public OfflineItem(long ID)
	{
		this.ID = ID;
	}

	public OfflineItem(long ID, String text, int icon)
	{
		this.ID = ID;
		this.text = text;
		this.icon = icon;
	}

	public OfflineItem(String text, int icon)
	{
		this.text = text;
		this.icon = icon;
	}

	public long getID()
	{
		return ID;
	}

	public OfflineItem setID(long ID)
	{
		this.ID = ID;
		return this;
	}

	public String getText()
	{
		return text;
	}

	public OfflineItem setText(String text)
	{
		this.text = text;
		return this;
	}

	public int getIcon()
	{
		return icon;
	}

	public OfflineItem setIcon(int icon)
	{
		this.icon = icon;
		return this;
	}

	public long getCounter()
	{
		return counter;
	}

	public OfflineItem setCounter(long counter)
	{
		this.counter = counter;
		return this;
	}

	public OFFLINE_TYPE getOfflineType()
	{
		return offlineType;
	}

	public OfflineItem setOfflineType(OFFLINE_TYPE offlineType)
	{
		this.offlineType = offlineType;
		return this;
	}

	/**
	 * Derives the type from the current counter, e.g. counter 3 gives DANGER while 0 or a negative
	 * count gives NORMAL; the type is not updated by setCounter, so call this after changing the
	 * counter.
	 */
	public void setOfflineTypeBasedOnCounter()
	{
		offlineType = counter > 0 ? OFFLINE_TYPE.DANGER : OFFLINE_TYPE.NORMAL;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		OfflineItem that = (OfflineItem) o;

		return getID() == that.getID();
	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit ID into an int by XORing its high and low halves, the same scheme
		// Long.hashCode uses, consistent with equals.
		return (int) (getID() ^ (getID() >>> 32));
	}

	public enum OFFLINE_TYPE
	{
		/**
		 * Each constant pairs a text colour resource with a background colour resource, in that
		 * constructor order.
		 */
		NORMAL(R.color.not_counter_normal_text, R.color.not_counter_normal),
		DANGER(R.color.not_counter_danger_text, R.color.not_counter_danger),
		;

		int textColor;
		int bgColor;

		OFFLINE_TYPE(int textColor, int bgColor)
		{
			this.textColor = textColor;
			this.bgColor = bgColor;
		}

		public int getTextColor()
		{
			return textColor;
		}

		public int getBgColor()
		{
			return bgColor;
		}

		@Override
		public String toString()
		{
			return "OFFLINE_TYPE{}";
		}
	}
}
