/*
 * Hosts the audit screen for a product category chosen by ID in the fragment arguments. onCreate
 * loads the selected audits and resolves the category; onCreateView then builds one pager page per
 * subcategory, or a single page for the category itself, and shows either the tabbed pager or an
 * error view. Each page gets its own SabianAuditProductsLoader over the same selectedAudits list,
 * so taps on any tab update that shared list.
 */
package com.nortatra.uwanjani.auditors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class SabianProductCategoryAuditFragment extends SabianFragment {

	/**
	 * Argument key for the category ID; a missing key reads as -1, which initArgs rejects.
	 */
	public static final String INTENT_PRODUCT_CAT_ID = "productCategory";
	private int productCategoryID;
	private boolean hasSuccess = false;
	private String errorMessage;
	protected SabianProductCategory category;


	protected ArrayList<SabianProductCategory> subCategories;
	private SmartTabLayout stlSubCategories;
	private ViewPagerItems.Creator pagerItems;
	private SabianViewPager vpSubCategoriesSwitcher;

	private ViewGroup mainContainer;
	private SabianErrorView errorView;
	private ArrayList<SabianProductAudit> selectedAudits = new ArrayList<>();


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fetched before initArgs so that pages built later in onCreateView hand this same list to
		// each loader.
		selectedAudits = UwanjaniAuditHelper.getSelectedAudits();
		// hasSuccess gates every later step; when false, onCreateView builds no pages and shows
		// errorMessage.
		hasSuccess = initArgs();
	}

	private boolean initArgs() {
		final Bundle bundle = getArguments();

		if (bundle == null) {
			setErrorMessage("No extra data provided");
			return false;
		}
		productCategoryID = bundle.getInt(INTENT_PRODUCT_CAT_ID, -1);

		if (productCategoryID == -1) {
			setErrorMessage("No product data provided");
			return false;
		}
		final ArrayList<SabianProductCategory> browsingCatgories = new ArrayList<>();
		browsingCatgories.addAll(UwanjaniHelper.getCategories(getContext().getApplicationContext()));
		// A probe category carrying only the ID; indexOf finds the loaded category that
		// SabianProductCategory.equals matches to it, and that full instance replaces the probe.
		category = new SabianProductCategory().setID(productCategoryID);
		final int index = browsingCatgories.indexOf(category);
		if (index > -1) {

			category = browsingCatgories.get(index);
		} else {
			setErrorMessage("No product data provided");
			return false;
		}

		return true;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		setRootView(inflater.inflate(R.layout.fragment_audit_product_v2, null));

		// Pages are created before initElements, because initProductsTabs builds its adapter from
		// pagerItems.
		initPagerItems();
		initElements();

		return root;
	}

	private void initPagerItems() {
		if (!hasSuccess) {
			return;
		}
		pagerItems = ViewPagerItems.with(getContext());
		subCategories = new ArrayList<>();
		// A category with subcategories gets one tab per subcategory in list order; otherwise it
		// gets exactly one page for itself.
		if (category.hasSubCategories()) {
			subCategories.addAll(category.getSubCategoriesList());

			for (SabianProductCategory subCategory : subCategories) {
				pagerItems.add(getViewItem(subCategory));
			}
		} else {
			pagerItems.add(getViewItem(this.category));
		}
	}

	protected void initElements() {
		mainContainer = (ViewGroup) findViewById(R.id.ll_AuditProductMainContainer);
		// The error view must exist before showErrorMessage uses it, so it is set up ahead of the
		// branch.
		initErrorContainer();

		if (hasSuccess) {

			initProductsTabs();
		} else
			showErrorMessage(errorMessage);

	}

	private void initErrorContainer() {
		errorView = new SabianErrorView((AppCompatActivity) getActivity());
		errorView.setErrorTitle("Error");
		errorView.setErrorSubTitle("This is an error message");
		errorView.setShowRetryButton(false);
		errorView.setParentContainer(mainContainer);
	}

	protected void initProductsTabs() {
		vpSubCategoriesSwitcher = (SabianViewPager) findViewById(R.id.svp_AuditProductContainer);
		stlSubCategories = (SmartTabLayout) findViewById(R.id.stl_AuditTab);

		ViewPagerItemAdapter adapter = new ViewPagerItemAdapter(pagerItems.create());

		vpSubCategoriesSwitcher.setAdapter(adapter);
		vpSubCategoriesSwitcher.setAllowSwipe(false);

		stlSubCategories.setViewPager(vpSubCategoriesSwitcher);

		// With only a single page there is nothing to switch between, so the tab strip is hidden.
		if (!category.hasSubCategories()) {
			stlSubCategories.setVisibility(View.GONE);
		}
	}

	protected ViewPagerItem getViewItem(SabianProductCategory subCategory) {
		return new SubCategoryViewItem(subCategory);
	}

	protected SabianProductCategoryAuditFragment setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		return this;
	}

	/**
	 * If the error view throws, the message is shown through SabianUtilities.DisplayMessage
	 * instead.
	 */
	protected void showErrorMessage(String message) {
		try {
			errorView.setErrorTitle("Error");
			errorView.setErrorSubTitle(message);
			errorView.showError();
		} catch (Exception e) {
			SabianUtilities.DisplayMessage(getContext(),message);
		}

	}

	/**
	 * One pager page per category; its loader is built when the item is created, but the page view
	 * is inflated and filled only when the pager calls initiate.
	 */
	protected class SubCategoryViewItem extends ViewPagerItem {


		private SabianAuditProductsLoader loader;

		public SubCategoryViewItem(SabianProductCategory category) {

			super(category.name, 1.0f, -1);
			loader = new SabianAuditProductsLoader(SabianProductCategoryAuditFragment.this.getContext(), category, selectedAudits);
		}

		@Override
		public View initiate(LayoutInflater inflater, ViewGroup container) {
			// Inflated against the container without attaching, so the pager adapter can add it;
			// init then fills it with the category's grid.
			View view = inflater.inflate(SabianAuditProductsLoader.auditLayoutID, container, false);
			loader.init(view);
			return view;
		}

	}
}
