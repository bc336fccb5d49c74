/*
 * Lists the outlets held by HistoryHelper in a vertical RecyclerView, using the same history
 * adapter, item spacing and error view as the order history screen. onCreate sets the layout and
 * menu before init_elements, which looks up views in that layout, fills the adapter and opens the
 * empty-records error when there are no outlets.
 */
package com.nortatra.uwanjani.history;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevan.controls.SabianRecyclerMarginTopDecorator;
import com.dorbevan.utilities.SabianErrorView;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.adapters.history.HistoryItemRecyclerAdapter;
import com.nortatra.uwanjani.structures.SabianOutlet;

import java.util.ArrayList;

public class OutletHistoryActivity extends SabianActivity {

    private RecyclerView outletList;
    private HistoryItemRecyclerAdapter adapter;
    private SabianErrorView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_history);
        initMenu();

        init_elements();


    }

    private void init_elements(){
        // mainContainer comes from the superclass and must be found before the error view is
        // attached to it.
        mainContainer=(ViewGroup)findViewById(R.id.ll_HistoryMainContainer);
        errorView=new SabianErrorView(this);
        errorView.setParentContainer(mainContainer);
        outletList=(RecyclerView)findViewById(R.id.rcl_HistoryOutletList);
        outletList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        outletList.addItemDecoration(new SabianRecyclerMarginTopDecorator(getResources().getDimensionPixelSize(R.dimen.history_check_in_list_margin)));

        ArrayList<SabianOutlet> outlets=new ArrayList<>();


        // With no outlet list in HistoryHelper the empty list stays, and the error view opens
        // below.
        if(HistoryHelper.getHistoryOutlets()!=null){

            outlets=HistoryHelper.getHistoryOutlets();

        }

        // Outlets are copied into an Object list because HistoryItemRecyclerAdapter takes the same
        // ArrayList of Object that the order screen fills with orders.
        ArrayList<Object> contents=new ArrayList<>();
        contents.addAll(outlets);

        adapter=new HistoryItemRecyclerAdapter(contents);
        outletList.setAdapter(adapter);

        if(outlets.size()<=0){
            showError(getString(R.string.empty_records_error_title),getString(R.string.empty_records_sub_title));
        }

    }

    /**
     * Sets the texts, hides retry, and opens the view only if it is not already open.
     */
    private void showError(String errorTitle,String details){

        errorView.setErrorTitle(errorTitle);
        errorView.setErrorSubTitle(details);
        errorView.setShowRetryButton(false);

        if(!errorView.isOpen()){
            errorView.showError();
        }
    }
}
