/*
 * Holds a view together with the question object it shows.
 */
package com.nortatra.uwanjani.surveys.models;

import android.view.View;

import com.nortatra.uwanjani.surveys.models.questions.BaseQuestion;

public class SurveyQuestionView {
	public View view;
	public BaseQuestion question;

	public SurveyQuestionView (View view, BaseQuestion question) {
		this.view = view;
		this.question = question;
	}
}
