/*
 * Holds one visibility audit answer for a point-of-sale material: the chosen availability,
 * condition and placement, plus the option lists each choice is picked from. Setters return the
 * instance so calls can be chained. setMaterial also rebuilds the audit ID string inherited from
 * SabianProductAudit, so the material must be set before anything reads that ID.
 */
package com.nortatra.uwanjani.structures.audits;

import com.nortatra.uwanjani.structures.audits.surveyables.SabianPOSMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SabianVisibilityAudit extends SabianProductAudit{

    public String available;
    public String condition;
    public String placement;
    public String[] availabilities;
    public String[] conditions;
    public String[] placements;
    /**
     * Marked transient, so this selection flag is left out by Java serialization and by
     * serializers that honour the same modifier.
     */
    public transient boolean isSelected;
    public SabianPOSMaterial material;

    @Override
    public SabianVisibilityAudit setSelected(boolean select){
        this.isSelected = select;
        return this;
    }

    public SabianVisibilityAudit setMaterial(SabianPOSMaterial mat){
        this.material = mat;
        buildAuditIDString();
        return this;
    }

    /**
     * Copies the list into a fresh array, so later edits to the caller's list do not reach this
     * audit; the String[] overloads further down keep the caller's array itself instead.
     */
    public SabianVisibilityAudit setAvailabilities(ArrayList<String> availabilities){this.availabilities = availabilities.toArray(new String[availabilities.size()]); return this;}
    public SabianVisibilityAudit setConditions(ArrayList<String> conditions){this.conditions = conditions.toArray(new String[conditions.size()]); return this;}
    public SabianVisibilityAudit setPlacements(ArrayList<String> placements){this.placements = placements.toArray(new String[placements.size()]); return this;}

    /**
     * Returns an empty list when no options were set, otherwise a new ArrayList copied from the
     * array, so callers may modify the result without changing the stored options.
     */
    public ArrayList<String> getAvailabilities(){
        ArrayList<String> finals = new ArrayList<>();
        if(availabilities == null) return finals;
        List<String> temp = Arrays.asList(availabilities);
        return new ArrayList<String>(temp);
    }

    public ArrayList<String> getConditions(){
        ArrayList<String> finals = new ArrayList<>();
        if(conditions == null) return finals;
        List<String> temp = Arrays.asList(conditions);
        return new ArrayList<String>(temp);
    }

    public ArrayList<String> getPlacements(){
        ArrayList<String> finals = new ArrayList<>();
        if(placements == null) return finals;
        List<String> temp = Arrays.asList(placements);
        return new ArrayList<String>(temp);
    }

    public SabianVisibilityAudit setAvailable(String avail){this.available = avail; return this;}
    public SabianVisibilityAudit setCondition(String cond){ this.condition = cond; return this;}
    public SabianVisibilityAudit setPlacement(String place){ this.placement = place; return this;}

    public SabianVisibilityAudit setAvailabilities(String[] availabilities){this.availabilities = availabilities; return this;}
    public SabianVisibilityAudit setConditions(String[] conditions){this.conditions = conditions; return this;}
    public SabianVisibilityAudit setPlacements(String[] placements){this.placements = placements; return this;}

    @Override
    protected void buildAuditIDString() {
        // Needs a non-null material; a material named Banner gives Material_Banner, with the name
        // used exactly as returned.
        AuditStringID ="Material_"+material.getName();
    }
}
