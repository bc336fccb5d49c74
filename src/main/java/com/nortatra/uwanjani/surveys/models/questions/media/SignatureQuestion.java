/*
 * Captures one handwritten signature for a survey question, keeps it as a stored media record, and
 * turns it into response media when the survey is built. The view holder's signature pad drives
 * the flow: saving a drawing runs an encode-and-store task whose result replaces photoIDS and
 * photoUris, and clearing the pad runs a delete task that empties them. buildSurveyMedia later
 * reads those lists, either as encoded data loaded by ID or as URI strings, and writes both the
 * IDs and the media objects onto the question's response. hasValidAnswer, reset and the
 * error-message methods share the same lists and the last holder passed to render or bind.
 */
package com.nortatra.uwanjani.surveys.models.questions.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.common.collect.Collections2;
import com.dorbevan.utilities.SabianUtilities;
import com.dorbevan.utilities.threads.Callback;
import com.dorbevan.utilities.threads.SabianAsyncTask;
import com.squareup.picasso.Picasso;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.controls.SabianSignaturePad;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.NortatraLocationHelper;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.surveys.models.Survey;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.SurveyResponse;
import com.nortatra.uwanjani.surveys.models.SurveyResponseMedia;
import com.nortatra.uwanjani.surveys.models.questions.BaseQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.BaseQuestionHolder;
import com.nortatra.uwanjani.surveys.models.questions.utilities.media.MediaQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.media.MediaQuestionData;
import com.nortatra.uwanjani.surveys.models.questions.utilities.media.MediaQuestionDataHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Media question whose answer is at most one signature image, identified by a stored media ID and
 * a content URI.
 */
public class SignatureQuestion extends MediaQuestion {

    public static final int SIGNATURE_ID = 350;
    public static final String MEDIA_TYPE = "Signature";
    public static final String CONTROL_TYPE = "Signature";
    public static final String MEDIA_FOLDER = "signatures";

    /**
     * photoIDS and photoUris are filled, cleared and replaced together, so index 0 of each refers
     * to the same stored signature; the ID list alone decides whether an answer exists.
     */
    private ArrayList<Integer> photoIDS = new ArrayList<>();
    private ArrayList<Uri> photoUris = new ArrayList<>();
    /**
     * Last bitmap reported by the pad, or the bitmap reloaded from a saved URI; the encode task
     * reads it when storeSignature runs.
     */
    private Bitmap signature;
    /**
     * Set by both render and bind, so it points at whichever holder this question was last bound
     * to.
     */
    private Holder holder;

    public SignatureQuestion() {

    }

    /**
     * Forces URL upload into the signatures folder, then fills the ID and URI lists from stored
     * drafts that match this question.
     */
    public SignatureQuestion(SabianActivity sabianActivity, SurveyQuestion question, Survey survey, long outletID) {
        super(sabianActivity, question, survey,outletID);
        setMediaType(MEDIA_TYPE);

        // The flag is set only when it is still false, so a question that already asks for URLs
        // keeps its own storage folder.
        if (!getQuestion().mustBeUrl){
            getQuestion()
                    .setMustBeUrl(true)
                    .setUrlStorageFolder(MEDIA_FOLDER);
        }

       SurveyResponse response = getQuestion().response;

        if (response != null && response.mediaIDS != null){
            Integer[]signatureIDS = response.mediaIDS ;
            photoIDS = new ArrayList<>();
            photoIDS.addAll(Arrays.asList(signatureIDS));
        }

        initSavedSignature();

        SabianUtilities.WriteLog("Dev2018_Signatures","Photos Questionnaire ID is "+ getQuestion().QuestionID);
    }

    private void clear(){
        photoUris.clear();
        photoIDS.clear();

        signature = null;
    }

