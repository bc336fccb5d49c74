/*
 * Question model filled from server JSON, with int flags where 1 means true and the getters turn
 * them into booleans. Nested subQuestions and loopQuestions hold child questions, and skip
 * conditions and filters steer what is shown. Equality and hashing use QuestionID only, while
 * sorting uses number, so the media questions Survey adds with very large numbers sort last. Date
 * limits come either as fixed ISO dates or as day counts around today, and the date getters parse
 * them into Joda LocalDate values.
 */
package com.nortatra.uwanjani.surveys.models;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianBase;
import com.nortatra.uwanjani.surveys.helpers.SurveyConfig;
import com.nortatra.uwanjani.surveys.models.utilities.SurveyFilter;
import com.nortatra.uwanjani.surveys.models.utilities.SurveySkipRuleCondition;

import org.joda.time.LocalDate;

public class SurveyQuestion extends SabianBase implements Comparable<SurveyQuestion> {
	public int localID = -1;

	private static final double NO_LOCATION = 0.0;

	public long ControlID;

	public long QuestionID;

	public long QuestionnaireID;

	@SerializedName (value = "RegionID")
	public long regionID = -1;

	@SerializedName (value = "Question")
	public String title;

	public String ControlType;

	public int IsUnique;

	public int IsTextOnly;

	/**
	 * Matches any character that is not a letter, whitespace, plus, underscore or hyphen.
	 */
	public String textOnlyFilterRegex = "[^a-zA-Z\\s+_-]";

	public int IsNumeric;

	/**
	 * Applies only when IsNumeric is 1; allowsDecimal and allowsSignedNumbers check both fields.
	 */
	public int IsAllowDecimals = 1;

	public int IsAllowSignedNumbers = 1;

	public boolean mustBeUrl;

	@SerializedName (value = "AnswerValue")
	public String AnswerValue;

	@SerializedName (value = "Answers")
	public String choices[];

	public int CkOther;

	public int IsRequired;

	@SerializedName (value = "Number")
	public int number;

	public int IsFilter;

	public int ParentQuestionID;

	@SerializedName (value = "QuestionDueDateExpiry")
	public int daysBeforeReminder;

	@SerializedName(value = "HasSkipRule")
	public boolean hasSkipRule;

	public int LimitDigits;

	@SerializedName(value = "Filters")
	public SurveyFilter[] filters;

	@SerializedName (value = "SUB_QUIZ")
	public SurveyQuestion subQuestions[];

	@SerializedName (value = "LoopQuestions")
	public SurveyQuestion loopQuestions[];

	/**
	 * Is this the question that has specific skip conditions?
	 */
	@SerializedName (value = "SkipConditions")
	public SurveySkipRuleCondition skipConditions[];

	public SurveyResponse response;

	public String UniqueAnswers[];

	/**
	 * Is this question media only? It is not coming from the server. But, set to true for questions that allow photo or audio (or other media questions) only
	 */
	public boolean isMedia;

	/**
	 * Tells us whether this is a question whose answer is respondent name?
	 */
	public boolean isRespondent;

	/**
	 * Does this question have any questions under it?
	 */
	public boolean isParent;

	/**
	 * Tells us whether this question has sub or loop questions
	 */
	public boolean isMainQuestion = true;

	/**
	 * Whether this question is a child of another question
	 */
	public boolean isChild;

	public boolean allowMediaSelectionFromGallery;

	public boolean isAllowMediaSelectionFromGallery () {
		return allowMediaSelectionFromGallery;
	}

	public SurveyQuestion setAllowMediaSelectionFromGallery (boolean allowMediaSelectionFromGallery) {
		this.allowMediaSelectionFromGallery = allowMediaSelectionFromGallery;
		return this;
	}

	public int getDaysBeforeReminder() {
		return daysBeforeReminder;
	}

	/**
	 * Tells us whether this question is enabled
	 */
	public boolean isEnabled = true;

	public boolean isNumeric () {
		return IsNumeric == 1;
	}

	public boolean allowsDecimal () {
		// With IsNumeric 0 this returns false even though IsAllowDecimals starts at 1.
		return isNumeric () && IsAllowDecimals == 1;
	}

	public boolean allowsSignedNumbers () {
		return isNumeric () && IsAllowSignedNumbers == 1;
	}

	public boolean isUnique () {
		return IsUnique == 1;
	}

	public String[] getChoices () {
		return choices;
	}

	public boolean hasSpecifyOther () {
		return CkOther == 1;
	}

	public boolean isRequired() {
		return IsRequired == 1;
	}

	public SurveyQuestion setIsRequired (boolean isRequired) {
		IsRequired = isRequired ? 1 : 0;
		return this;
	}

	public boolean hasSkipRule() {
		return hasSkipRule;
	}

	public boolean hasLimit() {
		// Zero or a negative value means no digit limit.
		return LimitDigits > 0;
	}

	public SurveyQuestion setLocalID (int ID) {
		this.localID = ID;
		return this;
	}

	public boolean hasFilter() {
		return filters != null && filters.length > 0;
	}

	public int getLimitDigits() {
		return LimitDigits;
	}

	public boolean isTextOnly () {
		return IsTextOnly == 1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SurveyQuestion that = (SurveyQuestion) o;

		// Two questions with the same QuestionID are equal even if every other field differs, e.g.
		// two media questions whose IDs both come from their ControlIDs.
		return QuestionID == that.QuestionID;
	}

