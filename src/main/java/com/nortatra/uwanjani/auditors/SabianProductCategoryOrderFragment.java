/*
 * Shows the products of one category as order-audit pages, one tab per subcategory, or a single
 * page when the category has no subcategories. onCreate reads the category ID from the fragment
 * arguments, resolves it against the helper's category list and records the outcome in hasSuccess.
 * onCreateView then builds the pager items and either wires the pager to the tab strip or shows
 * the stored error message. Every page gets a SabianOrderProductsLoader that shares the one
 * selectedOrders list taken from UwanjaniAuditHelper.
 */
package com.nortatra.uwanjani.auditors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItem;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItems;
import com.dorbevan.controls.SabianViewPager;
import com.dorbevan.utilities.SabianErrorView;
import com.dorbevan.utilities.SabianFragment;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.helpers.UwanjaniAuditHelper;
import com.nortatra.uwanjani.helpers.UwanjaniHelper;
import com.nortatra.uwanjani.structures.SabianProductCategory;
import com.nortatra.uwanjani.structures.SabianProductOrder;

import java.util.ArrayList;

public class SabianProductCategoryOrderFragment extends SabianFragment {

    /**
     * Argument key holding the int category ID; a missing key reads back as -1.
     */
    public static final String INTENT_PRODUCT_CAT_ID = "productCategory";
    /**
     * Set once in onCreate; when false, no pager items exist and only the error view is shown.
     */
    private boolean hasSuccess = false;
    private int productCategoryID;
    private SabianProductCategory category;
    private String errorMessage;
    private SabianViewPager vpSubCategoriesSwitcher;
    private SmartTabLayout stlSubCategories;
    private ArrayList<SabianProductCategory> subCategories;
    private ViewGroup mainContainer;
    private SabianErrorView errorView;
    /**
     * Replaced in onCreate by the helper's list, and that same reference is passed to every page
     * loader, so all pages work on one selection list.
     */
    private ArrayList<SabianProductOrder> selectedOrders = new ArrayList<>();
    private ViewPagerItems.Creator pagerItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedOrders = UwanjaniAuditHelper.getSelectedOrders();
        hasSuccess = initArgs();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_audit_product_v2, container, false);
        // initPagerItems must run before initElements, because initProductTabs calls
        // pagerItems.create() and would fail on a null creator.
        setRootView(v);
        initPagerItems();
        initElements();
        return root;
    }

    private void initPagerItems(){
        // Without a resolved category there is nothing to page, and pagerItems stays null;
        // initElements then takes the error path and never reads it.
        if(!hasSuccess){
            return;
        }
        pagerItems = ViewPagerItems.with(getContext());
        subCategories = new ArrayList<>();
        // One page per subcategory, in list order; with three subcategories the pager gets three
        // tabs.
        if(category.hasSubCategories()){
            subCategories.addAll(category.getSubCategoriesList());
            for (SabianProductCategory subCat:subCategories ) {
                pagerItems.add(new SubCategoryViewItem(subCat));
            }
        }else{
            // A category without subcategories becomes its own single page, and initProductTabs
            // hides the tab strip for it.
            pagerItems.add(new SubCategoryViewItem(category));
        }
    }

    private boolean initArgs(){
        Bundle extras = getArguments();
        ArrayList<SabianProductCategory> categories = new ArrayList<>();
        if(extras == null){
            setErrorMessage("No extra data provided");
            return false;
        }
        // -1 is the missing-value sentinel, so a real ID of -1 is rejected the same way as an
        // absent one.
        productCategoryID = extras.getInt(INTENT_PRODUCT_CAT_ID,-1);
        if(productCategoryID == -1){
            setErrorMessage("No product data provided");
            return false;
        }

        categories.addAll(UwanjaniHelper.getCategories(getContext().getApplicationContext()));

        // The lookup uses a probe category that carries only the ID, so a match depends on
        // SabianProductCategory.equals. On a miss the field keeps the probe, but hasSuccess is
        // false, so nothing reads it.
        int catIndex = categories.indexOf(category = new SabianProductCategory().setID(productCategoryID));
        if(catIndex > -1){

            category = categories.get(catIndex);
            return true;

        }
        setErrorMessage("No product data provided");
        return false;
    }

    private void initElements(){
        // The container has to be found before initErrorContainer, which attaches the error view
        // to it.
        mainContainer = (ViewGroup) findViewById(R.id.ll_AuditProductMainContainer);
        initErrorContainer();

        if(hasSuccess){
            initProductTabs();
        }else {
            showErrorMessage(errorMessage);
        }
    }

    private void initProductTabs (){

        vpSubCategoriesSwitcher = (SabianViewPager) findViewById(R.id.svp_AuditProductContainer);
        stlSubCategories = (SmartTabLayout) findViewById(R.id.stl_AuditTab);

        // A single page needs no tab strip, so the strip is removed from layout.
        if(!category.hasSubCategories()){
            stlSubCategories.setVisibility(View.GONE);
        }
        ViewPagerItemAdapter pagerItemAdapter = new ViewPagerItemAdapter(pagerItems.create());
        vpSubCategoriesSwitcher.setAdapter(pagerItemAdapter);
        // Swiping is off, so pages change only through the tab strip, or not at all when the strip
        // is hidden.
        vpSubCategoriesSwitcher.setAllowSwipe(false);
        stlSubCategories.setViewPager(vpSubCategoriesSwitcher);

    }
    private void initErrorContainer() {
        // The cast assumes the host activity is an AppCompatActivity. The subtitle set here is a
        // placeholder that showErrorMessage overwrites.
        errorView = new SabianErrorView((AppCompatActivity) getActivity());
        errorView.setErrorTitle("Error");
        errorView.setErrorSubTitle("This is an error message");
        errorView.setShowRetryButton(false);
        errorView.setParentContainer(mainContainer);
    }

    /**
     * Returns this so calls can be chained; initArgs calls it only on the failure paths.
     */
    private SabianProductCategoryOrderFragment setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }


    protected void showErrorMessage(String errMsg) {
        try {
            errorView.setErrorTitle("Error");
            errorView.setErrorSubTitle(errMsg);
            errorView.showError();
        } catch (Exception e) {
            // If the error view throws, for example because its container is missing, the message
            // is still shown through SabianUtilities.
            SabianUtilities.DisplayMessage(getContext(), errMsg);
        }
    }

    private class SubCategoryViewItem extends ViewPagerItem {
        private final SabianOrderProductsLoader loader;


        public SubCategoryViewItem(SabianProductCategory productCategory) {
            // The tab title is the category name. The overridden initiate inflates its own layout.
            super(productCategory.name, 1.0f, ViewGroup.LayoutParams.MATCH_PARENT);
            // The loader is built when the pager items are created, but its view is bound only
            // when the pager calls initiate.
            loader = new SabianOrderProductsLoader(getContext(), productCategory, selectedOrders);

        }

        @Override
        public View initiate(LayoutInflater inflater, ViewGroup container) {
            View view = inflater.inflate(SabianOrderProductsLoader.orderLayoutID, container, false);
            loader.init(view);
            return view;
        }

    }
}
