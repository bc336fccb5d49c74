/*
 * Turns a fixed list of end-of-day prompt strings into answerable questions inside a report
 * dialog, and sends their answers as one report. onCreate loads the prompts, registers the
 * question types, wires the views, then builds one MarketInformationQuestion per prompt and hands
 * it to drawQuestion. drawQuestion renders each question into the container and records it in
 * baseQuestions and qViews. Both collections are shared with every question instance. On send,
 * prepareAnswer joins the non-empty answers into paragraph markup and stores it in report before
 * the listener runs, so the listener can read it through getReport.
 */
package com.nortatra.uwanjani.modals.reports;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.gc.materialdesign.views.ButtonFlat;
import com.google.common.base.Joiner;
import com.dorbevan.utilities.SabianUtilities;
import com.dorbevan.widgets.SoftKeyboard;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.photos.models.PhotoItem;
import com.nortatra.uwanjani.helpers.UwanjaniHelper;
import com.nortatra.uwanjani.marketInformation.models.MarketInformationQuestion;
import com.nortatra.uwanjani.marketInformation.models.MarketInformationQuestionView;
import com.nortatra.uwanjani.marketInformation.questions.MarketInformationBaseQuestion;
import com.nortatra.uwanjani.marketInformation.questions.MarketInformationQuestionTypes;
import com.nortatra.uwanjani.marketInformation.questions.MarketInformationReportContextQuestion;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AddGuidedReportModal extends AddReportModal {
    private ViewGroup vgGuidedReportContainer;
    /**
     * Prompt strings loaded in onCreate. A null result would make init_questions throw when it
     * iterates.
     */
    private String[] contextQs;
    /**
     * Every successfully drawn question, in draw order. prepareAnswer walks this order, so answers
     * appear in prompt order.
     */
    private ArrayList<MarketInformationBaseQuestion> baseQuestions = new ArrayList<>();
    /**
     * Wrapped question views keyed by their view id (1, 2, 3 …). Insertion order is kept.
     */
    private LinkedHashMap<Integer, MarketInformationQuestionView> qViews = new LinkedHashMap<>();
    private ArrayList<MarketInformationQuestion> questions;

    public AddGuidedReportModal(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The base onCreate inflates and wires its own layout first. The setContentView below
        // replaces that layout, and init_elements then repoints the protected fields at the guided
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_modal_guided_report);

        // The helper is initialised before reading the prompts, and the question types are
        // registered before drawQuestion looks them up through getControlType.
        UwanjaniHelper.init(this.getContext().getApplicationContext());
        contextQs = UwanjaniHelper.getEODQuestions(this.getContext().getApplicationContext());
        MarketInformationQuestionTypes.init();

        // The elements must be wired first, because drawQuestion adds views to
        // vgGuidedReportContainer.
        init_elements();
        init_questions();
    }

    /**
     * Numbers the prompts from 1 in array order: three prompts give question ids and view ids 1, 2
     * and 3. The boolean from drawQuestion is ignored, so a prompt whose type fails to resolve
     * stays in questions but gets no view.
     */
    private void init_questions() {
        questions = new ArrayList<>();
        ArrayList<String> contextList = new ArrayList<>();
        for (String context: contextQs) {
            contextList.add(context);
        }
        int i = 0;
        for (String ctx: contextList) {
            MarketInformationQuestion question = new MarketInformationQuestion();
            question.setControlID(MarketInformationReportContextQuestion.TEXTBOX_ID);
            question.setControlType("ReportContextQuestion");
            question.setName(ctx);
            question.setTitle(ctx);
            // This overwrites the TEXTBOX_ID set above. ControlID always ends equal to QuestionID, so the
            // third string gets 3 for both.
            question.setQuestionID(++i).setControlID(i);
            questions.add(question);
            drawQuestion(question, i,false);
        }
    }

    /**
     * Skips blank answers and wraps each remaining one as a paragraph with a bold title. For
     * example, title "Market" with answer "Prices up" gives "<p><b>Market</b>\r\nPrices
     * up</p>\r\n". Returns null when every answer is blank, so report becomes null.
     */
    private String prepareAnswer() {
        ArrayList<String> answers = new ArrayList<>();
        for (MarketInformationBaseQuestion base: baseQuestions) {
            if (SabianUtilities.IsStringEmpty(base.getAnswer())) continue;

            answers.add("<p>");
            answers.add(String.format( "<b>%s</b>\r\n", base.getQuestion().title));
            answers.add(base.getAnswer());
            answers.add("</p>");
            answers.add("\r\n");
        }
        if (answers.size() > 0) return Joiner.on( "" ).join( answers );
        return null;
    }

    private void init_elements() {
        vgGuidedReportContainer = (ViewGroup) findViewById( R.id.ll_GuidedReportModalContainerContent);
        imgSend = (ImageView) findViewById( R.id.img_ModalReportSendButton);
        txtTitle = (TextView) findViewById( R.id.sct_ModalReportTitle);
        vgBodyContainer = findViewById(R.id.ll_ModalReportFormContainer);
        btnCancel = (ButtonFlat) findViewById( R.id.btn_ModalReportCancel);
        vgLoader = (ViewGroup) findViewById( R.id.vg_ModalReportsLoader);
        txtLoaderText = (TextView) findViewById( R.id.sct_ModalReportLoaderText);

        VectorDrawableCompat vcSend = VectorDrawableCompat.create(getContext().getResources(), R.drawable.vc_send_24dp, null);
        imgSend.setColorFilter(ContextCompat.getColor(getContext(), R.color.uwanjani_theme_color));
        imgSend.setImageDrawable(vcSend);


        // report is assigned before onClickSend, so the listener sees the freshly built answer.
        imgSend.setOnClickListener(v -> {
            this.report = prepareAnswer();
            if (onModalListener != null) onModalListener.onClickSend(this);
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener is told about the cancel.
                AddGuidedReportModal.this.dismiss();
                if (onModalListener != null) onModalListener.onCancelClick(AddGuidedReportModal.this);
            }
        });

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Replaces the keyboard watcher the base created. The base onStop unregisters this field,
        // so it must stay non-null. The empty callbacks mean keyboard changes do nothing here.
        softKeyboard = new SoftKeyboard(vgBodyContainer,imm);
        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
            @Override
            public void onSoftKeyboardHide() {

            }

            @Override
            public void onSoftKeyboardShow() {

            }
        });
    }
    /**
     * Returns false and adds nothing when the control type is not registered, because
     * getControlType throws IllegalArgumentException. The question id comes from ControlID unless
     * it equals NoControlID, in which case QuestionID is used. qID becomes the wrapper view's id
     * and the qViews key.
     */
    private boolean drawQuestion(MarketInformationQuestion question, int qID, boolean isSubQ) {
        MarketInformationBaseQuestion bQuestion;
        try {
            bQuestion = MarketInformationQuestionTypes.getControlType( question.ControlType );
        }catch(IllegalArgumentException ey){
            Log.e("Dev2018_Questions", ey.getMessage());
            return false;
        }

        // Each question receives the shared baseQuestions list and the qViews map, which it can
        // use to reach the other questions.
        bQuestion = bQuestion.getInstance(question).setQuestions(baseQuestions)
                .setQuestionID(question.ControlID != MarketInformationQuestion.NoControlID ? question.ControlID : question.QuestionID)
                .setActivity(activity).setViews(qViews);

        baseQuestions.add(bQuestion);
        // render is called with -1, and the resulting holder is then bound to the question data
        // under qID.
        RecyclerView.ViewHolder holder = bQuestion.render(vgGuidedReportContainer, -1);
        bQuestion.bind(holder, question, qID);

        View view = holder.itemView;
        View questionContainer = LayoutInflater.from(activity).inflate(R.layout.layout_template_question, vgGuidedReportContainer, false);
        ViewGroup qContainers = questionContainer.findViewById(R.id.ll_QuestionViewContainer);
        qContainers.addView(view);
        questionContainer.setId(qID);

        qViews.put(qID, new MarketInformationQuestionView(questionContainer, bQuestion));
        vgGuidedReportContainer.addView(questionContainer);

        return true;
    }

    /**
     * The guided form has no photo strip, so a fresh empty list is returned and callers send no
     * photos.
     */
    @Override
    public ArrayList<PhotoItem> getPhotoItems() {
        return new ArrayList<>();
    }
}
