/*
 * Base for products that can be audited. It picks out, from a shared audit list, the audits whose
 * SKUID, context and optional product type match this product. It also answers whether an outlet
 * has been audited at all, or on the current local date. Both checks read the audits array that
 * getAuditsFrom fills, and while that array is null they return false.
 */
package com.nortatra.uwanjani.structures;

import com.google.common.collect.Collections2;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.audits.SabianProductAudit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public abstract class SabianAuditableProduct extends SabianBase {

    public SabianProductAudit[] audits;

    public void getAuditsFrom(List<SabianProductAudit> auditList) {
        // Collections2.filter returns a live view, and toArray copies the matches out, so later
        // changes to auditList do not reach audits.
        Collection<SabianProductAudit> selectedAudits = Collections2.filter(auditList, this::auditBelongsToThis);
        audits = selectedAudits.toArray(new SabianProductAudit[selectedAudits.size()]);
    }

    protected boolean auditBelongsToThis(SabianProductAudit a) {
        // An audit matches when its SKUID equals getAuditableID and its context equals
        // getAuditableType. If getAuditableProductType returns "X", the audit's productType must
        // also equal "X"; when the product type is null or empty, that test is skipped.
        boolean belongs = a.SKUID == getAuditableID() && a.context.equals(getAuditableType());
        String productType = getAuditableProductType();
        if(SabianUtilities.IsStringEmpty(productType)) return belongs;
        if(belongs) {
            belongs = productType.equals(a.productType);
        }
        return belongs;
    }

    abstract String getAuditableType();

    protected abstract long getAuditableID();

    @Nullable
    public String getAuditableProductType(){
        return null;
    }

    public boolean hasAuditDoneFor(long outletID){
        if(this.audits == null){
            return false;
        }
        for (SabianProductAudit audit : this.audits){
            if(audit.OutletID ==  outletID){
                return true;
            }
        }
        return false;
    }

    public boolean hasAuditDoneTodayFor(long outletID){
        if(this.audits == null){
            return false;
        }
        for (SabianProductAudit audit : getTodaysAudits()){
            if(audit.OutletID ==  outletID){
                return true;
            }
        }
        return false;
    }

    public List<SabianProductAudit> getTodaysAudits() {
        if(this.audits == null) return Collections.emptyList();
        if(this.audits.length == 0) return Collections.emptyList();
        List<SabianProductAudit> audits = Arrays.asList(this.audits);
        LocalDate today = LocalDate.now();
        // Audits without a creation date are never counted as today's. The comparison uses the
        // local date in the default time zone, so an audit created late on the previous day is
        // excluded.
        Collection<SabianProductAudit> todayAudits = Collections2.filter(audits, audit -> {
            DateTime date = audit.getDateCreated();
            if (date == null) return false;
            return date.toLocalDate().equals(today);
        });
        return new ArrayList<>(todayAudits);
    }
}
