/*
 * A survey question that collects any number of repeated entries of a fixed set of child
 * questions. Its inner Holder shows the title with Add and View buttons. Add opens a modal that
 * draws each child question; saving validates them and captures their answers into a
 * LoopCollectionResult. View opens a modal that lists the saved entries and lets the user remove
 * one, which also deletes that entry's media by id in the background. The entries are stored as a
 * JSON array in response.extraData by buildSurveyAnswer and read back in the constructor. The
 * outer instance and Holder share loopQuestions, questionViews and loopCollectionResults.
 */
package com.nortatra.uwanjani.surveys.models.questions.loopQuestion;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.gson.JsonSyntaxException;
import com.dorbevan.modals.SabianModal;
import com.dorbevan.utilities.SabianUtilities;
import com.dorbevan.utilities.threads.Callback;
import com.dorbevan.utilities.threads.SabianAsyncTask;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.structures.SabianAppSettings;
import com.nortatra.uwanjani.surveys.models.Survey;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.SurveyQuestionView;
import com.nortatra.uwanjani.surveys.models.SurveyResponse;
import com.nortatra.uwanjani.surveys.models.questions.BaseQuestion;
import com.nortatra.uwanjani.surveys.models.questions.QuestionTypes;
import com.nortatra.uwanjani.surveys.models.questions.SubQuestion;
import com.nortatra.uwanjani.surveys.models.questions.media.photo.PhotoQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.BaseQuestionHolder;
import com.nortatra.uwanjani.surveys.models.questions.utilities.SubQuestionResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.jvm.functions.Function0;

public class LoopQuestion extends SubQuestion
{

    public static final String CONTROL_TYPE = "LoopQuestion";
    /**
     * Fixed identifier for this question type, returned by getID.
     */
    private final static int ID = 900009;

    /**
     * Child question instances. Holder.bind rebuilds this from question.loopQuestions on every
     * bind.
     */
    public ArrayList<BaseQuestion> loopQuestions;
    /**
     * Maps each drawn child's index in the Add modal to its container view and question. Children
     * receive it through setViews, and submitLoopAnswers uses it to scroll to a failing child.
     */
    private final LinkedHashMap<Integer, SurveyQuestionView> questionViews;
    /**
     * Responses of the created children, added during bind. Bind reads it only to set View button
     * visibility, and bind then replaces that visibility from loopCollectionResults.
     */
    private final ArrayList<SurveyResponse> loopResponses;

    /**
     * Set by render. bind, showErrorMessage and hideErrorMessage all go through it, so render must
     * run before any of them.
     */
    private LoopQuestion.Holder holder;
    /**
     * Saved entries with the newest first, since each save inserts at index 0.
     */
    private ArrayList<LoopCollectionResult> loopCollectionResults;
    private final boolean onlyUseExtraDataAsAnswer = true;

    public ArrayList<LoopCollectionResult> getLoopCollectionResults(){
        return loopCollectionResults;
    }

    /**
     * Builds an instance with empty collections and no survey question. The create method produces
     * an instance bound to a question.
     */
    public LoopQuestion(){
        loopQuestions = new ArrayList<>();
        questionViews = new LinkedHashMap<>();
        loopResponses = new ArrayList<>();
        loopCollectionResults = new ArrayList<>();
    }

    public LoopQuestion(SabianActivity activity, SurveyQuestion surveyQuestion,Survey survey,long outletID) {
        super(activity, surveyQuestion, survey, outletID);

        loopQuestions = new ArrayList<>();
        questionViews = new LinkedHashMap<>();
        loopResponses = new ArrayList<>();
        loopCollectionResults = new ArrayList<>();

        // Restores previously saved entries from the stored response's extraData JSON array. On a
        // JSON syntax error the list stays empty and the error is only logged.
        SurveyResponse sr = surveyQuestion.response;

        if(sr != null && !SabianUtilities.IsStringEmpty(sr.extraData)) {

            try {

                LoopCollectionResult[] lcrc = SabianUtilities.GetStandardGson().fromJson(sr.extraData, LoopCollectionResult[].class);

                List<LoopCollectionResult> colls = Arrays.asList(lcrc);

                loopCollectionResults = new ArrayList<>();
                loopCollectionResults.addAll(colls);

            } catch (JsonSyntaxException exx) {
                SabianUtilities.WriteLog("Could not get the loop questions from extra data " + exx.getMessage());
            }
        }
    }

    @Override
    public int getID() {
        return ID;
    }

