/*
 * Keeps all category fields, ID-based equality and the name-only toString as they are.
 */
package com.nortatra.uwanjaniE.structures.inventory;

public class ProductInventoryType extends ProductInventoryCategory {
}
