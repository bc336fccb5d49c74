/*
 * Order-side product made from a SabianProduct by passing its name, ID, category, description,
 * skus and sku IDs to the inherited setters.
 */
package com.nortatra.uwanjani.adapters.auditors.models;

import com.nortatra.uwanjani.structures.SabianProduct;

/**
 * Class includes all information about product
 */

public class OrderProduct extends SabianProduct {
    public OrderProduct(SabianProduct product) {
        this.setName(product.name);
        this.setID(product.ID);
        this.setCategory(product.category);
        this.setDescription(product.description);
        this.setSkus(product.getSkus());
        this.setSkuIDS(product.SkuIDS);
    }
}
