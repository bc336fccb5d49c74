/*
 * Broadcasts survey submission events. trigger records the payload and then notifies observers, so
 * getPayload afterwards returns the latest submission's payload. The payload describes one
 * submission: the respondent, the activity and context, the submission parameters, and flags for
 * before-submit, preparation and local submission. Its setters chain, and the proceed state is
 * inherited from the parent payload.
 */
package com.nortatra.uwanjani.broadcasters;

import android.app.Activity;
import android.content.Context;

import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable;
import com.nortatra.uwanjani.broadcasters.structures.SabianPayload;
import com.nortatra.uwanjani.surveys.models.SurveyRespondent;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ActionSurveySubmit extends SabianObserverable {
    /**
     * Null until trigger first runs.
     */
    private Payload payload;

    public Payload getPayload(){
        return payload;
    }

    /**
     * Returns true in every case; observers cannot change the result.
     */
    public boolean trigger(Payload payload){
        this.payload=payload;
        setChanged();
        notifyObservers(payload);
        return true;
    }

    static public Payload buildPayload(){
        return new Payload();
    }


    static public class Payload extends SabianPayload {
        private boolean beforeSubmit;
        /**
         * Starts false like the other flags; the explicit initializer changes nothing.
         */
        private boolean isPreparingSubmission=false;
        private boolean isLocal;
        private Activity activity;
        private SurveyRespondent respondent;
        private Context context;
        /**
         * Stored by reference, so edits to the map made by the caller or by any observer are
         * visible to both.
         */
        private HashMap<String, String> submissionParams;

        public SurveyRespondent getRespondent() {
            return respondent;
        }

        public Payload setRespondent(SurveyRespondent respondent) {
            this.respondent = respondent;
            return this;
        }

        public Activity getActivity() {
            return activity;
        }

        public Payload setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public boolean isLocal() {
            return isLocal;
        }

        public Payload setLocal(boolean local) {
            isLocal = local;
            return this;
        }

        public boolean isBeforeSubmit() {
            return beforeSubmit;
        }

        public Payload setBeforeSubmit(boolean beforeSubmit) {
            this.beforeSubmit = beforeSubmit;
            return this;
        }

        public boolean isPreparingSubmission() {
            return isPreparingSubmission;
        }

        public Payload setPreparingSubmission(boolean preparingSubmission) {
            isPreparingSubmission = preparingSubmission;
            return this;
        }

        public HashMap<String, String> getSubmissionParams() {
            return submissionParams;
        }

        public Payload setSubmissionParams(HashMap<String, String> submissionParams) {
            this.submissionParams = submissionParams;
            return this;
        }

        public Context getContext() {
            return context;
        }

        public Payload setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Overridden only to return this subtype for chaining; the flag and the proceed action
         * below live in the parent.
         */
        public Payload setCanProceed(boolean canProceed) {
            super.setCanProceed(canProceed);
            return this;
        }

        public Payload setProceedAction(Function0<Unit> proceedAction) {
            super.setProceedAction(proceedAction);
            return this;
        }
    }
}
