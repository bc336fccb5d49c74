/*
 * Builds and manages the navigation drawer for one activity. init links an ActionBarDrawerToggle
 * to the toolbar and DrawerLayout, and initDrawerMenuList fills menuContent with a header and
 * grouped items chosen by login state, then attaches a RecyclerView adapter to it. The update, add
 * and delete methods then edit that one shared list. Groups, headers and items are found by
 * building a probe object from an ID and calling indexOf, so matching relies on the equals of the
 * menu model classes. Calls must run in the order init, then initDrawerMenuList, before any method
 * that notifies the adapter. A separate key-to-listener map lets other code register drawer
 * actions and trigger them by string key.
 */
package com.nortatra.uwanjani.operations;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevan.utilities.SabianToast;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.Home;
import com.nortatra.uwanjani.MessagesActivity;
import com.nortatra.uwanjani.OfflineActivity;
import com.nortatra.uwanjani.OfflineTroubleShooterActivity;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.adapters.drawer.DrawerRecyclerAdapter;
import com.nortatra.uwanjani.adapters.drawer.models.DrawerHeaderSource;
import com.nortatra.uwanjani.adapters.drawer.models.DrawerItemClickListener;
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuGroupSource;
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuItem;
import com.nortatra.uwanjani.admin.AdminHomeActivity;
import com.nortatra.uwanjani.broadcasters.ActionDrawerMenuLoad;
import com.nortatra.uwanjani.broadcasters.ActionHelpers;
import com.nortatra.uwanjani.controls.recyclerview.DrawerMarginDividerDecorator;
import com.nortatra.uwanjani.database.DatabaseManager;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.structures.SabianRegion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class SabianDrawerMenu {

    /**
     * Null until initDrawerMenuList runs, so the methods that notify it without a null check need
     * that call first.
     */
    public DrawerRecyclerAdapter adapter;
    /**
     * After initMenuContent on an empty list it holds the header first, then the non-empty groups
     * in the order Navigation, Regions, Utilities, Action. Indices in this list are the positions
     * passed to the adapter's notify calls.
     */
    public ArrayList<DrawerMenuGroupSource> menuContent;

    private DrawerLayout mDrawer;
    private ViewGroup mDrawerContainer, mMainContainer;
    private Toolbar mToolBar;

    /**
     * Replaced on every initMenuContent call; the groups added to menuContent wrap these same list
     * objects.
     */
    protected ArrayList<DrawerMenuItem> pageMenus, utilityMenus, actionMenus, regionMenus;

    protected SabianActivity mActivity;
    private OnDrawerItemClickListener listListener;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Read only once, in initDrawer, so it must be set before init for the sliding effect to be
     * attached.
     */
    private boolean allowAnimation = false;

    /**
     * Stores the views and the activity, then builds the toggle at once, so every argument must
     * already be ready.
     */
    public void init(final SabianActivity activity, Toolbar toolbar, DrawerLayout drawer, ViewGroup mainContainer, ViewGroup drawerContainer) {
        this.mDrawer = drawer;
        this.mDrawerContainer = drawerContainer;
        this.mMainContainer = mainContainer;
        this.mToolBar = toolbar;
        this.mActivity = activity;
        initDrawer();
    }

    private void initDrawer() {
        drawerToggle = new ActionBarDrawerToggle(this.mActivity, this.mDrawer, this.mToolBar, R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Moves the main content with the drawer. For example, an offset of 0.5 with a 280
                // px wide drawer shifts it 140 px, and an offset of 1 shifts it the full drawer
                // width.
                mMainContainer.setTranslationX(slideOffset * drawerView.getWidth());
                mMainContainer.bringChildToFront(drawerView);
                mMainContainer.requestLayout();
            }

        };

        // Without this listener the toggle's slide callback never runs, so the main content stays
        // still while the drawer opens.
        if (this.isAllowAnimation()) {
            this.mDrawer.addDrawerListener(drawerToggle);
        }

        // Matches the toolbar's drawer indicator to the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    public void setOnDrawerListClickListener(OnDrawerItemClickListener listener) {
        this.listListener = listener;
    }

    /**
     * Returns false only when it found the drawer open and closed it. It returns true when the
     * drawer was already closed or either view is missing.
     */
    public boolean closeDrawer() {
        if (this.mDrawer != null && this.mDrawerContainer != null) {
            if (this.mDrawer.isDrawerOpen(this.mDrawerContainer)) {
                this.mDrawer.closeDrawer(this.mDrawerContainer);
                return false;
            }
        }
        return true;
    }

    public void openDrawer() {
        if (this.mDrawer != null && this.mDrawerContainer != null) {
            if (!this.mDrawer.isDrawerOpen(this.mDrawerContainer)) {
                this.mDrawer.openDrawer(this.mDrawerContainer);
            }
        }
    }

    public boolean isDrawerOpen() {
        if (this.mDrawer == null)
            return false;

        if (this.mDrawerContainer == null)
            return false;

        return this.mDrawer.isDrawerOpen(this.mDrawerContainer);
    }

    /**
     * Finds the entry whose ID equals id and copies in each non-null argument; a null argument
     * keeps the current value. It then redraws only that row. Returns false, with a log line, when
     * no entry matches or the match is not a header.
     */
    public boolean updateHeader(String id, String title, String subTitle, String image) {
        DrawerHeaderSource lookIn = new DrawerHeaderSource(id);
        final int headerIndex = menuContent.indexOf(lookIn);

        if (headerIndex > -1) {
            if (!(menuContent.get(headerIndex) instanceof DrawerHeaderSource)) {
                SabianUtilities.WriteLog("DrawerMenuGroupSource is not instance of drawer header");
                return false;
            }

            DrawerHeaderSource header = (DrawerHeaderSource) menuContent.get(headerIndex);
            if (title != null) {
                header.setTitle(title);
            }
            if (subTitle != null) {
                header.setSubTitle(subTitle);
            }

            if (image != null) {
                header.setImage(image);
            }
            // header is the object already stored at headerIndex, so this set leaves the list as
            // it was; the row is redrawn by notifyItemChanged.
            menuContent.set(headerIndex, header);
            this.adapter.notifyItemChanged(headerIndex);
        } else {
            SabianUtilities.WriteLog("No header id could be obtained");
            return false;
        }

        return true;
    }

    public boolean updateHeader(String title, String subTitle) {
        // Shortcut that targets the header with the fixed ID "101" and keeps its image as it is.
        return this.updateHeader("101", title, subTitle, null);
    }

    /**
     * Appends to menuContent without clearing it, so callers must clear it first, as
     * refreshMenuContent does, or entries are doubled. menuContent must already exist. Logged-out
     * users get two Navigation items only. Logged-in users get Navigation, Regions, Utilities and
     * Action groups, plus an admin entry when the user is an admin.
     */
    protected void initMenuContent() {

        /**
         * Header
         */
        final String defaultName = NortatraHelper.isUserLoggedIn() ? NortatraHelper.getCurrentUser().getNames() : this.mActivity.getResources().getString(R.string.app_name);
        // The subtitle is the name of the user's route region. It stays empty when logged out or
        // when getRoute(false) returns null.
        String defaultDescription = "";
        if (NortatraHelper.isUserLoggedIn()) {
            SabianRegion region = NortatraHelper.getCurrentUser().getRoute(false);
            if (region != null) {
                defaultDescription = region.name;
            }
        }

        // The header starts with a placeholder person icon. The image is shown, and replaced by
        // the user's photo URL, only when a user is logged in.
        DrawerHeaderSource drawerHeader = new DrawerHeaderSource(
                defaultName,
                defaultDescription,
                R.drawable.ic_person_outline_black_48dp
        ).setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SabianUtilities.DisplayMessage(mActivity, "Coming Soon", SabianToast.MessageType.ERROR);
            }
        }).setDisplayImage(NortatraHelper.isUserLoggedIn());
        if (NortatraHelper.isUserLoggedIn()) {
            drawerHeader.setImage(NortatraHelper.getCurrentUser().getPhotoUrl());
        }
        // Added before any group, so the header sits at index 0 when menuContent was empty.
        this.menuContent.add(drawerHeader);

        /**
         * Page Navigation menus
         * Add menu items about the page
         * */

        this.pageMenus = new ArrayList<>();
        // All four lists are recreated on every build; when logged out only pageMenus receives
        // items.
        this.utilityMenus = new ArrayList<>();
        this.actionMenus = new ArrayList<>();
        this.regionMenus = new ArrayList<>();

        if (!NortatraHelper.isUserLoggedIn()) {

            this.pageMenus.add(new DrawerMenuItem(
                    this.mActivity.getString(
                            R.string.drawer_menu_take_a_tour
                    ),
                    R.drawable.vc_directions_walk_24dp,
                    new DrawerItemClickListener() {
                        @Override
                        public void onClick(DrawerMenuItem menuItem) {
                            SabianUtilities.DisplayMessage(mActivity, "Coming soon");
                        }
                    }
            ));

            this.pageMenus.add(new DrawerMenuItem(
                    this.mActivity.getString(
                            R.string.drawer_menu_help
                    ),
                    R.drawable.vc_live_help_24dp,
                    new DrawerItemClickListener() {
                        @Override
                        public void onClick(DrawerMenuItem menuItem) {
                            SabianUtilities.DisplayMessage(mActivity, "Coming soon");
                        }
                    }
            ));

        } else {

            this.pageMenus.add(new DrawerMenuItem(
                    this.mActivity.getString(
                            R.string.drawer_menu_home
                    ),
                    R.drawable.vc_sabian_home_24dp,
                    new DrawerItemClickListener() {
                        @Override
                        public void onClick(DrawerMenuItem menuItem) {

                            // Skips starting Home when it is already the current screen, but
                            // closes the drawer in either case.
                            if (mActivity.getClass() != Home.class) {
                                mActivity.startActivity(new Intent(mActivity, Home.class));
                            }
                            closeDrawer();
                        }
                    }
            ));

            this.pageMenus.add(new DrawerMenuItem(
                    this.mActivity.getString(
                            R.string.drawer_menu_history
                    ),
                    R.drawable.vc_access_time_24dp,
                    new DrawerItemClickListener() {
                        @Override
                        public void onClick(DrawerMenuItem menuItem) {
                            SabianUtilities.DisplayMessage(mActivity, "Coming Soon");
                        }
                    }
            ).setID(SabianDrawerMenu.MENU_HISTORY_KEY));

            this.pageMenus.add(new DrawerMenuItem(
                    this.mActivity.getString(
                            R.string.drawer_menu_region_map
                    ),
                    R.drawable.vc_directions_bus_24dp,
                    new DrawerItemClickListener() {
                        @Override
                        public void onClick(DrawerMenuItem menuItem) {
                            SabianUtilities.DisplayMessage(mActivity, "Coming Soon");
                        }
                    }
            ).setID(SabianDrawerMenu.MENU_REGION_MAP));


            this.pageMenus.add(new DrawerMenuItem(
                    this.mActivity.getString(
                            R.string.drawer_menu_messages
                    ),
                    R.drawable.vc_message_24dp,
                    new DrawerItemClickListener() {
                        @Override
                        public void onClick(DrawerMenuItem menuItem) {
                            if (mActivity.getClass() != MessagesActivity.class) {
                                mActivity.startActivity(new Intent(mActivity, MessagesActivity.class));
                            }
                        }
                    }
            ).setID(SabianDrawerMenu.MENU_MESSAGES_KEY));


            // The admin switch is added only when the current user's isAdmin is true, and it comes
            // last in Navigation.
            if (NortatraHelper.getCurrentUser().isAdmin) {
                this.pageMenus.add(new DrawerMenuItem(
                        this.mActivity.getString(
                                R.string.switch_to_admin
                        ),
                        R.drawable.vc_refresh_24dp,
                        new DrawerItemClickListener() {
                            @Override
                            public void onClick(DrawerMenuItem menuItem) {
                                if (mActivity.getClass() != AdminHomeActivity.class) {
                                    mActivity.startActivity(
                                            new Intent(
                                                    mActivity, AdminHomeActivity.class
                                            )
                                    );
                                    // Finishing the current activity removes it from the back
                                    // stack, so Back from the admin screen does not return to it.
                                    mActivity.finish();
                                }
                            }
                        }
                ));
            }


            /**
             * Utility menus
             * Add menu items that do not affect the general flow of the application
             * But are provided as a utility to provide more info about the page
             * */

            this.utilityMenus.add(
                    new DrawerMenuItem(
                            this.mActivity.getString(
                                    R.string.drawer_menu_offline
                            ),
                            R.drawable.vc_notifications_off_24dp,
                            new DrawerItemClickListener() {
                                // The offline entry starts with a notification badge count of zero
                                // and carries MENU_OFFLINE_KEY, which is what updateMenuItem needs
                                // to find it later.
                                @Override
                                public void onClick(DrawerMenuItem menuItem) {
                                    if (mActivity.getClass() != OfflineActivity.class) {
                                        Intent offlineIntent = new Intent(mActivity, OfflineActivity.class);
                                        mActivity.startActivity(offlineIntent);
                                    }
                                }
                            }
                    ).setHasNotification(true).setNotificationCounter(0L).setNotificationType(DrawerMenuItem.NOTIFICATION_TYPE.NORMAL).setID(SabianDrawerMenu.MENU_OFFLINE_KEY)
            );


            this.utilityMenus.add(
                    new DrawerMenuItem(this.mActivity.getString(R.string.drawer_menu_offline_troubleshoot), R.drawable.vc_access_time_24dp,
                            new DrawerItemClickListener() {
                                @Override
                                public void onClick(DrawerMenuItem menuItem) {
                                    if (mActivity.getClass() != OfflineTroubleShooterActivity.class) {
                                        Intent offlineTrbIntent = new Intent(mActivity, OfflineTroubleShooterActivity.class);
                                        mActivity.startActivity(offlineTrbIntent);
                                    }
                                }
                            }).setID(SabianDrawerMenu.MENU_TROUBLESHOOT_OFFLINE_KEY)
            );


            this.actionMenus.add(new DrawerMenuItem(
                            this.mActivity.getString(
                                    R.string.drawer_menu_logout
                            ),
                            R.drawable.vc_power_settings_24dp,
                            new DrawerItemClickListener() {
                                @Override
                                public void onClick(DrawerMenuItem menuItem) {
                                    // Passes true to the activity's logOut; what the flag does is
                                    // decided by SabianActivity.
                                    mActivity.logOut(true);
                                }
                            }
                    ).setID(SabianDrawerMenu.MENU_LOGOUT_KEY)
            );


            // Both region entries only show a fixed message. updateMenuItem can reach them through
            // GROUP_MENU_REGION_ID with MENU_EOD_KEY or MENU_REGION_CHECKOUT.
            this.regionMenus.add(new DrawerMenuItem(
                            this.mActivity.getString(
                                    R.string.drawer_menu_eod
                            ),
                            R.drawable.vc_edit_white,
                            new DrawerItemClickListener() {
                                @Override
                                public void onClick(DrawerMenuItem menuItem) {
                                    SabianUtilities.DisplayMessage(mActivity, "No menu action assigned");
                                }
                            }
                    ).setID(SabianDrawerMenu.MENU_EOD_KEY)
            );

            this.regionMenus.add(
                    new DrawerMenuItem(
                            this.mActivity.getString(R.string.drawer_menu_region_checkout),
                            R.drawable.vc_check_in_24dp,
                            new DrawerItemClickListener() {
                                @Override
                                public void onClick(DrawerMenuItem menuItem) {
                                    SabianUtilities.DisplayMessage(mActivity, "No menu action assigned");
                                }
                            }
                    ).setID(SabianDrawerMenu.MENU_REGION_CHECKOUT)
            );
        }


        /**
         * Group and return the menus
         * */

        if (this.pageMenus.size() > 0) {
            // Empty groups are skipped, so a logged-out build adds only Navigation. The order of
            // these checks is the order of the groups in the drawer.
            this.menuContent.add(new DrawerMenuGroupSource("Navigation", this.pageMenus).setID(SabianDrawerMenu.GROUP_MENU_NAVIGATION_ID));
        }

        if (this.regionMenus.size() > 0) {
            this.menuContent.add(new DrawerMenuGroupSource("Regions", this.regionMenus).setID(SabianDrawerMenu.GROUP_MENU_REGION_ID));
        }

        if (NortatraHelper.isUserLoggedIn() && this.utilityMenus.size() > 0) {
            this.menuContent.add(new DrawerMenuGroupSource("Utilities", this.utilityMenus).setID(SabianDrawerMenu.GROUP_MENU_UTILITY_ID));
        }

        if (this.actionMenus.size() > 0) {
            this.menuContent.add(new DrawerMenuGroupSource("Action", this.actionMenus).setID(SabianDrawerMenu.GROUP_MENU_ACTION_ID));
        }
    }

    private void openDatabase(DrawerMenuItem item) {
        this.mActivity.startActivity(new Intent(mActivity, DatabaseManager.class));
    }

    /**
     * Clears and refills the existing menuContent, so initDrawerMenuList must have created it
     * first. It notifies the adapter only if one exists.
     */
    public SabianDrawerMenu setMenuContent(Collection<DrawerMenuGroupSource> menu) {
        this.menuContent.clear();
        this.menuContent.addAll(menu);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        return this;
    }

    /**
     * Rebuilds from the current login state. Clearing first prevents duplicates, since
     * initMenuContent appends. The adapter must already exist.
     */
    public void refreshMenuContent() {
        this.menuContent.clear();
        this.initMenuContent();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Order matters: create the list, fill it, create the adapter over it, tell the listeners,
     * then attach it to the RecyclerView. Listeners that edit the menu through this object
     * therefore find an adapter to notify.
     */
    public void initDrawerMenuList(RecyclerView listView) {
        /**
         * Construct the menu
         */
        this.menuContent = new ArrayList<>();

        this.initMenuContent();

        this.adapter = new DrawerRecyclerAdapter(this.mActivity, this.menuContent);

        // Fires ACTION_UPDATE only for logged-in users, after the adapter exists, so listener
        // calls to the update methods can notify it.
        this.notifyDrawerActionListeners(ActionDrawerMenuLoad.ACTION_UPDATE);

        /**
         * load all items
         * */
        listView.setLayoutManager(new LinearLayoutManager(this.mActivity, LinearLayoutManager.VERTICAL, false));
        RecyclerView.ItemDecoration itemDecoration = new DrawerMarginDividerDecorator(this.mActivity, R.drawable.drawer_list_divider);
        listView.addItemDecoration(itemDecoration);
        listView.setAdapter(this.adapter);
    }

    public boolean isAllowAnimation() {
        return allowAnimation;
    }

    public void setAllowAnimation(boolean allowAnimation) {
        this.allowAnimation = allowAnimation;
    }

    public ArrayList<DrawerMenuGroupSource> getMenuList() {
        return this.menuContent;
    }

    /**
     * Update a child menu item
     *
     * @param groupKey Group ID
     * @param key      Item to update
     * @param label    New item label
     * @param listener New item click listener
     */
    public boolean updateMenuItem(String groupKey, String key, String label, DrawerItemClickListener listener) {
        // Builds a temporary item that holds only the key, label and listener. The other overload
        // then copies its changes onto the stored item.
        DrawerMenuItem defaultItem = new DrawerMenuItem(key);
        defaultItem.setText(label);
        defaultItem.setDrawerItemClickListener(listener);
        return this.updateMenuItem(groupKey, key, defaultItem);
    }

    /**
     * Update a child menu item
     *
     * @param groupKey Group ID
     * @param key      Item to update
     * @param item     Item to update
     */
    public boolean updateMenuItem(String groupKey, String key, DrawerMenuItem item) {
        // Uses two probes: the group by groupKey in menuContent, then the item by key in that
        // group's sources. Returns false, with a log line, when either one is missing.
        DrawerMenuGroupSource defaultGroup = new DrawerMenuGroupSource(groupKey);
        DrawerMenuItem defaultItem = new DrawerMenuItem(key);
        int groupIndex = this.menuContent.indexOf(defaultGroup);

        if (groupIndex > -1) {
            if (!(defaultGroup instanceof DrawerMenuGroupSource)) {
                SabianUtilities.WriteLog("Group menu error. Menu group does not match");
                return false;
            }

            DrawerMenuGroupSource menuGroup = this.menuContent.get(groupIndex);
            ArrayList<DrawerMenuItem> childList = menuGroup.getSources();
            int childItemIndex = childList.indexOf(defaultItem);
            if (childItemIndex > -1) {
                DrawerMenuItem defaultItm = childList.get(childItemIndex);
                // Copies the changes onto the stored item instead of replacing it, so the same
                // instance stays in the list.
                item.copyChangesTo(defaultItm);
                childList.set(childItemIndex, defaultItm);
            } else {
                SabianUtilities.WriteLog("Child menu error. Child menu does not exist");
                return false;
            }
            menuGroup.setSources(childList);
            this.menuContent.set(groupIndex, menuGroup);
            // Redraws the whole group row at its menuContent index, because items are nested
            // inside the group entry.
            this.adapter.notifyItemChanged(groupIndex);

            SabianUtilities.WriteLog("Menu has been updated");
        } else {
            SabianUtilities.WriteLog("Group menu error. Menu group does not exist");
            return false;
        }

        return true;
    }

    /**
     * This method and the add, delete and clear helpers below do not notify the adapter. The
     * caller must refresh it afterwards for the drawer to show the change.
     */
    public void addMenuItem(int position, DrawerMenuGroupSource item) {
        this.menuContent.add(position, item);
    }

    public void addMenuItem(DrawerMenuGroupSource item) {
        this.menuContent.add(item);
    }

    public void addMenuItems(List<DrawerMenuGroupSource> items) {
        this.menuContent.addAll(items);
    }

    public void addMenuItems(int position, List<DrawerMenuGroupSource> items) {
        this.menuContent.addAll(position, items);
    }

    public void deleteMenuItem(DrawerMenuGroupSource item) {
        this.menuContent.remove(item);
    }

    public void clearMenuItems() {
        this.menuContent.clear();
    }

    /**
     * Does nothing when no group has that ID.
     */
    public void updateMenuGroup(String menuGroupID, DrawerMenuGroupSource item) {
        DrawerMenuGroupSource defaultItem = new DrawerMenuGroupSource(menuGroupID);
        int index = this.menuContent.indexOf(defaultItem);
        if (index > -1) {
            this.updateMenuGroup(index, item);
        }
    }

    public void updateMenuGroup(int index, DrawerMenuGroupSource item) {
        // Ignores indices past the end. With 3 entries, index 3 gives 2 < 3, so the method
        // returns.
        if ((this.menuContent.size() - 1) < index) {
            return;
        }

        DrawerMenuGroupSource itm = this.menuContent.get(index);
        // Copies the contents of item into the stored group, so the object passed in is never put
        // in the list.
        item.copyContentsTo(itm);
        this.menuContent.set(index, itm);
        this.adapter.notifyItemChanged(index);
    }

    public void deleteMenuGroup(DrawerMenuGroupSource item) {
        int index = this.menuContent.indexOf(item);
        if (index > -1) {
            this.deleteMenuGroup(index);
        }
    }

    /**
     * Removes the entry by position and tells the adapter, so every row after it moves up by one.
     */
    public void deleteMenuGroup(int index) {
        this.menuContent.remove(index);
        this.adapter.notifyItemRemoved(index);
    }

    /**
     * Runs only for logged-in users. It calls ActionHelpers.init again before fetching the
     * drawer-load action, then triggers it with a payload of the activity, this menu and the
     * action code.
     */
    protected void notifyDrawerActionListeners(int action) {
        if (NortatraHelper.isUserLoggedIn()) {
            ActionHelpers.init();
            ActionDrawerMenuLoad actionDrawerMenuLoad = ActionHelpers.getActionDrawerMenuLoad();
            actionDrawerMenuLoad.trigger(
                    ActionDrawerMenuLoad.buildPayload()
                            .setActivity(this.mActivity)
                            .setDrawerMenu(this)
                            .setAction(action)
            );
        }
    }

    public interface OnDrawerItemClickListener {
        void onClick(Object object);
    }

    public interface OnMenuItemClickListener {
        void OnMenuClick(DrawerMenuItem item);
    }

    protected OnMenuItemClickListener onMenuItemClickListener;

    public SabianDrawerMenu setOnMenuItemClickListener(OnMenuItemClickListener onFragChangedListener) {
        this.onMenuItemClickListener = onFragChangedListener;
        return this;
    }

    /**
     * IDs given to items through setID; updateMenuItem finds items by these keys.
     */
    public static final String MENU_HOME_KEY = "HME_R";
    public static final String MENU_HISTORY_KEY = "HIS_R";
    public static final String MENU_MESSAGES_KEY = "MSG_R";
    public static final String MENU_REGION_MAP = "REGION_MAP_R";

    public static final String MENU_REGION_CHECKOUT = "REGION_CHECKOUT_R";
    public static final String MENU_TROUBLESHOOT_OFFLINE_KEY = "OFFLINE_TROUBLESHOOT_R";
    public static final String MENU_EOD_KEY = "EOD_R";
    public static final String MENU_OFFLINE_KEY = "OFFLINE_R";
    public static final String MENU_ADMIN_KEY = "ADMIN_R";
    public static final String MENU_LOGOUT_KEY = "LGE_R";

    /**
     * IDs given to groups through setID; updateMenuItem and updateMenuGroup(String) find groups by
     * these.
     */
    public static final String GROUP_MENU_NAVIGATION_ID = "NAVIGATION_R";
    public static final String GROUP_MENU_UTILITY_ID = "UTILITY_R";
    public static final String GROUP_MENU_ACTION_ID = "ACTIONS_R";
    public static final String GROUP_MENU_REGION_ID = "REGION_R";

    /**
     * Insertion-ordered map from key to listener. Registering a key again replaces its earlier
     * listener.
     */
    protected LinkedHashMap<String, OnDrawerItemClickListener> drawerMenuKeys = new LinkedHashMap<String, OnDrawerItemClickListener>();

    public void registerDrawerMenuKey(String key, OnDrawerItemClickListener listener) {
        this.drawerMenuKeys.put(key, listener);
    }

    public void removeDrawerMenuKey(String key) {
        this.drawerMenuKeys.remove(key);
    }

    /**
     * Unknown or removed keys do nothing; data is passed to the listener as given.
     */
    public void executeDrawerMenu(String key, Object data) {
        final OnDrawerItemClickListener onDrawerItemClickListener = this.drawerMenuKeys.get(key);
        if (onDrawerItemClickListener != null) {
            onDrawerItemClickListener.onClick(data);
        }
    }

}
