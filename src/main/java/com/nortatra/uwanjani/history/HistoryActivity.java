/*
 * Shows a sales rep's activity summary for a chosen route, outlet and day. onCreate checks the
 * login, builds a filter row (route, outlet, date) and a grid of count tiles, then calls
 * loadReportsOnline. That method turns the current filters into request parameters for
 * HistoryViewModel. The observer set in initViewModel receives the History result and passes it to
 * setUpHistoryItems, which updates the tile counts and the region and outlet lists. It also stores
 * the report lists in HistoryHelper. Each filter change updates its subtitle and reloads, and each
 * tile opens a detail screen.
 */
package com.nortatra.uwanjani.history;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.dorbevan.controls.picasso.CircleImageTransform;
import com.dorbevan.controls.recyclerview.GridMarginDecorator;
import com.dorbevan.controls.recyclerview.SpannedLayoutManager;
import com.dorbevan.modals.SabianListModal;
import com.dorbevan.utilities.SabianErrorView;
import com.dorbevan.utilities.SabianUtilities;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.adapters.history.HistoryItemRecyclerAdapter;
import com.nortatra.uwanjani.adapters.history.models.HistoryItem;
import com.nortatra.uwanjani.adapters.history.models.HistoryOptionItem;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.history.structures.History;
import com.nortatra.uwanjani.liveData.StateData;
import com.nortatra.uwanjani.structures.SabianAttendance;
import com.nortatra.uwanjani.structures.SabianAudit;
import com.nortatra.uwanjani.structures.SabianHistory;
import com.nortatra.uwanjani.structures.SabianOrder;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianRegion;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler;
import com.nortatra.uwanjani.viewModels.HistoryViewModel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Filter and tile items are tagged with fixed IDs: 101–103 for the three filter options and
 * 201–206 for the six count tiles.
 */
public class HistoryActivity extends SabianActivity {
    private static final int HISTORY_OPTION_ITEM_ROUTE = 101;
    private static final int HISTORY_OPTION_ITEM_DATE = 102;
    private static final int HISTORY_OPTION_ITEM_OUTLET = 103;
    private static final int HISTORY_ITEM_CHECKINS = 201;
    private static final int HISTORY_ITEM_CHECKOUT = 202;
    private static final int HISTORY_ITEM_ORDERS = 203;
    private static final int HISTORY_ITEM_AUDITS = 204;
    private static final int HISTORY_ITEM_WINS = 205;
    private static final int HISTORY_ITEM_OUTLETS = 206;

    private RecyclerView rclOptions;
    private RecyclerView rclHistory;
    private SabianErrorView errorView;
    private ViewGroup mainContainer;
    private ArrayList<Object> options;
    private ArrayList<Object> content;
    private HistoryItemRecyclerAdapter adapter;
    private HistoryItemRecyclerAdapter optionsAdapter;

    private SabianUser currentUser;
    private SabianHistory report;
    private ArrayList<SabianRegion> regions;
    /**
     * Starts as the user's own route when the user has one. Its RouteID becomes the RegionID
     * request parameter.
     */
    private SabianRegion selectedRoute = null;
    private SabianRegion currentRegion;
    private HistoryOptionItem routeHistoryOptionItem;

    private HistoryOptionItem outletHistoryOptionItem;
    private HistoryOptionItem dateHistoryOptionItem;
    /**
     * Filled from each History result. The "All Outlets" entry with OutletID -1 is added to the
     * head of this list when the outlet picker opens.
     */
    private ArrayList<SabianOutlet> outlets = new ArrayList<>();
    private SabianOutlet selectedOutlet = null;
    /**
     * Set to today in onCreate and only ever replaced by a picked date, so every request carries a
     * Date once onCreate has run.
     */
    private LocalDate selectedDate = null;

    private HistoryItem checkInHistoryItem;

    private HistoryItem checkOutHistoryItem;
    private HistoryItem outletHistoryItem;

    private HistoryItem orderHistoryItem;
    private HistoryItem auditHistoryItem;

    private HistoryItem winsHistoryItem;
    private SabianOnlineHandler onlineLoader;

    private HistoryViewModel viewModel;

