/*
 * Bundles product audits, competitors, audit summaries and visibility audits as arrays for one
 * payload, and each field stays null until a constructor or setter fills it. The list-taking
 * constructors and setters copy the list's elements into a new array sized to the list, so an
 * empty list gives a zero-length array and a null list throws NullPointerException. The
 * array-taking setters store the caller's array itself. Every setter returns this for chaining.
 */
package com.nortatra.uwanjani.structures;

import com.nortatra.uwanjani.structures.audits.SabianProductAudit;
import com.nortatra.uwanjani.structures.audits.SabianProductAuditSummary;
import com.nortatra.uwanjani.structures.audits.SabianVisibilityAudit;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitor;

import java.util.ArrayList;

public class AuditModel extends SabianBase{


    public SabianProductAuditSummary[] auditSummaries;
    public SabianProductAudit[] audits;
    public SabianProductCompetitor[] competitors;
    public SabianVisibilityAudit[] visibilityAudits;

    public AuditModel() {
    }

    /**
     * Leaves auditSummaries and visibilityAudits null; for example, three audits and no
     * competitors give arrays of length three and zero.
     */
    public AuditModel(ArrayList<SabianProductAudit> productAudits, ArrayList<SabianProductCompetitor> productCompetitors) {

        audits = productAudits.toArray(new SabianProductAudit[productAudits.size()]);
        competitors = productCompetitors.toArray(new SabianProductCompetitor[productCompetitors.size()]);
    }

    public AuditModel(ArrayList<SabianProductAuditSummary> auditSummary) {
        auditSummaries = auditSummary.toArray(new SabianProductAuditSummary[auditSummary.size()]);
    }

    public AuditModel setVisibilityAudits(ArrayList<SabianVisibilityAudit> visibilityAudits) {
        this.visibilityAudits = visibilityAudits.toArray(new SabianVisibilityAudit[visibilityAudits.size()]);
        return this;
    }

    public AuditModel setAuditSummaries(ArrayList<SabianProductAuditSummary> auditSummary) {
        auditSummaries = auditSummary.toArray(new SabianProductAuditSummary[auditSummary.size()]);
        return this;
    }

    /**
     * Stores the given array without copying it, so later changes to that array show here.
     */
    public AuditModel setAudits(SabianProductAudit[] productAudits) {
        audits = productAudits;
        return this;
    }

    public AuditModel setCompetitors(SabianProductCompetitor[] productCompetitors) {

        competitors = productCompetitors;

        return this;
    }

    public AuditModel setAuditSummaries(SabianProductAuditSummary[] productAuditSummaries) {

        auditSummaries  = productAuditSummaries;

        return this;
    }

    public AuditModel setVisibilityAudits(SabianVisibilityAudit[] productVisibilityAudits) {

        visibilityAudits  = productVisibilityAudits;

        return this;
    }
}