	@Override
	public int hashCode () {
		// Folds the long into an int by XORing its high and low 32 bits, so it stays consistent
		// with equals.
		return (int) (QuestionID ^ (QuestionID >>> 32));
	}

	public SurveyQuestion setIsRespondent (boolean isRespondent) {
		this.isRespondent = isRespondent;
		return this;
	}

	public SurveyQuestion setMustBeUrl (boolean mustBeUrl) {
		this.mustBeUrl = mustBeUrl;
		return this;
	}

	/**
	 * The folder to store the photo when captured
	 */
	public String urlStorageFolder = "";
	public SurveyQuestion setUrlStorageFolder (String urlStorageFolder) {
		this.urlStorageFolder = urlStorageFolder;
		return this;
	}

	public SurveySkipRuleCondition[] getSkipConditions () {
		return skipConditions;
	}

	public boolean isMainQuestion () {
		return isMainQuestion;
	}

	public SurveyQuestion setMainQuestion (boolean isMainQuestion) {
		this.isMainQuestion = isMainQuestion;
		return this;
	}

	public boolean hasSubQuestions () {
		return subQuestions != null && subQuestions.length > 0;
	}

	@Deprecated
	public double longitude = NO_LOCATION, latitude = NO_LOCATION;

	@Deprecated
	public SurveyQuestion setLongitude(double longitude) {
		this.longitude = longitude;
		return this;
	}

	@Deprecated
	public SurveyQuestion setLatitude(double latitude) {
		this.latitude = latitude;
		return this;
	}

	@Deprecated
	public boolean hasLocation() {
		// Only the exact point 0.0, 0.0 counts as no location.
		return !(latitude == NO_LOCATION && longitude == NO_LOCATION);
	}

	public SurveyQuestion setEnabled (boolean enabled) {
		isEnabled = enabled;
		return this;
	}

	public boolean isSkipped = false;
	public SurveyQuestion setSkipped (boolean skipped) {
		isSkipped = skipped;
		return this;
	}

	public static final int NoControlID = 0;

	public static final int DEFAULT_MAXIMUM_PHOTOS = 10;

	public int MaximumPhotos = DEFAULT_MAXIMUM_PHOTOS;

	public int getMaximumPhotos () {
		// A zero or negative limit falls back to 10.
		return MaximumPhotos <= 0 ? DEFAULT_MAXIMUM_PHOTOS : MaximumPhotos;
	}

	public String MaximumDate;

	public String MinimumDate;

	/**
	 * -1 means no limit, so 0 is a real limit of today itself; the same holds for MinimumDays.
	 */
	public int MaximumDays = -1;

	public int MinimumDays = -1;

	public LocalDate getMaximumDate() {
		if (SabianUtilities.IsStringEmpty(MaximumDate)) return null;
		try {
			// Expects ISO text such as 2020-01-31; bad text is logged and treated as no limit.
			return LocalDate.parse(MaximumDate);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public LocalDate getMinimumDate() {
		if (SabianUtilities.IsStringEmpty(MinimumDate)) return null;
		try {
			return LocalDate.parse(MinimumDate);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean needsDateValidation () {
		// Parses both date strings on each call.
		return getMaximumDate() != null || getMinimumDate() != null || hasMaximumDays() || hasMinimumDays();
	}

	public boolean hasMaximumDays () {
		return MaximumDays > -1;
	}

	public boolean hasMinimumDays () {
		return MinimumDays > -1;
	}

	public LocalDate getMinimumDateBasedOnDays () {
		if (!hasMinimumDays()) return null;
		// Counts back from the device's current date, e.g. MinimumDays 7 gives the date a week
		// ago.
		return LocalDate.now().minusDays(MinimumDays);
	}

	public LocalDate getMaximumDateBasedOnDays () {
		if (!hasMaximumDays()) return null;
		return LocalDate.now().plusDays(MaximumDays);
	}

	public boolean isMediaQuestion () {
		if (SabianUtilities.IsStringEmpty (ControlType)) return false;

		// Exact, case-sensitive match against the configured media control types.
		for (String controlType : SurveyConfig.MEDIA_CONTROL_TYPES) {
			if (controlType.equals (ControlType)) return true;
		}

		return false;
	}

	public boolean isSubOrLoopQuestion () {
		if (SabianUtilities.IsStringEmpty (ControlType)) return false;

		for (String controlType : SurveyConfig.SUB_QUESTION_CONTROL_TYPES) {
			if (controlType.equals (ControlType)) return true;
		}

		return false;
	}

	public boolean isLoopQuestion () {
		// Narrower than isSubOrLoopQuestion, which checks the configured list rather than one
		// name.
		return !SabianUtilities.IsStringEmpty (ControlType) && ControlType.equals ("LoopQuestion");
	}

	public boolean isSubQuestion () {
		return !SabianUtilities.IsStringEmpty (ControlType) && ControlType.equals ("SubQuestion");
	}

	public void createNewResponse() {
		// Replaces any earlier response and links the new one back to this question.
		response = new SurveyResponse();
		response.setQuestion (this);
	}

	@Override
	public int compareTo(SurveyQuestion s) {
		// Orders by number only, so questions with the same number compare as 0 even when they are
		// not equal.
		return Integer.compare(number, s.number);
	}
}
