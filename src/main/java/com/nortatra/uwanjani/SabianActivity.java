/*
 * Base activity that connects a shared view model's LiveData streams to on-screen reactions:
 * toasts, modals, loaders, permission requests, settings screens and restarts after logout or a
 * route change. onCreate gets the view model, registers every observer and only then runs
 * initAllDetails, which reads the current user, builds the menu and action helpers, fires the
 * create event and, for logged-in users, asks for location permission. setContentView fires the UI
 * event after inflation, and the lifecycle overrides forward start, resume, stop and destroy
 * events to the view model. Between onStart and onStop the activity is registered with EventBus,
 * so route-change events reach the view model only while started. Subclasses adjust behaviour
 * through overridable hooks such as initDrawerLayout, initViewModelActionKeys, getAppMenu and
 * onViewModelReady.
 */
package com.nortatra.uwanjani;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.gc.materialdesign.widgets.SnackBar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.dorbevan.controls.SabianMenuBar;
import com.dorbevan.modals.SabianImageModal;
import com.dorbevan.modals.SabianListModal;
import com.dorbevan.modals.grid.SabianGridModal;
import com.dorbevan.utilities.SabianToast;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.adapters.notifications.SabianNotification;
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad;
import com.nortatra.uwanjani.broadcasters.ActionHelpers;
import com.nortatra.uwanjani.broadcasters.ActionNotificationLoad;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper;
import com.nortatra.uwanjani.liveData.StateData;
import com.nortatra.uwanjani.models.utilities.LocationUpdateModel;
import com.nortatra.uwanjani.operations.ActivityViewModelActions;
import com.nortatra.uwanjani.operations.DeviceActions;
import com.nortatra.uwanjani.operations.SabianAppMenu;
import com.nortatra.uwanjani.operations.SabianDrawerMenu;
import com.nortatra.uwanjani.operations.NortatraPermissions;
import com.nortatra.uwanjani.services.NortatraServices;
import com.nortatra.uwanjani.sockets.models.RouteChangeEventItem;
import com.nortatra.uwanjani.structures.SabianAppSettings;
import com.nortatra.uwanjani.structures.SabianException;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.utilities.SabianEmailSharer;
import com.nortatra.uwanjani.utilities.activities.PhotoActivity;
import com.nortatra.uwanjani.utilities.location.realtime.OnLocationListener;
import com.nortatra.uwanjani.utilities.network.IResponseAction;
import com.nortatra.uwanjani.utilities.network.ResponseAction;
import com.nortatra.uwanjani.viewModels.utilities.SabianActivityViewModel;
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel;
import com.nortatra.uwanjani.viewModels.utilities.elements.Alert;
import com.nortatra.uwanjani.viewModels.utilities.elements.GridListAlert;
import com.nortatra.uwanjani.viewModels.utilities.elements.ImageAlert;
import com.nortatra.uwanjani.viewModels.utilities.elements.ListAlert;
import com.nortatra.uwanjani.viewModels.utilities.elements.Loader;
import com.nortatra.uwanjani.viewModels.utilities.elements.OfflinePayload;
import com.nortatra.uwanjani.viewModels.utilities.elements.actions.ViewModelAction;
import com.nortatra.uwanjani.viewModels.utilities.elements.menus.DrawerMenuUpdatePayload;
import com.nortatra.uwanjani.viewModels.utilities.elements.permissions.Message;
import com.nortatra.uwanjani.viewModels.utilities.elements.permissions.PermissionRationale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class SabianActivity extends PhotoActivity
        implements OnLocationListener {

    /**
     * Built by getAppMenu inside init_elements during onCreate, so it is non-null for the menu
     * callbacks and for initMenu.
     */
    protected SabianAppMenu appMenu;
    /**
     * Created lazily by getDrawerMenu; read it through that method rather than the field.
     */
    protected SabianDrawerMenu drawerMenu = null;
    /**
     * Set first from NortatraHelper during initAllDetails and replaced each time the view model's
     * current-user stream emits.
     */
    protected SabianUser currentUser;
    protected SabianActivityViewModel sabianActivityViewModel;
    protected DeviceActions deviceActions;

    /**
     * Set to true at the start of onCreate, before the view model and elements are created.
     */
    protected boolean isViewInitialized = false;
    /**
     * Read during onCreate by initAllDetails, so a subclass must set it in a field initializer or
     * before calling super.onCreate to skip the location permission request.
     */
    protected boolean includeLocation = true;
    /**
     * True only between onStart and onStop; showSnackError uses it to choose between a snackbar
     * and a plain message.
     */
    protected boolean active;
    /**
     * Cleared in onCreate and onStop and set in onStart, so it tracks whether the activity is
     * currently started.
     */
    protected boolean hasStarted = false;
    /**
     * Copied from the activity-load action's payload at the end of initAllDetails, and only when
     * that action already holds a payload.
     */
    protected boolean canProceedAfterLoadActionTriggers;
    /**
     * Becomes true only when initMenu sets up a drawer; onBackPressed reads it before touching the
     * drawer.
     */
    private boolean hasDrawerInitialized = false;

    /**
     * Lookup table from action keys to handlers; created in init_elements and read by the action
     * observer when an action arrives.
     */
    private ActivityViewModelActions viewModelActions;
    public SabianAppSettings settings;

    //Menu
    protected Toolbar toolbar;
    private SabianMenuBar menuBar;

    //Drawer Menu
    protected DrawerLayout drawerLayout;
    protected ViewGroup drawerContainer;
    protected ViewGroup mainContainer;
    protected RecyclerView drawerOptionRecyclerList;

    /**
     * Holds the most recent snackbar from showSnackError so that hideSnackError can dismiss it.
     */
    protected SnackBar snb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasStarted = false;
        // Observers are registered before initAllDetails fires the create event, so no view model
        // emission is produced before anything listens for it.
        this.isViewInitialized = true;
        initSabianActivityViewModel();
        sabianActivityViewModel.init();
        initAllDetails();
    }


    @Override
    public void setContentView(int layoutResID) {
        // Only this layout-id overload is overridden, so the UI event fires only when a subclass
        // inflates its layout by resource id.
        super.setContentView(layoutResID);
        //This processes all tasks that need elements therefore called after { super.setContentView(layoutResID);}
        onUITrigger();
    }

    @Deprecated
    protected void initCurrentUserFromActivity() {
        // The helper is initialised with the application context before the user is read, so the
        // read works even on the first screen created.
        NortatraHelper.init(getApplicationContext());
        currentUser = NortatraHelper.getCurrentUser();
    }

    protected void initAllDetails() {
        // The order matters: init_elements creates viewModelActions and appMenu before
        // onLoadTrigger lets the view model start work that can dispatch actions.
        initCurrentUserFromActivity();
        init_elements();
        onLoadTrigger();
        // The location permission is requested only for a logged-in user, only when
        // includeLocation is true, and only if it has not already been granted.
        if (NortatraHelper.isUserLoggedIn()) {
            if (includeLocation) {
                //Check for location permission
                NortatraPermissions nortatraPermissions = new NortatraPermissions(this);
                if (!nortatraPermissions.checkPermissionForLocation()) {
                    nortatraPermissions.requestPermissionForLocation();
                }
            }
        }
        // The load action may never have been triggered, so its payload is checked for null before
        // canProceed is copied.
        if (ActionHelpers.getActionActivityLoad().getPayload() != null) {
            this.canProceedAfterLoadActionTriggers = ActionHelpers.getActionActivityLoad().getPayload().isCanProceed();
        }
    }

    protected void initSabianActivityViewModel() {
        // ViewModelProviders scopes the view model to this activity, so a recreated activity, for
        // example after rotation, gets the same instance and its state.
        this.sabianActivityViewModel = ViewModelProviders.of(this)
                .get(SabianActivityViewModel.class);
        this.sabianActivityViewModel.getCurrentUser().observe(this, user -> {
            currentUser = user;
            this.onCurrentUserLoaded(user);
        });

        sabianActivityViewModel.getLocationUpdate()
                .getData().observe(this, locationUpdateModelResource -> {
            // Only SUCCESS and ERROR are handled; any other status the resource reports is ignored
            // here.
            StateData.Response<LocationUpdateModel> res = locationUpdateModelResource.getResponse();
            switch (locationUpdateModelResource.getStatus()) {
                case SUCCESS:
                    double latitude = res.getData().getLatitude();
                    double longitude = res.getData().getLongitude();
                    // Coordinates are logged with six decimals; a latitude of -1.2921 is written
                    // as -1.292100.
                    SabianUtilities.WriteLog(String.format("Location success %.6f, %.6f", latitude, longitude));
                    onLocationSuccess(latitude, longitude);
                    break;

                case ERROR:
                    onLocationFailed((Exception) res.getThrowable());
                    SabianUtilities.WriteLog("Location error");
                    break;
            }
        });

        this.sabianActivityViewModel
                .getActivityLifeCycleEventData().observe(this, identifier -> triggerPageEvent(identifier));


        this.sabianActivityViewModel
                .getRouteChangeEventData().observe(this, item -> {
            // Route changes reach this observer from onRouteEventChanged through the view model,
            // and this observer passes them on to notifyRouteChanged.
            this.notifyRouteChanged(item);
        });


        this.sabianActivityViewModel
                .getLogOut().observe(this, authData -> {
            switch (authData.getStatus()) {
                case LOADING:
                    SabianUtilities.WriteLog("Loading");
                    break;
                case SUCCESS:
                    // CLEAR_TASK together with NEW_TASK empties the back stack, so after logout
                    // the login screen becomes the root and Back cannot return to a signed-in
                    // screen.
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    loginIntent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(loginIntent);
                    // finish also removes this activity, in case it was not part of the task that
                    // was cleared.
                    finish();
                    break;
                case ERROR:
                    SabianUtilities.DisplayMessage(this, "Could not log out. Please try again");
                    break;
            }
        });
        this.registerDefaultObservers(this.sabianActivityViewModel);
    }

    /**
     * Protected and typed to SabianViewModel so that subclasses can attach the same UI reactions
     * to their own view models; it ends by registering the permission observers.
     */
    protected void registerDefaultObservers(SabianViewModel viewModel) {
        //Register offline
        viewModel.getOffline().getOffline().observe(this,
                (OfflinePayload payload) -> {
                    if (payload.getNeedsSync()) {
                        // A sync runs only when the payload reports that one is needed, and it
                        // uses the application context so it does not hold on to this activity.
                        UwanjaniOfflineHelper.sync(getApplicationContext());
                    }
                });

        // LiveData delivers values only once the activity is at least started, which is after
        // init_elements has created viewModelActions.
        viewModel.getActions().getCurrent().observe(this, (ViewModelAction action) -> {
            String key = action.getKey();
            Function1<ViewModelAction, Unit> exec = viewModelActions.getAction(key);
            // Keys with no registered handler are ignored without any message.
            if (exec != null) {
                exec.invoke(action);
            }
        });

        viewModel.getOnReady().observe(this, (Boolean isReady) -> {
            if (isReady) {
                this.onViewModelReady();
            }
        });

        viewModel.getError().observe(this, (SabianException e) -> {
            final String message = e.getMessage();
            SabianUtilities.DisplayMessage(this, message);
        });

        // Fatal errors show a blocking modal whose buttons, by default, close the activity.
        viewModel.getFatalError().observe(this, (SabianException e) -> {
            final String title = e.getTitle();
            String okText = null;
            String cancelText;
            View.OnClickListener onOkClick;
            View.OnClickListener onCancelClick = view -> finish();
            // Only the first response action is used. For example, an action titled "Retry" gives
            // a "Retry" button that runs its handler and a "Cancel" button that closes the
            // activity.
            if (e.hasActions()) {
                ResponseAction responseAction = e.getActions().get(0);
                okText = responseAction.title;
                cancelText = "Cancel";
                if (responseAction.responseAction != null) {
                    onOkClick = (view) -> responseAction.responseAction.handle();
                } else {
                    // When the first action has no handler, the OK button closes the activity,
                    // just as Cancel does.
                    onOkClick = onCancelClick;
                }
            } else {
                // With no actions the modal has a single "Close" button that finishes the
                // activity, and no cancel button.
                okText = "Close";
                cancelText = null;
                onOkClick = onCancelClick;
                onCancelClick = null;
            }
            // An empty title falls back to "Error".
            SabianUtilities.DisplayModal(this, SabianUtilities.IsStringEmpty(title) ? "Error" : title, e.getMessage(), okText, cancelText, onOkClick, onCancelClick);

        });

        viewModel.getMessage().observe(this, (Message e) -> {
            final String message = e.getMessage();
            String title = e.getTitle();
            SabianToast.MessageType type = e.getType();
            // The title is put in front of the message when present: title "Sync" and message
            // "Done" display as "Sync : Done", while an empty title displays just "Done".
            title = SabianUtilities.IsStringEmpty(title) ? message : String.format("%s : %s", title, message);
            SabianUtilities.DisplayMessage(this, title, type);
        });

        viewModel.getAlert().observe(this, (Alert e) -> {
            // Both buttons call back into the alert, so its confirm and cancel actions must be
            // set.
            SabianUtilities.DisplayModal(this, e.getTitle(),
                    e.getMessage(),
                    e.getOkayText(),
                    e.getCancelText(),
                    (view) -> {
                        e.getConfirmAction().invoke();
                    }, (view) -> {
                        e.getOnCancelAction().invoke();
                    });
        });

        viewModel.getListAlert().observe(this, (ListAlert alert) -> {
            String title = alert.getTitle();
            List<SabianListModal.ListItem> listItem = alert.getItems();
            boolean allowSearch = alert.getAllowSearch();
            Function1<SabianListModal.ListItem, Unit> onSelected = alert.getOnSelected();
            // A new list modal is built for each emission; selecting an item passes only the item
            // to the alert's callback and ignores the dialog argument.
            SabianListModal modal = new SabianListModal(this);
            modal.setTitle(title);
            modal.setEnableSearch(allowSearch);
            modal.setListItems(listItem);
            modal.setOnListItemSelectedListener((item, dialog) -> {
                onSelected.invoke(item);
            });
            modal.show();
        });


        viewModel.getGridAlert().observe(this, (GridListAlert alert) -> {
            final SabianGridModal gridModal = new SabianGridModal(this);
            gridModal.setTitle(alert.getTitle());
            gridModal.setSpanCount(alert.getSpanCount());
            gridModal.setItems(alert.getItems());
            gridModal.show();
        });


        viewModel.getImageAlert().observe(this, (ImageAlert alert) -> {
            final SabianImageModal modal = new SabianImageModal(this);
            Bitmap bitmap = alert.getBitmap();
            String url = alert.getUrl();
            // A bitmap takes precedence over a URL; if both are null the modal is still shown,
            // without an image.
            if (bitmap != null) {
                modal.setImage(bitmap);
            } else {
                if (url != null) {
                    modal.setImage(url);
                }
            }
            modal.show();
        });

        viewModel.getLoader().getShow().observe(this, (Loader.LoaderBody loader) -> {
            SabianUtilities.showLoadingDialog(this, loader.getTitle(), loader.getSubTitle());
        });
        viewModel.getLoader().getHide().observe(this, (Loader.LoaderBody loader) -> {
            // Hiding ignores the body, because the helper keeps a single loading dialog.
            SabianUtilities.hideLoadingDialog();
        });

        viewModel.getLoader().getUpdate().observe(this, (Loader.LoaderBody loader) -> {
            SabianUtilities.updateLoadingDialog(this, loader.getTitle(), loader.getSubTitle());
        });

        viewModel.getClose().observe(this, (Boolean isOk) -> {
            // A true value returns RESULT_OK; false still closes the activity but leaves the
            // default result, which is RESULT_CANCELED.
            if (isOk) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        });
        viewModel.getDeviceSettings()
                .getSetting().observe(this, setting -> {
            try {
                // The emitted setting string is used as the intent action; if no activity can
                // handle it, the exception is caught and the user sees a message.
                Intent settingsIntent = new Intent(setting);
                startActivity(settingsIntent);
            } catch (Exception e) {
                SabianUtilities.DisplayMessage(this, "Could not open device settings");
                e.printStackTrace();
            }
        });
        viewModel.getEmailReport().observe(this, (SabianEmailSharer data) -> {
            try {
                // Any failure while sharing the report is shown as an error toast.
                data.share(this);
            } catch (Exception e) {
                SabianUtilities.DisplayMessage(this, "Could not send email report.Please try again", SabianToast.MessageType.ERROR);
            }
        });


        this.registerPermissionsObservers(viewModel);
    }


    private void registerPermissionsObservers(SabianViewModel viewModel){

      viewModel.getPermissions().getPermissions().observe(this, permissionsRationale -> {
          String[] permissions = permissionsRationale.getPermissions();

          // Each emission starts a new Dexter request for the listed permissions, and the result
          // is reported back through the rationale's callbacks.
          Dexter.withContext(this)
                  .withPermissions(permissions)
                  .withListener(new MultiplePermissionsListener() {
                      @Override
                      public void onPermissionsChecked(MultiplePermissionsReport report) {
                          try {
                              // A shallow copy gets the results, so the emitted rationale object
                              // itself is left unchanged.
                              PermissionRationale rationale = PermissionRationale.Companion.shallowCopy(permissionsRationale);
                              // anyDenied reflects only permanent denials; a permission refused
                              // once without "don't ask again" appears in the denied list but does
                              // not set this flag.
                              rationale.setAnyDenied(report.isAnyPermissionPermanentlyDenied());
                              ArrayList<String> accepted = new ArrayList<>();
                              ArrayList<String> denied = new ArrayList<>();
                              List<PermissionGrantedResponse> grantedPermissionResponses = report.getGrantedPermissionResponses();
                              List<PermissionDeniedResponse> deniedPermissionResponses = report.getDeniedPermissionResponses();
                              if (grantedPermissionResponses != null && grantedPermissionResponses.size() > 0) {
                                  for (PermissionGrantedResponse granted :
                                          grantedPermissionResponses) {
                                      accepted.add(granted.getPermissionName());
                                  }
                              }
                              if (deniedPermissionResponses != null && deniedPermissionResponses.size() > 0) {
                                  for (PermissionDeniedResponse deniedResponse :
                                          deniedPermissionResponses) {
                                      denied.add(deniedResponse.getPermissionName());
                                  }
                              }
                              // For example, asking for camera and location where only the camera
                              // is granted gives accepted [camera] and denied [location].
                              rationale.setAccepted(accepted);
                              rationale.setDenied(denied);
                              // Both callbacks are optional, and a missing one means the result or
                              // error is dropped.
                              if (permissionsRationale.getOnRequested() != null) {
                                  permissionsRationale.getOnRequested().invoke(rationale);
                              }
                          } catch (Exception e) {
                              if (permissionsRationale.getOnError() != null) {
                                  permissionsRationale.getOnError().invoke(e);
                              }
                          }
                      }

                      @Override
                      public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                          try {
                              // Continuing at once skips any custom explanation, so the system
                              // dialog is shown straight away.
                              token.continuePermissionRequest();
                          } catch (Exception e) {
                              if (permissionsRationale.getOnError() != null) {
                                  permissionsRationale.getOnError().invoke(e);
                              }
                          }
                      }
                  }).withErrorListener(error -> {
                      if (permissionsRationale.getOnError() != null) {
                          // Dexter errors are wrapped in a SabianException holding the error's
                          // text, so onError receives the same type as other failures.
                          permissionsRationale.getOnError().invoke(new SabianException(error.toString()));
                      }
                  })
                  .onSameThread()
                  .check();
      });
    }

    /**
     * The base class never calls this; a subclass with a drawer must call it itself for each view
     * model that drives the menu.
     */
    protected void registerDrawerMenuObservers(SabianViewModel viewModel){
        viewModel.getDrawerMenu().getMenuList()
                .observe(this, menuData ->{
                    this.getDrawerMenu().setMenuContent(menuData);
                });

        viewModel.getDrawerMenu().getUpdateMenuItems()
                .observe(this,(DrawerMenuUpdatePayload[] updateItems)->{
                    SabianDrawerMenu dMenu=this.getDrawerMenu();
                    for (DrawerMenuUpdatePayload item:
                         updateItems) {
                        // Each payload replaces the group item at its group index.
                        dMenu.updateMenuGroup(item.getGroupIndex(),item.getGroupItem());
                    }

                });

        viewModel.getDrawerMenu().getDeletedMenuItems()
                .observe(this,(DrawerMenuUpdatePayload[] deletedItem)->{
                    SabianDrawerMenu dMenu=this.getDrawerMenu();
                    for (DrawerMenuUpdatePayload item:
                            deletedItem) {
                        // Deleted items are applied the same way as updates, by writing each
                        // payload's group item at its group index.
                        dMenu.updateMenuGroup(item.getGroupIndex(),item.getGroupItem());
                    }

                });

        viewModel.getDrawerMenu().getDeletedMenuGroupItems()
                .observe(this,(DrawerMenuUpdatePayload[] deletedMenuItems)->{
                    SabianDrawerMenu dMenu=this.getDrawerMenu();
                    for (DrawerMenuUpdatePayload item:
                            deletedMenuItems) {
                        // Groups are deleted one by one in the order of the array.
                        dMenu.deleteMenuGroup(item.getGroupIndex());
                    }
                });

        viewModel.getDrawerMenu().getSelectedMenuItem()
                .observe(this,(Pair<String,Object> selectedItem)->{
                    // The pair gives the menu key and its argument to the drawer menu, which runs
                    // the matching entry.
                    getDrawerMenu().executeDrawerMenu(selectedItem.getFirst(),selectedItem.getSecond());
                });

    }


    protected void startLocationUpdates(){
        // Results arrive through the location observer in initSabianActivityViewModel, which calls
        // onLocationSuccess or onLocationFailed.
        this.sabianActivityViewModel.getLocationUpdate().start();
    }

    protected void onLoadTrigger() {
        // Each trigger method forwards a lifecycle point to the view model, which emits through
        // its lifecycle stream; that stream is observed above and passed to triggerPageEvent.
        sabianActivityViewModel.triggerCreateEvent();
    }

    protected void onUITrigger() {
        sabianActivityViewModel.triggerUIEvent();
    }

    protected void onDestroyTrigger() {
        sabianActivityViewModel.triggerDestroyEvent();
    }

    protected void onStartTrigger() {
        sabianActivityViewModel.triggerStartEvent();
    }

    protected void onStopTrigger() {
        sabianActivityViewModel.triggerStopEvent();
    }

    protected void onResumeTrigger() {
        sabianActivityViewModel.triggerResumeEvent();
    }

    protected void triggerPageEvent(int launchType) {
        // Each page event builds a load payload with canProceed set to true; initAllDetails copies
        // that flag, when a payload exists, into canProceedAfterLoadActionTriggers.
        ActionHelpers.init();
        ActionHelpers.getActionActivityLoad().trigger(this,
                (ActionActivityLoad.buildPayload()
                        .setLaunchType(launchType)
                        .setCanProceed(true)
                        .setActivity(this)));
    }

    protected void onViewModelReady() {}

    protected void onCurrentUserLoaded(SabianUser user) {
    }


    protected void refreshUtilities() {

    }

    protected void setToolbar() {
        this.toolbar = findViewById(R.id.tlb_SabianToolBar);
    }

    protected void setMenuBar() {
        this.menuBar = findViewById(R.id.smb_SabianHomeMenu);
    }

    /**
     * Not called by the base class; call it after setContentView, because the toolbar and menu bar
     * are looked up in the inflated layout.
     */
    protected void initMenu() {
        this.setToolbar();
        this.setMenuBar();
        appMenu.initMainMenu(this, toolbar, menuBar, this.allowBackNavigation());
        //init drawer menu
        boolean hasSetupDrawerLayout = initDrawerLayout();
        if (hasSetupDrawerLayout) {
            loadDrawerMenu();
            // Drawer keys are registered only after the drawer menu and its list have been
            // initialised.
            this.initDrawerMenuKeys();
            hasDrawerInitialized = true;
        }

    }

    protected void loadDrawerMenu() {
        SabianDrawerMenu drawerMenu = this.getDrawerMenu();
        drawerMenu.init(this, this.toolbar, drawerLayout, mainContainer, drawerContainer);
        drawerMenu.initDrawerMenuList(drawerOptionRecyclerList);
    }


    /**
     * Lazy creation means observers and subclasses share one drawer menu instance, even when it is
     * first used before initMenu.
     */
    public SabianDrawerMenu getDrawerMenu() {
        if (drawerMenu == null) {
            this.drawerMenu = new SabianDrawerMenu();
        }
        return drawerMenu;
    }


    public ViewGroup getMainContainer() {
        return mainContainer;
    }

    public ViewGroup getDrawerContainer() {
        return drawerContainer;
    }

    /**
     * When the permission is missing this call only requests it, so the geo service starts on a
     * later call once the permission has been granted.
     */
    protected void initLocationService() {
        //Check for permission exists
        NortatraPermissions permissions = new NortatraPermissions(this);
        if (!permissions.checkPermissionForLocation()) {
            permissions.requestPermissionForLocation();
        } else {
            // The running check prevents a second copy of the geo service from being started.
            if (!NortatraServices.isGeoServiceRunning(this)) {
                NortatraServices.startGeoService(this);
            }

        }
    }


    private void init_elements() {
        deviceActions=new DeviceActions(this);
        viewModelActions = new ActivityViewModelActions();
        // viewModelActions exists before this hook runs, so subclasses can register their keys in
        // it.
        this.initViewModelActionKeys();
        // Goes through the overridable getAppMenu so that subclasses can supply their own menu.
        appMenu = this.getAppMenu();
    }

    protected SabianAppMenu getAppMenu() {
        return new SabianAppMenu(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (appMenu != null) {
            appMenu.initMenuInflater(this, menu);
        }
        // Returning true keeps the options menu visible even when appMenu is null.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (appMenu != null) {
            return appMenu.initSelectActionMenuItems(this, item);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // When the drawer is open, Back closes it and does nothing else; otherwise the default
        // Back handling runs.
        if (hasDrawerInitialized) {
            SabianDrawerMenu drawerMenu = this.getDrawerMenu();
            if (drawerMenu != null) {
                if (drawerMenu.isDrawerOpen()) {
                    drawerMenu.closeDrawer();
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    protected void initDrawerMenuKeys() {

    }

    protected void initViewModelActionKeys() {

    }

    @Override
    public void onLocationSuccess(double latitude, double longitude) {
        // The default location callbacks only write to the log; subclasses override them to act on
        // coordinates.
        SabianUtilities.WriteLog("Current coordinates found as latitude" + latitude + " longitude " + longitude);
    }

    @Override
    public void onLocationFailed(Exception exception) {
        SabianUtilities.WriteLog("Failed to load location " + exception.getMessage());
    }

    @Override
    public void onLocationChanged(double latitude, double longitude) {
        SabianUtilities.WriteLog("Current coordinates changed as latitude" + latitude + " longitude " + longitude);
    }


    protected void notifyRouteChanged(RouteChangeEventItem item) {
        ActionHelpers.init();
        // Both modal buttons do the same thing: they restart Home as the root of a new task and
        // close this activity.
        Function0<Unit> proceedAction = (()-> {
            SabianUtilities.DisplayModal(this,
                    getString(R.string.route_changed_title),
                    getString(R.string.route_changed_sub_title),
                    (view) -> {
                        Intent refreshIntent = new Intent(this, Home.class);
                        refreshIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(refreshIntent);
                        finish();
                    }, (view) -> {
                        Intent refreshIntent = new Intent(this, Home.class);
                        refreshIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(refreshIntent);
                        finish();
                    });
            return Unit.INSTANCE;
        });
    // The route change is handed to the notification load action along with proceedAction, so that
    // handler can hold or run the modal.
    ActionHelpers
            .getActionNotificationLoad().trigger(ActionNotificationLoad.buildPayload()
                    .setContext(this)
                    .setActivity(this)
                    .setCanProceed(true)
                    .setPublishedInActivity(true)
                    .setItem(item)
                    .setNotificationType("routeChange")
                    .setProceedAction(proceedAction));
        // The payload is read back after trigger, and the modal is shown here only if canProceed
        // is still true.
        if(ActionHelpers.getActionNotificationLoad().getPayload().isCanProceed()){
        proceedAction.invoke();
        }
    }

    @Override
    public void onDestroy() {
        // The destroy event is sent before super.onDestroy, while the view model is still
        // reachable from this activity.
        onDestroyTrigger();
        super.onDestroy();
    }





    protected void showSnackError(String title,String error,View.OnClickListener onclick){
        if(isActive()) {
            // While the activity is active, an indeterminate snackbar shows "title : error" with a
            // Retry button; otherwise only the error text is shown as a message.
            snb = new SnackBar(this, title+" : "+error, "Retry", onclick);
            snb.setIndeterminate(true);
            snb.show();
        }else{
            SabianUtilities.DisplayMessage(this,error);
        }
    }
    protected void hideSnackError(){
        // Only the latest snackbar is held, so an earlier one replaced in snb is not dismissed
        // here.
        if(snb!=null){
            snb.dismiss();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        boolean permissionGranted=grantResults.length>0;
        if(!permissionGranted)return;
        if(permissionGranted){
            int grantResult = grantResults[0];
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart and unregistration in onStop keep EventBus subscriptions to the
        // visible period; registering twice without unregistering throws in EventBus.
        EventBus.getDefault().register(this);
        this.active = true;
        this.hasStarted = true;
        onStartTrigger();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeTrigger();
    }

    @Override
    public void onStop() {
        // The stop event is sent before super.onStop, and EventBus is unregistered afterwards.
        onStopTrigger();
        super.onStop();
        EventBus.getDefault().unregister(this);
        this.active = false;
        this.hasStarted = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onRouteEventChanged(RouteChangeEventItem ev) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The event goes through the view model and returns through its route-change
                // stream to notifyRouteChanged.
                sabianActivityViewModel.triggerRouteChangeEvent(ev);
            }
        });
    }



    public boolean isActive() {
        return active;
    }

    /**
     * A new map is built on each call. The "logIn" key runs logOut, whose success observer opens
     * LoginActivity.
     */
    public HashMap<String,IResponseAction> getDefaultResponseActions(){
       HashMap<String,IResponseAction> actions=new HashMap<>();
       actions.put("logIn",()->{
           this.logOut();
       });
       actions.put("changeTime",()->{
           deviceActions.changeTime();
       });
       actions.put("changeLocation",()->{
           deviceActions.changeLocation();
       });
       actions.put("sync",()->{
           OfflineActivity.attemptSync(this,false);
       });
       return actions;
    }



    /**
     * Maps notification action keys to device actions; like the response actions, a new map is
     * built on each call.
     */
    public HashMap<String,SabianNotification.OnNotificationActionListener> getNotificationActions(){
        HashMap<String,SabianNotification.OnNotificationActionListener> actions=new HashMap<>();
        actions.put("update",notification->{
            this.deviceActions.updateApp();
        });
        actions.put("changeLocation",notification->{
            this.deviceActions.changeLocation();
        });
        actions.put("changeTime",notification->{
            this.deviceActions.changeTime();
        });
        return actions;
    }


    public void logOut(){
        // The outcome comes back through the logout observer: success opens the login screen and
        // an error shows a message.
        this.sabianActivityViewModel.logOut();
    }

    public void logOut(boolean displayModal){
        // With false the logout starts at once; with true a confirmation modal is shown first, and
        // Cancel does nothing.
        if(!displayModal) {
            this.logOut();
            return;
        }
       SabianUtilities.DisplayModal(this,"Confirm", "Are you sure?", "Yes", "Cancel", view -> {
            logOut();
        }, null);
    }

    public ActivityViewModelActions getViewModelActions() {
        return viewModelActions;
    }

    /**
     * Passed to the main menu during initMenu; override it to return false on screens that should
     * not offer back navigation.
     */
    protected boolean allowBackNavigation() {
        return true;
    }

    public Activity getThisActivity() {
        return this;
    }

    /**
     * Override it to set up the drawer views and return true so that initMenu builds the drawer
     * menu.
     */
    protected boolean initDrawerLayout() {
        return false;
    }
}
