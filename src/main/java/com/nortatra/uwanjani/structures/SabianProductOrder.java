/*
 * Represents an ordered quantity of one product SKU, built on the product audit type.
 * setProductDetails sets the product and SKU, then derives OrderStringID from their IDs; equality
 * and hashing fall back on this string while no real ID is set. The setter overrides return this
 * object so calls can chain, and the change listener is only stored and handed back.
 */
package com.nortatra.uwanjani.structures;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.structures.audits.SabianProductAudit;

public class SabianProductOrder extends SabianProductAudit {

    /**
     * Starts at NO_STOCK (-1) until setStock gives a count.
     */
    public int stock = NO_STOCK;
    @SerializedName("Quantity")
    public int quantity;
    public static final int NO_STOCK = -1;
    public String PaymentMode;

    public String OrderStringID;
    private OnOrderItemChangedListener onOrderItemChangedListener;


    public SabianProductOrder setStock(int stock) {
        this.stock = stock;
        return this;
    }

    public SabianProductOrder setPaymentMode(String paymentMode) {
        PaymentMode = paymentMode;
        return this;
    }

    @Override
    protected SabianProductOrder setProduct(SabianProduct product) {
        super.setProduct(product);
        return this;
    }

    @Override
    public SabianProductAudit setID(long ID) {
        super.setID(ID);
        return this;
    }

    @Override
    public SabianProductAudit setProductID(long productID) {
        super.setProductID(productID);
        return this;
    }

    @Override
    public SabianProductAudit setSKUID(long skuID) {
        super.setSKUID(skuID);
        return this;
    }

    @Override
    public SabianProductAudit setOutletID(long outletID) {
        super.setOutletID(outletID);
        return this;
    }

    @Override
    public SabianProductAudit setOutlet(SabianOutlet outlet) {
        super.setOutlet(outlet);
        return this;
    }

    @Override
    protected SabianProductAudit setSku(SabianProductSku sku) {
        super.setSku(sku);
        return this;
    }

    /**
     * Product and SKU must both be non-null, because buildOrderIDString reads both IDs right after
     * they are set.
     */
    @Override
    public SabianProductAudit setProductDetails(SabianProduct product, SabianProductSku sku) {
        setProduct(product);
        setSku(sku);
       buildOrderIDString();
        return this;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Example: product ID 12 and SKU ID 7 give "Order_12_7".
     */
    private void buildOrderIDString(){
        this.OrderStringID = "Order_"+product.ID+"_"+sku.ID;
    }

    /**
     * When both orders have an ID other than -1, the IDs decide. Otherwise OrderStringID decides,
     * so it must first have been built through setProductDetails.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SabianProductOrder that = (SabianProductOrder) o;
        if (this.ID!=-1 && that.ID!=-1) return this.ID == that.ID;
        return OrderStringID.equals(that.OrderStringID);
    }

    /**
     * Uses the hash of OrderStringID once it is built, and the ID's hash otherwise.
     */
    @Override
    public int hashCode() {
        return OrderStringID!=null?OrderStringID.hashCode():Long.valueOf(ID).hashCode();
    }

    public SabianProductOrder setOnOrderItemChangedListener(OnOrderItemChangedListener onOrderItemChangedListener){
        this.onOrderItemChangedListener = onOrderItemChangedListener;
        return this;
    }

    public OnOrderItemChangedListener getOnOrderItemChangedListener(){
        return onOrderItemChangedListener;
    }

    public interface OnOrderItemChangedListener{
        void onOrderItemChanged(SabianProductOrder order);
    }

}
