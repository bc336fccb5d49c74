/*
 * Product audit extended with a single SurveyRespondent field named respondent.
 */
package com.nortatra.uwanjani.structures.audits;

import com.nortatra.uwanjani.surveys.models.SurveyRespondent;

public class SabianProductAuditSurvey extends SabianProductAudit{

    public SurveyRespondent respondent;

}
