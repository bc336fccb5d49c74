/*
 * Abstract RecyclerView view holder for survey questions: each subclass must bind a question at
 * its list position, and may override the empty error-message show and hide hooks.
 */
package com.nortatra.uwanjani.surveys.models.questions.utilities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.surveys.models.SurveyQuestion;

public abstract class BaseQuestionHolder extends RecyclerView.ViewHolder {

    public BaseQuestionHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(SurveyQuestion question, int position);

    public void showErrorMessage() {}

    public void hideErrorMessage() {}
}
