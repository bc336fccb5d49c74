/*
 * Shows the competitor products of one product category, with one pager page per subcategory or a
 * single page for the category when it has none. onAttach demands a host implementing
 * OnCompetitorSaveListener. onCreate resolves the category from the fragment arguments and builds
 * the pages, and onCreateView either binds them to the tabs or shows the error view. Each page
 * owns a SabianCompetitorsProductsLoader that is also registered as a search listener. Between
 * onStart and onStop the host's search stream is forwarded to every registered loader.
 */
package com.nortatra.uwanjani.auditors.competitors;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItem;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItems;
import com.dorbevan.controls.SabianViewPager;
import com.dorbevan.utilities.SabianErrorView;
import com.dorbevan.utilities.SabianFragment;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.ViewSliderViewAdapter;
import com.nortatra.uwanjani.helpers.UwanjaniAuditHelper;
import com.nortatra.uwanjani.helpers.UwanjaniHelper;
import com.nortatra.uwanjani.outlets.CompetitorsActivity;
import com.nortatra.uwanjani.structures.SabianProductCategory;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitor;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;

public class SabianProductCompetitorsFragment extends SabianFragment {
    /**
     * Argument key for the int category ID; a missing key reads as -1 and fails setup.
     */
    public static final String INTENT_PRODUCT_CAT_ID = "productCategory";
    private int productCategoryID;
    private SabianProductCategory category;
    /**
     * Set once in onCreate; false means pagerItems was never built and the view shows errorMessage
     * instead of tabs.
     */
    private boolean hasSuccess;
    private String errorMessage;
    /**
     * Fetched from UwanjaniAuditHelper in onCreate and handed to each page's loader.
     */
    private ArrayList<SabianProductCompetitor> selectedCompetitors;
    private ArrayList<SabianProductCategory> subCategories;
    private ViewPagerItems.Creator pagerItems;

    private SabianViewPager vpSubCategoriesSwitcher;
    private SmartTabLayout stlSubCategories;
    private OnCompetitorSaveListener onCompetitorSaveListener;
    /**
     * Filled as pages are constructed; search sends each query to every entry.
     */
    private ArrayList<OnCompetitorsSearchListener> searchListeners = new ArrayList<>();
    private SabianErrorView errorView;
    private CompetitorsActivity competitorsActivity;
    private ViewGroup mainContainer;
    /**
     * Holds the live search subscription between onStart and onStop; null when none is active.
     */
    private Disposable disposeBag;

    public SabianProductCompetitorsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hasSuccess = initArgs();
        this.selectedCompetitors = UwanjaniAuditHelper.getSelectedCompetitors();

