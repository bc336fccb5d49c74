/*
 * Keeps one prototype question for each control type name and hands it out by that name; callers
 * then call create on it to get a question tied to real data. init must run before getControlType,
 * and every lookup of a name returns the same prototype instance.
 */
package com.nortatra.uwanjani.surveys.models.questions;

import com.nortatra.uwanjani.surveys.models.questions.checkbox.CheckboxQuestion;
import com.nortatra.uwanjani.surveys.models.questions.dropDown.DropDownQuestion;
import com.nortatra.uwanjani.surveys.models.questions.dropDown.DropDownSearchQuestion;
import com.nortatra.uwanjani.surveys.models.questions.loopQuestion.LoopQuestion;
import com.nortatra.uwanjani.surveys.models.questions.media.AudioQuestion;
import com.nortatra.uwanjani.surveys.models.questions.media.SignatureQuestion;
import com.nortatra.uwanjani.surveys.models.questions.media.photo.PhotoQuestion;
import com.nortatra.uwanjani.surveys.models.questions.radioButton.RadioQuestion;

import java.util.HashMap;

public class QuestionTypes {

    /**
     * Stays null until init runs; keys are exact, case-sensitive control type names.
     */
    private static HashMap<String, BaseQuestion> questions;

    public static void init() {

        // Repeated calls keep the first map and build nothing new.
        if (questions != null) {
            return;
        }

        questions = new HashMap<>();
        questions.put("TextBox", new TextBoxQuestion());
        questions.put("Date", new DateQuestion());
        questions.put("DropDown", new DropDownQuestion());
        questions.put("DropDownSearch", new DropDownSearchQuestion());
        questions.put("CheckBox", new CheckboxQuestion());
        questions.put("Photo", new PhotoQuestion());
        questions.put("Audio", new AudioQuestion());
        questions.put("Signature", new SignatureQuestion());
        questions.put("SubQuestion", new SubQuestion());
        questions.put("LoopQuestion", new LoopQuestion());

        questions.put("TextArea", new TextAreaQuestion());
        questions.put("Numeric", new NumericQuestion());
        questions.put("RadioButton", new RadioQuestion());
        questions.put("TelephoneNumber", new TelephoneQuestion());
        questions.put("EmailAddress", new EmailQuestion());
        questions.put("Time", new TimeQuestion());
    }

    public static BaseQuestion getControlType(String type) {

        // An unknown name throws IllegalArgumentException; for example, "Checkbox" fails because
        // the key is "CheckBox", and SubQuestion catches this and skips that child. Calling before
        // init throws NullPointerException.
        if (questions.get(type) == null) {
            throw new IllegalArgumentException("No control type matches " + type);
        }

        return questions.get(type);
    }
}
