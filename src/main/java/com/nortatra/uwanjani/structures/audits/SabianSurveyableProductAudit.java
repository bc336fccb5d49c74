/*
 * Product audit extended with one SurveyableProduct field and the inherited persistence left
 * unchanged.
 */
package com.nortatra.uwanjani.structures.audits;

import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct;

public class SabianSurveyableProductAudit extends SabianProductAudit{

    public SurveyableProduct surveyableProduct;

}