    /**
     * Empties both lists and refills them from draft media records that pass the base class's
     * default match for this question; any failure while reading drafts is logged and leaves the
     * lists empty.
     */
    private void initSavedSignature(){
        photoUris.clear();
        photoIDS.clear();

        try {
            List<MediaQuestionData> mediaQuestionData = MediaQuestionDataHelper.getDrafts(getActivity().getApplicationContext());
            // Guava's filter gives a view of the draft list that holds only records matching this
            // question, so its size of zero means there is nothing to restore.
            Collection<MediaQuestionData> signaturesPQ = Collections2.filter(mediaQuestionData, data -> isMediaDataMatchesDefaultCriteria(data));

            // Here we remap the photo fields
            if (signaturesPQ.size() == 0) {
                SabianUtilities.WriteLog("Dev2018_Photo","No data matches this question's criteria");
            } else {
                for (MediaQuestionData mq : signaturesPQ) {
                    // Narrows the long media ID to int to fit photoIDS; buildSurveyMedia and the
                    // delete task widen it back to long before querying storage.
                    int mediaID = (int) mq.getID();
                    Uri uri = mq.getUri();

                    photoUris.add(uri);
                    photoIDS.add(mediaID);
                }
            }
        } catch (Exception ex) {

            SabianUtilities.WriteLog(ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public int getID() {
        return SIGNATURE_ID;
    }

    @Override
    public BaseQuestion create(SabianActivity sabianActivity, SurveyQuestion question) {
        return new SignatureQuestion(sabianActivity, question, survey, outletID);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.holder_question_signature, viewGroup, false);

        this.holder = new Holder(view);

        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder qh, Object ans, int qi) {
        this.holder = (Holder)qh;
        this.holder.bind(question,qi);
    }

    /**
     * Builds one SurveyResponseMedia per entry in mediaData, each tagged with the current user and
     * coordinates, and stores the IDs and media arrays on the question's response, creating the
     * response first if it is absent.
     */
    @Override
    public void buildSurveyMedia(){
        // Coordinates stay 0.0 when the location lookup returns null or throws, so media are still
        // built without a position.
        Double lon = 0.0;
        Double lat = 0.0;

        SabianUser me = NortatraHelper.getCurrentUser();

        try {
            Map<String, Double> cords = NortatraLocationHelper.getCurrentCoordinates(getActivity().getApplicationContext());

            if (cords != null){
                lon = cords.get("longitude");
                lat = cords.get("latitude");
            }
        } catch (Exception ex) {
            SabianUtilities.WriteLog("Dev2018_Photos A null pointer has prevented us from getting cordinates");
        }

        ArrayList<SurveyResponseMedia> medias = new ArrayList<>();

        // An empty ID list is only logged; the method goes on and writes empty arrays to the
        // response.
        if (photoIDS.size() <= 0){

            SabianUtilities.WriteLog("Dev2018_Signatures","No photos exist in the signature pq");
        }

        // mediaData is rebuilt from scratch on every call, so repeated builds never duplicate
        // entries.
        mediaData.clear();

        // A non-local question sends the encoded image content loaded from storage by ID; a local
        // one sends only the URI strings.
        if (!isLocal){
            if (photoIDS.size() > 0) {
                ArrayList<Long> mediaQuestionIDS = new ArrayList<>();

                for (Integer integer : photoIDS) {
                    mediaQuestionIDS.add(integer.longValue());
                }

                SabianUtilities.WriteLog("Dev2018_Questions","Loading " + mediaQuestionIDS.size() + " signatures from storage");

                try {
                    Context context = getActivity().getApplicationContext();
                    // One encoded string is added for each string the helper returns; on failure
                    // mediaData stays empty and no media objects are built.
                    List<String> signatures = MediaQuestionDataHelper.getEncodedMedia(context, mediaQuestionIDS);

                    mediaData.addAll(signatures);

                } catch (Exception ex) {
                    SabianUtilities.WriteLog("Dev2018_Questions","Could not get media data " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }else {
            if (photoUris != null && photoUris.size() > 0){
                for (Uri uri : photoUris){
                    mediaData.add(uri.toString());
                }
            }
        }

        SabianUtilities.WriteLog("Dev2018_Signatures","Signature data being sent are "+ mediaData.size());

        // For example, a single stored signature with ID 7 yields one media object here and a
        // response with mediaIDS of [7].
        for (String data : mediaData){
            SurveyResponseMedia media = new SurveyResponseMedia();

            media.setImageData(data);
            media.setQuestion(question);
            media.setUserID("" + me.UserID);
            media.setLongitude("" + lon);
            media.setLatitude("" + lat);

            media.setMustBeUrl(true);
            media.setCategory(CONTROL_TYPE);
            media.setUrlStorageFolder(MEDIA_FOLDER);

            media.setMainQuestion(getQuestion().isMainQuestion);

            medias.add(media);
        }

        if (question.response == null){
            question.createNewResponse();
        }

        question.response.mediaIDS = photoIDS.toArray(new Integer[photoIDS.size()]);
        question.response.media = medias.toArray(new SurveyResponseMedia[medias.size()]);

        SabianUtilities.WriteLog("The signature response ids are "+ SabianUtilities.GetStandardGson().toJson(question.response.mediaIDS));
    }

    @Override
    public void reset(){
        // Clears the captured state first, then asks the holder to redraw an empty pad when a
        // holder has been bound.
        clear();

        if (holder != null){
            holder.reset();
        }
    }

    @Override
    public void showErrorMessage() {
        holder.showErrorMessage();
    }

    @Override
    public void hideErrorMessage() {
        holder.hideErrorMessage();
    }

    @Override
    public boolean hasValidAnswer() {
        // An optional question is valid even with no signature; a required one fails and leaves
        // the message shown by showErrorMessage.
        if (question.isRequired() && !hasSignatures()) {
            errorMessage = "No signature has been captured";
            return false;
        }

        return true;
    }

    //region Media_Stuff
    public void storeSignature(){
        // Both guards return quietly, so a missing or blank pad stores nothing and keeps the lists
        // unchanged.
        if (holder.sgn_SignaturePad == null){
            SabianUtilities.WriteLog("Cant store signature as for it's null");

            return;
        }

        if (holder.sgn_SignaturePad.isEmpty()){
            SabianUtilities.WriteLog("Cant store signature as for it's empty");

            return;
        }

        syncSignature();
    }

    /**
     * A copy of photoIDS goes to the task, and the lists are cleared only after deletion
     * finishes, unless a newer signature has been stored meanwhile. With no stored signature,
     * nothing is deleted and nothing is cleared.
     */
    public void deleteSignature(){
        if (photoIDS != null && photoIDS.size() > 0) {
            ArrayList<Integer> deletedIDS = new ArrayList<>(photoIDS);
            new SabianAsyncTask().executeAsync(new SignatureDeleteTask(deletedIDS), v -> {
                if (photoIDS.equals(deletedIDS)) {
                    clearSignature();
                }
            });
        }
    }

    /**
     * Replaces rather than appends, so a new stored signature supersedes the previous one and both
     * lists stay at a single entry.
     */
    private void addSignature(MediaQuestionData data){
        photoIDS.clear();
        photoUris.clear();

        photoIDS.add((int) data.getID());
        photoUris.add(data.getUri());
    }

    private void clearSignature(){
        photoIDS.clear();
        photoUris.clear();
    }

    private void syncSignature(){
        // The bitmap is handed to the task when the call is made, so a later change to the
        // signature field does not affect this store.
        new SabianAsyncTask().executeAsync(new SignatureEncodeTask(signature), new Callback<MediaQuestionData>() {
            @Override
            public void onBefore() {
                SabianUtilities.WriteLog("Starting to save signature");
            }

            @Override
            public void onComplete(MediaQuestionData data) {

                // Only success touches the lists; on error the previous signature, if any, stays
                // recorded.
                addSignature(data);

                SabianUtilities.WriteLog("Signature storage was successful with id "+ SabianUtilities.GetStandardGson().toJson(photoIDS));
            }

            @Override
            public void onError(Throwable throwable) {
                SabianUtilities.WriteLog("Signature storage failed "+ throwable.getMessage());
            }
        });
    }

    private boolean hasSignatures(){
        return photoIDS.size() > 0;
    }

    /**
     * Deletes the stored media records for the given IDs off the calling thread, converting them
     * to long first; an empty or null list is a no-op.
     */
    private class SignatureDeleteTask implements Callable<Void> {

        List<Integer> mediaIDs ;

        public SignatureDeleteTask(List<Integer> mediaIDs){
            this.mediaIDs = mediaIDs;
        }

        @Override
        public Void call() throws Exception {

            Exception ex = null;

            if (mediaIDs != null && mediaIDs.size() > 0){
                try {
                    ArrayList<Long> mediaQuestionIDS = new ArrayList<>();

                    for (Integer integer : mediaIDs) {
                        mediaQuestionIDS.add(integer.longValue());
                    }

                    Context context = getActivity().getApplicationContext();
                    MediaQuestionDataHelper.deleteMedia(context,mediaQuestionIDS);
                }catch (Exception exx){
                    ex = exx;
                }

                if (ex != null) {
                    // The storage failure is rethrown wrapped, so the async task reports it as an
                    // error instead of returning normally.
                    throw new Exception(ex);
                }

                return null;
            }

            return null;
        }
    }

    /**
     * Turns the bitmap into a stored media record: Base64 data, an image file exposed through a
     * FileProvider URI, the question's media parameters, then a non-draft save whose returned
     * record supplies the ID.
     */
    private class SignatureEncodeTask implements Callable<MediaQuestionData> {

        private final Bitmap signature;
        private MediaQuestionData data;
        private Throwable ex;

        public SignatureEncodeTask(Bitmap bitmap) {
            signature = bitmap;
            data = new MediaQuestionData();
        }

        private void convertToBase64(){
            // Encodes at quality 100, the highest value the image compression scale allows.
            String encodedMedia = SabianUtilities.getImageToBase64(signature, 100);
            data.setEncodedMedia(encodedMedia);
        }

        private void storeUri() throws Exception {
            // Files go in a signatures subfolder of the app's media directory, matching
            // MEDIA_FOLDER used for uploads.
            String uriPath = NortatraSystem.getMediaDirectory(getActivity().getApplicationContext()) + MEDIA_FOLDER;

            File imageFile = SabianUtilities.storeBitmap(signature, uriPath,null);
            // The authority string must match a provider declared in the app manifest, otherwise
            // getUriForFile throws and the whole store fails.
            Uri uri = FileProvider.getUriForFile(getActivity().getApplicationContext(), "com.nortatra.uwanjani.provider", imageFile);

            data.setUri(uri);
        }

        @Override
        public MediaQuestionData call() throws Exception {
            try {
                convertToBase64();
                storeUri();

                // Fills the question-specific fields on the record before it is saved, using the
                // same criteria the base class matches drafts against.
                prepareMediaDataParams(data);

                data.setDraft(false);

                Context context = getActivity().getApplicationContext();
                // The record returned by storage replaces the local one, because the caller reads
                // its ID from the returned object.
                data = MediaQuestionDataHelper.storeMedia(context, data);
            } catch (Exception e) {
                ex = e;
            }

            if (ex != null) {
                throw new Exception(ex);
            }

            return data;
        }
    }
    //endregion Media_Stuff

    private class Holder extends BaseQuestionHolder{

        private View itemView;

        private TextView txtTitle;
        private TextView txtErrorMessage;

        public SabianSignaturePad sgn_SignaturePad;
        private ViewGroup vg_SignatureViewer;
        private ViewGroup vg_SignatureEditor;
        private ImageView img_SignatureViewer;

        public Holder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            initElements();
        }

        private void initElements(){
            txtTitle = itemView.findViewById(R.id.txt_HolderQuestionTitle);
            txtErrorMessage = itemView.findViewById(R.id.txt_HolderQuestionErrorMessage);

            sgn_SignaturePad = itemView.findViewById(R.id.ssp_HolderQuestionSignaturePad);
            vg_SignatureEditor = itemView.findViewById(R.id.rll_HolderQuestionSignatureEditor);
            vg_SignatureViewer = itemView.findViewById(R.id.rll_HolderQuestionSignatureViewer);
            img_SignatureViewer = itemView.findViewById(R.id.img_HolderQuestionsImageViewer);
        }

        @Override
        public void bind(SurveyQuestion question, int index) {

            String qTitle = question.title;
            // Required questions get an asterisk appended to the title.
            String title = question.isRequired()? qTitle + "*" : qTitle;

            // The shown number comes from getCurrentPosition, not from the index argument, so
            // reset can pass -1 safely.
            number = getCurrentPosition();
            txtTitle.setText(number + ". " + title);
            txtTitle.setTypeface(NortatraSystem.getRobotoTypeface(getActivity().getApplicationContext(), "Bold"));

            // Read-only mode hides the pad and shows the first URL from the saved answer instead.
            if (isView){

                vg_SignatureEditor.setVisibility(View.GONE);
                vg_SignatureViewer.setVisibility(View.VISIBLE);

                String answer = question.AnswerValue;

                if (SabianUtilities.IsStringEmpty(answer)){
                    txtTitle.setText(txtTitle.getText() + " (No signature)");
                }else{
                    try{
                        // AnswerValue is expected to be a JSON array of strings; an empty array,
                        // blank text or text that fails to parse all end with the title marked as
                        // having no signature.
                        String[] items = SabianUtilities.GetStandardGson().fromJson(answer, String[].class);

                        if (items.length > 0){
                            String url = items[0];
                            // Picasso loads the image asynchronously and scales it to fill the
                            // ImageView, cropping from the centre.
                            Picasso.get().load(url).centerCrop().fit().into(img_SignatureViewer);
                        }else{
                            txtTitle.setText(txtTitle.getText() + " (No signature)");
                        }
                    }catch (Exception ex){
                        txtTitle.setText(txtTitle.getText() + " (No signature)");

                        SabianUtilities.WriteLog("Could not serialize signature details "+ ex.getMessage());
                    }
                }
            }else{

                // Saving on the pad stores the bitmap and clearing it deletes the stored record,
                // so the pad's events drive the whole store and delete cycle.
                SabianSignaturePad.OnSignatureListener listener = new SabianSignaturePad.OnSignatureListener() {
                    @Override
                    public void onSigning(View view, Bitmap signature) {

                    }

                    @Override
                    public void onSaved(View view, Bitmap signature) {
                        SignatureQuestion.this.signature = signature;
                        storeSignature();

                        SabianUtilities.WriteLog("Dev2018_Signatures : The signature stopped signing");
                    }

                    @Override
                    public void onClear(View view) {
                        SignatureQuestion.this.signature = null;
                        deleteSignature();

                        SabianUtilities.WriteLog("Dev2018_Signatures : The signature cleared");
                    }
                };

                // When a signature was restored from drafts, its bitmap is read back from the
                // first URI and drawn onto the pad.
                if (photoUris != null && photoUris.size() > 0){

                    Uri uri = photoUris.get(0);

                    try {
                        signature = MediaStore.Images.Media.getBitmap(getActivity().getApplicationContext().getContentResolver(),uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (signature != null){

                        // The listener is detached while the saved image is drawn, so any callback
                        // raised by setting the image finds no listener and cannot store or delete
                        // the same signature again.
                        sgn_SignaturePad.setOnSignListener(null);
                        sgn_SignaturePad.setSignatureImage(signature);
                        // Reattaching through post runs after the pad has handled the queued work
                        // from setSignatureImage on the UI thread.
                        sgn_SignaturePad.post(() -> sgn_SignaturePad.setOnSignListener(listener));

                        SabianUtilities.WriteLog("Dev2018_Signatures : The signature has been drawn");

                    }else{
                        sgn_SignaturePad.setOnSignListener(listener);
                    }
                }else{
                    sgn_SignaturePad.setOnSignListener(listener);
                }
            }
        }

        public void reset(){

            // Looks the views up again before clearing the pad and rebinding, so reset works on
            // this holder's current view tree.
            initElements();

            sgn_SignaturePad.reset();

            // bind ignores its index argument, so -1 only fills the parameter.
            bind(getQuestion(),-1);
        }

        @Override
        public void showErrorMessage() {
            txtErrorMessage.setText(errorMessage);
            txtErrorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideErrorMessage() {
            txtErrorMessage.setText("");

            // The text is cleared in every case, but visibility is changed only when the message
            // is currently shown.
            if (txtErrorMessage.getVisibility() == View.VISIBLE){
                txtErrorMessage.setVisibility(View.GONE);
            }
        }
    }
}
