/*
 * Shows a list of mixed Objects in one RecyclerView, picking a row layout and holder from each
 * element's runtime class. getItemViewType turns the element's class into a type code,
 * onCreateViewHolder inflates the layout and builds the holder for that code, and onBindViewHolder
 * casts the holder and the element back and passes the element to the holder's bind method. Audit
 * and order rows also get the selection listeners held by the adapter, read at bind time. The
 * content list is kept by reference, and every count, type and bind call reads it directly.
 */
package com.nortatra.uwanjani.adapters.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.audits.holders.HolderAuditItem;
import com.nortatra.uwanjani.adapters.audits.holders.HolderOrderItem;
import com.nortatra.uwanjani.adapters.checkins.holders.HolderCheckInItem;
import com.nortatra.uwanjani.adapters.history.holders.HolderHistoryItem;
import com.nortatra.uwanjani.adapters.history.holders.HolderHistoryOptionItem;
import com.nortatra.uwanjani.adapters.history.models.HistoryItem;
import com.nortatra.uwanjani.adapters.history.models.HistoryOptionItem;
import com.nortatra.uwanjani.adapters.outlets.HolderOutletHistory;
import com.nortatra.uwanjani.structures.SabianAttendance;
import com.nortatra.uwanjani.structures.SabianAudit;
import com.nortatra.uwanjani.structures.SabianOrder;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjaniE.adapters.reports.HolderReportItem;
import com.nortatra.uwanjaniE.adapters.reports.ReportItem;

import java.util.ArrayList;

/**
 * Shows the different types of history items (options, history items,
 * outlets, check-ins, audits, orders and reports) in one list.
 */
public class HistoryItemRecyclerAdapter extends RecyclerView.Adapter {
	/**
	 * The codes only need to differ from each other; the outlet and report codes are public so
	 * other code can refer to them.
	 */
	private static final int HISTORY_OPTION_ITEM = 101;
	private static final int HISTORY_ITEM = 102;
	private static final int HISTORY_CHECKIN_ITEM = 203;
	private static final int HISTORY_AUDIT_ITEM = 204;
	private static final int HISTORY_ORDER_ITEM = 205;
	public static final int HISTORY_OUTLET_ITEM = 206;
	public static final int HISTORY_REPORT_ITEM = 207;

	/**
	 * Each element's class decides its row type; the list is used as given, not copied.
	 */
	protected ArrayList<Object> content;
	protected SabianAudit.OnAuditItemSelectedListener onAuditItemSelectedListener;
	protected SabianOrder.OnOrderItemSelectedListener onOrderItemSelectedListener;


	public HistoryItemRecyclerAdapter(ArrayList<Object> content) {
		this.content = content;
	}

