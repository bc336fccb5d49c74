/*
 * One radio choice. name is the identity that equals and hashCode use, and title is the text shown
 * and returned as the answer. isChecked and isEnabled are display state, and the adapter attaches
 * the click listener. The single-string constructor uses the title as the name, so items built
 * from a choice string match by that string. The listener is transient, so Gson leaves it out when
 * the item is saved as JSON.
 */
package com.nortatra.uwanjani.surveys.models.questions.radioButton;

import android.view.View;

public class RadioButtonItem
{
	public String name;
	public String title;
	public boolean isChecked;
	/**
	 * The initializer runs for every constructor, so items start enabled unless setEnabled(false)
	 * is called.
	 */
	private boolean isEnabled = true;
	private transient OnItemClickListener onItemClickListener;
	public RadioButtonItem(String title)
	{
		this.title = title;
		this.name = title;
	}
	
	public RadioButtonItem(String name, String title, boolean isChecked)
	{
		this.name = name;
		this.title = title;
		this.isChecked = isChecked;
	}
	
	public RadioButtonItem(String title, boolean isChecked)
	{
		this(title);
		this.isChecked = isChecked;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public RadioButtonItem setName(String name)
	{
		this.name = name;
		return this;
	}
	
	public String getTitle()
	{
		return this.title;
	}
	
	public RadioButtonItem setTitle(String title)
	{
		this.title = title;
		return this;
	}
	
	public boolean isChecked()
	{
		return this.isChecked;
	}
	
	public RadioButtonItem setChecked(boolean checked)
	{
		this.isChecked = checked;
		return this;
	}
	
	public OnItemClickListener getOnItemClickListener()
	{
		return this.onItemClickListener;
	}
	
	public RadioButtonItem setOnItemClickListener(OnItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
		return this;
	}
	
	public RadioButtonItem setEnabled(boolean enabled)
	{
		this.isEnabled = enabled;
		return this;
	}
	
	public boolean isEnabled()
	{
		return this.isEnabled;
	}
	@Override
	public String toString()
	{
		// Appending an empty string turns a null title into the text null instead of throwing.
		return this.title + "";
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		
		RadioButtonItem item = (RadioButtonItem)o;
		// Title and checked state are ignored, so a saved item matches a newly built choice with
		// the same name even when its title or flag differs.
		return getName() != null? getName().equals(item.getName()) : item.getName() == null;
	}
	
	@Override
	public int hashCode()
	{
		return getName() != null? getName().hashCode() : 0;
	}
	
	public interface OnItemClickListener
	{
		public void onClick(RadioButtonItem item, View view, boolean isChecked);
	}
}
