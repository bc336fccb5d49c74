package com.nortatra.uwanjani.surveys.models;

/**
 * Wrapper for a parsed array of questions under the results key.
 */
public class SurveyQuestionsData {
	public SurveyQuestion results[];
}
