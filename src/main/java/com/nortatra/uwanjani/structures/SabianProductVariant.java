/*
 * Plain data holder for a variant's ID, name and product.
 */
package com.nortatra.uwanjani.structures;

public class SabianProductVariant {

    public int ID;
    public String name;
    public int ProductID;
    public SabianProduct product;

}
