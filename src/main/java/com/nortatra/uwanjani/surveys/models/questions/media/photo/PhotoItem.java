/*
 * Holds one photo for a photo question's list: a string source, an optional Uri, an ID, a flag
 * that says whether the remove icon shows, and a delete listener. Setters return the item so calls
 * can chain. Equality and hash use only the Uri, so two items with the same Uri but different
 * sources are equal, and any two items with null Uris are equal.
 */
package com.nortatra.uwanjani.surveys.models.questions.media.photo;

import android.net.Uri;

import com.dorbevan.utilities.SabianUtilities;

public class PhotoItem
{
	private String source;
	private Uri uri;
	private int ID;
	private OnPhotoItemListener listener;
	private boolean allowAction;
	
	public PhotoItem()
	{
	
	}
	
	public PhotoItem(boolean allowAction)
	{
		this.allowAction = allowAction;
	}
	
	public PhotoItem(boolean allowAction, OnPhotoItemListener listener)
	{
		this.listener = listener;
		this.allowAction = allowAction;
	}
	
	public PhotoItem(Uri uri, boolean allowAction, OnPhotoItemListener listener)
	{
		this(allowAction, listener);
		this.uri = uri;
		// The chained constructor never sets source, so when uri is non-null its string form
		// becomes the source.
		if (SabianUtilities.IsStringEmpty(this.source) && uri != null)
		{
			this.source = uri.toString();
		}
	}
	
	public PhotoItem(String source, boolean allowAction, OnPhotoItemListener listener)
	{
		this(allowAction, listener);
		this.source = source;
	}
	
	public String getSource()
	{
		return this.source;
	}
	
	public PhotoItem setSource(String source)
	{
		this.source = source;
		return this;
	}
	
	public Uri getUri()
	{
		return this.uri;
	}
	
	public PhotoItem setUri(Uri uri)
	{
		this.uri = uri;
		return this;
	}
	
	public int getID()
	{
		return this.ID;
	}
	
	public PhotoItem setID(int ID)
	{
		this.ID = ID;
		return this;
	}
	
	public OnPhotoItemListener getListener()
	{
		return this.listener;
	}
	
	public PhotoItem setListener(OnPhotoItemListener listener)
	{
		this.listener = listener;
		return this;
	}
	
	public boolean isAllowAction()
	{
		return this.allowAction;
	}
	
	public PhotoItem setAllowAction(boolean allowAction)
	{
		this.allowAction = allowAction;
		return this;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		
		PhotoItem item = (PhotoItem)o;
		
		return getUri() != null? getUri().equals(item.getUri()) : item.getUri() == null;
	}
	
	@Override
	public int hashCode()
	{
		// A null Uri hashes to 0, which fits equals treating every null-Uri item as equal.
		return getUri() != null? getUri().hashCode() : 0;
	}
}
