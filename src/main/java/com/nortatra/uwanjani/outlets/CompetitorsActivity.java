/*
 * Lets the user pick competitors per product category, with one tab per category, each a
 * SabianProductCompetitorsFragment given its category ID. Search text from the app menu is pushed
 * into a BehaviorSubject that pages can obtain through getCompetitorsSearchEvent. When a page is
 * selected, the new fragment is resumed and the previous one paused, provided they implement
 * ViewPagerFragmentLifeCycle. Saving, from the menu or a fragment callback, finishes with
 * RESULT_OK so the caller can refresh its competitor label.
 */
package com.nortatra.uwanjani.outlets;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.auditors.competitors.OnCompetitorSaveListener;
import com.nortatra.uwanjani.auditors.competitors.SabianProductCompetitorsFragment;
import com.nortatra.uwanjani.helpers.UwanjaniAuditHelper;
import com.nortatra.uwanjani.helpers.UwanjaniHelper;
import com.nortatra.uwanjani.structures.SabianProductCategory;
import com.nortatra.uwanjani.utilities.fragments.ViewPagerFragmentLifeCycle;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.ArrayList;

public class CompetitorsActivity extends SabianActivity implements OnCompetitorSaveListener, ViewPager.OnPageChangeListener {

    /**
     * Request code the launching screen uses; AuditActivity matches it in onActivityResult.
     */
    public final static int INTENT_COMPETITORS_COMPLETE = 2002;
    private ArrayList<SabianProductCategory> categories = new ArrayList<>();
    private SmartTabLayout tbProductCategories;
    private ViewPager vpProductCategoriesSlider;
    /**
     * Created in the constructor so it exists before onCreate; as a BehaviorSubject it replays the
     * latest query to each new subscriber.
     */
    private BehaviorSubject<String> competitorsSearchEvent;
    private FragmentPagerItemAdapter adapter;

    public BehaviorSubject<String> getCompetitorsSearchEvent() {
        return competitorsSearchEvent;
    }

    public CompetitorsActivity() {
        this.competitorsSearchEvent = BehaviorSubject.create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competitors2);
        initMenu();
        UwanjaniHelper.init(this);
        UwanjaniAuditHelper.init();
        categories = UwanjaniHelper.getCategories(getApplicationContext());
        initElements();
    }

    private void initElements() {

        tbProductCategories = findViewById(R.id.stl_CompetitorsTab);
        vpProductCategoriesSlider = findViewById(R.id.vp_CompetitorsTabWizard);

        FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);

        for (SabianProductCategory category : categories) {

            Bundle productCategory = new Bundle();
            // Same key as the audit pages, so each competitor fragment learns its category ID from
            // the arguments.
            productCategory.putInt("productCategory", category.ID);

            creator.add(category.name, SabianProductCompetitorsFragment.class, productCategory);

        }

        FragmentPagerItems pages = creator.create();

        adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        vpProductCategoriesSlider.setAdapter(adapter);
        tbProductCategories.setViewPager(vpProductCategoriesSlider);

        // ViewPager does not fire onPageSelected for the page shown first, so the first fragment
        // is resumed by hand here; any failure is logged instead of stopping setup.
        try {
            if (adapter.getCount() > 0) {
                Fragment fragment = adapter.getItem(0);
                if (fragment instanceof ViewPagerFragmentLifeCycle)
                    ((ViewPagerFragmentLifeCycle) fragment).onResumeFragment(this);
            }
        } catch (Exception e) {
            SabianUtilities.WriteLog("Could not activate lifecycle " + e.getMessage());
            e.printStackTrace();
        }

        // Registered through the tab layout after the manual resume; currentPosition starts at 0
        // to match that first page.
        tbProductCategories.setOnPageChangeListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_competitors_select, menu);
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.vc_check_circle_white_24dp, null);
        menu.findItem(R.id.action_save_competitor).setIcon(drawable);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_competitor_add:
                // Consumed without further action
                break;
            case R.id.action_save_competitor:
                saveSelectedCompetitors();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Only sets RESULT_OK and closes; no data goes into the result intent, so the caller reads the
     * selection from UwanjaniAuditHelper.
     */
    public void saveSelectedCompetitors() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCompetitorsSave() {
        saveSelectedCompetitors();
    }

    @Override
    protected void initMenu() {
        // Search is enabled and its listener set before the base menu setup runs; each query is
        // forwarded to competitorsSearchEvent.
        appMenu.setAllowSearch(true);
        appMenu.setOnSearchListener((query) -> {
            search(query);
        });
        super.initMenu();
    }

    private void search(String query) {
        competitorsSearchEvent.onNext(query);
    }

    /**
     * Index of the page last resumed, kept so it can be paused when another page is selected.
     */
    int currentPosition = 0;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {


        // The new page is resumed before the previous one is paused. getPage can return null for a
        // page not yet created, and null fails the instanceof check, so such pages are skipped.
        // Example: moving from page 0 to page 2 resumes 2, pauses 0, then stores 2.
        Fragment fragment = adapter.getPage(position);
        if (fragment instanceof ViewPagerFragmentLifeCycle)
            ((ViewPagerFragmentLifeCycle) fragment).onResumeFragment(this);

        fragment = adapter.getPage(currentPosition);
        if (fragment instanceof ViewPagerFragmentLifeCycle)
            ((ViewPagerFragmentLifeCycle) fragment).onPauseFragment();

        currentPosition = position;

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
