/*
 * Shows the order history list held by HistoryHelper in a vertical RecyclerView, filtered by
 * intent flags, and opens a grid modal listing products when a row reports an orders or wins
 * selection. onCreate reads the flags before init_elements runs, because init_elements writes them
 * onto every order and uses them in the filter, and the wins flag also sets the title. The adapter
 * calls back into this activity through the OnOrderItemSelectedListener methods. An empty result
 * opens the error view instead of showing rows.
 */
package com.nortatra.uwanjani.history;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator;
import com.dorbevan.modals.grid.SabianGridModal;
import com.dorbevan.modals.grid.SabianGridModalItem;
import com.dorbevan.utilities.SabianErrorView;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.adapters.admin.history.AdminHistoryAdapter;
import com.nortatra.uwanjani.adapters.history.HistoryItemRecyclerAdapter;
import com.nortatra.uwanjani.structures.SabianOrder;
import com.nortatra.uwanjani.structures.SabianProductOrder;

import java.util.ArrayList;
import java.util.Collection;

public class OrderHistoryActivity extends SabianActivity implements SabianOrder.OnOrderItemSelectedListener {

    /**
     * Boolean intent extra keys read in onCreate; an absent key leaves the matching field at its
     * initial value.
     */
    public static final String INTENT_DISPLAY_ORDERS="IntentDisplayOrders";
    public static final String INTENT_DISPLAY_WINS="IntentDisplayWins";
    public static final String INTENT_LOAD_FOR_ADMIN="LoadForAdmin";

