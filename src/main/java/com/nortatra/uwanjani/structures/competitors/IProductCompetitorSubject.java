/*
 * Contract for an object that competitors are attached to. It supplies a type name and subject ID
 * and maps a competitor back to its subject ID. The defaults say competitors carry no prices or
 * SKUs, neither is mandatory, a new competitor needs no setup and there is no default SKU.
 */
package com.nortatra.uwanjani.structures.competitors;

import java.util.Map;

import javax.annotation.Nullable;

public interface IProductCompetitorSubject {

    @Nullable String getCompetitorType();

    long getCompetitorSubjectID();

    default boolean competitorsCanHavePrices() {
        return false;
    }

    default boolean competitorsCanHaveSkus() {
        return false;
    }

    default boolean isCompetitorPriceMandatory() {
        return false;
    }

    default boolean isCompetitorSkuMandatory() {
        return false;
    }

    long getCompetitorSubjectIDFromCompetitor(SabianProductCompetitorSummary competitor);

    default void configureNewCompetitor(SabianProductCompetitorSummary competitor) {
    }

    @Nullable
    default Map.Entry<Integer, String> getDefaultCompetitorSku() {
        return null;
    }
}
