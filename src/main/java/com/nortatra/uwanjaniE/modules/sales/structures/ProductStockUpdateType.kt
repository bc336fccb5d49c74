/*
 * Three kinds of stock update an item can carry.
 */
package com.nortatra.uwanjaniE.modules.sales.structures

enum class ProductStockUpdateType {

    ADD, MINUS, REPLACE
}
