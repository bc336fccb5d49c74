/*
 * Row model for a stored media record that ties a media URI and optional encoded data to a
 * questionnaire, question, product, SKU, outlet and context. getDetails fills an instance from a
 * database cursor, and getInsertUpdateParams produces column values for an insert or update, so
 * the two must agree on column names. Setters return this for chaining. Unset numeric keys stay
 * -1, and context and encoded media stay null.
 */
package com.nortatra.uwanjani.surveys.models.questions.utilities.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dorbevan.utilities.SabianUtilities;

public class MediaQuestionData {

    private long ID;
    private Uri uri;
    private long questionID;
    private String type;
    /**
     * A value of -1 marks a key as not set; MediaQuestion fills outlet, product and SKU only when
     * they apply.
     */
    private long surveyID = -1;//questionnaire id
    private long productID = -1;
    private long outletID  = -1;
    private long skuID = -1;
    private String context = null;
    private boolean isDraft = false;
    private String encodedMedia = null;
    private String uriString;




    /**
     * Reads each column by name, so the cursor must include every column used here. MediaData is
     * not read, which leaves encodedMedia unchanged.
     */
    public MediaQuestionData getDetails(Cursor cursor) {
        uriString = cursor.getString(cursor.getColumnIndex("MediaUri")) ;
        ID = cursor.getLong(cursor.getColumnIndex("_id"));
        surveyID = cursor.getLong(cursor.getColumnIndex("QuestionnaireID"));
        questionID = cursor.getLong(cursor.getColumnIndex("QuestionID"));
        productID =cursor.getLong(cursor.getColumnIndex("ProductID"));
        skuID = cursor.getLong(cursor.getColumnIndex("SkuID"));
        context = cursor.getString(cursor.getColumnIndex("Context"));
        type =cursor.getString(cursor.getColumnIndex("MediaType"));
        // Any IsDraft value other than 1 reads as false.
        isDraft =(cursor.getInt(cursor.getColumnIndex("IsDraft")) == 1) ? true : false;
        outletID =cursor.getLong(cursor.getColumnIndex("OutletID"));

        // If parsing fails, the error is logged and uri keeps its prior value, while uriString
        // still holds the raw text.
        try {
           uri = Uri.parse(uriString);
        } catch (Exception e) {
            SabianUtilities.WriteLog(String.format("MD : Could not get uri from string %s %s",uriString,e.getMessage()));
            e.printStackTrace();
        }


        return  this;
    }

    /**
     * The row ID is never written, so the database assigns it on insert. MediaUri falls back to
     * the string form of uri when no string was set.
     */
    public ContentValues getInsertUpdateParams() {
        ContentValues vals = new ContentValues();

        vals.put("MediaUri", getUriString());
        vals.put("QuestionnaireID", surveyID);
        vals.put("QuestionID", questionID);
        vals.put("ProductID", productID);
        vals.put("SkuID", skuID);
        vals.put("Context", context);
        vals.put("MediaType", type);
        vals.put("IsDraft", isDraft ? 1 : 0);
        vals.put("MediaData", encodedMedia);
        vals.put("OutletID", outletID);

        return vals;
    }




    public MediaQuestionData setContext(String context) {
        this.context = context;
        return this;
    }

    public MediaQuestionData setProductID(long productID) {
        this.productID = productID;
        return this;
    }

    public MediaQuestionData setSkuID(long skuID) {
        this.skuID = skuID;
        return this;
    }

    public MediaQuestionData setSurveyID(long surveyID) {
        this.surveyID = surveyID;
        return this;
    }

    public MediaQuestionData setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public MediaQuestionData setID(long ID) {
        this.ID = ID;
        return this;
    }

    public MediaQuestionData setType(String type) {
        this.type = type;
        return this;
    }

    public MediaQuestionData setQuestionID(long questionID) {
        this.questionID = questionID;
        return this;
    }

    public MediaQuestionData setDraft(boolean draft) {
        isDraft = draft;
        return this;
    }



    public  MediaQuestionData   setUriString(String  uriString){
        this.uriString=uriString;
        return this;
    }


    public Uri getUri() {
        return uri;
    }

    public String   getUriString(){
        // The derived string is cached in uriString, so a later setUri does not change it unless
        // uriString is empty.
        if(SabianUtilities.IsStringEmpty(uriString) && uri != null) {
            try {
                uriString = uri.toString();
            } catch (Exception e) {}
        }
        return uriString;
    }

    public long getID() {
        return ID;
    }

    public long getQuestionID() {
        return questionID;
    }

    public String getType() {
        return type;
    }

    public long getSurveyID() {
        return surveyID;
    }

    public long getProductID() {
        return productID;
    }

    public long getSkuID() {
        return skuID;
    }

    public String getContext() {
        return context;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public String getEncodedMedia() {
        return encodedMedia;
    }


    public MediaQuestionData setEncodedMedia(String encodedMedia) {
        this.encodedMedia = encodedMedia;
        return this;
    }

    public long getOutletID() {
        return outletID;
    }

    public MediaQuestionData setOutletID(long outletID) {
        this.outletID = outletID;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaQuestionData that = (MediaQuestionData) o;

        // Records are equal when their database IDs match, whatever their other fields; two
        // unsaved records that both have ID 0 are therefore equal.
        return ID == that.ID;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into 32 bits the same way Long.hashCode does; for example, ID 5
        // hashes to 5.
        return (int) (ID ^ (ID >>> 32));
    }
}
