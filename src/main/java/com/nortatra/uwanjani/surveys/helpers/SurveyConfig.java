/*
 * Holds fixed survey settings and reads two lists of regex patterns from the stored options, each
 * kept as a JSON string array. Both readers init the options with the given context before
 * reading.
 */
package com.nortatra.uwanjani.surveys.helpers;

import android.content.Context;

import com.google.gson.Gson;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.helpers.NortatraOptions;

public class SurveyConfig {

    public static final boolean ALLOW_DEFAULT_MEDIA_QUESTIONS = false;
    public static final boolean ALLOW_MEDIA_MAPPING_FOR_NESTED_SUBQUESTIONS = true;
    public static final String[] MEDIA_CONTROL_TYPES = {"Photo","Audio", "Signature"};
    public static final String[] SUB_QUESTION_CONTROL_TYPES = {"SubQuestion", "LoopQuestion"};
    public static final String PHONE_NUMBER_REGEX_KEY = "validatePhoneString";
    public static final String TEXT_ONLY_REGEX_STRING = "textOnlyRegex";

    /**
     * The default pattern matches any character that is not a letter, whitespace, plus, underscore
     * or hyphen.
     */
    public static final String DEFAULT_TEXT_ONLY_REGEX_PATTERNS[] = {"[^a-zA-Z\\s+_-]"};

    public static String[] getTextOnlyRegexPatterns(Context context){
        NortatraOptions.init(context);
        String pattbs = NortatraOptions.getOption(TEXT_ONLY_REGEX_STRING);
        // A missing or empty option falls back to the default patterns, with a log line.
        if(SabianUtilities.IsStringEmpty(pattbs)){
            SabianUtilities.WriteLog("Could not get valid text only regex patterns 0 results found");
            return DEFAULT_TEXT_ONLY_REGEX_PATTERNS;
        }
        try{
            Gson gson = SabianUtilities.GetStandardGson();
            // Gson parses the text as a JSON array of strings; text that is not such an array
            // throws, and the catch returns the defaults.
            String patterns[] = gson.fromJson(pattbs,String[].class);
            return patterns;
        }catch (Exception e){
            SabianUtilities.WriteLog("Could not get valid text only regex patterns "+e.getMessage());
            e.printStackTrace();
            return DEFAULT_TEXT_ONLY_REGEX_PATTERNS;
        }
    }

    /**
     * Reads the phone number regex patterns from the stored options.
     * @return Phone Number Regex Patterns, or null if none are set or they can't be parsed
     */
    public static String[] getValidPhoneNumberRegexPatterns(Context context){
        NortatraOptions.init(context);
        String phoneRegexStr = NortatraOptions.getOption(PHONE_NUMBER_REGEX_KEY);
        // Phone patterns have no default, unlike the text-only reader, and the null goes to the
        // caller without a log line.
        if(SabianUtilities.IsStringEmpty(phoneRegexStr)){
            return null;
        }
        try{
            Gson gson = SabianUtilities.GetStandardGson();
            String patterns[] = gson.fromJson(phoneRegexStr,String[].class);
            return patterns;
        }catch (Exception e){
            return null;
        }
    }
}
