/*
 * Represents one survey question on screen. It holds the answer strings and state flags, checks
 * them, and turns them into the SurveyResponse stored on its SurveyQuestion. The constructors seed
 * the answer fields from any saved response and take the question ID from ControlID; subclasses
 * add rendering and binding and can extend hasValidAnswer. For submission, hasValidAnswer reports
 * problems through errorMessage, buildSurveyAnswer replaces question.response and may store unique
 * answers through onBeforeSubmit, and buildSurveyMedia attaches media URIs. The activity is held
 * weakly and supplies the application context to the location, settings and unique-answer helpers.
 */
package com.nortatra.uwanjani.surveys.models.questions;

import android.view.ViewGroup;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.NortatraLocationHelper;
import com.nortatra.uwanjani.helpers.UwanjaniSettings;
import com.nortatra.uwanjani.structures.SabianAppSettings;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.surveys.helpers.UniqueAnswersHelper;
import com.nortatra.uwanjani.surveys.models.Survey;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.SurveyQuestionView;
import com.nortatra.uwanjani.surveys.models.SurveyResponse;
import com.nortatra.uwanjani.surveys.models.SurveyResponseMedia;
import com.nortatra.uwanjani.surveys.models.questions.utilities.BaseQuestionHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDateTime;

public abstract class BaseQuestion implements Comparable<BaseQuestion> {


    public interface OnQuestionsLoadedListener{
        void onLoaded(ViewGroup view);
    }
    
    /**
     * Stays -1 unless the constructor sees a non-zero ControlID or setQuestionID is called.
     * equals, hashCode and the unique-answer lookups all key on it.
     */
    private long questionID = -1;
    protected long questionnaireID = -1;
    /**
     * A weak reference does not keep the activity alive, so getActivity returns null once the
     * activity has been collected.
     */
    private WeakReference<SabianActivity> activityReference;
    protected String answer;
    private ArrayList<String> uniqueDataList;
    /**
     * Media URIs, turned into one SurveyResponseMedia each by buildSurveyMedia. It starts as an
     * empty list.
     */
    protected ArrayList<String> mediaData = new ArrayList<>();
    /**
     * -1 means no outlet, as hasAnOutlet checks, so 0 counts as an outlet.
     */
    protected long outletID = -1;
    protected OnQuestionsLoadedListener onQuestionsLoadedListener;
    
    protected int number;
    protected String otherAnswer;
    protected String subAnswer;
    protected String date;
    protected boolean isLocal = true;
    protected boolean isDraft = false;
    protected boolean hasRespondent = false;
    protected boolean isMedia = false;
    protected boolean isSkippable = true;
    /**
     * Passed to both the unique-answer lookup and the unique-answer save.
     */
    private boolean isSub = false;
    protected boolean isSkipped = false;
    protected boolean isView = false;
    protected boolean isPreview = false;
    protected SurveyQuestion question;
    protected LinkedHashMap<Integer,SurveyQuestionView> views;
    protected ArrayList<BaseQuestion> questions;
    protected Survey survey;
    protected String UserID;
    protected String errorMessage;
    
    
    protected BaseQuestion(){
        
    }
    /**
     * Copies answer and otherAnswer only when the saved values are non-empty, so with no saved
     * answer they stay null rather than empty text. A ControlID of 0 leaves questionID at -1. The
     * question must not be null, because its response is read at once.
     */
    protected BaseQuestion(SabianActivity activity, SurveyQuestion question){

        setActivity(activity);

        this.question = question;
        SurveyResponse response = question.response;
        if (null != response){
            // Copies the question's respondent flag onto the saved response.
            this.question.response.setIsRespondent(question.isRespondent);
            
            if ( !SabianUtilities.IsStringEmpty(response.otherAnswer)){
                setOtherAnswer(response.otherAnswer);
            }
            if ( !SabianUtilities.IsStringEmpty(response.answer)){
                setAnswer(response.answer);
            }
        }


        if (question.ControlID != 0){
            setQuestionID(question.ControlID);
        }
    }

    /**
     * setSurvey also copies survey.ID into questionnaireID when the survey is not null.
     */
    protected BaseQuestion(SabianActivity activity, SurveyQuestion question, Survey survey, long outletID){
        this(activity,question);
        setSurvey(survey);
        setOutletID(outletID);
    }

