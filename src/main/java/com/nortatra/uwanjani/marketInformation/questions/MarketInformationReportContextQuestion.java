/*
 * Shows a free-text question that describes the report's context. Each edit is stored through
 * setAnswer as it happens. When a row is bound, loadDetails builds the numbered title and the
 * hint, and puts any saved answer back into the field. The no-argument constructor serves as the
 * registry prototype, and getInstance makes a per-question copy through the protected constructor.
 */
package com.nortatra.uwanjani.marketInformation.questions;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.marketInformation.models.MarketInformationQuestion;

public class MarketInformationReportContextQuestion extends MarketInformationBaseQuestion {

    /**
     * Type identifier returned by getID.
     */
    public static final int QUESTION_ID = 604;
    public static final int TEXTBOX_ID = 123;

    public MarketInformationReportContextQuestion(){}

    protected MarketInformationReportContextQuestion(MarketInformationQuestion question){
        super(question);
    }

    @Override
    public MarketInformationBaseQuestion getInstance(MarketInformationQuestion question) {
        return new MarketInformationReportContextQuestion(question);
    }

    @Override
    public RecyclerView.ViewHolder render(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_report_context,
                parent, false);
        return new Holder(root, parent.getContext());
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Object model, int position) {
        Holder inner = (Holder) holder;
        inner.loadDetails(getQuestion(),position);
    }

    @Override
    public int getID() {
        return QUESTION_ID;
    }

    protected class Holder extends RecyclerView.ViewHolder{
        private View root;
        private TextView txtTitle;
        private EditText editText;
        private Context context;
        public Holder(View itemView, Context context) {
            super(itemView);
            this.root = itemView;
            this.context = context;
            init_element();
        }

        private void init_element(){
            txtTitle = (TextView) root.findViewById(R.id.txt_HolderQuestionTitle);
            editText = (EditText) root.findViewById(R.id.edt_HolderQuestionTextbox);
            editText.setTypeface(NortatraSystem.getRobotoTypeface(context.getApplicationContext(),
                    "Regular", false));
            // onTextChanged stores the full text on every keystroke. setText in loadDetails
            // triggers it too, which writes the restored value back unchanged.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    setAnswer(editText.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        /**
         * The title has the form position, dot, title, an asterisk if required, and a max-digits
         * note if limited. For example, a required "Notes" at position 3 with a 200 limit becomes
         * "3.Notes* (Max : 200 digits)". The number comes from getCurrentPosition(), not from the
         * position argument.
         */
        public void loadDetails(MarketInformationQuestion q, int position){
            String question_title = q.title;
            question_title = q.isRequired() ? question_title + "*" : question_title;
            question_title = getCurrentPosition() + "." + question_title;
            question_title = q.hasLimit() ? question_title + " (Max : " + q.LimitDigits + " digits)" : question_title;
            txtTitle.setText(question_title);

            // Falls back to the string resource when the question supplies no hint.
            String report_hint = !SabianUtilities.IsStringEmpty(q.Hint) ? q.Hint :
                    context.getString(R.string.report_context_question_hint);
            editText.setHint(report_hint);

            //restore old value
            if(!SabianUtilities.IsStringEmpty(MarketInformationReportContextQuestion.this.getAnswer()))
                editText.setText(MarketInformationReportContextQuestion.this.getAnswer());
        }
    }
}
