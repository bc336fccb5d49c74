/*
 * Moves a competitor's price between a surveyed product SKU and the answers of a survey. The price
 * question is found by matching question titles against key words from the competitors section of
 * the app settings, which are read again through UwanjaniSettings on every lookup. One direction
 * writes the SKU price into that question's answer; the other reads the answer back into the SKU,
 * but only when the SKU has no positive price. When the settings, the keys, a matching question or
 * its answer are absent, writes do nothing and reads yield 0. Quantity helpers use the same lookup
 * with a separate key list.
 */
package com.nortatra.uwanjani.structures.competitors;

import android.content.Context;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.helpers.UwanjaniSettings;
import com.nortatra.uwanjani.structures.SabianAppSettings;
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductCompetitorSurvey;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.SurveyResponse;

import java.util.regex.Pattern;

import javax.annotation.Nullable;

public class CompetitorSurveySettings {

    /**
     * Seeds the price question from competitor.sku, replacing any earlier answer text;
     * competitor.sku must be non-null here, unlike in the reverse method below.
     */
    public static void configureQuestionsWithCompetitor(Context context, SabianProductCompetitorSurvey competitor, SurveyQuestion[] questions) {
        addPriceToQuestion(context, questions, competitor.sku.price);
    }

    public static void configureCompetitorWithQuestions(Context context, SabianProductCompetitorSurvey competitor, SurveyQuestion[] questions) {
        // A positive stored price is kept over the answer. Only a zero or negative price is
        // replaced, and a missing or unparsable answer writes 0, so the price stays non-positive.
        if (competitor.sku != null && competitor.sku.price <= 0) {
            double price = getPriceFromQuestions(context, questions);
            competitor.sku.price = price;
        }

    }

    /**
     * Every early exit returns 0, so a caller cannot tell a missing question or answer from an
     * answer of "0".
     */
    private static double getPriceFromQuestions(Context context, SurveyQuestion[] questions) {
        SurveyQuestion priceQuestion = getPriceQuestion(context, questions);
        if (priceQuestion == null) {
            return 0;
        }
        if (priceQuestion.response == null) {
            return 0;
        }
        String priceStr = priceQuestion.response.answer;
        if (SabianUtilities.IsStringEmpty(priceStr)) {
            return 0;
        }
        double price = 0;
        // A non-numeric answer such as "abc" throws NumberFormatException, which is logged and
        // swallowed, so price stays 0.
        try {
            price = Double.parseDouble(priceStr);
        } catch (Exception e) {
            SabianUtilities.WriteLog("Could not parse the price " + e.getMessage());
            e.printStackTrace();
        }
        return price;
    }

    private static int getQuantityFromQuestions(Context context, SurveyQuestion[] questions) {
        SurveyQuestion quantityQuestion = getQuantityQuestion(context, questions);
        if (quantityQuestion == null) {
            return 0;
        }
        if (quantityQuestion.response == null) {
            return 0;
        }
        String quantityStr = quantityQuestion.response.answer;
        if (SabianUtilities.IsStringEmpty(quantityStr)) {
            return 0;
        }
        int quantity = 0;
        try {
            // Integer.parseInt rejects decimals, so an answer of "3.0" or "3.5" is logged and
            // yields 0 rather than 3.
            quantity = Integer.parseInt(quantityStr);
        } catch (Exception e) {
            SabianUtilities.WriteLog("Could not parse the quantity " + e.getMessage());
            e.printStackTrace();
        }
        return quantity;
    }

    private static void addPriceToQuestion(Context context, SurveyQuestion[] questions, double price) {
        SurveyQuestion priceQuestion = getPriceQuestion(context, questions);
        if (priceQuestion == null) {
            return;
        }
        // A question with no response yet gets a new SurveyResponse so the answer has somewhere to
        // be stored.
        if (priceQuestion.response == null) {
            priceQuestion.response = new SurveyResponse();
        }
        // String concatenation uses Java's default double form: 12.5 becomes "12.5" and 100
        // becomes "100.0". Any existing answer is overwritten.
        priceQuestion.response.answer = "" + price;
    }

    private static void addQuantityToQuestion(Context context, SurveyQuestion[] questions, int quantity) {
        SurveyQuestion quantityQuestion = getQuantityQuestion(context, questions);
        if (quantityQuestion == null) {
            return;
        }
        if (quantityQuestion.response == null) {
            quantityQuestion.response = new SurveyResponse();
        }
        // The quantity is written as a plain integer string, for example 6 becomes "6".
        quantityQuestion.response.answer = "" + quantity;
    }

    @Nullable
    private static SurveyQuestion getPriceQuestion(Context context, SurveyQuestion[] questions) {
        return getKeySearchQuestion(context, questions, getPriceKeySearches(context));
    }

    @Nullable
    private static SurveyQuestion getQuantityQuestion(Context context, SurveyQuestion[] questions) {
        return getKeySearchQuestion(context, questions, getQuantityKeySearches(context));
    }

    // Returns the first question whose title contains one of the keys as a whole word (case insensitive)
    @Nullable
    private static SurveyQuestion getKeySearchQuestion(Context context, SurveyQuestion[] questions, String[] keySearches) {
        // A null key list means the settings, their competitors section or that key array is
        // absent, and then no question is chosen.
        if (keySearches == null) {
            return null;
        }
        SurveyQuestion priceQuestion = null;
        // Questions are scanned in array order and the first match wins. A later question that
        // also matches is never returned.
        for (SurveyQuestion question : questions) {
            boolean found = false;
            for (String keySearch : keySearches) {
                // Each key is inserted as regex text between word boundaries. matches() must cover
                // the whole title, which is why the pattern starts and ends with .*. With the key
                // "price", "Shelf Price (KES)" matches, but "Prices" does not, because the "s"
                // after the key blocks the boundary.
                Pattern pattern = Pattern.compile(".*\\b" + keySearch + "\\b.*", Pattern.CASE_INSENSITIVE);
                found = pattern.matcher(question.title).matches();
                if (found) {
                    break;
                }
            }
            if (found) {
                priceQuestion = question;
                break;
            }
        }
        return priceQuestion;
    }

    @Nullable
    private static String[] getPriceKeySearches(Context context) {
        SabianAppSettings.Competitors settings = getSettings(context);
        if (settings == null) {
            return null;
        }
        return settings.priceKeySearch;
    }

    @Nullable
    private static String[] getQuantityKeySearches(Context context) {
        SabianAppSettings.Competitors settings = getSettings(context);
        if (settings == null) {
            return null;
        }
        return settings.quantityKeySearch;
    }

    @Nullable
    private static SabianAppSettings.Competitors getSettings(Context context) {
        // A missing competitors section gives null here, which makes both key getters return null
        // and every question search find nothing.
        SabianAppSettings.Competitors settings = UwanjaniSettings.getSettings(context, false).competitors;
        if (settings == null) {
            return null;
        }
        return settings;
    }


}