        initPagerItems();
    }

    /**
     * Returns false and records a message on each failure path. Example: arguments holding
     * productCategory 7 build a probe category with ID 7, and indexOf finds the cached entry only
     * if SabianProductCategory.equals matches it. category is then replaced by that full entry.
     */
    private boolean initArgs() {
        Bundle args = getArguments();
        if(args == null) {
            setErrorMessage("No extra data provided");
            return false;
        }

        productCategoryID = args.getInt(INTENT_PRODUCT_CAT_ID, -1);

        if(productCategoryID == -1) {
            setErrorMessage("No product data provided");
            return false;
        }

        ArrayList<SabianProductCategory> categories = UwanjaniHelper.getCategories(getContext().getApplicationContext());

        this.category = new SabianProductCategory().setID(productCategoryID);
        int index = categories.indexOf(category);
        if(index <= -1) {
            setErrorMessage("No product data provided");
            return false;
        }

        this.category = categories.get(index);

        return true;
    }

    private void initPagerItems() {
        if(!hasSuccess)
            return;
        pagerItems = ViewPagerItems.with(getContext());
        subCategories = new ArrayList<>();

        if(category.hasSubCategories()){
            subCategories.addAll(category.getSubCategoriesList());
            // The loop variable shadows the category field, so each page gets its own subcategory;
            // the else branch uses this.category explicitly.
            for (SabianProductCategory category : subCategories)
                pagerItems.add(new SubCategoryViewItem(category));
        } else{
            pagerItems.add(new SubCategoryViewItem(this.category));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        setRootView(layoutInflater.inflate(R.layout.fragment_competitors, parent, false));

        initElements();

        return root;
    }

    private void initElements() {
        mainContainer = (ViewGroup) findViewById(R.id.ll_CompetitorsProductMainContainer);
        // Must follow the mainContainer lookup, because that container becomes the error view's
        // parent.
        initErrorContainer();

        if(hasSuccess)
            initProductTabs();
        else
            showErrorMessage(errorMessage);
    }

    private void initProductTabs() {
        vpSubCategoriesSwitcher = (SabianViewPager) findViewById(R.id.svp_CompetitorsProductContainer);
        stlSubCategories = (SmartTabLayout) findViewById(R.id.stl_CompetitorsTab);

        // A category without subcategories has a single page, so the tab strip is hidden, though
        // it is still bound to the pager below.
        if(!category.hasSubCategories() )
            stlSubCategories.setVisibility(View.GONE);



        // Reached only when hasSuccess is true, so pagerItems is non-null here.
        ViewSliderViewAdapter adapter = new ViewSliderViewAdapter(pagerItems.create());
        vpSubCategoriesSwitcher.setAdapter(adapter);
        vpSubCategoriesSwitcher.setAllowSwipe(false);

        stlSubCategories.setViewPager(vpSubCategoriesSwitcher);

    }

    private void initErrorContainer() {
        // The host activity must be an AppCompatActivity or this cast throws.
        errorView = new SabianErrorView((AppCompatActivity) getActivity());
        errorView.setErrorTitle("Error");
        errorView.setErrorSubTitle("This is an error message");
        errorView.setShowRetryButton(false);
        errorView.setParentContainer(mainContainer);
    }

    private SabianProductCompetitorsFragment setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    private void subscribeToSearchEvent() {
        // Without a CompetitorsActivity host there is no subscription, and queries never reach the
        // loaders.
        if(competitorsActivity == null)
            return;
        disposeBag = competitorsActivity.getCompetitorsSearchEvent().subscribe(s -> search(s));
    }

    private void unSubscribeToSearchEvent(){
        if(disposeBag != null){
            disposeBag.dispose();
            // Nulling it makes repeated calls, or a stop with no subscription, a no-op.
            disposeBag = null;
        }
    }

    private void search(String query) {
        for (OnCompetitorsSearchListener searchListener : searchListeners)
            searchListener.onSearch(query);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attachment throws for any host not implementing OnCompetitorSaveListener, because that
        // listener is handed to every page's loader.
        if(!(activity instanceof OnCompetitorSaveListener))
            throw new IllegalArgumentException("Competitors Listener not attached");

        this.onCompetitorSaveListener = (OnCompetitorSaveListener) activity;

        if(activity instanceof CompetitorsActivity)
            competitorsActivity = (CompetitorsActivity) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes on each start, and onStop disposes it, so subscriptions don't pile up across
        // start and stop cycles.
        subscribeToSearchEvent();
    }

    @Override
    public void onStop() {
        super.onStop();
        unSubscribeToSearchEvent();
    }

    protected void showErrorMessage(String message) {
        try {
            errorView.setErrorTitle("Error");
            errorView.setErrorSubTitle(message);
            errorView.showError();
        } catch (Exception e) {
            // Any failure in the error view falls back to showing the same message through
            // SabianUtilities.DisplayMessage.
            SabianUtilities.DisplayMessage(getContext(), message);
        }
    }

    /**
     * Pager page whose loader is created with the page, during onCreate, and is registered for
     * searches before its view exists; initiate inflates the page layout and hands it to that
     * loader.
     */
    private class SubCategoryViewItem extends ViewPagerItem {
        private SabianCompetitorsProductsLoader loader;
        public SubCategoryViewItem(SabianProductCategory category){
            super(category.name, 1, -1);
            loader = new SabianCompetitorsProductsLoader(getContext(), category, selectedCompetitors, onCompetitorSaveListener);
            if(!searchListeners.contains(loader))
                searchListeners.add(loader);
        }

        @Override
        public View initiate(LayoutInflater inflater, ViewGroup container ) {
            View view = inflater.inflate(R.layout.layout_competitors_categories, container, false);
            loader.init(view);
            return view;
        }
    }
}