    public abstract BaseQuestion create(SabianActivity activity,SurveyQuestion question);
    public abstract BaseQuestionHolder render(ViewGroup parent,int viewType);
    public abstract void bind(BaseQuestionHolder holder,Object data,int position);
    public abstract int getID();
    public abstract void showErrorMessage();
    public abstract void hideErrorMessage();

    public BaseQuestion with(Survey survey) {
        setSurvey(survey);
        return this;
    }

    public BaseQuestion with(long outletID) {
        setOutletID(outletID);
        return this;
    }

    public String getAnswer() {
        return answer;
    }

    public BaseQuestion setAnswer(String answer) {
        this.answer = answer;
        return this;
    }

    /**
     * Passes when the question is not unique or the answer is empty. Otherwise it fails, with an
     * error naming the question title, if the store already holds the same answer for this
     * questionID and sub flag.
     */
    private boolean validateUnique() {
        if ( question.isUnique()){
            if (!SabianUtilities.IsStringEmpty(getAnswer())){
                // The helper is initialised before each lookup, and both calls need a live
                // activity.
                UniqueAnswersHelper.init(getActivity().getApplicationContext());
                String answer = getAnswer();
                boolean exists = UniqueAnswersHelper.answerExists(getActivity().getApplicationContext(),questionID,answer,isSub);
                if ( exists){
                    setErrorMessage(String.format("Answer for %s already exists", question.title));
                }
                return !exists;
            }else{
                return true;
            }
        }
        return true;
    }

    /**
     * Checks run in order and stop at the first failure: a skipped question passes at once, a
     * required question with an empty answer fails, then the unique check runs. Each failure sets
     * errorMessage for showErrorMessage to display, and a pass does not clear an earlier message.
     */
    public boolean hasValidAnswer() {
        if ( isSkipped()){
            return true;
        }
        if (SabianUtilities.IsStringEmpty(getAnswer()) && question.isRequired()) {
            setErrorMessage("Please provide answer for " + question.title);
            return false;
        }

        if ( !validateUnique() ){
            return false;
        }
        return true;
    }

    /**
     * Writes the current coordinates onto the question when the location helper returns any. It
     * then builds a new SurveyResponse from the answer fields and the current user and assigns it
     * to question.response, replacing whatever response was there.
     */
    public void buildSurveyAnswer() {
        Map<String,Double> coords = NortatraLocationHelper.getCurrentCoordinates(getActivity().getApplicationContext());
        if ( null != coords){
            question.setLatitude(coords.get("latitude"));
            question.setLongitude(coords.get("longitude"));
        }

        // Unique answers are stored only for final, unskipped submissions, so drafts leave the
        // unique store untouched.
        if ( !isDraft && !isSkipped) {
            onBeforeSubmit();
        }

        // Skipping blanks the answer and the sub-answer but keeps otherAnswer.
        if ( isSkipped ){
            setAnswer("");
            setSubAnswer("");
        }


        SabianUser user = NortatraHelper.getCurrentUser();
        SurveyResponse response = new SurveyResponse();
        response.setAnswer(getAnswer());
        response.setOtherAnswer(getOtherAnswer());
        response.setSubAnswer(getSubAnswer());
        response.setQuestion(question);
        response.setCompanyID("" + user.companyID);
        response.setUserID(""+user.UserID);
        response.setIsUnique(question.isUnique());
        // Reads the flag from the question, which setSkipped keeps equal to isSkipped.
        response.setSkipped(question.isSkipped);
        response.setNumber(question.number);

        // A date set through setDate goes onto the response. When the date field is empty, the
        // current local time is used as ISO-8601 text with no zone.
        if(SabianUtilities.IsStringEmpty(date)) {
            response.setDate(LocalDateTime.now().toString());
        } else {
            response.setDate(date);
        }

        question.response = response;
    }