	/**
	 * Only swaps the reference; this method does not notify the RecyclerView that the rows
	 * changed.
	 */
	public HistoryItemRecyclerAdapter setContent(ArrayList<Object> content) {
		this.content = content;
		return this;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Stays null for any code not listed below, such as the 0 that getItemViewType falls back
		// to for an unknown class.
		RecyclerView.ViewHolder holder = null;

		View view;

		switch (viewType) {
			case HISTORY_REPORT_ITEM:
				// attachToRoot is false because the RecyclerView attaches the row itself, while
				// parent still supplies the layout parameters.
				view = inflater.inflate(R.layout.ent_holder_report_item, parent, false);
				holder = new HolderReportItem(view);
				break;
			case HISTORY_OUTLET_ITEM:
				view = inflater.inflate(R.layout.holder_history_outlet_item, parent, false);
				holder = new HolderOutletHistory(view, context);
				break;
			case HISTORY_OPTION_ITEM:
				view = inflater.inflate(R.layout.holder_history_option_item, parent, false);
				holder = new HolderHistoryOptionItem(view, context);
				break;
			case HISTORY_ITEM:
				view = inflater.inflate(R.layout.holder_history_item, parent, false);
				holder = new HolderHistoryItem(view, context);
				break;
			case HISTORY_CHECKIN_ITEM:
				view = inflater.inflate(R.layout.holder_history_check_in_item, parent, false);
				holder = new HolderCheckInItem(view, context);
				break;
			case HISTORY_AUDIT_ITEM:
				view = inflater.inflate(R.layout.holder_history_audit_item, parent, false);
				holder = new HolderAuditItem(view, context);
				break;
			case HISTORY_ORDER_ITEM:
				// Orders reuse the audit row layout but are bound by a different holder.
				view = inflater.inflate(R.layout.holder_history_audit_item, parent, false);
				holder = new HolderOrderItem(view, context);
				break;
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The holder's type was set from getItemViewType for its row, so each cast below matches
		// the holder built in onCreateViewHolder.
		int viewType = holder.getItemViewType();
		switch (viewType) {
			case HISTORY_REPORT_ITEM:
				bindReportItem((HolderReportItem) holder, position);
				break;
			case HISTORY_OUTLET_ITEM:
				bindOutletItem((HolderOutletHistory) holder, position);
				break;
			case HISTORY_OPTION_ITEM:
				bindHistoryOptionItem((HolderHistoryOptionItem) holder, position);
				break;
			case HISTORY_ITEM:
				bindHistoryItem((HolderHistoryItem) holder, position);
				break;
			case HISTORY_CHECKIN_ITEM:
				bindCheckInItem((HolderCheckInItem) holder, position);
				break;
			case HISTORY_AUDIT_ITEM:
				bindAuditItem((HolderAuditItem) holder, position);
				break;
			case HISTORY_ORDER_ITEM:
				bindOrderItem((HolderOrderItem) holder, position);
				break;
		}
	}

	/****** BINDERS *****/

	protected void bindHistoryOptionItem(HolderHistoryOptionItem holder, int position) {
		// The cast holds because getItemViewType gave this position the option type only for a
		// HistoryOptionItem.
		HistoryOptionItem item = (HistoryOptionItem) content.get(position);
		holder.bindItem(item);
	}

	protected void bindHistoryItem(HolderHistoryItem holder, int position) {
		HistoryItem item = (HistoryItem) content.get(position);
		holder.bindHistoryItem(item);

	}

	protected void bindOutletItem(HolderOutletHistory holder, int position) {
		SabianOutlet item = (SabianOutlet) content.get(position);
		holder.bindOutlet(item);

	}

	protected void bindCheckInItem(HolderCheckInItem holder, int position) {
		SabianAttendance item = (SabianAttendance) content.get(position);
		holder.bindCheckIn(item);

	}

	protected void bindAuditItem(HolderAuditItem holder, int position) {
		SabianAudit item = (SabianAudit) content.get(position);
		// The listener is passed as it is now, so it may be null if setOnAuditItemSelectedListener
		// was never called.
		holder.bindAudit(item, onAuditItemSelectedListener);

	}

	protected void bindOrderItem(HolderOrderItem holder, int position) {
		SabianOrder item = (SabianOrder) content.get(position);
		holder.bindOrder(item, onOrderItemSelectedListener);
	}

	private void bindReportItem(HolderReportItem holder, int position) {
		ReportItem item = (ReportItem) content.get(position);
		holder.bindItem(item);
	}

/**** GETTERS and Setters *****/

	@Override
	public int getItemViewType(int position) {
		// The checks run in order and the first match wins, so an object that is an instance of
		// more than one listed class gets the earliest type, with reports checked first.
		Object obj = content.get(position);

		if (obj instanceof ReportItem)
			return HISTORY_REPORT_ITEM;

		if (obj instanceof HistoryOptionItem)
			return HISTORY_OPTION_ITEM;
		if (obj instanceof HistoryItem)
			return HISTORY_ITEM;
		if (obj instanceof SabianOutlet)
			return HISTORY_OUTLET_ITEM;
		if (obj instanceof SabianAttendance)
			return HISTORY_CHECKIN_ITEM;
		if (obj instanceof SabianAudit)
			return HISTORY_AUDIT_ITEM;
		if (obj instanceof SabianOrder)
			return HISTORY_ORDER_ITEM;

		// Any other class falls back to RecyclerView's default type 0, which onCreateViewHolder
		// does not handle.
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		// One row per list element, including elements of classes that have no row type.
		return content.size();
	}

	/**
	 * bindAuditItem reads this field, so only rows bound after this call receive the new listener.
	 */
	public HistoryItemRecyclerAdapter setOnAuditItemSelectedListener(SabianAudit.OnAuditItemSelectedListener onAuditItemSelectedListener) {
		this.onAuditItemSelectedListener = onAuditItemSelectedListener;
		return this;
	}

	/**
	 * As with audits, the listener reaches only order rows bound after it is set.
	 */
	public HistoryItemRecyclerAdapter setOnOrderItemSelectedListener(SabianOrder.OnOrderItemSelectedListener onOrderItemSelectedListener) {
		this.onOrderItemSelectedListener = onOrderItemSelectedListener;
		return this;
	}

}
