/*
 * Abstract base for one survey question shown as a RecyclerView row. The constructor seeds the
 * answer and question ID from the question's saved response. Subclasses inflate and fill their own
 * rows through render and bind. hasValidAnswer checks the answer, and buildSurveyAnswer and
 * buildSurveyMedia then write it back onto the wrapped question as a new response and media array.
 * Row numbers need setQuestions to have supplied the shared list of all questions, and because
 * equality is by question ID once one is set, lookups in that list match by ID.
 */
package com.nortatra.uwanjani.marketInformation.questions;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.marketInformation.models.MarketInformationQuestion;
import com.nortatra.uwanjani.marketInformation.models.MarketInformationQuestionView;
import com.nortatra.uwanjani.marketInformation.models.MarketInformationResponse;
import com.nortatra.uwanjani.marketInformation.models.MarketInformationResponseMedia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.joda.time.LocalDateTime;

/**
 *
 * this is the base class for market information questions
 *
 */

public abstract class MarketInformationBaseQuestion {

    protected Activity activity;
    /**
     * Starts at -1, meaning no ID; equals and hashCode fall back to identity while it is -1 or 0.
     */
    private long questionID = -1;
    protected String otherAnswer;
    protected String subAnswer;
    protected HashMap<Integer, MarketInformationQuestionView> views;
    protected int position;
    protected RecyclerView.Adapter adapter;
    protected String answer;
    protected String errorMessage;
    protected MarketInformationQuestion question;
    protected ArrayList<String> mediaData = new ArrayList<>();
    protected ArrayList<MarketInformationBaseQuestion> questions;
    protected String date, UserID;
    /**
     * The defaults describe a local, non-draft, visible, non-media question; in this class only
     * isMedia and isHidden are read, through isMedia() and isHidden().
     */
    protected boolean isLocal = true, isDraft = false, isBulk = false, includeRespondentDetails = false, isMedia = false, isHidden = false;
    protected MarketInformationBaseQuestion()
    {

    }
    /**
     * Empty strings in the saved response are skipped, so otherAnswer and answer stay null rather
     * than empty.
     */
    protected MarketInformationBaseQuestion(MarketInformationQuestion question)
    {
        this.question = question;
        MarketInformationResponse response = question.response;
        if(response != null) {
            if (!SabianUtilities.IsStringEmpty(response.otherAnswer)) {
                setOtherAnswer(response.otherAnswer);
            }

            if (!SabianUtilities.IsStringEmpty(response.answer)) {
                setAnswer(response.answer);
            }
        }
        // ControlID becomes the question ID only when it differs from NoControlID; otherwise the
        // ID stays -1 and equals and hashCode fall back to identity.
        if(question.ControlID != MarketInformationQuestion.NoControlID)
        {
            setQuestionID(question.ControlID);
        }
    }

    public String getAnswer()
    {
        return answer;
    }
    public MarketInformationBaseQuestion setAnswer(String answer)
    {
        this.answer = answer;
        return this;
    }

    /**
     * Hidden questions always pass. An empty answer fails when the question is required. A unique
     * question fails when empty even if it is not required, and also when its answer is in
     * UniqueAnswers: answer "A12" with UniqueAnswers ["A12"] sets the "already exists" message and
     * returns false. The error message is set only on failure and is left as it was on success.
     */
    public boolean hasValidAnswer()
    {
        if(isHidden())
        {
            return true;
        }
        if(SabianUtilities.IsStringEmpty(getAnswer()) && question.isRequired())
        {
            setErrorMessage("Please provide answer for "+question.title);
            return false;
        }

        if(question.isUnique())
        {
            if(SabianUtilities.IsStringEmpty(getAnswer()))
            {
                setErrorMessage("Please provide answer for "+question.title);
                return false;
            }
            if(question.UniqueAnswers != null && Arrays.asList(question.UniqueAnswers).contains(getAnswer()))
            {
                setErrorMessage("Answer for  "+question.title +" already exists");
                return false;
            }
        }

        return true;
    }

    public MarketInformationQuestion getQuestion()
    {
        return question;
    }

    public MarketInformationBaseQuestion setAdapter(RecyclerView.Adapter a)
    {
        this.adapter = a;
        return this;
    }

