/*
 * Holds one questionnaire question as Gson reads it, where field names or @SerializedName keys
 * match the JSON, together with transient state for loading the question's choices from a URL.
 * Integer flags such as IsRequired, IsNumeric, IsUnique, CkOther and SKIP_RULE count as true only
 * when equal to 1; boolean getters read them and fluent setters write them, each returning this so
 * calls chain. A skip rule pairs SKIP_TO_QUIZ_NUMBER, the target question numbers, with
 * SKIP_RULE_CONDITION, the answer values that trigger it. Equality and hashing depend only on
 * QuestionID.
 */
package com.nortatra.uwanjani.marketInformation.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem;
import com.nortatra.uwanjani.marketInformation.questions.MarketInformationBaseQuestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MarketInformationQuestion {
    /**
     * Starts at -1 until setLocalID is called; equals and hashCode ignore it.
     */
    public int localID = -1;
    /**
     * Filled from the JSON key SUB_QUIZ with nested questions of this same type.
     */
    @SerializedName("SUB_QUIZ")
    public MarketInformationQuestion [] subQuestions;

    public int ParentQuestionID;
    public int ParentLocQuized;
    public HashMap<String, String[]> ChildAnswers;
    public String Name;
    public int ChildLocQuized;
    public int Mutate;
    public String SendRouteEmail;
    public String Sections;
    /**
     * Defaults to 0, the same value as NoControlID.
     */
    public long ControlID = 0;
    public int QuestionnaireID;
    public String[] SECTION_FROM;
    public String[] SECTION_TO;
    public String ControlType;
    public int IsFilter;
    public int IsNumeric;
    public int IsUnique;
    public int LimitDigits;
    public int IsRequired;
    public int SKIP_RULE;
    public String[] SKIP_TO_QUIZ_NUMBER;
    public String[] SKIP_RULE_CONDITION;
    public long QuestionID;
    public int CkHowMany;

    public int CkOther;
    public String CkOtherText;
    public String CKOtherHint;
    /**
     * Filled from the JSON key "Answers"; setChoices and addChoice replace this array with a new
     * one.
     */
    @SerializedName("Answers")
    public String[] choices;

    @SerializedName("Question")
    public String title;

    public String Hint;
    /**
     * Private but not transient, so Gson still reads and writes it; reached through isHidden and
     * setHidden.
     */
    private boolean isHidden;
    public boolean isMedia = false;
    public boolean isRespondent = false;
    public ArrayList<SpinnerItem> selectionItems;

    public MarketInformationResponse response;
    public MarketInformationResponseMedia [] responseMedia;
    public String [] UniqueAnswers;

    /**
     * Gson skips transient fields, so the context, choices URL and URL parameters never come from
     * or go into JSON.
     */
    private transient Context context;
    private transient String choicesUrl;
    /**
     * Starts as an empty map, so getUrlParams returns null only after setUrlParams(null).
     */
    private transient HashMap<String, String> urlParams = new HashMap<>();
    private OnChoicesItemsLoadListener onChoicesItemsLoadListener;

    /**
     * Callbacks for loading choice items: one receives the URL parameter map before loading, one
     * the raw data on success, one an error message and code on failure, and each gets the
     * MarketInformationBaseQuestion involved.
     */
    public interface OnChoicesItemsLoadListener{
        void onBeforeLoaded(HashMap<String, String> urlParams, MarketInformationBaseQuestion question );
        void onDataLoaded(String data, MarketInformationBaseQuestion question);
        void onDataError(String error, int code, MarketInformationBaseQuestion question);
    }

    public boolean isNumeric(){
        return this.IsNumeric == 1;
    }
    public boolean isUnique(){return this.IsUnique == 1;}

    public String[] getChoices() {
        return choices;
    }
    public boolean hasSpecifyOther(){
        return CkOther == 1;
    }
    public MarketInformationQuestion setHasSpecifyOther(boolean value){
        this.CkOther = value ? 1 : 0;
        return this;
    }
    public boolean isRequired() {
        return IsRequired == 1;
    }
    public MarketInformationQuestion setIsRequired(boolean value){
        this.IsRequired = value ? 1 : 0;
        return this;
    }
    public boolean hasSkipRule(){
        return SKIP_RULE == 1;
    }
    /**
     * Sets SKIP_RULE to 1, then copies the targets into a list, appends quizNum and stores a new
     * array; a null array counts as empty and duplicates are kept, so ["5"] plus "9" gives
     * ["5","9"].
     */
    public MarketInformationQuestion addSkipRule(String quizNum){
        setHasSkipRule(true);
        ArrayList<String> tmpSkipTo = new ArrayList<>();
        if (SKIP_TO_QUIZ_NUMBER != null)
            tmpSkipTo.addAll(Arrays.asList(this.SKIP_TO_QUIZ_NUMBER));
        tmpSkipTo.add(quizNum);
        SKIP_TO_QUIZ_NUMBER = tmpSkipTo.toArray(new String[tmpSkipTo.size()]);
        return this;
    }
    public MarketInformationQuestion setHasSkipRule(boolean hasSkipRule){
        this.SKIP_RULE = hasSkipRule ? 1 : 0;
        return this;
    }
    /**
     * Only the first target is used: ["7","9"] gives 7, and a null or empty array gives -1; text
     * that is not an integer makes Integer.parseInt throw NumberFormatException.
     */
    public int getSkipToQuizNumber(){
        if(this.SKIP_TO_QUIZ_NUMBER == null) return -1;
        if(this.SKIP_TO_QUIZ_NUMBER.length <= 0) return -1;
        return Integer.parseInt(this.SKIP_TO_QUIZ_NUMBER[0]);
    }
    /**
     * Overwrites only the first target and does nothing on a null or empty array, so at least one
     * target must be added with addSkipRule first.
     */
    public void setSkipToQuizNumber(int quizNumber){
        if(this.SKIP_TO_QUIZ_NUMBER == null) return;
        if(this.SKIP_TO_QUIZ_NUMBER.length <= 0) return;
        this.SKIP_TO_QUIZ_NUMBER[0] = "" + quizNumber;
    }
    /**
     * True only if value equals one of the conditions by String.equals, which is case-sensitive;
     * no conditions means no skip.
     */
    public boolean canSkip(final String value){
        if(this.SKIP_RULE_CONDITION == null) return false;
        if(this.SKIP_RULE_CONDITION.length <= 0) return false;
        List<String> conditions = Arrays.asList(this.SKIP_RULE_CONDITION);
        return conditions.contains(value);
    }
    /**
     * Uses the same copy-and-append step as addSkipRule but leaves SKIP_RULE unchanged, so a
     * condition alone does not switch the rule on.
     */
    public MarketInformationQuestion addSkipCondition(final String value){
        ArrayList<String> tmpSkipConditions = new ArrayList<>();
        if(this.SKIP_RULE_CONDITION != null)
            tmpSkipConditions.addAll(Arrays.asList(this.SKIP_RULE_CONDITION));
        tmpSkipConditions.add(value);
        this.SKIP_RULE_CONDITION = tmpSkipConditions.toArray(new String[]{});
        return this;
    }
    /**
     * Zero or a negative LimitDigits means no digit limit.
     */
    public boolean hasLimit(){ return LimitDigits > 0;}
    public MarketInformationQuestion setLocalID(int id){
        this.localID = id;
        return this;
    }
    public int getLimitDigits() {
        return LimitDigits;
    }
    public static final int NoControlID = 0;
    /**
     * Only QuestionID is compared, so two questions with the same ID are equal however much their
     * other fields differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MarketInformationQuestion question = (MarketInformationQuestion) o;

        if (QuestionID != question.QuestionID) return false;


        return true;
    }
    public MarketInformationQuestion setIsRespondent(boolean isRespondent) {
        this.isRespondent = isRespondent;
        return this;
    }

    /**
     * Folds the 64-bit ID into 32 bits by XORing its high and low halves, matching equals;
     * QuestionID 5 gives 5.
     */
    @Override
    public int hashCode() {
        return (int) (QuestionID ^ (QuestionID >>> 32));
    }


    public MarketInformationQuestion setName(String name) {
        this.Name = name;
        return this;
    }

    public MarketInformationQuestion setControlID(long controlID) {
        this.ControlID = controlID;
        return this;
    }

    public MarketInformationQuestion setTitle(String title) {
        this.title = title;
        return this;
    }


    /**
     * These int setters store the raw value, and the getters treat only 1 as true, so a value of 2
     * reads as false.
     */
    public MarketInformationQuestion setIsFilter(int isFilter) {
        IsFilter = isFilter;
        return this;
    }

    public MarketInformationQuestion setIsNumeric(int isNumeric) {
        IsNumeric = isNumeric;
        return this;
    }

    public MarketInformationQuestion setIsUnique(int isUnique) {
        IsUnique = isUnique;
        return this;
    }

    public MarketInformationQuestion setIsRequired(int isRequired) {
        IsRequired = isRequired;
        return this;
    }


    public MarketInformationQuestion setControlType(String controlType) {
        ControlType = controlType;
        return this;
    }

    public MarketInformationQuestion setQuestionID(long questionID) {
        QuestionID = questionID;
        return this;
    }


    public MarketInformationQuestion setResponse(MarketInformationResponse response) {
        this.response = response;
        return this;
    }

    /**
     * Copies the list into a new array, so later changes to the list do not reach choices; a null
     * list throws on toArray.
     */
    public MarketInformationQuestion setChoices(ArrayList<String> choices) {
        this.choices = choices.toArray(new String[choices.size()]);
        return this;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public MarketInformationQuestion setHidden(boolean hidden) {
        isHidden = hidden;
        return this;
    }

    public MarketInformationQuestion setMedia(boolean isMedia) {
        this.isMedia = isMedia;
        return this;
    }

    /**
     * Rebuilds choices with one more entry through setChoices; a null array counts as empty, so
     * the first call gives a one-element array.
     */
    public MarketInformationQuestion addChoice(String choice) {
        ArrayList<String> tmpChoices = new ArrayList<>();
        if (choices != null)
            tmpChoices.addAll(Arrays.asList(choices));
        tmpChoices.add(choice);
        return setChoices(tmpChoices);
    }
    /**
     * Creates selectionItems on first use; before that the list is null.
     */
    public MarketInformationQuestion addSelectionItem(SpinnerItem spinnerItem){
        if(selectionItems == null) selectionItems = new ArrayList<>();
        selectionItems.add(spinnerItem);
        return this;
    }
    public MarketInformationQuestion addSelectionItem(int index, String value){
        return addSelectionItem(new SpinnerItem(index, value));
    }

    public Context getContext() {
        return context;
    }

    public MarketInformationQuestion setContext(Context context) {
        this.context = context;
        return this;
    }

    public String getChoicesUrl() {
        return choicesUrl;
    }

    public MarketInformationQuestion setChoicesUrl(String choicesUrl) {
        this.choicesUrl = choicesUrl;
        return this;
    }

    public HashMap<String, String> getUrlParams() {
        return urlParams;
    }

    /**
     * Keeps the caller's map itself rather than a copy, so later edits to that map change this
     * question's parameters.
     */
    public MarketInformationQuestion setUrlParams(HashMap<String, String> urlParams) {
        this.urlParams = urlParams;
        return this;
    }

    public MarketInformationQuestion.OnChoicesItemsLoadListener getOnChoicesItemsLoadListener() {
        return onChoicesItemsLoadListener;
    }

    public MarketInformationQuestion setOnChoicesItemsLoadListener(MarketInformationQuestion.OnChoicesItemsLoadListener onChoicesItemsLoadListener) {
        this.onChoicesItemsLoadListener = onChoicesItemsLoadListener;
        return this;
    }
    public MarketInformationQuestion setCkOtherText(String otherText){
        this.CkOtherText = otherText;
        return this;
    }
    public MarketInformationQuestion setCKOtherHint(String hint) {
        this.CKOtherHint = hint;
        return this;
    }
    public MarketInformationQuestion setHint(String hint){
        Hint = hint;
        return this;
    }
}
