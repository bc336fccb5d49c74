/*
 * Multi-choice question whose checked choices live in checkedAnswers. The constructor restores
 * them from the saved response's extraData JSON array, taps in the row's list toggle them, and
 * buildSurveyAnswer writes them back as the same JSON array. getAnswer joins the checked choices
 * and any typed other answer into one comma-separated string, so the base validation and response
 * building see that text rather than the base answer field. Each bind rebuilds the row's items
 * from the question's choices and takes their checked state from checkedAnswers, so the state
 * survives view recycling.
 */
package com.nortatra.uwanjani.marketInformation.questions;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.marketInformation.models.MarketInformationQuestion;
import com.nortatra.uwanjani.marketInformation.models.MarketInformationResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MarketInformationCheckboxQuestion extends MarketInformationBaseQuestion{
    public  static final int CHECKBOX_ID = 127;
    /**
     * Holds choice texts in the order they were tapped; unchecking removes the first equal string.
     */
    private ArrayList<String> checkedAnswers = new ArrayList<>();
    public MarketInformationCheckboxQuestion() {

    }
    public MarketInformationCheckboxQuestion(MarketInformationQuestion question) {
        super(question);
        MarketInformationResponse response = question.response;
        if(response != null && !SabianUtilities.IsStringEmpty(response.extraData)) {
            // Malformed JSON is ignored and checkedAnswers stays the empty initial list, so
            // nothing shows as checked.
            try {
                Gson gson = new Gson();
                String[] answers = gson.fromJson(response.extraData, String[].class);
                checkedAnswers = new ArrayList<>();
                checkedAnswers.addAll(Arrays.asList(answers));
            }
            catch (JsonSyntaxException ex)
            {

            }
        }
    }

    /**
     * The base call stores getAnswer's joined text, and extraData is added only when something is
     * checked. For example, checked Maize and Beans with other Rice gives the answer
     * "Maize,Beans,Rice" and extraData ["Maize","Beans"]; when nothing is checked, extraData is
     * not set here.
     */
    public void buildSurveyAnswer()
    {
        super.buildSurveyAnswer();
        if(checkedAnswers.size() > 0) {
            String[] answers = checkedAnswers.toArray(new String[checkedAnswers.size()]);
            Gson g = new Gson();
            question.response.extraData = g.toJson(answers);
        }
    }

    @Override
    public MarketInformationCheckboxQuestion getInstance(MarketInformationQuestion question) {
        return new MarketInformationCheckboxQuestion(question);
    }

    @Override
    public RecyclerView.ViewHolder render(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.holder_question_checkbox, parent, false);
        return new Holder(v, context);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Object adapter, int position) {
        Holder viewHolder = (Holder)holder;
        viewHolder.loadDetails(position);
    }

    private class Holder extends RecyclerView.ViewHolder {
        private View root;
        private Context context;
        private TextView txtTitle;
        private EditText edtOther;
        private ListView list;
        private CheckBoxAdapter adapter;
        private ArrayList<CheckboxItem> items;

        public Holder(View root,Context context) {
            super(root);
            this.root = root;
            this.context = context;
            init_elements();
        }
        private void init_elements()
        {
            list = (ListView)root.findViewById(R.id.lst_HolderCheckBoxQuestion);
            edtOther = (EditText)root.findViewById(R.id.edt_HolderQuestionCheckboxOther);
            txtTitle = (TextView)root.findViewById(R.id.txt_HolderQuestionTitle);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // Toggles the tapped item, which comes from the last loadDetails, and keeps
                    // checkedAnswers in step with it, then redraws the list so the box shows the
                    // new state.
                    if(items.get(i).isChecked)
                    {
                        items.get(i).isChecked = false;
                        checkedAnswers.remove(items.get(i).text);
                    }
                    else
                    {
                        items.get(i).isChecked = true;
                        checkedAnswers.add(items.get(i).text);
                    }
                    adapter.notifyDataSetChanged();

                }
            });

            edtOther.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Each change stores the field's full text as otherAnswer, which getAnswer
                    // appends after the checked choices.
                    setOtherAnswer(edtOther.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        public  void loadDetails(int position)
        {
            // Required questions get a trailing asterisk, and the title is prefixed with its
            // one-based position in the shared list, e.g. "3. Crops grown*".
            String sTitle = question.title;
            sTitle = (question.isRequired()) ?  sTitle+"*" : sTitle;
            int pos = getCurrentPosition();
            txtTitle.setText((pos)+". "+sTitle);

            MarketInformationQuestion q = getQuestion();
            // Items are rebuilt on every bind, with the choice text also serving as item ID, and
            // each is checked when checkedAnswers contains its text; with no choices the list is
            // empty.
            items = new ArrayList<>();
            boolean isChecked = false;
            if(q.choices != null) {
                for (String item :q.choices ) {
                    isChecked = checkedAnswers.contains(item);
                    items.add(new CheckboxItem(item, isChecked,item));
                }
            }
            adapter = new CheckBoxAdapter(context, -1, items);
            list.setAdapter(adapter);
            SabianUtilities.setAutomaticHeightList(activity, list);

            // The other field is shown only when the question allows specifying other; setting its
            // text fires the watcher, which stores the text back through setOtherAnswer.
            if(question.hasSpecifyOther())
            {
                edtOther.setVisibility(View.VISIBLE);
                edtOther.setText(getOtherAnswer());
            }
        }

    }

    /**
     * Checked choices in tap order come first, then the other text when it is non-empty, joined
     * with commas; with nothing selected the result is an empty string.
     */
    @Override
    public String getAnswer() {

        ArrayList<String> options = new ArrayList<>();
        options.addAll(checkedAnswers);
        if(!SabianUtilities.IsStringEmpty(otherAnswer)) {
            options.add(otherAnswer);
        }

        return Joiner.on(",").join(options);
    }

    /**
     * One row of the list: display text, check state, and an ID that alone decides equality and
     * hash.
     */
    private class CheckboxItem
    {
        public String text, ID;
        public boolean isChecked;
        public CheckboxItem(String text,String ID)
        {
            this.text = text;
            this.ID = ID;
        }
        public CheckboxItem(String text,boolean state , String ID)
        {
            this.text = text;
            this.isChecked = state;
            this.ID = ID;
        }
        public CheckboxItem( String ID)
        {

            this.ID = ID;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            CheckboxItem that = (CheckboxItem) o;
            return ID.equals(that.ID);
        }

        @Override
        public int hashCode() {
            return  ID.hashCode();
        }
    }
    private class CheckBoxAdapter extends ArrayAdapter<CheckboxItem>
    {
        private List<CheckboxItem> items;
        private Context context;
        private LayoutInflater inflater;
        /**
         * The items list is the same one the Holder toggles, so changes show on the next
         * notifyDataSetChanged; the -1 resource is unused because getView inflates its own layout.
         */
        public CheckBoxAdapter(Context context, int resource, List<CheckboxItem> items) {
            super(context, resource, items);
            this.items = items;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        private class CHolder
        {
            CheckBox cb;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view reuses the CHolder kept in its tag, while a new view is inflated and
            // tagged, so every returned view carries its checkbox reference.
            CHolder cHolder = new CHolder();
            if(convertView != null)
            {
                cHolder = (CHolder) convertView.getTag();
            }
            else
            {
                convertView = inflater.inflate(R.layout.holder_question_checkbox_item,null,false);
                cHolder.cb = (CheckBox) convertView.findViewById(R.id.chb_HolderQuestionCheckboxItem);
                convertView.setTag(cHolder);
            }
            final CheckboxItem cItem = items.get(position);
            cHolder.cb.setText(cItem.text);

            // the checked state is applied after layout so a recycled view shows the right state
            final CHolder finalCHolder = cHolder;
            cHolder.cb.post(new Runnable() {
                @Override
                public void run() {
                    finalCHolder.cb.setChecked(cItem.isChecked);
                }
            });
            return convertView;
        }
    }

    /**
     * Returns CHECKBOX_ID, the fixed number for this subclass.
     */
    @Override
    public int getID() {
        return CHECKBOX_ID;
    }
}