    /**
     * Builds one media entry per URI in mediaData, each tagged with the current user and
     * coordinates. An empty mediaData gives an empty array, not null. If no coordinates are
     * available, the media take the latitude and longitude the question already has; coordinates
     * that are available must hold both keys, because the values are unboxed to double.
     */
    public void buildSurveyMedia(){
        SabianUser user = NortatraHelper.getCurrentUser();
        Map<String,Double> coordinates = NortatraLocationHelper.getCurrentCoordinates(getActivity().getApplicationContext());
        double latitude = null != coordinates ? coordinates.get("latitude") : question.latitude;
        double longitude = null != coordinates ? coordinates.get("longitude") : question.longitude;
        List<SurveyResponseMedia> mediaList = new ArrayList<>();
        for ( String uri: mediaData){
            SurveyResponseMedia media = new SurveyResponseMedia();
            media.setImageData(uri);
            media.setQuestion(question);
            media.setUserID(""+user.UserID);
            media.setLatitude(""+latitude);
            media.setLongitude(""+longitude);
            mediaList.add(media);
        }
        // buildSurveyAnswer assigns a fresh response and sets no media on it, so media attached
        // here last only if this runs after buildSurveyAnswer. With no response yet, one is
        // created first so the array has somewhere to go.
        if ( null == question.response ){
            question.createNewResponse();
        }
        question.response.media = mediaList.toArray(new SurveyResponseMedia[mediaList.size()]);
    }

    public BaseQuestion setIsView(boolean isView) {
        this.isView = isView;
        return this;
    }

    public BaseQuestion setIsPreview(boolean isPreview) {
        this.isPreview = isPreview;
        return this;
    }

    public String getOtherAnswer() {
        return otherAnswer;
    }

    public String getSubAnswer() {
        return subAnswer;
    }

    public BaseQuestion setOtherAnswer(String otherAnswer) {
        this.otherAnswer = otherAnswer;
        return this;
    }

    public BaseQuestion setSubAnswer(String subAnswer) {
        this.subAnswer = subAnswer;
        return this;
    }

    public int getNumber() {
        return number;
    }

    public BaseQuestion setNumber(int number) {
        this.number = number;
        return this;
    }
    
    public SurveyQuestion getQuestion() {
        return question;
    }

    public BaseQuestion setQuestions(ArrayList<BaseQuestion> questions) {
        this.questions = questions;
        return this;
    }

    public String getErrorMessage(){
        return errorMessage;
    }
    

    public BaseQuestion setErrorMessage(String errorMessage){
        this.errorMessage = errorMessage;
        return this;
    }

    public BaseQuestion setQuestionID(long id){
        this.questionID = id;
        return this;
    }

    public long getQuestionID(){
        return questionID;
    }


    /**
     * Questions with ID 0 compare by identity. Any other ID, the unset -1 included, makes two
     * questions equal when their IDs match. obj must be a BaseQuestion or null.
     */
    @Override
    public boolean equals(Object obj) {
        if ( getQuestionID() == 0){
            return super.equals(obj);
        }
        if ( this == obj)
            return true;
        if ( obj == null)
            return false;

        BaseQuestion question = (BaseQuestion) obj;

        if ( getQuestionID() != question.getQuestionID()){
            return false;
        }



        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into an int by XOR of its high and low halves, as Long.hashCode
        // does: ID 5 gives 5, and the unset -1 gives 0. Equal IDs give equal hashes, which matches
        // equals.
        return (int) (getQuestionID() ^ (getQuestionID() >>> 32));
    }

    public void reset() {
    }

    /**
     * Reached from buildSurveyAnswer only for non-draft, unskipped questions. Being public and
     * overridable, it lets a subclass prepare its answer before the answer is copied into the
     * response.
     */
    public void onBeforeSubmit(){
        // Previews never store unique answers
        if ( isPreview){
            return;
        }
        if ( question.isUnique() ){
            SabianUtilities.WriteLog("The question " + question.title + " is not a preview thus proceeding with unique storage");
            updateUniqueValues();
        }
    }
    
