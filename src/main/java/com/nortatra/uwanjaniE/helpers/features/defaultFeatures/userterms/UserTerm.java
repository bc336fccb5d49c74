/*
 * Gson mapping of one user-facing term, with its plural, default and preferred names; printing it
 * shows the preferred name, or null if unset.
 */
package com.nortatra.uwanjaniE.helpers.features.defaultFeatures.userterms;

import com.google.gson.annotations.SerializedName;

public class UserTerm {
    @SerializedName("Plural")
    public String plural;
    @SerializedName("DefaultName")
    public String defaultName;
    @SerializedName("PreferredName")
    public String preferredName;

    @Override
    public String toString() {
        return preferredName;
    }
}
