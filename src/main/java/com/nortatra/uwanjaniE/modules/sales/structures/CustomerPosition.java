/*
 * Customer position role that converts to and from the generic CategoryType record under the
 * customerPosition type key.
 */
package com.nortatra.uwanjaniE.modules.sales.structures;

import android.database.Cursor;

import com.nortatra.uwanjani.structures.SabianRole;
import com.nortatra.uwanjani.structures.categories.CategoryType;
import com.nortatra.uwanjani.structures.categories.ICategoryType;

public class CustomerPosition extends SabianRole implements ICategoryType {

    public static final String CATEGORY_TYPE = "customerPosition";

    public CustomerPosition() {

    }

    public CustomerPosition(Cursor cursor) {
        super(cursor);
    }

    public CustomerPosition(int ID, String name) {
        super(ID, name);
    }

    @Override
    public CategoryType write() {
        return new CategoryType(this.ID, CATEGORY_TYPE, this.Name);
    }

    /**
     * Copies the ID and name from the record, narrowing the ID to int; the record's type key is
     * not checked.
     */
    @Override
    public void read(CategoryType struct) {
        this.ID = (int) struct.getID();
        this.Name = struct.getName();
    }

}
