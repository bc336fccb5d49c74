/*
 * Pairs a loop collection result with a close listener as one entry in the adapter's list. At
 * construction the response list is taken from the result. setLoopResults can replace it later and
 * returns this so calls can be chained.
 */
package com.nortatra.uwanjani.surveys.models.questions.loopQuestion;

import androidx.annotation.NonNull;

import com.nortatra.uwanjani.surveys.models.questions.utilities.SubQuestionResponse;

import java.util.ArrayList;

public class LoopQuestionView {
	private ArrayList<SubQuestionResponse> loopResults;
	private OnCloseItemListener onCloseItemListener;
	private LoopCollectionResult collectionResult;

	public LoopQuestionView(LoopCollectionResult result,
	                        OnCloseItemListener listener) {
		this.onCloseItemListener = listener;
		this.collectionResult = result;
		// If the result is null, loopResults stays null until setLoopResults is called.
		if (result != null) this.loopResults = result.getResultList();
	}

	public ArrayList<SubQuestionResponse> getLoopResults() {
		return loopResults;
	}

	public OnCloseItemListener getOnCloseItemListener() {
		return onCloseItemListener;
	}

	public LoopQuestionView setLoopResults(@NonNull ArrayList<SubQuestionResponse> loopResults) {
		this.loopResults = loopResults;
		return this;
	}

	public LoopCollectionResult getCollectionResult() {
		return collectionResult;
	}

	/**
	 * The callback receives the entry that is being closed.
	 */
	public interface OnCloseItemListener {
		void onClose(LoopQuestionView loopQuestionView);
	}
}
