/*
 * Customer type whose written CategoryType carries its own type string, so it can be told apart
 * from other category kinds that share the CategoryType form.
 */
package com.nortatra.uwanjaniE.modules.sales.structures;

import android.database.Cursor;

import com.nortatra.uwanjani.structures.categories.CategoryType;

public class CustomerTypeCategory extends CustomerType {
    public static final String CATEGORY_TYPE = "customerTypeCategory";

    public CustomerTypeCategory() {
    }

    public CustomerTypeCategory(Cursor cursor) {
        super(cursor);
    }

    public CustomerTypeCategory(int ID, String title) {
        super(ID, title);
    }

    @Override
    public CategoryType write() {
        CategoryType categoryType = super.write();
        // Runs after the superclass has built the CategoryType, so this tag overrides any type
        // that super.write() set.
        categoryType.setType(CATEGORY_TYPE);
        return categoryType;
    }
}
