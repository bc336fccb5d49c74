/*
 * Adapter that inflates one radio row per choice and binds each RadioButtonItem to a
 * HolderRadioButton. Before each bind it copies its own click listener onto the item, and the row
 * reports taps through that listener. So setOnItemClickListener must run before rows bind; rows
 * bound earlier send taps nowhere until they are bound again.
 */
package com.nortatra.uwanjani.surveys.models.questions.radioButton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;

import java.util.ArrayList;

public class RadioButtonAdapter extends RecyclerView.Adapter<HolderRadioButton>
{
	private ArrayList<RadioButtonItem> items;
	private RadioButtonItem.OnItemClickListener onItemClickListener;
	
	public RadioButtonAdapter(ArrayList<RadioButtonItem> items)
	{
		this.items = items;
	}
	
	@Override
	public HolderRadioButton onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext())
			                  .inflate(R.layout.holder_question_radio_item, parent, false);
		return new HolderRadioButton(view);
	}
	
	@Override
	public void onBindViewHolder(HolderRadioButton holder, int position)
	{
		RadioButtonItem item = this.items.get(position);
		// This overwrites any listener the item already had with the adapter's, even when the
		// adapter's is null.
		item.setOnItemClickListener(this.onItemClickListener);
		holder.bindItem(item);
	}
	
	@Override
	public int getItemCount()
	{
		return this.items.size();
	}
	
	public RadioButtonAdapter setOnItemClickListener(RadioButtonItem.OnItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
		return this;
	}
}
