/*
 * Single-choice survey question built on SmartChoiceQuestion. The constructor restores the chosen
 * option from the saved response, preferring its JSON extra data over the plain answer text. The
 * inner Holder builds RadioButtonItems from the question's choices and checks the one equal to
 * that option. Taps come back through selectItem, which updates selectedAnswer and answer and
 * unchecks every other row. buildSurveyAnswer writes the selection back as JSON, and getAnswer
 * puts typed other-text ahead of the chosen title. render and bind set the holder field, and the
 * error-message methods use it without a null check.
 */
package com.nortatra.uwanjani.surveys.models.questions.radioButton;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Collections2;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.SurveyResponse;
import com.nortatra.uwanjani.surveys.models.questions.BaseQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.BaseQuestionHolder;
import com.nortatra.uwanjani.surveys.models.questions.utilities.SmartChoiceQuestion;

import java.util.ArrayList;
import java.util.Collection;

public class RadioQuestion extends SmartChoiceQuestion
{
	public static final int RADIO_ID = 340;
	/**
	 * Current choice, with null meaning nothing is chosen. It is compared to row items by name
	 * only, so an item restored from answer text matches the choice with that text.
	 */
	private RadioButtonItem selectedAnswer;
	private Holder holder;
	
	public RadioQuestion()
	{
		super();
	}
	
	public RadioQuestion(SabianActivity activity, SurveyQuestion question)
	{
		super(activity, question);
		SurveyResponse response = question.response;
		if (response != null)
		{
			if (!SabianUtilities.IsStringEmpty(response.extraData))
			{
				try
				{
					// Extra data is the JSON that buildSurveyAnswer writes, so the restored item
					// comes back with name, title and checked state.
					this.selectedAnswer = SabianUtilities.GetStandardGson().fromJson(response.extraData, RadioButtonItem.class);
				}
				catch (JsonSyntaxException err)
				{
					// Bad JSON leaves selectedAnswer null, and the plain answer text is not tried
					// in this case.
					SabianUtilities.WriteLog("Could not capture radio button selected item " + err.getMessage());
					SabianUtilities.WriteLog("Radio button extra data is " + response.extraData);
				}
			}
			else if (!SabianUtilities.IsStringEmpty(response.answer))
			{
				// Without extra data, the answer text becomes both name and title; for example,
				// the answer Yes gives an item equal to the choice Yes.
				this.selectedAnswer = new RadioButtonItem(response.answer).setChecked(true);
			}
		}
	}
	
	@Override
	public BaseQuestion create(SabianActivity activity, SurveyQuestion question)
	{
		return new RadioQuestion(activity, question);
	}
	
	@Override public BaseQuestionHolder render(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext())
			                  .inflate(R.layout.holder_question_radio, parent, false);
		
