/*
 * Survey response for one sub-question, carrying its text, index and hidden, required and numeric
 * flags. Setters return this so calls can be chained, and the overrides narrow the return type of
 * inherited setters to keep chains on this type.
 */
package com.nortatra.uwanjani.surveys.models.questions.utilities;

import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.SurveyResponse;
import com.nortatra.uwanjani.surveys.models.SurveyResponseMedia;

public class SubQuestionResponse extends SurveyResponse {
    public boolean isHidden;
    public String question;
    public int idx;
    public boolean isRequired;
    public boolean isNumeric;


    public SubQuestionResponse() {}

    /**
     * Stores the question text both in its own field and as the inherited question title.
     */
    public SubQuestionResponse(String question, String answer) {
        this.answer = answer;
        this.question = question;
        this.questionTitle = question;
    }

    public SubQuestionResponse(int idx, String question, String answer) {
        this(question, answer);
        this.idx = idx;
    }

    /**
     * Media responses start with an empty answer string, and the media array and IDs are set on
     * the inherited response.
     */
    public SubQuestionResponse(int idx, String question, SurveyResponseMedia[] mediaArray, Integer[] ids) {
        this(idx, question, "");
        setMedia(mediaArray);
        setMediaIDS(ids);
    }

    public SubQuestionResponse setHidden(boolean hidden) {
        isHidden = hidden;
        return this;
    }

    @Override
    public SubQuestionResponse setControlType(String controlType) {
        super.setControlType(controlType);
        return this;
    }

    public SubQuestionResponse setRequired(boolean required) {
        this.isRequired = required;
        return this;
    }

    public SubQuestionResponse setNumeric(boolean numeric) {
        isNumeric = numeric;
        return this;
    }

    @Override
    public SubQuestionResponse setQuestionID(long questionID) {
        super.setQuestionID(questionID);
        return this;
    }

    @Override
    public SubQuestionResponse setQuestion(SurveyQuestion question) {
        super.setQuestion(question);
        // A null question keeps the current required and numeric flags; otherwise both are copied
        // from it.
        if (question != null) {
            setRequired(question.isRequired());
            setNumeric(question.isNumeric());
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SubQuestionResponse that = (SubQuestionResponse) o;

        // Identity rests on idx alone, so two responses with the same index are equal even when
        // their answers differ; hashCode returns idx to match.
        return idx == that.idx;
    }

    @Override
    public int hashCode() {
        return idx;
    }
}