    /**
     * Re-checks uniqueness itself, so a subclass can call it directly, and an empty answer is
     * never stored. The answer is saved under questionID and questionnaireID, and the latter stays
     * -1 until setSurvey gets a survey.
     */
    protected void updateUniqueValues(){
        if ( !question.isUnique() ){
            return;
        }
        final String answer = getAnswer();
        if ( SabianUtilities.IsStringEmpty(answer)){
            return ;
        }
        UniqueAnswersHelper.init(getActivity().getApplicationContext(),false);
        UniqueAnswersHelper.storeUniqueAnswer(getActivity().getApplicationContext(),questionID,questionnaireID,answer,isSub,true,false);
    }


    public BaseQuestion setActivity(SabianActivity activity) {
        activityReference = new WeakReference<>(activity);
        return this;
    }

    public BaseQuestion setLocal(boolean local) {
        isLocal = local;
        return this;
    }

    public BaseQuestion setUserID(String userID) {
        UserID = userID;
        return this;
    }

    public BaseQuestion setDate(String date) {
        this.date = date;
        return this;
    }


    protected BaseQuestion setMedia(boolean media) {
        isMedia = media;
        return this;
    }

    public boolean isMedia(){
        return isMedia;
    }

    public BaseQuestion setDraft(boolean draft) {
        isDraft = draft;
        return this;
    }

    public BaseQuestion setHasRespondent(boolean hasRespondent) {
        this.hasRespondent = hasRespondent;
        return this;
    }



    /**
     * One-based display number: the index of the first list entry equal to this question, plus
     * one. Equality by questionID decides the match, and a question missing from the list gets 0.
     * setQuestions must have been called with a list first.
     */
    protected int getCurrentPosition(){
        return questions.indexOf(this) + 1;
    }

    /**
     * Returns the LinkedHashMap given to setViews, so iteration keeps its insertion order.
     */
    public HashMap<Integer,SurveyQuestionView> getViews() {
        return views;
    }
    public BaseQuestion setViews(LinkedHashMap<Integer,SurveyQuestionView> views) {
        this.views = views;
        return this;
    }

    public boolean isSkipped() {
        return isSkipped;
    }

    /**
     * Skipped or disabled questions are left out of validation.
     */
    public boolean canBeValidated(){
        return !isSkipped && isEnabled();
    }

    /**
     * Also sets the flag on the SurveyQuestion, which buildSurveyAnswer copies into the response.
     */
    public BaseQuestion setSkipped(final boolean skipped) {
        isSkipped = skipped;
        this.question.setSkipped(skipped);
        return this;
    }

    public ArrayList<BaseQuestion> getQuestions() {
        return questions;
    }

    /**
     * setActivity must have run first, which the no-argument constructor does not do. The result
     * is null once the activity has been collected.
     */
    public SabianActivity getActivity() {
        return activityReference.get();
    }

    public boolean isHasRespondent() {
        return hasRespondent;
    }

    public BaseQuestion setIsSub(boolean val) {
        isSub = val;
        return this;
    }

    public OnQuestionsLoadedListener getOnQuestionsLoadedListener() {
        return onQuestionsLoadedListener;
    }

    protected BaseQuestion setOnQuestionsLoadedListener(OnQuestionsLoadedListener onQuestionsLoadedListener) {
        this.onQuestionsLoadedListener = onQuestionsLoadedListener;
        return this;
    }

    public boolean isSkippable() {
        return isSkippable;
    }

    public boolean isEnabled(){
        return question.isEnabled;
    }

    protected BaseQuestion setSkippable(boolean skippable) {
        isSkippable = skippable;
        return this;
    }

    /**
     * A null survey clears the survey but leaves questionnaireID at its previous value.
     */
    public BaseQuestion setSurvey(Survey survey){
        this.survey = survey;
        if(survey != null) {
            this.questionnaireID = survey.ID;
        }
        return this;
    }
    public BaseQuestion setOutletID(long outletID){
        this.outletID = outletID;
        return this;
    }
    
    protected boolean hasAnOutlet() {
        return outletID != -1;
    }
    
    protected boolean hasASurvey(){
        return survey != null;
    }

    protected SabianAppSettings getSettings(){
        return UwanjaniSettings.getSettings(getActivity().getApplicationContext(),false);
    }

    /**
     * Ordering comes wholly from SurveyQuestion.compareTo, not from questionID.
     */
    @Override
    public int compareTo(BaseQuestion o) {
        return question.compareTo(o.question);
    }
}
