/*
 * TableView that swaps in its own column header and cell layout managers to control item sizes.
 * Each manager lets the library build layout params and then overwrites one dimension. Column
 * headers split the available space equally among all headers, while every cell gets half of the
 * available width whatever the column count. Each manager is created on first request and reused,
 * so the table keeps working with one instance of each.
 */
package com.nortatra.uwanjani.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.ITableView;
import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.layoutmanager.CellLayoutManager;
import com.evrencoskun.tableview.layoutmanager.ColumnHeaderLayoutManager;

public class SabianTableView extends TableView {


    public SabianTableView(Context context) {
        super(context);
    }

    public SabianTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SabianTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null until the matching getter first runs.
     */
    private Manager mManager;
    private CManager mCManager;

    /**
     * The manager is created on the first call and the same instance is returned afterwards.
     */
    @Override
    public ColumnHeaderLayoutManager getColumnHeaderLayoutManager() {
        if (mManager == null) {
            mManager = new Manager(getContext(), this);
        }
        return mManager;
    }

    @Override
    public CellLayoutManager getCellLayoutManager() {
        if (mCManager == null) {
            mCManager = new CManager(getContext(), this);
        }
        return mCManager;
    }

    /**
     * Column header manager that gives every header an equal share of the header strip's length.
     */
    public class Manager extends ColumnHeaderLayoutManager{

        public Manager(Context context, ITableView tableView) {
            super(context, tableView);
        }

        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            // All three generateLayoutParams variants go through spanLayoutSize, so headers get
            // the equal size whichever path RecyclerView uses to create params.
            final RecyclerView.LayoutParams params = super.generateDefaultLayoutParams();
            RecyclerView.LayoutParams res = spanLayoutSize(params);
            if (res != null) return res;

            return super.generateDefaultLayoutParams();
        }

        @Override
        public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {

            final RecyclerView.LayoutParams params = super.generateLayoutParams(c, attrs);
            RecyclerView.LayoutParams res = spanLayoutSize(params);
            if (res != null) return res;

            return super.generateLayoutParams(c, attrs);
        }

        @Override
        public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {

            final RecyclerView.LayoutParams params = super.generateLayoutParams(p);
            RecyclerView.LayoutParams res = spanLayoutSize(params);
            if (res != null) return res;

            return super.generateLayoutParams(p);
        }

        private RecyclerView.LayoutParams spanLayoutSize(RecyclerView.LayoutParams params) {
            // getItemCount is the number of headers, so each gets space divided by count; e.g.
            // 1000 px wide with 40 px total padding and 4 headers gives round(960 / 4) = 240 px.
            final int column = getItemCount();
            // Only the dimension along the scroll direction is set; the other keeps the value from
            // the base params.
            if (getOrientation() == RecyclerView.HORIZONTAL) {
                final double parentWidth = getHorizontalSpace();
                // Dividing as doubles and rounding gives the nearest whole pixel; e.g. 1000 / 3 =
                // 333.33 becomes 333 per header.
                params.width = (int) Math.round(parentWidth / (double) column);
            } else if (getOrientation() == RecyclerView.VERTICAL) {
                final double parentHeight = getVerticalSpace();
                params.height = (int) Math.round(parentHeight / (double) column);
            }
            return params;
        }

        private int getHorizontalSpace(){
            // Space inside the manager's padding, taken from the RecyclerView's current width, so
            // the result follows the last layout.
            final int horizontalPadding = getPaddingLeft() + getPaddingRight();
            return getWidth() - horizontalPadding;
        }
        private int getVerticalSpace(){
            final int verticalPadding = getPaddingBottom() + getPaddingTop();
            return getHeight() - verticalPadding;
        }

    }

    /**
     * Cell manager that sets each cell's width to half of the available width.
     */
    public class CManager extends CellLayoutManager{

        public CManager(Context context, ITableView iTableView) {
            super(context, iTableView);
        }


        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            // As in the header manager, every generateLayoutParams path ends in spanLayoutSize.
            final RecyclerView.LayoutParams params = super.generateDefaultLayoutParams();
            RecyclerView.LayoutParams res = spanLayoutSize(params);
            if (res != null) return res;

            return super.generateDefaultLayoutParams();
        }

        @Override
        public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {

            final RecyclerView.LayoutParams params = super.generateLayoutParams(c, attrs);
            RecyclerView.LayoutParams res = spanLayoutSize(params);
            if (res != null) return res;

            return super.generateLayoutParams(c, attrs);
        }

        @Override
        public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {

            final RecyclerView.LayoutParams params = super.generateLayoutParams(p);
            RecyclerView.LayoutParams res = spanLayoutSize(params);
            if (res != null) return res;

            return super.generateLayoutParams(p);
        }

        private RecyclerView.LayoutParams spanLayoutSize(RecyclerView.LayoutParams params){
            final double parentWidth = getHorizontalSpace();
            // E.g. 1080 px wide with 40 px total padding gives round(1040 / 2) = 520 px; the
            // height from the base params is left unchanged.
            params.width = (int) Math.round(parentWidth / (double) 2);
            return params;
        }

        private int getHorizontalSpace(){
            final int horizontalPadding = getPaddingLeft() + getPaddingRight();
            return getWidth() - horizontalPadding;
        }
        private int getVerticalSpace(){
            final int verticalPadding = getPaddingBottom() + getPaddingTop();
            return getHeight() - verticalPadding;
        }
    }

}
