package com.nortatra.uwanjaniE.structures;

/**
 * A factory: a warehouse that stock is issued from and returned to. Lists show it beside warehouses
 * and report its selection through its own listener.
 */
public class Factory extends WareHouse {

    public WareHouse[] wareHouses;
    public Factory[] factories;

    private transient OnFactoryListSelectListener onFactoryListSelectListener;

    public interface OnFactoryListSelectListener {
        void onFactorySelect(Factory factory, int position);
    }

    public OnFactoryListSelectListener getOnFactoryListSelectListener() {
        return onFactoryListSelectListener;
    }

    public Factory setOnFactoryListSelectListener(OnFactoryListSelectListener onFactoryListSelectListener) {
        this.onFactoryListSelectListener = onFactoryListSelectListener;
        return this;
    }
}
