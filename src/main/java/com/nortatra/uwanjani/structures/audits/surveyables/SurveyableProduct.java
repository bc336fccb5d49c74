/*
 * Contract for items a survey can run against, made Parcelable so they can pass between Android
 * components. Only the ID, type and survey context must be supplied; the defaults give empty title
 * and description and a null category, parent, price and currency. isSurveyableDoneFor and
 * hasSurveyableCompetitors answer from whether the implementer is also a SabianAuditableProduct or
 * an IProductCompetitorSubject.
 */
package com.nortatra.uwanjani.structures.audits.surveyables;

import android.os.Parcelable;

import com.nortatra.uwanjani.structures.SabianAuditableProduct;
import com.nortatra.uwanjani.structures.competitors.IProductCompetitorSubject;
import com.nortatra.uwanjani.surveys.models.SurveyContextType;
import com.nortatra.uwanjaniE.modules.sales.structures.Customer;

import javax.annotation.Nullable;

public interface SurveyableProduct extends Parcelable {
    long getSurveyableID();

    default String getSurveyableTitle() {
        return "";
    }

    @Nullable
    String getSurveyableType();

    default String getSurveyableDescription() {
        return "";
    }

    @Nullable
    default SabianProductCategorySurvey getSurveyableCategory() {
        return null;
    }

    @Nullable
    default SabianProductSkuSurvey getSurveyableParentSku() {
        return null;
    }

    @Nullable
    default SabianProductSurvey getSurveyableParent() {
        return null;
    }

    SurveyContextType getSurveyContext();

    @Nullable
    default Double getSurveyablePrice() {
        return null;
    }

    @Nullable
    default String getSurveyableCurrency() {
        return null;
    }

    default boolean isSurveyableCustom() {
        return false;
    }

    default boolean isSurveyableDoneFor(Customer customer) {
        // customer is dereferenced only when this is a SabianAuditableProduct, so a null customer
        // fails only in that case; otherwise the result is false.
        return this instanceof SabianAuditableProduct && ((SabianAuditableProduct) this).hasAuditDoneFor(customer.OutletID);
    }

    default boolean hasSurveyableCompetitors() {
        return this instanceof IProductCompetitorSubject;
    }
}