    public HistoryActivity() {
        regions = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the user is not logged in, the activity shows a message and finishes without building
        // any views. Nothing below runs, so currentUser stays null.
        if (NortatraHelper.isUserLoggedIn()) {
            setContentView(R.layout.activity_history);
            initMenu();
            getSupportActionBar().setTitle("");
            selectedDate = LocalDate.now();
            currentUser = NortatraHelper.getCurrentUser();
            // Seeds the route picker with the user's route, so it has something to list before the
            // first report arrives.
            if (currentUser.hasRoute()) {
                currentRegion = currentUser.getRoute(false);
                selectedRoute = currentRegion;

                regions.add(currentRegion);
            }
            // The order matters. initProfileHeader reads currentUser. initElements creates the
            // tiles that setUpHistoryItems updates. initViewModel must come before
            // loadReportsOnline because that method calls viewModel.get.
            initProfileHeader();
            initElements();
            initViewModel();

            loadReportsOnline();
        } else {
            SabianUtilities.DisplayMessage(HistoryActivity.this, "You must be logged in to access your history");
            finish();
        }
    }

    /**
     * Observing with the activity as owner ties the observer to this activity's lifecycle. LOADING
     * shows a blocking dialog. SUCCESS and ERROR both dismiss it first.
     */
    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(HistoryViewModel.class);
        viewModel.getData().observe(this, data -> {
            StateData.Response<History> response = data.getResponse();
            switch (data.getStatus()) {
                case LOADING:
                    SabianUtilities.showLoadingDialog(HistoryActivity.this, "Loading Report", "Please wait");
                    break;
                case SUCCESS:
                    SabianUtilities.hideLoadingDialog();
                    setUpHistoryItems(response.getData());
                    break;
                case ERROR:
                    String errorTitle = response.getTitle();
                    String errorMessage = response.getMessage();
                    SabianUtilities.hideLoadingDialog();
                    // Retry calls loadReportsOnline again with whatever filters are currently
                    // selected. Cancel passes a null listener.
                    SabianUtilities.DisplayModal(HistoryActivity.this, "Error", errorTitle + " " + errorMessage, "Retry", "Cancel", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadReportsOnline();
                        }
                    }, null);
                    break;
            }
        });
    }

    /**
     * Builds the query from the current filter state. UserID and CompanyID are always sent.
     * RegionID, Date and OutletID are only added when set. A region or outlet picked as "All" has
     * ID -1, and that value is sent as "-1".
     */
    private void loadReportsOnline() {
        HashMap<String, String> params = new HashMap<>();
        params.put("UserID", currentUser.UserID + "");
        params.put("CompanyID", currentUser.companyID + "");
        if (selectedRoute != null) {
            params.put("RegionID", selectedRoute.RouteID + "");
        }
        if (selectedDate != null) {
            // Joda's LocalDate.toString gives the ISO yyyy-MM-dd form.
            params.put("Date", selectedDate.toString());
        }

        if (selectedOutlet != null) {
            params.put("OutletID", selectedOutlet.OutletID + "");
        }

        viewModel.get(params);
    }


    /**
     * Replaces the region and outlet lists with the ones from the result, even when the report is
     * null. Replacing them drops the "All" entries, and the pickers add them back on their next
     * opening. Tiles and HistoryHelper only change when a report is present.
     */
    private void setUpHistoryItems(History history) {
        regions = new ArrayList<>();
        regions.addAll(Arrays.asList(history.getRegions()));
        outlets = new ArrayList<>();
        outlets.addAll(Arrays.asList(history.getOutlets()));
        if (history.getReport() != null) {
            checkInHistoryItem.setTitle(history.getReport().checkins.length + "");
            checkOutHistoryItem.setTitle(history.getReport().checkouts.length + "");
            // The Orders and Wins tiles sum the per-entry OrdersCount and OrdersWinCount fields;
            // they do not count array entries. For example, two entries with counts 3 and 2 and
            // wins 1 and 0 give Orders "5" and Wins "1". Null audits or orders arrays show "0".
            int ordersCount = 0;
            int orderWinCount = 0;
            int auditsCount = 0;
            if (history.getReport().audits != null){
                auditsCount = history.getReport().audits.length;
            }
            if (history.getReport().orders != null) {
                for (SabianOrder order : history.getReport().orders) {
                    ordersCount += order.OrdersCount;
                    orderWinCount += order.OrdersWinCount;
                }
            }
            auditHistoryItem.setTitle(auditsCount + "");
            orderHistoryItem.setTitle(ordersCount + "");
            winsHistoryItem.setTitle(orderWinCount + "");
            outletHistoryItem.setTitle(history.getReport().outlets.length + "");
            // Only the tile grid is refreshed here. The filter row has its own adapter, which is
            // notified separately.
            adapter.notifyDataSetChanged();
            setUpHistoryData(history.getReport());
        }
    }

    /**
     * Copies each report array into a new list and publishes it through HistoryHelper's static
     * setters, where code outside this activity can read it. Null orders or audits become empty
     * lists, so those two getters never return null after this runs.
     */
    private void setUpHistoryData(SabianHistory report) {
        this.report = report;
        ArrayList<SabianAttendance> checkIns = new ArrayList<>();
        checkIns.addAll(Arrays.asList(this.report.checkins));
        HistoryHelper.setHistoryCheckIns(checkIns);
        ArrayList<SabianAttendance> checkOuts = new ArrayList<>();
        checkOuts.addAll(Arrays.asList(this.report.checkouts));
        HistoryHelper.setHistoryCheckOuts(checkOuts);
        ArrayList<SabianOrder> orders = new ArrayList<>();
        if (this.report.orders != null) {
            orders.addAll(Arrays.asList(this.report.orders));
        }
        HistoryHelper.setHistoryOrders(orders);
        ArrayList<SabianAudit> audits = new ArrayList<>();
        if (this.report.audits != null) {
            audits.addAll(Arrays.asList(this.report.audits));
        }
        HistoryHelper.setHistoryAudits(audits);
        ArrayList<SabianOutlet> outletArrayList = new ArrayList<>();
        outletArrayList.addAll(Arrays.asList(this.report.outlets));
        HistoryHelper.setHistoryOutlets(outletArrayList);
    }


    /**
     * mainContainer must be looked up before initErrorContainer, which attaches the error view to
     * it.
     */
    private void initElements() {
        mainContainer = (ViewGroup) findViewById(R.id.rll_HistoryMainContainer);
        initErrorContainer();
        initHistoryOptions();
        initHistoryItems();
    }


    private void initHistoryOptions() {
        rclOptions = (RecyclerView) findViewById(R.id.rcl_HistoryOptions);
        // The three filter options scroll in a single horizontal row.
        RecyclerView.LayoutManager manager = new SpannedLayoutManager(HistoryActivity.this, RecyclerView.HORIZONTAL, false);
        rclOptions.setLayoutManager(manager);
        options = new ArrayList<>();

        //Set Up Routes
        String routeSubtitle = "Unassigned";
        if (selectedRoute != null) {
            routeSubtitle = selectedRoute.name;
        } else if (currentRegion != null) {
            routeSubtitle = currentRegion.name;
        }
        routeHistoryOptionItem = new HistoryOptionItem("Route", routeSubtitle, R.drawable.vc_directions_bus_24dp).setID(HISTORY_OPTION_ITEM_ROUTE).setOnOptionSelectedListener(new HistoryOptionItem.OnOptionSelectedListener() {
            @Override
            public void onSelect(HistoryOptionItem optionItem) {
                final SabianListModal optionsList = new SabianListModal(HistoryActivity.this);
                // The first opening inserts a sentinel entry with RouteID -1 at the head of the
                // list. Choosing it sends RegionID -1.
                if (regions.isEmpty() || regions.get(0).RouteID != -1) {
                    regions.add(0, new SabianRegion().setName("All Regions").setRouteID(-1));
                }
                for (SabianRegion region : regions) {
                    // Each list item carries the region's RouteID, which is how the selection is
                    // mapped back to a region below.
                    optionsList.addListItem(new SabianListModal.ListItem(region.name).setID(region.RouteID));
                }
                optionsList.setTitle("Select Route");
                optionsList.setOnListItemSelectedListener(new SabianListModal.OnListItemSelectedListener() {
                    @Override
                    public void onSelect(SabianListModal.ListItem item, SabianListModal source) {

                        // Builds a probe region with only the RouteID set. indexOf finds a match
                        // only if SabianRegion.equals treats regions with the same RouteID as
                        // equal. Otherwise the "No region selected" message is shown and the
                        // filter stays unchanged.
                        SabianRegion region = new SabianRegion();
                        region.RouteID = item.getID();
                        int index = regions.indexOf(region);
                        if (index > -1) {
                            selectedRoute = regions.get(index);
                            routeHistoryOptionItem.setSubTitle(selectedRoute.name);
                            optionsAdapter.notifyDataSetChanged();
                            loadReportsOnline();
                        } else {
                            SabianUtilities.DisplayMessage(HistoryActivity.this, "No region selected");
                        }
                    }
                });
                optionsList.show();
            }
        });
        options.add(routeHistoryOptionItem);

        //Set Up Outlets
        outletHistoryOptionItem = new HistoryOptionItem("Outlet", "Outlets", R.drawable.vc_business_24dp).setID(HISTORY_OPTION_ITEM_OUTLET).setOnOptionSelectedListener(new HistoryOptionItem.OnOptionSelectedListener() {
            @Override
            public void onSelect(HistoryOptionItem optionItem) {
                // Mirrors the route picker. A sentinel "All Outlets" entry with OutletID -1 is
                // inserted once at the head, and the selection is matched back by OutletID through
                // SabianOutlet.equals.
                final SabianListModal optionsList = new SabianListModal(HistoryActivity.this);
                if (outlets.isEmpty() || outlets.get(0).getOutletID() != -1) {
                    outlets.add(0, new SabianOutlet().setName("All Outlets").setOutletID(-1));
                }
                for (SabianOutlet outlet : outlets) {
                    optionsList.addListItem(new SabianListModal.ListItem(outlet.getName()).setID(outlet.getOutletID()).setImageUrl(outlet.getImage()));
                }
                // The dialog title names the selected route when there is one. For example, after
                // "All Regions" is chosen, it reads "Select Outlet (All Regions)".
                StringBuilder builder = new StringBuilder("Select Outlet");
                if (selectedRoute != null) {
                    builder.append(" (" + selectedRoute.name + ")");
                }
                optionsList.setTitle(builder.toString()).setEnableImageIcon(true);
                optionsList.setOnListItemSelectedListener(new SabianListModal.OnListItemSelectedListener() {
                    @Override
                    public void onSelect(SabianListModal.ListItem item, SabianListModal source) {

                        SabianOutlet outlet = new SabianOutlet().setOutletID(item.getID());
                        int index = outlets.indexOf(outlet);
                        if (index > -1) {
                            selectedOutlet = outlets.get(index);
                            outletHistoryOptionItem.setSubTitle(selectedOutlet.getName());
                            optionsAdapter.notifyDataSetChanged();
                            loadReportsOnline();
                        } else {
                            SabianUtilities.DisplayMessage(HistoryActivity.this, "No outlet selected");
                        }
                    }
                });
                optionsList.show();
            }
        });
        options.add(outletHistoryOptionItem);

        //Set up Date Option
        String dateSubTitle = "Today";
        if (selectedDate != null) {
            if (!selectedDate.equals(LocalDate.now())) {
                dateSubTitle = selectedDate.toString("dd EE MM yyyy");
            }
            if (selectedDate.equals(LocalDate.now().minusDays(1))) {
                dateSubTitle = "Yesterday";
            }
        }
        dateHistoryOptionItem = new HistoryOptionItem("Date", dateSubTitle, R.drawable.vc_access_time_24dp).setID(HISTORY_OPTION_ITEM_DATE).setOnOptionSelectedListener(new HistoryOptionItem.OnOptionSelectedListener() {
            @Override
            public void onSelect(HistoryOptionItem optionItem) {
                // cal starts at today. It serves both as the picker's upper limit and as the
                // holder the picked year, month and day are written into. c only sets where the
                // picker opens: on the selected date, or today if none.
                Calendar cal = Calendar.getInstance();
                cal.setTime(LocalDate.now().toDate());
                Calendar c = Calendar.getInstance();
                if (selectedDate != null) {
                    c.setTime(selectedDate.toDate());
                }
                DatePickerDialog dpd = new DatePickerDialog();
                dpd.initialize(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        cal.set(java.util.Calendar.YEAR, year);
                        // monthOfYear is passed straight to Calendar.MONTH, so both use the same
                        // zero-based month numbering.
                        cal.set(java.util.Calendar.MONTH, monthOfYear);
                        cal.set(java.util.Calendar.DAY_OF_MONTH, dayOfMonth);
                        selectedDate = LocalDate.fromDateFields(cal.getTime());
                        // Repeats the subtitle rule used when the option row is built, now for the
                        // newly picked date.
                        String dateSubTitle = "Today";
                        if (!selectedDate.equals(LocalDate.now())) {
                            dateSubTitle = selectedDate.toString("dd EE MM yyyy");
                        }
                        if (selectedDate.equals(LocalDate.now().minusDays(1))) {
                            dateSubTitle = "Yesterday";
                        }
                        dateHistoryOptionItem.setSubTitle(dateSubTitle);
                        optionsAdapter.notifyDataSetChanged();
                        loadReportsOnline();
                    }
                }, c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
                dpd.setMaxDate(cal);
                dpd.setAccentColor(getResources().getColor(R.color.uwanjani_theme_color));
                // The current timestamp is used as the fragment tag, so each opening gets a
                // distinct tag.
                dpd.show(getSupportFragmentManager(), DateTime.now().toString());
            }
        });
        options.add(dateHistoryOptionItem);

        optionsAdapter = new HistoryItemRecyclerAdapter(options);
        rclOptions.setAdapter(optionsAdapter);
    }

    private void initHistoryItems() {
        rclHistory = (RecyclerView) findViewById(R.id.rcl_HistoryItems);
        // Two-column grid. The right and bottom margins come from dimension resources, and the
        // decorator's first two arguments are -1.
        RecyclerView.LayoutManager manager = new GridLayoutManager(HistoryActivity.this, 2);
        rclHistory.setLayoutManager(manager);
        int itemRightMargin = getResources().getDimensionPixelSize(R.dimen.history_item_right_margin);
        int itemBottomMargin = getResources().getDimensionPixelOffset(R.dimen.history_item_bottom_margin);
        rclHistory.addItemDecoration(new GridMarginDecorator(-1, -1, itemRightMargin, itemBottomMargin));
        content = new ArrayList<>();
        // Every tile starts at "0" and is retitled with a count once a report arrives. The tiles
        // are added in display order: check-ins, check-outs, audits, orders, wins, new outlets.
        checkInHistoryItem = new HistoryItem("0", "Check Ins", R.drawable.vc_check_in_24dp).setID(HISTORY_ITEM_CHECKINS).setOnItemSelectedListener(new HistoryItem.OnItemSelectedListener() {
            @Override
            public void onSelect(HistoryItem item) {
                Intent intent = new Intent(HistoryActivity.this, AttendanceHistoryActivity.class);
                // Check-ins and check-outs open the same screen and differ only in the
                // AttendanceType extra.
                intent.putExtra("AttendanceType", "attendance_checkin");
                startActivity(intent);
            }
        });
        content.add(checkInHistoryItem);
        checkOutHistoryItem = new HistoryItem("0", "Check Outs", R.drawable.vc_check_in_24dp).setID(HISTORY_ITEM_CHECKOUT).setOnItemSelectedListener(new HistoryItem.OnItemSelectedListener() {
            @Override
            public void onSelect(HistoryItem item) {
                Intent intent = new Intent(HistoryActivity.this, AttendanceHistoryActivity.class);
                intent.putExtra("AttendanceType", "attendance_checkout");
                startActivity(intent);
            }
        });
        content.add(checkOutHistoryItem);
        auditHistoryItem = new HistoryItem("0", "Audits", R.drawable.vc_edit_white).setID(HISTORY_ITEM_AUDITS).setOnItemSelectedListener(new HistoryItem.OnItemSelectedListener() {
            @Override
            public void onSelect(HistoryItem item) {
                Intent intent = new Intent(HistoryActivity.this, AuditHistoryActivity.class);
                startActivity(intent);
            }
        });
        content.add(auditHistoryItem);
        orderHistoryItem = new HistoryItem("0", "Orders", R.drawable.vc_add_shopping_cart_24dp).setID(HISTORY_ITEM_ORDERS).setOnItemSelectedListener(new HistoryItem.OnItemSelectedListener() {
            @Override
            public void onSelect(HistoryItem item) {
                Intent intent = new Intent(HistoryActivity.this, OrderHistoryActivity.class);
                startActivity(intent);
            }
        });
        content.add(orderHistoryItem);
        winsHistoryItem = new HistoryItem("0", "Wins", R.drawable.vc_check_box_24dp).setID(HISTORY_ITEM_WINS).setOnItemSelectedListener(new HistoryItem.OnItemSelectedListener() {
            @Override
            public void onSelect(HistoryItem item) {
                Intent intent = new Intent(HistoryActivity.this, OrderHistoryActivity.class);
                // Opens the same screen as the Orders tile, with extras that switch it from orders
                // to wins.
                intent.putExtra("IntentDisplayOrders", false);
                intent.putExtra("IntentDisplayWins", true);
                startActivity(intent);
            }
        });
        content.add(winsHistoryItem);
        outletHistoryItem = new HistoryItem("0", "New Outlets", R.drawable.vc_business_24dp).setID(HISTORY_ITEM_OUTLETS).setOnItemSelectedListener(new HistoryItem.OnItemSelectedListener() {
            @Override
            public void onSelect(HistoryItem item) {
                Intent intent = new Intent(HistoryActivity.this, OutletHistoryActivity.class);
                startActivity(intent);
            }
        });
        content.add(outletHistoryItem);
        adapter = new HistoryItemRecyclerAdapter(content);
        rclHistory.setAdapter(adapter);
    }

    /**
     * The error view is bound to mainContainer as its parent.
     */
    private void initErrorContainer() {
        errorView = new SabianErrorView(HistoryActivity.this);
        errorView.setParentContainer(mainContainer);
    }


    private void initProfileHeader() {
        ImageView imgProfile = (ImageView) findViewById(R.id.img_UserAvatar);
        ImageView imgDummy = (ImageView) findViewById(R.id.img_DummyAvatar);
        ProgressBar pbImgLoader = (ProgressBar) this.findViewById(R.id.pb_ImgLoader);
        TextView txtNames = (TextView) findViewById(R.id.txtUserNames);
        VectorDrawableCompat personDrawableVc = VectorDrawableCompat.create(getResources(), R.drawable.vc_person_outline_24dp, null);
        txtNames.setText(currentUser.getNames());
        imgDummy.setColorFilter(getResources().getColor(R.color.uwanjani_theme_color));
        imgDummy.setImageDrawable(personDrawableVc);
        imgProfile.setVisibility(View.VISIBLE);
        // The remote photo load always starts. The progress bar is hidden whether Picasso succeeds
        // or fails.
        Picasso.get().load(currentUser.getPhotoUrl()).centerCrop().fit().transform(new CircleImageTransform()).into(imgProfile, new Callback() {
            @Override
            public void onSuccess() {
                pbImgLoader.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                pbImgLoader.setVisibility(View.GONE);
            }
        });

        // With no photo URL, the activity shows a local image URI as a round bitmap if there is
        // one, and otherwise the tinted placeholder icon. The progress bar is hidden here directly
        // because the callback path may not be the one that ends the wait.
        if (SabianUtilities.IsStringEmpty(currentUser.getPhotoUrl())) {
            Uri profileImageUri = currentUser.getImageUri();
            if (profileImageUri != null) {
                final Bitmap profileImageBitmap = SabianUtilities.getRoundBitmapImage(this, profileImageUri);
                imgProfile.setImageBitmap(profileImageBitmap);
                imgProfile.setVisibility(View.VISIBLE);
                imgDummy.setVisibility(View.GONE);
            } else {
                imgProfile.setVisibility(View.GONE);
                imgDummy.setVisibility(View.VISIBLE);
            }
            pbImgLoader.setVisibility(View.GONE);
        }
    }
}
