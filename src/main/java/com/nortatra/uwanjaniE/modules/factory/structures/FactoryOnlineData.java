/*
 * Holds a factory module payload: the factories, two counts read from the UnReceived keys, and the
 * usual and current product stock arrays.
 */
package com.nortatra.uwanjaniE.modules.factory.structures;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjaniE.structures.Factory;
import com.nortatra.uwanjaniE.structures.ProductStock;

public class FactoryOnlineData {
    public Factory[] factories;

    @SerializedName("UnReceivedCount")
    public int unReceivedCount;

    @SerializedName("UnReceivedStockCount")
    public int unReceivedStockCount;

    public ProductStock[] usualStock;
    public ProductStock[] currentStock;
}
