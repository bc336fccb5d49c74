/*
 * Row view for one radio choice. bindItem shows the item's title and checked state and keeps a
 * local checked flag. A tap on the row container toggles that flag and reports the new state to
 * the item's click listener. The item's enabled flag drives both the button and the container, and
 * disabled rows get a dimmed label color.
 */
package com.nortatra.uwanjani.surveys.models.questions.radioButton;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;

public class HolderRadioButton extends RecyclerView.ViewHolder
{
	private RadioButton rb_RadioButton;
	private TextView txt_Label;
	private ViewGroup vg_MainContainer;
	private ColorStateList labelDefaultColors;
	private boolean isChecked;

	public HolderRadioButton(View itemView)
	{
		super(itemView);
		isChecked = false;
		this.rb_RadioButton = itemView.findViewById(R.id.rb_HolderQuestionRadioButtonItem);
		this.txt_Label = itemView.findViewById(R.id.sct_HolderQuestionRadioButtonText);
		// Saved once so that an enabled row can get back the theme colors after the same recycled
		// view was dimmed.
		this.labelDefaultColors = this.txt_Label.getTextColors();
		this.vg_MainContainer = itemView.findViewById(R.id.ll_HolderQuestionRadioItemContainer);
	}

	public void bindItem(RadioButtonItem item)
	{
		// The button's check is posted, so it lands after this bind returns, while the local flag
		// below is set at once.
		this.rb_RadioButton.post(() ->
		{
			rb_RadioButton.setChecked(item.isChecked());
		});
		isChecked = item.isChecked();
		this.txt_Label.setText(item.getTitle());

		View.OnClickListener listener = (view ->
		{
			// Toggling instead of forcing true lets a second tap on the checked row clear it. Only
			// the view and the local flag change here; item.isChecked is left to the listener.
			if (isChecked)
			{
				rb_RadioButton.setChecked(false);
				isChecked = false;
			}
			else
			{
				rb_RadioButton.setChecked(true);
				isChecked = true;
			}

			if (item.getOnItemClickListener() != null)
			{
				item.getOnItemClickListener().onClick(item, rb_RadioButton, this.isChecked);
			}
		});
		this.vg_MainContainer.setOnClickListener(listener);
		this.rb_RadioButton.setEnabled(item.isEnabled());
		this.vg_MainContainer.setEnabled(item.isEnabled());
		
		// Both branches set the color so a recycled row never keeps the dimmed color from a
		// disabled item.
		if (!item.isEnabled())
		{
			int color = ContextCompat.getColor(this.itemView.getContext(), R.color.question_text_box_disabled);
			this.txt_Label.setTextColor(color);
		}
		else
		{
			this.txt_Label.setTextColor(labelDefaultColors);
		}
	}

}
