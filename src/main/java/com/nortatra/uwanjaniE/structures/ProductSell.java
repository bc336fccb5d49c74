package com.nortatra.uwanjaniE.structures;

/**
 * A stock line being sold: the quantity sold and the type of sale.
 */
public class ProductSell extends ProductStock {

    public int quantity;
    public ProductSaleType saleType;

    public ProductSell() {
    }
}
