/*
 * Outlet category used as a customer type, converting to and from the generic CategoryType record
 * under the customerCategory type key.
 */
package com.nortatra.uwanjaniE.modules.sales.structures;

import android.database.Cursor;

import com.nortatra.uwanjani.structures.SabianOutletCategory;
import com.nortatra.uwanjani.structures.categories.CategoryType;
import com.nortatra.uwanjani.structures.categories.ICategoryType;

public class CustomerType extends SabianOutletCategory implements ICategoryType {

    public static final String CATEGORY_TYPE = "customerCategory";

    public CustomerType() {

    }

    public CustomerType(Cursor cursor) {
        super(cursor);
    }

    public CustomerType(int ID, String name) {
        super(ID, name);
    }

    /**
     * Copies only the ID and name of the given category; a null argument throws.
     */
    public CustomerType(SabianOutletCategory outletCategory) {
        this(outletCategory.ID, outletCategory.Name);
    }

    @Override
    public CategoryType write() {
        return new CategoryType(this.ID, CATEGORY_TYPE, this.Name);
    }

    /**
     * Reads the ID and name back, narrowing the ID to int without checking the record's type key.
     */
    @Override
    public void read(CategoryType struct) {
        this.ID = (int) struct.getID();
        this.Name = struct.getName();
    }

}
