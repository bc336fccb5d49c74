/*
 * Models a survey question that groups child questions behind a button and stores their answers as
 * one JSON list. For each child, the holder's bind fetches a prototype from QuestionTypes and
 * calls create on it. A button click inflates a modal and draws the children into it, and Save
 * validates every child before building any response. getSubAnswer gathers the children's answers,
 * and hasValidAnswer calls it so it can inspect the fresh subQuestionResults. subQuestions and
 * subQuestionResponses are shared by the outer class and its holder, and bind must run before the
 * button or the error methods are used.
 */
package com.nortatra.uwanjani.surveys.models.questions;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.common.collect.Collections2;
import com.dorbevan.modals.SabianMaterialAlert;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.surveys.models.Survey;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.SurveyQuestionView;
import com.nortatra.uwanjani.surveys.models.SurveyResponse;
import com.nortatra.uwanjani.surveys.models.questions.utilities.BaseQuestionHolder;
import com.nortatra.uwanjani.surveys.models.questions.utilities.SubQuestionResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;

public class SubQuestion extends BaseQuestion {
    public static final String CONTROL_TYPE = "SubQuestion";
    public static final int SUB_ID = 124;


    /**
     * Child responses already given. Only its size is read here: a non-empty list switches the
     * button to its edit look. The constructor seeds it, bind appends prior child responses and
     * submit rebuilds it.
     */
    private final ArrayList<SurveyResponse> subQuestionResponses = new ArrayList<>();

    public ArrayList<BaseQuestion> subQuestions;
    /**
     * Modal views keyed by their 0-based draw position; submit uses them to scroll to the first
     * invalid child.
     */
    private final LinkedHashMap<Integer, SurveyQuestionView> questionViews = new LinkedHashMap<>();
    private Holder holder;
    /**
     * Result of the latest getSubAnswer call, read afterwards by hasValidAnswer.
     */
    private ArrayList<SubQuestionResponse> subQuestionResults;


    public SubQuestion() {
        subQuestions = new ArrayList<>();
    }

