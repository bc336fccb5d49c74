/*
 * RecyclerView adapter that inflates one photo cell per row and passes each PhotoItem to a
 * PhotoItemHolder to draw. It keeps the caller's list rather than a copy, so rows reflect changes
 * to that list only once the adapter is notified.
 */
package com.nortatra.uwanjani.surveys.models.questions.media.photo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;

import java.util.List;

public class PhotoItemAdapter extends RecyclerView.Adapter<PhotoItemHolder>
{
	private List<PhotoItem> items;
	
	public PhotoItemAdapter(List<PhotoItem> items)
	{
		this.items = items;
	}
	
	@Override
	public PhotoItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext())
			                  .inflate(R.layout.holder_question_photo_item, parent, false);
		return new PhotoItemHolder(view);
	}
	
	@Override
	public void onBindViewHolder(PhotoItemHolder holder, int position)
	{
		PhotoItem item = this.items.get(position);
		holder.loadItem(item);
	}
	
	@Override
	public int getItemCount()
	{
		return this.items.size();
	}
}