		this.holder = new Holder(view, parent.getContext());
		return this.holder;
	}
	
	@Override
	public void bind(BaseQuestionHolder holder, Object question, int position)
	{
		this.currentPosition = position;
		
		// The holder given to this question is stored so that setChoices, reset and the
		// error-message methods act on the card on screen.
		this.holder = (Holder)holder;
		this.holder.bind(this.question, position);
		
		// applyRules is registered as the questions-loaded callback, so the rules run again once
		// that callback fires.
		this.setOnQuestionsLoadedListener(surveyQuestions -> this.applyRules());
	}
	
	@Override
	public void setChoices(ArrayList<String> choices, SurveyQuestion question)
	{
		// Choices that arrive before render has made a holder are dropped, because no rows exist
		// yet to build.
		if (this.holder != null)
		{
			this.holder.setChoices(choices);
		}
	}
	
	@Override
	public void buildSurveyAnswer()
	{
		super.buildSurveyAnswer();
		// Clearing the selection here means the block below writes no extra data for a skipped
		// question.
		if (isSkipped)
		{
			this.selectedAnswer = null;
		}
		if (this.selectedAnswer != null)
		{
			// A draft whose selected title is empty skips the write and keeps whatever extra data
			// super.buildSurveyAnswer left.
			if (SabianUtilities.IsStringEmpty(selectedAnswer.toString()) && isDraft)
			{
				SabianUtilities.WriteLog("RBQ_No need to save extra data as selected answer is empty");
				return;
			}
			// Serialized with a default Gson, which skips the transient click listener.
			this.question.response.extraData = new Gson().toJson(this.selectedAnswer);
		}
	}
	
	@Override
	public String getAnswer()
	{
		// Other-text wins over a checked choice: choice Yes with other-text Maybe returns Maybe,
		// and no choice and no text returns an empty string.
		if (!SabianUtilities.IsStringEmpty(otherAnswer))
		{
			return this.otherAnswer;
		}
		else
		{
			if (this.selectedAnswer != null)
			{
				return this.selectedAnswer.getTitle();
			}
		}
		return "";
	}
	
	@Override
	public void reset()
	{
		if (this.holder != null)
		{
			this.holder.reset();
		}
	}
	
	@Override
	public void showErrorMessage()
	{
		this.holder.showErrorMessage();
	}
	
	@Override
	public void hideErrorMessage()
	{
		this.holder.hideErrorMessage();
	}
	
	@Override
	public int getID()
	{
		return RADIO_ID;
	}
	
	/**
	 * Question card with the choice grid, the other-answer field, the title, the error text and a
	 * read-only answer view. It reads and writes the outer question's selectedAnswer, answer and
	 * question directly.
	 */
	private class Holder extends BaseQuestionHolder
	{
		private RecyclerView rclRadioList;
		private EditText txtOther;
		private TextView txtTitle;
		private TextView txtErrorMessage;
		private TextView txtAnswerValue;
		private RadioButtonAdapter adapter;
		private ArrayList<RadioButtonItem> items;
		private int position;
		private Context context;
		
		public Holder(View itemView, Context context)
		{
			super(itemView);
			this.context = context;
			this.initElements();
		}
		
		private void initElements()
		{
			this.rclRadioList = itemView.findViewById(R.id.rcl_HolderRadioButtonQuestionList);
			this.txtOther = itemView.findViewById(R.id.edt_HolderQuestionRadioOther);
			this.txtTitle = itemView.findViewById(R.id.txt_HolderQuestionTitle);
			this.txtErrorMessage = itemView.findViewById(R.id.txt_HolderQuestionErrorMessage);
			this.txtAnswerValue = itemView.findViewById(R.id.txt_HolderQuestionViewAnswer);
			
			// Each keystroke copies the whole field into the other answer, so getAnswer sees the
			// text at once.
			this.txtOther.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					setOtherAnswer(txtOther.getText().toString());
				}
				
				@Override
				public void afterTextChanged(Editable editable)
				{
				
				}
			});
			
			// This is the only place the field is hidden for questions without an other option;
			// bind shows it again only when the option exists.
			if (getQuestion().hasSpecifyOther())
			{
				this.txtOther.setVisibility(View.VISIBLE);
				this.txtOther.setText(getOtherAnswer());
			}
			else
			{
				this.txtOther.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Replaces the question's choices with the given list and rebuilds the rows the way bind
		 * does, but also counts matches. If no new choice equals the current selection, the
		 * selection is cleared; for example, choices A and B with selection C leave selectedAnswer
		 * null.
		 */
		public void setChoices(ArrayList<String> choices)
		{
			question.choices = choices.toArray(new String[choices.size()]);
			
			this.items = new ArrayList<>();
			
			int found = 0;
			if (question.choices != null)
			{
				for (String c : question.choices)
				{
					if (!SabianUtilities.IsStringEmpty(c))
					{
						RadioButtonItem item = new RadioButtonItem(c).setEnabled(question.isEnabled);
						boolean isSelected = (selectedAnswer != null) && selectedAnswer.equals(item);
						if (isSelected)
						{
							found++;
						}
						item.setChecked(isSelected);
						items.add(item);
					}
				}
			}
			
			if (found <= 0)
			{
				selectedAnswer = null;
			}
			
			this.adapter = new RadioButtonAdapter(this.items)
				               .setOnItemClickListener((item, view, isChecked) ->
				               {
					               SabianUtilities.WriteLog("The item value is " + item.getTitle() + " and status is " + isChecked);
					               this.selectItem(item, isChecked);
				               });
			this.rclRadioList.setAdapter(adapter);
			// The rules run after each reload because the selection may just have been cleared.
			applyRules();
		}
		
		@Override
		public void bind(SurveyQuestion question, int position)
		{
			if (selectedAnswer != null)
			{
				SabianUtilities.WriteLog("RBQ_ There is a preloaded answer for the question " + question.title + " and the answer is " + selectedAnswer);
			}
			String title = question.title;
			if (question.isRequired())
			{
				title += "*";
			}
			// The number comes from getCurrentPosition, which the outer bind sets just before,
			// rather than from the position argument.
			this.position = getCurrentPosition();
			this.txtTitle.setText((this.position) + ". " + title);
			this.txtTitle.setTypeface(NortatraSystem.getRobotoTypeface(getActivity().getApplicationContext(), "Bold"));
			
			// View mode hides the grid and the other field, builds no rows and shows the stored
			// answer text instead.
			if (isView)
			{
				this.rclRadioList.setVisibility(View.GONE);
				this.txtOther.setVisibility(View.GONE);
				this.txtAnswerValue.setVisibility(View.VISIBLE);
				this.txtAnswerValue.setText(question.AnswerValue);
			}
			else
			{
				SurveyQuestion q = getQuestion();
				this.items = new ArrayList<>();
				
				if (q.choices != null)
				{
					for (String c : q.choices)
					{
						if (!SabianUtilities.IsStringEmpty(c))
						{
							RadioButtonItem item = new RadioButtonItem(c).setEnabled(question.isEnabled);
							// Rows are rebuilt from the choice strings on every bind, and only the
							// one equal by name to selectedAnswer starts checked.
							boolean isSelected = selectedAnswer != null? selectedAnswer.equals(item) : false;
							item.setChecked(isSelected);
							items.add(item);
						}
					}
				}
				this.adapter = new RadioButtonAdapter(this.items)
					               .setOnItemClickListener((item, view, isChecked) ->
					               {
						               SabianUtilities.WriteLog("The item value is " + item.getTitle() + " and status is " + isChecked);
						               this.selectItem(item, isChecked);
					               });
				// The column count comes from an integer resource, so it can differ by device
				// configuration.
				this.rclRadioList.setLayoutManager(new GridLayoutManager(this.context, this.context.getResources()
				                                                              .getInteger(R.integer.radio_button_grid_count)));
				// Recycled holders are bound again, and adding the spacing only when none exists
				// keeps the bottom margin from stacking on each bind.
				if (this.rclRadioList.getItemDecorationCount() == 0)
				{
					this.rclRadioList.addItemDecoration(new RecyclerView.ItemDecoration()
					{
						@Override
						public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
						{
							outRect.bottom = context.getResources().getDimensionPixelSize(R.dimen.dev_radio_bottom_margin);
						}
					});
				}
				this.rclRadioList.setAdapter(adapter);
				
				if (RadioQuestion.this.question.hasSpecifyOther())
				{
					this.txtOther.setVisibility(View.VISIBLE);
					this.txtOther.setText(getOtherAnswer());
				}
				
				// Dims the title and the other field for disabled questions; each row dims itself
				// from its own enabled flag.
				if (!question.isEnabled)
				{
					int color = ContextCompat.getColor(this.context, R.color.question_text_box_disabled);
					this.txtTitle.setTextColor(color);
					this.txtOther.setEnabled(false);
					this.txtOther.setTextColor(color);
				}
			}
		}
		
		/**
		 * Handles a toggle reported by a row. Unchecking the selected item clears selectedAnswer
		 * and answer, and unchecking any other item changes neither. Checking an item makes it the
		 * selection, then unchecks and redraws every other checked row, so at most one stays
		 * checked; for example, tapping B while A is selected unchecks and redraws A.
		 */
		private void selectItem(RadioButtonItem item, boolean isChecked)
		{
			if (!isChecked)
			{
				if (item.equals(selectedAnswer))
				{
					SabianUtilities.WriteLog("The selected item was " + selectedAnswer.getTitle() + " and is now invalid and obliterated");
					selectedAnswer = null;
					answer = "";
				}
				applyRules();
				return;
			}
			selectedAnswer = item;
			answer = selectedAnswer.getTitle();
			
			//We are going to unselect an item that may have been selected prior so as to select another item
			Collection<RadioButtonItem> checkedItems = Collections2.filter(this.items, it -> //Make sure that the item
				                                                                                 it.isChecked() && //is checked
				                                                                                 !it.equals(selectedAnswer)); //and is not the selected one
			for (RadioButtonItem checkedItem : checkedItems)
			{
				// equals matches by name, so indexOf finds the first row with that name.
				int realIndex = this.items.indexOf(checkedItem);
				this.items.get(realIndex).setChecked(false);
				adapter.notifyItemChanged(realIndex);
			}
			
			int realIndex = this.items.indexOf(item);
			// The tapped row already shows itself checked, so only its model flag changes and the
			// row is not redrawn.
			this.items.get(realIndex).setChecked(isChecked);
			applyRules();
		}
		
		/**
		 * Clears the selection and every row's check, then sets a new adapter so all rows bind
		 * again unchecked. The answer field and the other-text are not touched here.
		 */
		public void reset()
		{
			selectedAnswer = null;
			for (RadioButtonItem item : this.items)
			{
				item.setChecked(false);
			}
			this.adapter = new RadioButtonAdapter(this.items)
				               .setOnItemClickListener((item, view, isChecked) ->
				               {
					               SabianUtilities.WriteLog("The item value is " + item.getTitle() + " and status is " + isChecked);
					               this.selectItem(item, isChecked);
				               });
			rclRadioList.setAdapter(adapter);
			applyRules();
		}
		
		@Override
		public void showErrorMessage()
		{
			// errorMessage is the outer question's text, so whatever message was set last is
			// shown.
			this.txtErrorMessage.setText(errorMessage);
			this.txtErrorMessage.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void hideErrorMessage()
		{
			this.txtErrorMessage.setText("");
			if (this.txtErrorMessage.getVisibility() == View.VISIBLE)
			{
				this.txtErrorMessage.setVisibility(View.GONE);
			}
		}
	}
}
