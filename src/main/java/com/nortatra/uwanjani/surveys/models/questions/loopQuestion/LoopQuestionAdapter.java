/*
 * Shows a mixed list in a RecyclerView and picks each row's layout and holder from the entry's
 * runtime class. LoopQuestionView entries get the loop layout and a HolderQuestionLoopView, and
 * LoopQuestionViewItem entries get the list-item layout and a HolderQuestionLoopViewItem.
 * getItemViewType maps an entry to a type code, onCreateViewHolder inflates the layout for that
 * code, and onBindViewHolder casts the holder and the entry back to the matching pair. The adapter
 * keeps the caller's list reference, so the caller and the adapter share the same list.
 */
package com.nortatra.uwanjani.surveys.models.questions.loopQuestion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;

import java.util.ArrayList;

public class LoopQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private ArrayList<Object> content;
	/**
	 * These type codes must differ from each other and from the base class's default type of 0.
	 */
	private static final int LOOP_VIEW_ID = 102;
	private static final int LOOP_ITEM_ID = 101;

	public LoopQuestionAdapter(ArrayList<Object> content) {
		this.content = content;
	}

	@Override
	public int getItemViewType(int position) {
		Object object = content.get(position);
		if (object instanceof LoopQuestionView) {
			return LOOP_VIEW_ID;
		}else if (object instanceof LoopQuestionViewItem) {
			return LOOP_ITEM_ID;
		} else {
			// Other entry classes fall back to the base adapter's default type code.
			return super.getItemViewType(position);
		}
	}
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		RecyclerView.ViewHolder viewHolder = null;
		switch (viewType){
			case LOOP_VIEW_ID:
				View view = inflater.inflate(
						R.layout.holder_question_loop_item,
						parent,
						false);
				viewHolder = new HolderQuestionLoopView(context, view);
				break;
			case LOOP_ITEM_ID:
				View itemView = inflater.inflate(R.layout.holder_question_loop_item_list_item,
						parent,
						false);
				viewHolder = new HolderQuestionLoopViewItem(itemView);
				break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// The type is read from the holder rather than worked out again from content, so the cast
		// below matches the holder that onCreateViewHolder built.
		int viewType = holder.getItemViewType();
		switch (viewType) {
			case LOOP_VIEW_ID:
				bindLoopView((HolderQuestionLoopView) holder, position);
				break;
			case LOOP_ITEM_ID:
				bindLoopViewItem((HolderQuestionLoopViewItem) holder, position);
				break;
		}
	}
	private void bindLoopView(HolderQuestionLoopView holderQuestionLoopView, int position) {
		// The cast relies on the entry at this position still being the class that gave this view
		// type.
		holderQuestionLoopView.bind((LoopQuestionView) content.get(position));
	}
	private void bindLoopViewItem(HolderQuestionLoopViewItem holderQuestionLoopViewItem, int position) {
		holderQuestionLoopViewItem.loadDetails((LoopQuestionViewItem) content.get(position));
	}
	@Override
	public int getItemCount() {
		return content.size();
	}

}
