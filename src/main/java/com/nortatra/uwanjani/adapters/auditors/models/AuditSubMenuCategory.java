/*
 * Menu entry model holding a title, an icon, an ID, a current flag, a selection listener and an
 * optional product category. The ID stays NO_CAT_ID, which is -1, until a constructor, setID or
 * setCategory sets it. Setters return this so calls can be chained. Equality and hash use only the
 * ID, so entries sharing an ID are equal whatever their title or icon, and entries that never got
 * an ID all equal one another.
 */
package com.nortatra.uwanjani.adapters.auditors.models;

import com.nortatra.uwanjani.structures.SabianProductCategory;

/**
 * Class includes sub menu categories of Audit Products module
 */

public class AuditSubMenuCategory {

    public final static int NO_CAT_ID = -1;
    private String title;
    private String icon;
    private int ID = NO_CAT_ID;
    private OnSubCategorySelectedListener onSubCategorySelectedListener;
    private boolean isCurrent;
    private SabianProductCategory category;

    public AuditSubMenuCategory(String title, String icon) {
        this.title = title;
        this.icon = icon;
    }

    public AuditSubMenuCategory(int ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return title;
    }

    public AuditSubMenuCategory setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public AuditSubMenuCategory setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public int getID() {
        return ID;
    }

    public AuditSubMenuCategory setID(int ID) {
        this.ID = ID;
        return this;
    }

    public AuditSubMenuCategory setOnSubCategorySelectedListener(OnSubCategorySelectedListener onSubCategorySelectedListener) {
        this.onSubCategorySelectedListener = onSubCategorySelectedListener;
        return this;
    }

    public AuditSubMenuCategory setCurrent(boolean current) {
        isCurrent = current;
        return this;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public OnSubCategorySelectedListener getOnSubCategorySelectedListener() {
        return onSubCategorySelectedListener;
    }

    public AuditSubMenuCategory setCategory(SabianProductCategory category) {
        this.category = category;

        // The entry takes the category's ID, so its equality follows the category; category must
        // not be null.
        setID(category.ID);
        return this;
    }

    public interface OnSubCategorySelectedListener {
        void OnSelect(AuditSubMenuCategory menuCategory);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared rather than instanceof, so an entry never equals an instance of a
        // subclass.
        if (o == null || getClass() != o.getClass()) return false;

        AuditSubMenuCategory that = (AuditSubMenuCategory) o;

        return getID() == that.getID();

    }

    @Override
    public int hashCode() {
        // The ID itself serves as the hash, matching equals, which compares only IDs.
        return getID();
    }
}
