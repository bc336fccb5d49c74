/*
 * Extends the sales home data with a DirectRetail block whose only field is the list of direct
 * capability strings.
 */
package com.nortatra.uwanjaniE.modules.sales.features.directRetail;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData;

public class DirectRetailHomeData extends SalesHomeData {

    @SerializedName("DirectRetail")
    public RetailData directRetail;

    public class RetailData {
        @SerializedName("directCapabilities")
        public String[] capabilities;
    }

}
