/*
 * Builds and runs the toolbar menu of a host activity. initMainMenu installs the toolbar as the
 * support action bar, with an optional back arrow, and sets the title; initMenuInflater then
 * inflates a menu chosen from a custom resource or the login state and, when search is allowed,
 * wires the search item to this object. Item taps go through initSelectActionMenuItems, and search
 * text events pass to an optional OnSearchListener. The menu resource and the search flag are read
 * during inflation, so they must be set before initMenuInflater.
 */
package com.nortatra.uwanjani.operations;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.dorbevan.controls.SabianMenuBar;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.database.DatabaseManager;
import com.nortatra.uwanjani.helpers.NortatraHelper;

public class SabianAppMenu implements SearchView.OnQueryTextListener {

    /**
     * The menu bar is still null here, so the app name is only stored as the title until
     * initMainMenu supplies a bar.
     */
    public SabianAppMenu(SabianActivity hostActivity) {
        mActivity = hostActivity;
        setTitle(mActivity.getResources().getString(R.string.app_name));
    }

    private SabianActivity mActivity;
    private Menu menu;
    private String title;
    private SabianMenuBar sabianMenuBar;
    private OnBackArrowPressedListener onBackArrowPressedListener = null;
    private boolean allowSearch = false;
    private OnSearchListener onSearchListener;
    private SearchView searchView = null;
    /**
     * -1 means no custom resource, so initMenuInflater picks a menu from the login state.
     */
    private int menuResource = -1;
    private ActionBar actionBar;

    /**
     * Set a custom menu resource identifier
     * @param menuResource resource to use when building the menu
     * @return returns the menu object
     */
    public SabianAppMenu setMenuResource(int menuResource) {
        this.menuResource = menuResource;
        return this;
    }

    /**
     * @param mActivity - the current activity
     * @param myToolbar - the additional Toolbar if required
     * @param showBackArrow specify if a back arrow will be added for navigating
     */
    public void initMainMenu(AppCompatActivity mActivity, Toolbar myToolbar, SabianMenuBar sabianMenuBar, boolean showBackArrow) {
        // The toolbar must become the support action bar before getSupportActionBar below can
        // return it.
        mActivity.setSupportActionBar(myToolbar);
        this.sabianMenuBar = sabianMenuBar;
        myToolbar.setTitleTextColor(mActivity.getResources().getColor(R.color.sabian_actionbar_text_color));
        if (showBackArrow) {
            myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_18dp);
            // The listener field is read at click time, so a listener set after this call still
            // takes over from the activity's default back handling.
            myToolbar.setNavigationOnClickListener(view -> {
                if (onBackArrowPressedListener == null) {
                    mActivity.onBackPressed();
                } else {
                    onBackArrowPressedListener.onBackArrowPressed();
                }
            });
        }
        actionBar = mActivity.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getActivityTitle(mActivity));
        // Run after sabianMenuBar is assigned, so the bar shows the same title as the action bar.
        setTitle(getActivityTitle(mActivity));
    }

    /**
     * Returns the activity's label as loaded through the package manager, or the activity's
     * current title when its component cannot be found.
     */
    public String getActivityTitle(AppCompatActivity mActivity) {
        String screenTitle = "";
        try {
            String aTitle = mActivity.getPackageManager().getActivityInfo(mActivity.getComponentName(),
                    PackageManager.GET_META_DATA).loadLabel(mActivity.getPackageManager()).toString();
            screenTitle = aTitle;
        } catch (PackageManager.NameNotFoundException e) {
            screenTitle = mActivity.getTitle().toString();
        }
        return screenTitle;
    }

    public void setOnBackArrowPressedListener(OnBackArrowPressedListener onBackArrowPressedListener) {
        this.onBackArrowPressedListener = onBackArrowPressedListener;
    }

    public void setTitle(String title) {
        this.title = title;
        if (this.sabianMenuBar != null) {
            this.sabianMenuBar.setTitle(title);
        }
    }

    /**
     * Precedence is custom resource, then the home menu for a logged-in user, then the not-logged
     * menu; for example, with menuResource at -1 and a logged-in user, menu_home is inflated.
     */
    public void initMenuInflater(AppCompatActivity mActivity, Menu menu) {
        int menuRes = R.menu.menu_not_logged;
        if (menuResource != -1) {
            menuRes = menuResource;
        } else if (NortatraHelper.isUserLoggedIn()) {
            menuRes = R.menu.menu_home;
        }
        mActivity.getMenuInflater().inflate(menuRes, menu);
        this.menu = menu;
        if (allowSearch) {
            // The inflated menu must contain action_search; the item is shown and its SearchView
            // reports query events to this object, with a submit button.
            MenuItem searchMenuItem = menu.findItem(R.id.action_search);
            searchMenuItem.setVisible(true);
            searchView = null;
            if (searchMenuItem != null) {
                searchView = (SearchView) searchMenuItem.getActionView();
                searchView.setOnQueryTextListener(this);
                searchView.setSubmitButtonEnabled(true);
            }
            // Returning true lets the item expand and collapse while the listener is told of each
            // change.
            searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    if (onSearchListener != null)
                        onSearchListener.onSearchOpen();
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (onSearchListener != null)
                        onSearchListener.onSearchClose();
                    return true;
                }
            });
        }
        initMenu(mActivity);
    }

    /**
     * Returns true for items handled here; action_search needs nothing because its SearchView
     * handles input, and any other item goes to the given activity's onOptionsItemSelected.
     */
    public boolean initSelectActionMenuItems(AppCompatActivity mActivity, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search: {
                break;
            }
            case R.id.action_db: {
                mActivity.startActivity(new Intent(this.mActivity, DatabaseManager.class));
                break;
            }
            case R.id.action_settings: {
                SabianUtilities.DisplayMessage(this.mActivity, "No settings available");
                break;
            }
            case R.id.action_logout: {
                this.mActivity.logOut(true);
                break;
            }
            default:
                return mActivity.onOptionsItemSelected(item);
        }

        return true;
    }

    /*Search Query Text Events*/
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false with no listener leaves the submit to the SearchView's default handling;
        // otherwise focus is cleared before the listener gets the query and the view.
        if (onSearchListener == null) return false;
        searchView.clearFocus();
        onSearchListener.onSearchSubmit(query, searchView);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Called on every edit, including clearing the text, so onSearch receives each
        // intermediate query.
        if (onSearchListener == null) return false;
        onSearchListener.onSearch(newText);
        return true;
    }

    private void initMenu(AppCompatActivity mActivity) {
    }

    public Menu getMenu() {
        return menu;
    }

    public boolean getAllowSearch() {
        return allowSearch;
    }

    public void setAllowSearch(boolean allowSearch) {
        this.allowSearch = allowSearch;
    }

    public SabianMenuBar getSabianMenuBar() {
        return sabianMenuBar;
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public SabianAppMenu setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
        return this;
    }

    public OnSearchListener getOnSearchListener() {
        return onSearchListener;
    }

    /**
     * Only onSearch must be implemented; open, close and submit default to doing nothing.
     */
    public interface OnSearchListener {
        default void onSearchOpen() {}

        default void onSearchClose() {}

        void onSearch(String query);

        default void onSearchSubmit(String query, SearchView searchView) {}

    }

    /**
     * When set, replaces the activity's own back handling for the toolbar arrow.
     */
    public interface OnBackArrowPressedListener {
        void onBackArrowPressed();
    }
}