    public SubQuestion(SabianActivity activity, SurveyQuestion question, Survey survey, long outletID) {
        super(activity, question, survey, outletID);

        subQuestions = new ArrayList<>();

        // A media child counts only when its response holds media, and any other child only when
        // its answer text is non-empty; for example, a text child with answer "" is left out.
        if (this.question.subQuestions != null) {

            for (SurveyQuestion item : question.subQuestions) {
                if (item.response != null) {
                    if (item.isMedia) {
                        if (item.response.hasMedia()) {
                            subQuestionResponses.add(item.response);
                        }
                    } else {
                        if (!SabianUtilities.IsStringEmpty(item.response.answer)) {
                            subQuestionResponses.add(item.response);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getID() {
        return SUB_ID;
    }

    @Override
    public SubQuestion create(SabianActivity activity, SurveyQuestion question) {
        return new SubQuestion(activity, question, survey, outletID);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int position) {

        View root = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.holder_question_subquestion, parent, false);

        holder = new Holder(root, parent.getContext());

        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object item, int position) {
        this.holder = (Holder) holder;
        this.holder.bind(question, position);
    }

    /**
     * The parent has no plain answer of its own; its content comes from getSubAnswer.
     */
    @Override
    public String getAnswer() {
        return null;
    }

    @Override
    public String getSubAnswer() {

        // Rebuilt on every call so hasValidAnswer never reads an older list.
        subQuestionResults = new ArrayList<>();
        int count = 1;

        for (BaseQuestion q : subQuestions) {

            SubQuestionResponse response = null;

            // A media child with no attached media adds no entry, while every non-media child adds
            // one.
            if (q.isMedia) {
                //check if the response contains the media
                if (q.question.response != null && q.question.response.media != null) {
                    response = new SubQuestionResponse(
                            ++count,
                            q.getQuestion().title,
                            q.question.response.media,
                            q.question.response.mediaIDS)
                            .setQuestion(q.getQuestion())
                            .setHidden(q.isSkipped());
                }

            } else {
                String answer = "";
                // This reads the parent's skip flag, so a skipped parent records an empty answer
                // for every non-media child.
                if (!isSkipped) {
                    answer = q.getAnswer();
                }

                response = new SubQuestionResponse(
                        q.getQuestion().title,
                        answer
                )
                        .setQuestion(q.getQuestion())
                        .setHidden(q.isSkipped());

                // A nested sub question recurses into its own getSubAnswer, while a loop question
                // copies its response's extraData.
                if (q.question.isSubOrLoopQuestion()) {
                    if (q.question.isSubQuestion()) {
                        //we need to get the answer for this thing as well
                        response.subAnswer = q.getSubAnswer();
                    }

                    if (q.question.isLoopQuestion()) {
                        if (q.question.response != null) {
                            response.extraData = q.question.response.extraData;
                        }
                    }
                }
            }

            if (response != null) {
                subQuestionResults.add(response);
            }
        }

        // Serialized with the shared Gson settings; an empty subQuestions list gives "[]".
        return SabianUtilities.GetStandardGson().toJson(subQuestionResults);
    }

    @Override
    public boolean hasValidAnswer() {

        // A skipped or optional parent passes without looking at its children.
        if (isSkipped()) {
            return true;
        }

        if (!question.isRequired()) {
            return true;
        }

        // Called only to refresh subQuestionResults; the JSON it returns is discarded.
        getSubAnswer();

        String title = "Please provide answers for " + question.title;

        if (subQuestionResults == null || subQuestionResults.size() <= 0) {
            setErrorMessage(title);
            return false;
        }

        // A child fails only when it is visible and required and the emptiness check for its kind
        // (sub question, loop, media or plain answer) reports nothing given; hidden or optional
        // children never fail.
        Collection<SubQuestionResponse> invalidItems = Collections2.filter(subQuestionResults, response -> {
            if (!response.isHidden && response.isRequired) {

                if (response.isSubQuestion()) {

                    return response.isSubAnswerEmpty();

                } else if (response.isLoopQuestion()) {

                    return response.isExtraAnswerEmpty();
                } else if (response.isMedia()) {

                    return !response.hasMedia();
                } else {
                    return response.isEmpty();
                }
            }

            return false;
        });


        if (invalidItems.size() > 0) {

            setErrorMessage(title);
            return false;
        }

        return true;
    }

    @Override
    public void showErrorMessage() {
        // holder is set only by render or bind, so calling this before either throws
        // NullPointerException.
        holder.showErrorMessage();
    }

    @Override
    public void hideErrorMessage() {
        holder.hideErrorMessage();
    }

    @Override
    public void reset() {

    }

    /**
     * View holder for the title, the error text and the button that opens the modal of children.
     */
    private class Holder extends BaseQuestionHolder {

        private View root;
        private Context context;
        private TextView txtTitle;
        private TextView txtErrorMessage;
        private BootstrapButton btn;
        private ViewGroup rclSubQuestions;
        private SabianMaterialAlert modal;
        private View modalView;
        private NestedScrollView modalScrollView;

        public Holder(View v, Context context) {
            super(v);

            this.root = v;
            this.context = context;

            initElement();
        }

        private void initElement() {
            txtTitle = root.findViewById(R.id.txt_HolderQuestionTitle);
            txtErrorMessage = root.findViewById(R.id.txt_HolderQuestionErrorMessage);
            btn = root.findViewById(R.id.btn_HolderQuestionSubButton);

            txtTitle.setTypeface(NortatraSystem.getRobotoTypeface(getActivity().getApplicationContext(), "Bold"));
        }

        @Override
        public void bind(SurveyQuestion data, int position) {

            String title = data.title;

            if (data.isRequired()) {
                title += "*";
            }

            // The displayed number comes from getCurrentPosition, not from the position argument.
            number = getCurrentPosition();

            txtTitle.setText(number + ". " + title);

            // Children are recreated from the QuestionTypes prototypes on every bind, replacing
            // the earlier child instances.
            subQuestions = new ArrayList<>();

            if (isView) {
                btn.setBootstrapType("themed");
                btn.setText("View Details");
                btn.setLeftIcon("fa-eye");
            }

            if (question.subQuestions != null) {
                int count = 1;

                for (SurveyQuestion sq : question.subQuestions) {
                    sq.setMainQuestion(false);

                    BaseQuestion subQuestion;

                    try {
                        // An unknown control type is logged and that child skipped; count does not
                        // advance, so the remaining children keep consecutive numbers.
                        subQuestion = QuestionTypes.getControlType(sq.ControlType);

                    } catch (IllegalArgumentException e) {
                        Log.e("Dev2018_Questions", e.getMessage());
                        continue;
                    }

                    // The prototype is given the parent's survey and outlet before create builds
                    // the real child for this SurveyQuestion.
                    subQuestion = subQuestion.with(survey).with(outletID).create(getActivity(), sq);
                    setDefaultSettings(subQuestion, sq, count);

                    subQuestions.add(subQuestion);
                    //let's attempt to add the previous responses
                    if (subQuestion.question != null && subQuestion.question.response != null) {

                        subQuestionResponses.add(subQuestion.question.response);
                    }

                    count++;
                }
            }

            // Each click inflates a new modal and draws fresh child views into it.
            btn.setOnClickListener(v -> {

                if (subQuestions.size() <= 0) {
                    SabianUtilities.DisplayMessage(getActivity(), "Empty : No sub questions found");
                    return;
                }

                final LayoutInflater infl = LayoutInflater.from(context);
                modalView = infl.inflate(R.layout.holder_subquestion_modal, null);

                rclSubQuestions = modalView.findViewById(R.id.rcl_SubQuestions);

                drawItems();

                int colorPrimary = ContextCompat.getColor(context, R.color.uwanjani_theme_color);
                modal = new SabianMaterialAlert(context);
                modal.setTitle(question.title)
                        .setDisplayHeaderText(true)
                        .setDisplayHeaderIcon(true)
                        .setHeaderColor(colorPrimary)
                        .setButtonAcceptColor(colorPrimary);

                modal.setButtonAcceptText(isView ? "Close" : "Save Details");

                modal.setView(modalView);
                modal.show();

                modalScrollView = modal.getScrollView();

                // In view or preview mode Accept only closes the modal; otherwise submit validates
                // and saves.
                modal.setOnAcceptButtonClickListener(v1 -> {

                    if (isView || isPreview) {
                        hideModal();
                        return;
                    }

                    submit();
                });
            });

            if (!data.isEnabled) {
                int disabledColor = ContextCompat.getColor(context, R.color.question_text_box_disabled);
                txtTitle.setTextColor(disabledColor);
                btn.setEnabled(false);
            }

            // Shows the edit look when earlier responses exist, whether from the constructor or
            // from the loop above.
            if (subQuestionResponses.size() > 0) {
                setButtonEditable();
            }
        }

        private void setDefaultSettings(BaseQuestion subQuestion, SurveyQuestion question, int count) {

            // setQuestionID is called twice and the second call wins, using ControlID when it is
            // non-zero; for example, ControlID 0 with QuestionID 42 gives 42. The number is the
            // caller's 1-based count.
            subQuestion.setQuestions(subQuestions)
                    .setNumber(count)
                    .setQuestionID(count)
                    .setIsView(isView)
                    .setIsPreview(isPreview)
                    .setQuestionID(question.ControlID != 0 ? question.ControlID : question.QuestionID)
                    .setUserID("" + NortatraHelper.getCurrentUser().UserID);
        }

        private void drawItems() {

            // Sorting uses BaseQuestion's natural order and reorders subQuestions itself, which
            // submit later walks.
            Collections.sort(subQuestions);

            int count = 0;
            BaseQuestionHolder holder;

            ArrayList<BaseQuestion> dependencyQuestions = new ArrayList<>();

            for (BaseQuestion q : subQuestions) {

                // In view or preview mode, skipped and media children are not drawn.
                if ((q.isPreview || q.isView) && (q.isSkipped || q.isMedia())) {
                    continue;
                }

                // All children share one questionViews map, filled in as each child is drawn.
                q.setViews(questionViews);

                holder = q.render(rclSubQuestions, -1);
                q.bind(holder, q, count);

                View child = holder.itemView;
                View template = LayoutInflater
                        .from(context)
                        .inflate(R.layout.layout_template_question, rclSubQuestions, false);

                ViewGroup container = template.findViewById(R.id.ll_QuestionViewContainer);
                container.addView(child);
                // count is 0-based and advances only for drawn children; it serves as both the
                // template's view ID and the questionViews key.
                template.setId(count);

                questionViews.put(count, new SurveyQuestionView(template, q));

                rclSubQuestions.addView(template);

                dependencyQuestions.add(q);
                count++;
            }

            // Load listeners fire only after every child is in the container, so each listener
            // gets the container with all drawn siblings added.
            for (BaseQuestion q : dependencyQuestions) {
                if (q.getOnQuestionsLoadedListener() != null) {
                    q.getOnQuestionsLoadedListener().onLoaded(rclSubQuestions);
                }
            }

            dependencyQuestions.clear();
        }

        /**
         * Every child is validated before any answer is built, so nothing is saved unless all
         * pass; subQuestionResponses is cleared first, even when validation then fails.
         */
        private void submit() {

            //lets loop and add the sub questions into the result
            subQuestionResponses.clear();

            for (BaseQuestion question : subQuestions) {

                question.setIsSub(true);
                question.hideErrorMessage();

                // Only the first invalid child is reported: its message is copied into the
                // parent's errorMessage and the modal scrolls to it.
                if (question.canBeValidated() && !question.hasValidAnswer()) {

                    //let's display it
                    errorMessage = question.getErrorMessage();
                    question.showErrorMessage();

                    final NestedScrollView scrollView = modalScrollView;
                    // Child numbers start at 1 while drawItems keys start at 0, hence the minus
                    // one.
                    SurveyQuestionView surveyView = questionViews.get(question.getNumber() - 1);

                    if (surveyView != null) {
                        // Posting delays the scroll until the scroll view has handled pending
                        // layout.
                        scrollView.post(() -> scrollView.smoothScrollTo(0, surveyView.view.getTop()));
                    } else {
                        SabianUtilities.WriteLog("The question views are null so no luck there mate");
                    }

                    return;
                }
            }

            for (BaseQuestion question : subQuestions) {

                question.setIsSub(true);

                // A media child adds each of its media items; any other child adds its single
                // response.
                if (question.isMedia) {
                    question.buildSurveyMedia();

                    if (question.question.response != null &&
                            question.question.response.media != null) {
                        Collections.addAll(subQuestionResponses, question.question.response.media);
                    }
                } else {
                    question.buildSurveyAnswer();
                    subQuestionResponses.add(question.question.response);
                }
            }

            if (subQuestionResponses.size() > 0) {
                setButtonEditable();
            }

            if (isView) {
                btn.setBootstrapType("themed");
                btn.setText("View Details");
                btn.setLeftIcon("fa-eye");
            }

            hideModal();
        }

        private void setButtonEditable() {

            // In view mode the button keeps its View Details look.
            if (isView) {
                return;
            }

            btn.setBootstrapType("themed");
            btn.setText("Edit Sub Details");
            btn.setLeftIcon("fa-edit");
        }

        private void hideModal() {
            if (modal != null) {
                modal.dismiss();
                // Clearing the field makes a repeat call do nothing.
                modal = null;
            }
        }

        @Override
        public void showErrorMessage() {
            txtErrorMessage.setText(errorMessage);

            if (txtErrorMessage.getVisibility() != View.VISIBLE) {
                txtErrorMessage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void hideErrorMessage() {
            txtErrorMessage.setText("");

            if (txtErrorMessage.getVisibility() == View.VISIBLE) {
                txtErrorMessage.setVisibility(View.GONE);
            }
        }
    }
}
