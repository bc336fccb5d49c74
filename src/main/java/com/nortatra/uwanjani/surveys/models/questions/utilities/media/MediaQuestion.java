/*
 * Base for questions that capture media, linking stored media records to a questionnaire,
 * question, outlet and survey context. The full constructor flags both the model and the
 * underlying question as media, then creates the permission helper and database handle.
 * prepareMediaDataParams stamps a MediaQuestionData with these keys and the current mediaType, and
 * isMediaDataMatchesDefaultCriteria compares a record against the same keys. mediaType stays null
 * until setMediaType is called, so subclasses set it before stamping or matching.
 */
package com.nortatra.uwanjani.surveys.models.questions.utilities.media;

import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.database.NortatraDatabase;
import com.nortatra.uwanjani.operations.NortatraPermissions;
import com.nortatra.uwanjani.surveys.models.Survey;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.questions.BaseQuestion;

public  abstract  class   MediaQuestion extends BaseQuestion {
    protected String  mediaType;
    protected NortatraPermissions per;
    protected NortatraDatabase sdb;


    public MediaQuestion() {
    }

    public MediaQuestion(SabianActivity activity, SurveyQuestion question, Survey survey, long questionnaireID) {
        super(activity, question, survey, questionnaireID);
        setMedia(true);

        //Make sure the question itself is flagged as a media question
        if(!question.isMedia) question.isMedia=true;

        initMediaElements();
    }

    protected void initMediaElements() {
        setMedia(true);
        per = new NortatraPermissions(getActivity());
        sdb = NortatraDatabase.getInstance(getActivity().getApplicationContext());
    }

    /**
     * Questions with a negative QuestionID count as default media questions.
     */
    protected  boolean  isDefaultMediaQuestion(){
         if (question.QuestionID < 0) return true;
        return false;
    }

    protected boolean  isMediaDataMatchesDefaultCriteria(MediaQuestionData data){
        return isMediaDataMatchesDefaultCriteria(data, mediaType);
    }


    /**
     * Starts true only when questionnaire, question and type all match, and each later check can
     * only turn it false. For example, a record of the right type but a different outlet fails
     * when this question has an outlet.
     */
    protected boolean  isMediaDataMatchesDefaultCriteria(MediaQuestionData data,String mType){
        boolean isEqual =false;
        if (
                data.getSurveyID() == questionnaireID &&
                        data.getQuestionID() == question.QuestionID &&
                        data.getType().equals(mType)

                )
            isEqual = true;

        if(hasAnOutlet())    isEqual &= data.getOutletID() == outletID;//outlet id must match

        if(survey != null){
            // When a survey is present, the record's context must equal the survey's context type,
            // and SKU and product are compared only if the survey belongs to one.
            isEqual   =  isEqual && data.getContext().equals(survey.contextType);

            if(survey.belongsToAnSku())
            isEqual   &=    data.getSkuID()==   survey.skuID;

            if(survey.belongsToAProduct())
            isEqual   &=  data.getProductID()==   survey.productID;

        }

        return  isEqual;
    }

    protected  void   setMediaType(String  type){
        mediaType=type;

    }


    /**
     * Outlet, context, SKU and product are written only when they apply here, so otherwise the
     * record keeps its -1 or null defaults.
     */
    protected  void  prepareMediaDataParams(MediaQuestionData  data){

        data.setSurveyID(questionnaireID);

        data.setQuestionID(question.QuestionID);

        data.setType(mediaType);

        if(hasAnOutlet())
            data.setOutletID(outletID);


        if(hasASurvey()){
            data.setContext(survey.contextType)  ;

            if(survey.belongsToAnSku())
                data.setSkuID(survey.skuID);

            if(survey.belongsToAProduct())
                data.setProductID(survey.productID);
        }




    }








}
