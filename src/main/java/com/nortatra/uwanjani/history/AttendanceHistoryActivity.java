/*
 * Shows a vertical list of attendance history, either check-ins or check-outs, chosen by a string
 * extra. onCreate rejects a launch that has no extras or no type extra: it shows a message and
 * finishes. Otherwise it reads the admin flag, sets the layout and builds the list. The records
 * come from HistoryHelper and are copied into an Object list. That list feeds AdminHistoryAdapter
 * when the admin flag is set and HistoryItemRecyclerAdapter otherwise. An empty list shows the
 * error view without a retry button.
 */
package com.nortatra.uwanjani.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevan.controls.SabianRecyclerMarginTopDecorator;
import com.dorbevan.utilities.SabianErrorView;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.adapters.admin.history.AdminHistoryAdapter;
import com.nortatra.uwanjani.adapters.history.HistoryItemRecyclerAdapter;
import com.nortatra.uwanjani.structures.SabianAttendance;

import java.util.ArrayList;

public class AttendanceHistoryActivity extends SabianActivity {

    /**
     * Set from the LoadForAdmin extra and false when that extra is absent; it picks the admin
     * adapter.
     */
    private boolean useAdmin = false;

    public final static String INTENT_LOAD_FOR_ADMIN = "LoadForAdmin";
    public static final String ATTENDANCE_TYPE_INTENT = "AttendanceType";
    private String attendanceType = null;
    /**
     * The type extra is compared against these two values, and any other value leaves the list
     * empty and shows the empty-records error.
     */
    public static final String ATTENDANCE_CHECK_IN_TYPE = "attendance_checkin";
    public static final String ATTENDANCE_CHECK_OUT_TYPE = "attendance_checkout";

    private RecyclerView checkList;

    private HistoryItemRecyclerAdapter adapter;
    private SabianErrorView errorView;
    private ViewGroup mainContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();

        // finish is followed by return so that no views are built for a launch without extras.
        if (extras == null) {
            SabianUtilities.DisplayMessage(this, "No attendance selected");
            finish();
            return;
        }

        this.attendanceType = extras.getString(ATTENDANCE_TYPE_INTENT, null);

        if (this.attendanceType == null) {
            SabianUtilities.DisplayMessage(this, "No attendance selected");
            finish();
            return;
        }

        this.useAdmin = extras.getBoolean(INTENT_LOAD_FOR_ADMIN, false);

        this.setContentView(R.layout.activity_checkin_history);
        this.initMenu();

        this.init_elements();
    }

    private void init_elements() {

        // Only the check-out type changes the title, so check-ins keep the activity's default
        // title.
        if (this.attendanceType.equals(ATTENDANCE_CHECK_OUT_TYPE)) {
            getSupportActionBar().setTitle("Check Out History");
        }

        this.mainContainer = findViewById(R.id.ll_HistoryMainContainer);

        this.errorView = new SabianErrorView(this);
        this.errorView.setParentContainer(this.mainContainer);

        this.checkList = this.findViewById(R.id.rcl_HistoryCheckInList);

        //Vertical list of attendance records
        this.checkList.setLayoutManager(new LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
        ));

        // Every row gets a top margin taken from a dimension resource.
        this.checkList.addItemDecoration(
                new SabianRecyclerMarginTopDecorator(
                        getResources().getDimensionPixelSize(R.dimen.history_check_in_list_margin)
                ));

        ArrayList<SabianAttendance> attendances = new ArrayList<>();

        // HistoryHelper is asked twice, and a null result keeps the empty list so the adapter
        // never gets null.
        if (this.attendanceType.equals(ATTENDANCE_CHECK_IN_TYPE) && HistoryHelper.getHistoryCheckins() != null) {
            attendances = HistoryHelper.getHistoryCheckins();
        }

        if (this.attendanceType.equals(ATTENDANCE_CHECK_OUT_TYPE) && HistoryHelper.getHistoryCheckOuts() != null) {
            attendances = HistoryHelper.getHistoryCheckOuts();
        }

        SabianUtilities.WriteLog("Attendance type is " + this.attendanceType);

        // The adapters take an Object list, so the attendance records are copied into one.
        ArrayList<Object> contents = new ArrayList<>();

        contents.addAll(attendances);

        if(this.useAdmin){
            // AdminHistoryAdapter is assigned to a HistoryItemRecyclerAdapter field, so it must be
            // a subclass of it.
            this.adapter = new AdminHistoryAdapter(contents);
        }else {
            this.adapter = new HistoryItemRecyclerAdapter(contents);
        }

        this.checkList.setAdapter(this.adapter);

        // The adapter is still attached when the list is empty, and the error view is then shown
        // over the container.
        if (attendances.size() <= 0) {
            showError(getString(R.string.empty_records_error_title), getString(R.string.empty_records_sub_title));
        }
    }

    /**
     * Sets the titles, hides the retry button and shows the view only if it is not already open,
     * so repeated calls do not show it twice.
     */
    private void showError(String title, String subTitle) {

        this.errorView.setErrorTitle(title);
        this.errorView.setErrorSubTitle(subTitle);
        this.errorView.setShowRetryButton(false);

        if (!this.errorView.isOpen()) {
            this.errorView.showError();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
