/*
 * Shows the products of one category as win-audit pages, one tab per subcategory, or one untabbed
 * page when there are none. onCreate takes the saved win products from UwanjaniAuditHelper and
 * resolves the category ID from the arguments into hasSuccess. onCreateView builds the pager
 * items, then either connects the pager to the tab strip or shows the error set during argument
 * parsing. Each page's SabianWinProductsLoader receives the same selectedWins list and fills an
 * inflated category layout.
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
import com.nortatra.uwanjani.structures.audits.SabianProductAudit;

import java.util.ArrayList;

public class SabianProductCategoryWinFragment extends SabianFragment{

    /**
     * Same key string as the order fragment, so both read the category ID from the same kind of
     * arguments.
     */
    public static final String INTENT_PRODUCT_CAT_ID = "productCategory";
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
     * Replaced in onCreate by the helper's win list, and that same reference goes to every page
     * loader.
     */
    private ArrayList<SabianProductAudit> selectedWins = new ArrayList<>();
    private ViewPagerItems.Creator pagerItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedWins = UwanjaniAuditHelper.getWinProducts();
        hasSuccess = initArgs();
    }

    private boolean initArgs(){
        Bundle extras = getArguments();
        ArrayList<SabianProductCategory> categories = new ArrayList<>();
        if(extras == null){
            setErrorMessage("No extra data provided");
            return false;
        }
        // A missing key yields -1, which is treated as no category.
        productCategoryID = extras.getInt(INTENT_PRODUCT_CAT_ID,-1);
        if(productCategoryID == -1){
            setErrorMessage("No product data provided");
            return false;
        }

        categories.addAll(UwanjaniHelper.getCategories(getContext().getApplicationContext()));

        // Resolves the category by list equality against a probe holding only the ID. When nothing
        // matches, the field is left on the probe, but hasSuccess stays false, so it is never
        // read.
        int catIndex = categories.indexOf(category = new SabianProductCategory().setID(productCategoryID));
        if(catIndex > -1){

            category = categories.get(catIndex);
            return true;

        }
        setErrorMessage("No product data provided");
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_audit_product_v2, container, false);
        setRootView(v);
        // The pager items must exist before initElements reaches initProductTabs, which calls
        // pagerItems.create().
        initPagerItems();
        initElements();
        return root;
    }


    private void initPagerItems(){
        // On failure the creator is never made; initElements shows the error instead of the tabs.
        if(!hasSuccess){
            return;
        }
        pagerItems = ViewPagerItems.with(getContext());
        subCategories = new ArrayList<>();
        // With subcategories, each one becomes a tab; without them, the category itself is the
        // only page.
        if(category.hasSubCategories()){
            subCategories.addAll(category.getSubCategoriesList());
            for (SabianProductCategory subCat:subCategories ) {
                pagerItems.add(new SubCategoryViewItem(subCat));
            }
        }else{
            pagerItems.add(new SubCategoryViewItem(category));
        }

    }


    private void initElements(){
        // Looked up first because initErrorContainer hands this container to the error view.
        mainContainer = (ViewGroup) findViewById(R.id.ll_AuditProductMainContainer);
        initErrorContainer();

        if(hasSuccess){
            initProductTabs();
        }else {
            showErrorMessage(errorMessage);
        }
    }

    private void initErrorContainer() {
        // The cast requires an AppCompatActivity host. The placeholder subtitle is replaced when
        // an error is actually shown.
        errorView = new SabianErrorView((AppCompatActivity) getActivity());
        errorView.setErrorTitle("Error");
        errorView.setErrorSubTitle("This is an error message");
        errorView.setShowRetryButton(false);
        errorView.setParentContainer(mainContainer);
    }

    private void initProductTabs (){

        vpSubCategoriesSwitcher = (SabianViewPager) findViewById(R.id.svp_AuditProductContainer);
        stlSubCategories = (SmartTabLayout) findViewById(R.id.stl_AuditTab);

        // A single page has no tabs to switch between, so the strip is hidden.
        if(!category.hasSubCategories()){
            stlSubCategories.setVisibility(View.GONE);
        }

        ViewPagerItemAdapter pagerItemAdapter = new ViewPagerItemAdapter(pagerItems.create());
        vpSubCategoriesSwitcher.setAdapter(pagerItemAdapter);
        // Swipe is disabled, so moving between pages happens only by tapping tabs.
        vpSubCategoriesSwitcher.setAllowSwipe(false);
        stlSubCategories.setViewPager(vpSubCategoriesSwitcher);
    }

    private void setErrorMessage(String errorMessage){
        this.errorMessage = errorMessage;
    }


    protected void showErrorMessage(String errMsg) {
        try {
            errorView.setErrorTitle("Error");
            errorView.setErrorSubTitle(errMsg);
            errorView.showError();
        } catch (Exception e) {
            // This fallback keeps the message visible if the error view cannot display it.
            SabianUtilities.DisplayMessage(getContext(), errMsg);
        }
    }

    private class SubCategoryViewItem extends ViewPagerItem {
        private SabianWinProductsLoader loader;


        public SubCategoryViewItem(SabianProductCategory productCategory) {
            // Tab title is the category name.
            super(productCategory.name,1.0f, ViewGroup.LayoutParams.MATCH_PARENT);
            // Built eagerly with the shared win list; the view is bound later in initiate.
            loader = new SabianWinProductsLoader(getContext(), productCategory, selectedWins);

        }

        @Override
        public View initiate(LayoutInflater inflater, ViewGroup container) {
            // The page layout must contain the ll_AuditCategoryProducts container that the
            // loader's initAuditItems looks up.
            View view = inflater.inflate(R.layout.layout_audit_categories,container,false);
            loader.init(view);
            return view;
        }

    }
}