    private RecyclerView rclAudits;
    private HistoryItemRecyclerAdapter adapter;
    private SabianErrorView errorView;
    /**
     * Typed as Object because the history adapters take an ArrayList of Object, which the outlet
     * screen fills with SabianOutlet items instead of orders.
     */
    private ArrayList<Object> contents;
    private boolean useAdmin=false;
    /**
     * Orders are shown by default and wins are not, so launching without extras lists only orders
     * with a positive OrdersCount.
     */
    private boolean displayWins=false,displayOrders=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_history);
        initMenu();

        Bundle params=getIntent().getExtras();

        if(params!=null){

            // Each read falls back to the field's current value, so a missing extra keeps the
            // default; useAdmin falls back to false explicitly.
            displayOrders=params.getBoolean(INTENT_DISPLAY_ORDERS,displayOrders);
            displayWins=params.getBoolean(INTENT_DISPLAY_WINS,displayWins);
            useAdmin=params.getBoolean(INTENT_LOAD_FOR_ADMIN,false);

        }
        // Only the wins mode changes the action bar title; other modes leave it unchanged.
        if(displayWins){
            getSupportActionBar().setTitle("Wins History");
        }
        init_elements();
    }

    private void init_elements(){
        // mainContainer is assigned here without being declared in this class, so it is the
        // superclass field; the error view attaches to it, so it must be found first.
        mainContainer=(ViewGroup)findViewById(R.id.ll_HistoryMainContainer);
        errorView=new SabianErrorView(this);
        errorView.setParentContainer(mainContainer);
        rclAudits=(RecyclerView)findViewById(R.id.rcl_HistoryAuditList);
        rclAudits.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        rclAudits.addItemDecoration(new SabianRecyclerMarginTopDecorator(getResources().getDimensionPixelSize(R.dimen.history_check_in_list_margin)));

        ArrayList<SabianOrder> orders=new ArrayList<>();


        // When HistoryHelper holds no list, orders stays empty, the loop and filter run on nothing
        // and the empty-records error opens below.
        if(HistoryHelper.getHistoryOrders()!=null){

            orders=HistoryHelper.getHistoryOrders();

        }

        // Every order gets both flags before filtering, so orders the filter removes are flagged
        // too.
        for(SabianOrder order:orders){

            order.setDisplayOrderHistory(displayOrders);
            order.setDisplayWinHistory(displayWins);

        }

        //Perform filtering here
        Collection<SabianOrder> filteredOrders=Collections2.filter(orders, new Predicate<SabianOrder>() {
            @Override
            public boolean apply(SabianOrder order) {

                // Wins take priority: with both flags true, an order with OrdersWinCount 0 and
                // OrdersCount 3 is dropped because only the win count is tested; with both flags
                // false every order passes.
                if(displayWins){

                    return order.OrdersWinCount>0;

                }else if(displayOrders){

                    return order.OrdersCount>0;

                }else{

                    return true;
                }


            }
        });

        //Then check if we need to convert the final collection to an array list
        if(displayWins||displayOrders){

            // Collections2.filter returns a live view over the original list, so the survivors are
            // copied into a new ArrayList; when both flags are false the predicate keeps
            // everything and the copy is skipped.
            orders=new ArrayList<>();
            orders.addAll(filteredOrders);

        }

        contents=new ArrayList<>();
        contents.addAll(orders);

        //Show admin adapters
        if(useAdmin) {

            // AdminHistoryAdapter is assignable to the HistoryItemRecyclerAdapter field, so the
            // listener call below works for either choice.
            adapter = new AdminHistoryAdapter(contents);

        }else{

            adapter = new HistoryItemRecyclerAdapter(contents);

        }

        rclAudits.setAdapter(adapter);
        adapter.setOnOrderItemSelectedListener(this);

        // The check uses the filtered list, so a non-empty history whose orders all fail the
        // filter still shows the empty-records error.
        if(orders.size()<=0){
            showError(getString(R.string.empty_records_error_title),getString(R.string.empty_records_sub_title));
        }

    }

    /**
     * Sets the texts first and opens the view only if it is not open yet, so a second call just
     * replaces the text; the retry button is always hidden.
     */
    private void showError(String errorTitle,String details){

        errorView.setErrorTitle(errorTitle);
        errorView.setErrorSubTitle(details);
        errorView.setShowRetryButton(false);

        if(!errorView.isOpen()){
            errorView.showError();
        }
    }

    @Override
    public void onStart(){
        super.onStart();

    }

    @Override
    public void OnOrderSelected(SabianOrder order) {


    }

    @Override
    public void OnOrdersSelected(SabianOrder order) {

        // Both checks are needed: a positive count with a null list, or a list with a count of
        // zero, shows the "No products" message instead of the modal.
        if(order.getOrdersCount()>0&&order.getOrders()!=null) {

            SabianGridModal modal = new SabianGridModal(this);
            // Span 3 turns the flat item sequence into rows: the first three items, built with the
            // true flag, form the Product, SKU and Quantity heading, and each product then adds
            // exactly three items in the same column order.
            modal.setSpanCount(3);
            modal.addItem(new SabianGridModalItem("Product", true))
                    .addItem(new SabianGridModalItem("SKU", true))
                    .addItem(new SabianGridModalItem("Quantity", true));

            for (SabianProductOrder productOrder : order.getOrders()) {

                String productName = productOrder.getProduct().name;

                // The description replaces the name whenever it is non-empty, so a product named
                // "A" with description "A 500ml" shows "A 500ml".
                if (!SabianUtilities.IsStringEmpty(productOrder.getProduct().description)) {

                    productName = productOrder.getProduct().description;

                }
                modal.addItem(new SabianGridModalItem(productName))
                        .addItem(new SabianGridModalItem(productOrder.getSku().name))
                        .addItem(new SabianGridModalItem(productOrder.getQuantity()+""));


            }

            StringBuilder sbModalTitle=new StringBuilder();
            sbModalTitle.append("Orders");

            // The outlet name is appended with no space before the bracket, so an outlet named
            // Central gives the title "Orders( Central )".
            if(order.getOutlet()!=null&&!SabianUtilities.IsStringEmpty(order.getOutlet().name)){
                sbModalTitle.append("( "+order.getOutlet().name+" )");
            }

            modal.setTitle(sbModalTitle.toString());
            modal.show();
        }else{

            SabianUtilities.DisplayMessage(this,"No products found for the specified order");

        }


    }

    @Override
    public void OnWinsSelected(SabianOrder order) {

        // Mirrors OnOrdersSelected but reads the win count and win list and titles the modal
        // "Wins"; an empty result shows the same message text.
        if(order.getOrdersWinCount()>0&&order.getWins()!=null) {

            SabianGridModal modal = new SabianGridModal(this);
            modal.setSpanCount(3);
            modal.addItem(new SabianGridModalItem("Product", true))
                    .addItem(new SabianGridModalItem("SKU", true))
                    .addItem(new SabianGridModalItem("Quantity", true));

            for (SabianProductOrder productOrder : order.getWins()) {

                String productName = productOrder.getProduct().name;

                if (!SabianUtilities.IsStringEmpty(productOrder.getProduct().description)) {

                    productName = productOrder.getProduct().description;

                }
                modal.addItem(new SabianGridModalItem(productName))
                        .addItem(new SabianGridModalItem(productOrder.getSku().name))
                        .addItem(new SabianGridModalItem(productOrder.getQuantity()+""));


            }

            StringBuilder sbModalTitle=new StringBuilder();
            sbModalTitle.append("Wins");

            if(order.getOutlet()!=null&&!SabianUtilities.IsStringEmpty(order.getOutlet().name)){
                sbModalTitle.append("( "+order.getOutlet().name+" )");
            }

            modal.setTitle(sbModalTitle.toString());
            modal.show();
        }else{

            SabianUtilities.DisplayMessage(this,"No products found for the specified order");

        }
    }
}
