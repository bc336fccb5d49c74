/*
 * Gson-mapped penetration figures for a product category, extending the category type with counts,
 * a percentage and nested child entries of the same type. Each number defaults to 0 when the JSON
 * omits it, while subPenetration stays null.
 */
package com.nortatra.uwanjani.admin.structures;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.structures.SabianProductCategory;

public class CategoryPenetration extends SabianProductCategory {
    @SerializedName("PenetrationProductCount")
    public float penetrationCount = 0;
    @SerializedName("TotalProductCount")
    public float totalProductCount = 0;
    @SerializedName("PercentagePenetration")
    public float percentagePenetration = 0;
    @SerializedName("TotalOutletsCount")
    public float totalOutletsCount = 0;
    @SerializedName("AuditedOutletsCount")
    public float auditedOutletsCount = 0;
    @SerializedName("subPenetration")
    public CategoryPenetration[] subPenetration;

    public float getPercentagePenetration() {
        return percentagePenetration;
    }
}
