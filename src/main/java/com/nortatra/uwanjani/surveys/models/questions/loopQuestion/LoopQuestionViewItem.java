/*
 * Holds a plain title and subtitle pair for one list row.
 */
package com.nortatra.uwanjani.surveys.models.questions.loopQuestion;

public class LoopQuestionViewItem {
	public String title;
	public String subTitle;

	public LoopQuestionViewItem(String title, String subTitle) {
		this.title = title;
		this.subTitle = subTitle;
	}
}