    @Override
    public LoopQuestion create(SabianActivity activity, SurveyQuestion surveyQuestion) {
        // The new instance takes this instance's survey and outletID along with the given activity
        // and question.
        return new LoopQuestion(activity, surveyQuestion, survey, outletID);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.holder_question_loop, parent, false);
        // The holder is kept on the instance, so each LoopQuestion drives the single holder from
        // its latest render.
        holder = new LoopQuestion.Holder(view);

        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object element, int position) {
        // The passed holder and element are ignored. The stored holder is bound with this
        // question's own data.
        this.holder.bind(question,position);
    }

    @Override
    public void buildSurveyAnswer() {
        // After the base answer is built, extraData is replaced with the JSON of all entries, for
        // example a two-element array when two entries are saved. It is set to null when there are
        // none.
        super.buildSurveyAnswer();

        String answer = null;

        if(loopCollectionResults!=null && !loopCollectionResults.isEmpty()){
            answer = SabianUtilities.GetStandardGson().toJson(loopCollectionResults);
        }

        question.response.extraData = answer;
    }

    @Override
    public boolean hasValidAnswer() {

        if (isSkipped())
            return true;

        if (!question.isRequired())
            return true;

        String errMsg = "Please add at least one item for " + question.title;

        if(loopCollectionResults == null && question.isRequired()){
            setErrorMessage(errMsg);
            return false;
        }

        if(loopCollectionResults.size() <= 0 && question.isRequired()){
            setErrorMessage(errMsg);
            return false;
        }

        return true;
    }

    @Override
    public void showErrorMessage() {
        this.holder.showErrorMessage();
    }

    @Override
    public void hideErrorMessage() {
        this.holder.hideErrorMessage();
    }

    @Override
    public String getAnswer() {
        return null;
    }

    @Override
    public String getSubAnswer() {
        return "";
    }

    @Override
    public void reset() {
        // do nothing
    }

    /**
     * An inner class so it can read and update the outer question's fields, lists and error
     * message.
     */
    private class Holder extends BaseQuestionHolder {

        private TextView txtTitle, txtErrorMessage;
        private BootstrapButton btnView, btnAdd;

        private ViewGroup vgMutateQuestionsList;
        private RecyclerView rclViewLoopItems;
        private NestedScrollView modalScrollView;

        private View modalAddView;
        private View modalItemView;
        private SabianModal modalAdd,modView;

        private LoopQuestionAdapter loopViewAdapter;
        /**
         * One LoopQuestionView per saved entry, rebuilt each time the View modal opens.
         * removeLoopItem edits it in place.
         */
        private ArrayList<Object> loopViewContent = new ArrayList<>();

        public Holder(View itemView) {
            super(itemView);
            initElements();
        }

        private void initElements() {

            txtTitle = itemView.findViewById(R.id.txt_HolderQuestionTitle);
            txtErrorMessage = itemView.findViewById(R.id.txt_HolderQuestionErrorMessage);
            btnView = itemView.findViewById(R.id.btn_HolderQuestionLoopButtonView);
            btnAdd = itemView.findViewById(R.id.btn_HolderQuestionLoopButtonAdd);

            txtTitle.setTypeface(NortatraSystem.getRobotoTypeface(getActivity().getApplicationContext(), "Bold"));
        }

        @Override
        public void bind(SurveyQuestion data, int position) {

            String txtDataTitle = data.title;

            if (data.isRequired())
                txtDataTitle += "*";

            // The displayed number comes from getCurrentPosition and is written back to the outer
            // question, so "3. Title*" shows for a required question at position 3.
            LoopQuestion.this.number = getCurrentPosition();

            txtTitle.setText(LoopQuestion.this.number + ". " + txtDataTitle);

            if(loopResponses != null && loopResponses.size() > 0)
                btnView.setVisibility(View.VISIBLE);
            else
                btnView.setVisibility(View.GONE);

            // creating loop questions
            loopQuestions = new ArrayList<>();
            int loopNumber = 1;

            if (question.loopQuestions != null)
                for (SurveyQuestion sq : question.loopQuestions) {

                    sq.setMainQuestion(false);

                    BaseQuestion baseQuestion;

                    try {
                        baseQuestion = QuestionTypes.getControlType(sq.ControlType);
                    } catch (IllegalArgumentException ex) {
                        Log.e("Dev2018_Questions", ex.getMessage());
                        continue;
                    }

                    // Children inherit the loop's survey and outletID before they are created from
                    // their own SurveyQuestion.
                    BaseQuestion bq = baseQuestion
                            .with(survey)
                            .with(outletID)
                            .create(getActivity(), sq);

                    setDefaultSettings(bq, sq, loopNumber++);
                    loopQuestions.add(bq);

                    SurveyQuestion gq = bq.getQuestion();

                    if (gq != null && gq.response != null)
                        loopResponses.add(gq.response);
                }

            // Both handlers are reattached on every bind so they act on the current lists.
            btnAdd.setOnClickListener(view -> addLoopItems());

            btnView.setOnClickListener(view -> viewLoopItems());

            if(loopCollectionResults != null && loopCollectionResults.size() > 0)
                btnView.setVisibility(View.VISIBLE);
            else
                btnView.setVisibility(View.GONE);

            // In view mode, View is shown even with no entries loaded, because viewLoopItems reads
            // entries from AnswerValue, and Add is hidden. A disabled question greys its title and
            // disables Add but leaves View usable.
            if(isView){
                btnView.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.GONE);
            }else if(!data.isEnabled) {
                int color = ContextCompat.getColor(getActivity(), R.color.question_text_box_disabled);
                txtTitle.setTextColor(color);
                btnAdd.setEnabled(false);
            }
        }

        /**
         * Every child receives the same loopQuestions list, its own number and the view flag. Its
         * question id is ControlID unless that equals NoControlID, in which case QuestionID is
         * used. The current user's id is set as a string.
         */
        private void setDefaultSettings(BaseQuestion bq, SurveyQuestion question, int number) {
            bq.setQuestions(loopQuestions)
                    .setNumber(number)
                    .setIsView(isView)
                    .setQuestionID((question.ControlID != SurveyQuestion.NoControlID) ? question.ControlID : question.QuestionID)
                    .setUserID("" + NortatraHelper.getCurrentUser().UserID);
        }

        /**
         * Sorts the children with BaseQuestion's ordering before drawing. When the app setting
         * alwaysClearLoopQuestionsWhenAddingNew is on, it gives each child a blank response so the
         * new entry starts empty.
         */
        private void prepareItems(){
            Collections.sort(loopQuestions);

            //Settings
            SabianAppSettings settings = getSettings();

            if(settings != null && settings.surveys != null && settings.surveys.alwaysClearLoopQuestionsWhenAddingNew)
                for(BaseQuestion bq : loopQuestions)
                    bq.getQuestion().response = new SurveyResponse();
        }

        /**
         * Container ids and questionViews keys both equal the child's index in the sorted list,
         * starting at 0.
         */
        private void drawItems(){

            int cviewid = 0;

            for (BaseQuestion bq : loopQuestions) {

                bq.setViews(questionViews);

                // Each child renders its own holder into the modal body and is bound with its
                // index as the position. Its view is then wrapped in the shared question template
                // container.
                BaseQuestionHolder holder = bq.render(vgMutateQuestionsList, -1);

                bq.bind(holder, bq, cviewid);

                View view = holder.itemView;

                View containerView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_template_question, vgMutateQuestionsList, false);

                ViewGroup containerLayout = containerView.findViewById(R.id.ll_QuestionViewContainer);
                containerLayout.addView(view);

                containerView.setId(cviewid);

                questionViews.put(cviewid, new SurveyQuestionView(containerView, bq));
                vgMutateQuestionsList.addView(containerView);

                cviewid++;
            }

            // Load listeners run only after every child's container is added, so a listener can
            // look up any sibling view in the list.
            for (BaseQuestion bq : loopQuestions)
                if (bq.getOnQuestionsLoadedListener() != null)
                    bq.getOnQuestionsLoadedListener().onLoaded(vgMutateQuestionsList);

        }

        /**
         * Runs in two passes. Pass one checks each child that can be validated. The first failure
         * stores and shows its message, scrolls the modal to that child and returns false, so
         * nothing is saved. Pass two captures every child's answer into one new entry and resets
         * the children for the next entry.
         */
        private boolean submitLoopAnswers(){

            int idx = 0;
            boolean canContinue = false;
            ArrayList<SubQuestionResponse> subQuestionResponses = new ArrayList<>(idx);

            for (BaseQuestion q : loopQuestions) {

                q.setIsSub(true);
                q.hideErrorMessage();

                if(q.canBeValidated()) {
                    if (!q.hasValidAnswer()) {
                        errorMessage = q.getErrorMessage();
                        q.showErrorMessage();

                        NestedScrollView svCurrent = modalScrollView;
                        // The container key is the child's number minus one, so number 3 scrolls
                        // to the container with key 2.
                        int questionPosition = q.getNumber() - 1;
                        SurveyQuestionView qv = questionViews.get(questionPosition);

                        if (qv != null)
                            svCurrent.post(() -> svCurrent.smoothScrollTo(0, qv.view.getTop()));
                        else
                            SabianUtilities.WriteLog("The question views are null so no luck there mate");

                        return false;
                    }
                }

                canContinue = true;
            }

            // when the answer is valid
            if(canContinue)
                for (BaseQuestion bq : loopQuestions) {

                    bq.setIsSub(true);

                    SabianUtilities.WriteLog(String.format("Continuing with question submit for %s", bq.getQuestion().title));

                    SubQuestionResponse sqr = null;

                    // Indexes start at 1 and advance for every child. A media child with no media
                    // still uses up its index, so its siblings can come out as 1 and 3.
                    idx++;

                    // Media children build their media first and are recorded with media and ids
                    // only when response.media is present. Their hidden flag follows isSkipped.
                    // Other children build their answer and record its text.
                    if(bq.isMedia()){

                        bq.buildSurveyMedia();

                        if(bq.getQuestion().response != null && bq.getQuestion().response.media != null){
                            sqr = new SubQuestionResponse(idx,bq.getQuestion().title,bq.getQuestion().response.media,bq.getQuestion().response.mediaIDS)
                                    .setQuestion(bq.getQuestion())
                                    .setHidden(bq.isSkipped());
                        }

                    }else{
                        bq.buildSurveyAnswer();
                        sqr = new SubQuestionResponse(idx,bq.getQuestion().title,bq.getQuestion().response.answer)
                                .setQuestion(bq.getQuestion());
                    }

                    if(sqr!=null)
                        subQuestionResponses.add(sqr);

                    // Each child is reset after its answer is captured so the same instances can
                    // take the next entry.
                    bq.reset();
                }


            if(subQuestionResponses.size() > 0){
                LoopCollectionResult lcr = new LoopCollectionResult(subQuestionResponses);
                // Inserting at index 0 keeps the newest entry first in the View list and in the
                // saved JSON.
                loopCollectionResults.add(0,lcr);
            }

            if(loopCollectionResults.size() > 0)
                btnView.setVisibility(View.VISIBLE);

            Toast.makeText(getActivity(),"Successfully added",Toast.LENGTH_SHORT).show();
            return true;
        }

        /**
         * Each opening inflates a fresh modal body and redraws the children, so views from an
         * earlier opening are not reused.
         */
        private void addLoopItems()
        {
            if (loopQuestions.size() <= 0) {
                SabianUtilities.DisplayMessage(getActivity(), "Empty : No questions found");
                return;
            }

            modalAddView = LayoutInflater.from(getActivity()).inflate(R.layout.holder_loop_question_modal, null);
            vgMutateQuestionsList = modalAddView.findViewById(R.id.ll_HolderLoopModalBody);
            modalScrollView = modalAddView.findViewById(R.id.scrl_LoopScroller);

            prepareItems();
            drawItems();

            modalAdd = new SabianModal(getActivity());

            modalAdd.setTitle(question.title + " (Add New)");
            modalAdd.setOkayButtonText("Save Details");
            modalAdd.setCancelButtonText("Close").setCancelButtonColor(R.color.color_error);

            modalAdd.setOnOkayClickListener(view -> {

                // In view or preview mode the save button only closes the modal and records
                // nothing.
                if(isView || isPreview)
                    modalAdd.dismiss();
                else
                    submitLoopAnswers();
            });

            modalAdd.setFooterFixed(true);
            modalAdd.setView(modalAddView);
            modalAdd.show();
        }

        private void viewLoopItems(){

            // In view mode the entries are reloaded from the question's AnswerValue JSON. Any
            // parse failure is logged, and the previous list is kept.
            if(isView){

                try{

                    LoopCollectionResult[] lcrs = SabianUtilities.GetStandardGson().fromJson(question.AnswerValue, LoopCollectionResult[].class);

                    List<LoopCollectionResult> colls = Arrays.asList(lcrs);

                    loopCollectionResults = new ArrayList<>();
                    loopCollectionResults.addAll(colls);

                }catch (Exception ex){
                    SabianUtilities.WriteLog("Could not serialize loop results " + ex.getMessage());
                    ex.printStackTrace();
                }
            }

            loopViewContent = new ArrayList<>();

            modalItemView = LayoutInflater.from(getActivity()).inflate(R.layout.holder_loop_question_view_modal, null);

            rclViewLoopItems = modalItemView.findViewById(R.id.rcl_HolderQuestionLoopItemsView);

            for (LoopCollectionResult lcr : loopCollectionResults) {

                LoopQuestionView.OnCloseItemListener onCloseItemListener = null;

                // Remove is offered only outside view mode. With a null listener,
                // HolderQuestionLoopView hides the close icon.
                if(!isView)
                    onCloseItemListener = (LoopQuestionView v) -> removeLoopItem(v);

                LoopQuestionView loopQuestionView = new LoopQuestionView(lcr, onCloseItemListener);
                loopViewContent.add(loopQuestionView);
            }

            loopViewAdapter = new LoopQuestionAdapter(loopViewContent);

            rclViewLoopItems.setAdapter(loopViewAdapter);
            rclViewLoopItems.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
            rclViewLoopItems.setAdapter(loopViewAdapter);

            modView = new SabianModal(getActivity());

            int itemCount = loopCollectionResults.size();

            // The title pluralises above one, giving "Title (1 Item)" and "Title (3 Items)".
            modView.setTitle(String.format("%s (%d Item%s)",question.title,itemCount,(itemCount > 1) ? "s" : ""));
            modView.setOkayButtonText("Close");
            modView.setView(modalItemView);
            modView.setCanceledOnTouchOutside(true);
            modView.setCancelable(true);
            modView.setFooterFixed(true);
            modView.show();
        }

        /**
         * After deleteResults finishes, the card is removed from the displayed list and the
         * adapter refreshed. View is hidden once no entries remain, and the open modal's count is
         * updated.
         */
        private void removeLoopItem(LoopQuestionView v){

            deleteResults(v.getCollectionResult(),()->{

                int idx = loopViewContent.indexOf(v);

                if(idx > -1) {
                    loopViewContent.remove(idx);
                    SabianUtilities.WriteLog("LPTM : Loop item for idx " + idx + " has been removed");

                    loopViewAdapter.notifyDataSetChanged();
                }

                else SabianUtilities.WriteLog("LPTM : Could not get idx " + idx);

                if(loopCollectionResults.size() <=0)
                    btnView.setVisibility(View.GONE);

                Toast.makeText(getActivity(),"Item has been removed successfully",Toast.LENGTH_SHORT).show();

                if(modView!=null){
                    int itemCount = loopCollectionResults.size();
                    modView.setTitle(String.format("%s (%d Item%s)",question.title,itemCount,(itemCount > 1) ? "s" : ""));
                }


                // Function0<Void> requires a return value, so the callback returns null.
                return null;
            });
        }

        /**
         * Removes the entry from the saved list first, then collects the media ids of its sub
         * responses. With no ids the callback runs at once. Otherwise a PhotoDeleteTask is run
         * through SabianAsyncTask with those ids, and the callback runs when the task completes.
         */
        private void deleteResults(LoopCollectionResult lcc, final Function0<Void> callback){

            loopCollectionResults.remove(lcc);

            ArrayList<Integer> idsToBeRemoved = new ArrayList<>();

            ArrayList<SubQuestionResponse> subQuestionResponses = lcc.getResultList();

            if(subQuestionResponses!=null){
                for(SubQuestionResponse sub : subQuestionResponses)
                    if(sub.hasMediaIDs())
                        idsToBeRemoved.addAll(Arrays.asList(sub.mediaIDS));
            }

            if (idsToBeRemoved.size() == 0){
                callback.invoke();
            }else {

                SabianAsyncTask sabianAsyncTask = new SabianAsyncTask();

                PhotoQuestion.PhotoDeleteTask deleteTask = new PhotoQuestion.PhotoDeleteTask(getActivity().getApplicationContext(), idsToBeRemoved);
                sabianAsyncTask.executeAsync(deleteTask, new Callback<Void>() {
                    @Override
                    public void onComplete(Void result) {
                        callback.invoke();
                    }
                });
            }
        }

        @Override
        public void showErrorMessage() {
            // Shows the message last stored in errorMessage, which submitLoopAnswers sets from the
            // failing child.
            txtErrorMessage.setText(errorMessage);
            txtErrorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideErrorMessage() {
            txtErrorMessage.setText("");

            if (txtErrorMessage.getVisibility() == View.VISIBLE)
                txtErrorMessage.setVisibility(View.GONE);
        }

    }
}