    public MarketInformationBaseQuestion setQuestions(ArrayList<MarketInformationBaseQuestion> questions)
    {
        this.questions = questions;
        return this;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public MarketInformationBaseQuestion setErrorMessage(String e)
    {
        errorMessage = e;
        return this;
    }

    public String getOtherAnswer()
    {
        return otherAnswer;
    }

    public String getSubAnswer()
    {
        return subAnswer;
    }

    public MarketInformationBaseQuestion setOtherAnswer(String answer)
    {
        this.otherAnswer = answer;
        return this;
    }

    public MarketInformationBaseQuestion setSubAnswer(String subAnswer)
    {
        this.subAnswer = subAnswer;
        return this;
    }

    public int getPosition()
    {
        return position;
    }

    public MarketInformationBaseQuestion setPosition(int pos)
    {
        position = pos;
        return this;
    }

    public MarketInformationBaseQuestion setQuestionID(long ID)
    {
        questionID = ID;
        return this;
    }

    public long getQuestionID()
    {
        return questionID;
    }


    /**
     * questions with a question ID are compared by that ID only; otherwise identity is used
     * */

    @Override
    public boolean equals(Object obj) {

        // Both 0 and -1 count as no ID, so two unsaved questions are equal only when they are the
        // same object; with an ID, any two questions carrying the same ID are equal whatever their
        // other fields hold.
        if(getQuestionID() == 0 || getQuestionID() == -1)
        {
            return super.equals(obj);
        }

        if (this == obj)
            return true;
        if (obj == null)
            return false;

        final MarketInformationBaseQuestion other = (MarketInformationBaseQuestion) obj;
        if (getQuestionID() != other.getQuestionID()) {
            return false;
        }


        return true;
    }


    @Override
    public int hashCode() {

        if(getQuestionID() == 0 || getQuestionID() == -1)
        {
            return super.hashCode();
        }

        // Folds the 64-bit ID into an int by XORing its high and low halves, consistent with
        // equals: ID 5 gives 5, while ID 4294967297 (high half 1, low half 1) gives 0.
        return (int) (getQuestionID() ^ (getQuestionID() >>> 32));
    }


    /**
     * Replaces question.response with a new response built through the getters, so a subclass that
     * overrides getAnswer changes what is stored. The IDs are stored as strings, and when no date
     * was set the current local date-time string is used.
     */
    public void buildSurveyAnswer()
    {
        MarketInformationResponse answer = new MarketInformationResponse();
        answer.setAnswer(getAnswer());
        answer.setOtherAnswer(getOtherAnswer());
        answer.setSubAnswer(getSubAnswer());
        answer.setControlType(question.ControlType);
        answer.setQuestionID("" + question.QuestionID);
        answer.setQuestionnaireID("" + question.QuestionnaireID);
        if(SabianUtilities.IsStringEmpty(date))
        {
            answer.setDate(LocalDateTime.now().toString());
        }
        else
        {
            answer.setDate(date);
        }

        question.response = answer;
    }

    /**
     * Wraps each mediaData string as one media entry tagged with the questionnaire ID. With no
     * media the question gets an empty array, never null, and any earlier array is replaced.
     */
    public void buildSurveyMedia()
    {
        ArrayList<MarketInformationResponseMedia> mediaList = new ArrayList<>();
        for(String content: mediaData)
        {

            MarketInformationResponseMedia media = new MarketInformationResponseMedia();
            media.setImageData(content);
            media.setQuestionnaireID(""+question.QuestionnaireID);
            mediaList.add(media);
        }

        question.responseMedia = mediaList.toArray(new MarketInformationResponseMedia[mediaList.size()]);
    }

    public MarketInformationBaseQuestion setActivity(Activity activity)
    {
        this.activity = activity;
        return this;
    }

    public MarketInformationBaseQuestion setLocal(boolean isLocal)
    {
        this.isLocal = isLocal;
        return this;
    }

    public MarketInformationBaseQuestion setUserID(String id)
    {
        UserID = id;
        return this;
    }
    public MarketInformationBaseQuestion setDate(String date)
    {
        this.date = date;
        return this;
    }

    protected MarketInformationBaseQuestion setMedia(boolean isMedia)
    {
        this.isMedia = isMedia;
        return this;
    }
    public boolean isMedia()
    {
        return this.isMedia;
    }
    public MarketInformationBaseQuestion setDraft(boolean isDraft)
    {
        this.isDraft = isDraft;
        return this;
    }
    public MarketInformationBaseQuestion setIncludeRespondentDetails(boolean includeRespondentDetails)
    {
        this.includeRespondentDetails = includeRespondentDetails;
        return this;
    }
    /**
     * One-based position of this question in the shared list, found through equals; a question
     * missing from the list gets 0, and setQuestions must run first or the null list throws.
     */
    protected int getCurrentPosition()
    {
        return questions.indexOf(this)+1;
    }

    /**
     * Subclasses build a question of their own kind (getInstance), inflate a row (render), fill it
     * (bind) and return a fixed type number (getID).
     */
    public abstract MarketInformationBaseQuestion getInstance(MarketInformationQuestion question);
    public abstract RecyclerView.ViewHolder render(ViewGroup parent, int viewType);
    public abstract void bind(RecyclerView.ViewHolder holder, Object adapter, int position);
    public abstract int getID();

    public HashMap<Integer, MarketInformationQuestionView> getViews() {
        return views;
    }

    public MarketInformationBaseQuestion setViews(HashMap<Integer, MarketInformationQuestionView> views) {
        this.views = views;
        return this;
    }
    public boolean isHidden() {
        return isHidden;
    }

    public MarketInformationBaseQuestion setHidden(boolean hidden) {
        isHidden = hidden;
        return this;
    }

}
