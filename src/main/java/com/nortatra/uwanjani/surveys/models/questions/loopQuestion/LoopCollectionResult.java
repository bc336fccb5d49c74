/*
 * Stores one loop entry, meaning all sub-question responses captured in one save, as an array that
 * Gson can write to and read from JSON.
 */
package com.nortatra.uwanjani.surveys.models.questions.loopQuestion;

import com.nortatra.uwanjani.surveys.models.questions.utilities.SubQuestionResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoopCollectionResult {

    public SubQuestionResponse[] results;

    public LoopCollectionResult(ArrayList<SubQuestionResponse> results){

        // The list is copied into an array of the same size. A later change to the caller's list
        // does not touch this entry.
        this.results = results.toArray(new SubQuestionResponse[results.size()]);
    }

    /**
     * Returns a new modifiable list on each call. When results is null, as after Gson reads JSON
     * without that field, the list is empty.
     */
    public ArrayList<SubQuestionResponse> getResultList(){

        ArrayList<SubQuestionResponse> list = new ArrayList<>();

        if(results!=null){
            List<SubQuestionResponse> colls = Arrays.asList(results);

            list = new ArrayList<>(colls);
        }

        return list;
    }
}
