/*
 * Broadcasts survey load and draw events. trigger stores the payload on the broadcaster before
 * notifying observers, so after they return the last payload sent can still be read through
 * getPayload. The payload carries the survey, its loaded questions and question views, the
 * respondent question, the activity and start intent, and the loaded survey ID. It also carries a
 * load type taken from the before/after load and draw constants. Every setter returns the payload
 * so calls can be chained.
 */
package com.nortatra.uwanjani.broadcasters;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable;
import com.nortatra.uwanjani.broadcasters.structures.SabianPayload;
import com.nortatra.uwanjani.surveys.models.Survey;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.questions.BaseQuestion;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ActionSurveyLoad extends SabianObserverable {
    /**
     * Null until the first trigger; each later trigger overwrites it.
     */
    private Payload payload;

    public static final int ACTION_BEFORE_LOAD = 0;
    public static final int ACTION_AFTER_LOAD = 1;
    public static final int ACTION_BEFORE_DRAW = 2;
    public static final int ACTION_AFTER_DRAW = 3;

    /**
     * Returns true in every case, so the result says nothing about what observers did. Any outcome
     * they record has to be read from the payload itself.
     */
    public boolean trigger(Payload payload){
        this.payload=payload;
        setChanged();
        notifyObservers(payload);
        return true;
    }

    public Payload getPayload(){
        return this.payload;
    }

    static public Payload buildPayload(){
        return new Payload();
    }

    /**
     * Fields are package-private, so code outside this package reaches them only through the
     * accessors below.
     */
    static public class Payload extends SabianPayload {
        SurveyQuestion loadedRespondentQuestion;
        SurveyQuestion[] loadedQuestions;
        ArrayList<BaseQuestion> loadedQuestionViews;
        Survey survey;
        Context context;
        Intent startIntent;
        AppCompatActivity activity;
        int loadType;
        int loadedSurveyID;
        boolean canProceed=true;

        public ArrayList<BaseQuestion> getLoadedQuestionViews() {
            return loadedQuestionViews;
        }

        public Payload setLoadedQuestionViews(ArrayList<BaseQuestion> loadedQuestionViews) {
            this.loadedQuestionViews = loadedQuestionViews;
            return this;
        }

        public Context getContext() {
            return context;
        }

        public Payload setContext(Context context) {
            this.context = context;
            return this;
        }

        public Survey getSurvey() {
            return survey;
        }

        public Payload setSurvey(Survey survey) {
            this.survey = survey;
            return this;
        }

        public Intent getStartIntent() {
            return startIntent;
        }

        public Payload setStartIntent(Intent startIntent) {
            this.startIntent = startIntent;
            return this;
        }

        /**
         * Re-declared only to narrow the return type to this Payload so chains can continue. The
         * flag itself is kept by the parent class.
         */
        public Payload setCanProceed(boolean canProceed) {
            super.setCanProceed(canProceed);
            return this;
        }

        /**
         * Applies the same narrowing to the proceed action, which the parent stores as a Kotlin
         * no-argument function returning Unit.
         */
        public Payload setProceedAction(Function0<Unit> proceedAction) {
            super.setProceedAction(proceedAction);
            return this;
        }

        public int getLoadType() {
            return loadType;
        }
        public Payload setLoadType(int loadType) {
            this.loadType = loadType;
            return this;
        }

        public AppCompatActivity getActivity() {
            return activity;
        }

        public Payload setActivity(AppCompatActivity activity) {
            this.activity = activity;
            return this;
        }

        public int getLoadedSurveyID() {
            return loadedSurveyID;
        }

        public Payload setLoadedSurveyID(int loadedSurveyID) {
            this.loadedSurveyID = loadedSurveyID;
            return this;
        }

        /**
         * Returns the stored array itself, so a change one observer makes to an element is seen by
         * every other holder of the payload.
         */
        public SurveyQuestion[] getLoadedQuestions() {
            return loadedQuestions;
        }

        public Payload setLoadedQuestions(SurveyQuestion[] loadedQuestions) {
            this.loadedQuestions = loadedQuestions;
            return this;
        }

        public SurveyQuestion getLoadedRespondentQuestion() {
            return loadedRespondentQuestion;
        }

        public Payload setLoadedRespondentQuestion(SurveyQuestion loadedRespondentQuestion) {
            this.loadedRespondentQuestion = loadedRespondentQuestion;
            return this;
        }
    }
}
