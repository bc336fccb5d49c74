/*
 * Holds one shared instance of each broadcaster as static state, so publishers and observers reach
 * the same objects. init creates them all once, guarded by hasInitialized. The getters return null
 * until the first init, except getActionRepositoryLoad, which creates its instance on demand.
 */
package com.nortatra.uwanjani.broadcasters;

public class ActionHelpers {
    private static ActionActivityLoad actionActivityLoad;
    private static ActionApplicationLoad actionApplicationLoad;
    private static ActionInflaterMenuLoad actionInflaterMenuLoad;
    private static ActionLocationChange actionLocationChange;
    private static ActionDataLoader actionDataLoader;
    private static ActionUserSessionLoad actionUserSessionLoad;
    private static ActionDrawerMenuLoad actionDrawerMenuLoad;
    private static ActionNotificationLoad actionNotificationLoad;
    private static ActionOfflineDataSubmit actionOfflineDataSubmit;
    private static ActionOfflineDataListLoad actionOfflineDataListLoad;
    private static ActionSurveySubmit actionSurveySubmit;
    private static ActionSurveyLoad actionSurveyLoad;
    private static ActionViewModelLoad actionViewModelLoad;
    private static ActionRepositoryLoad actionRepositoryLoad;

    /**
     * Guards init so that repeat calls keep the existing instances and their observers.
     */
    private static boolean hasInitialized;

    public static void init() {
        init(false);
    }

    /**
     * With shouldReset true, every broadcaster is replaced by a new one, so observers registered
     * on the old instances stop receiving events, and references held elsewhere point at the old
     * objects.
     */
    public static void init(boolean shouldReset){
        if(shouldReset)
            hasInitialized = false;

        if(hasInitialized)
            return;

        actionActivityLoad = new ActionActivityLoad();
        actionApplicationLoad = new ActionApplicationLoad();
        actionInflaterMenuLoad = new ActionInflaterMenuLoad();
        actionLocationChange = new ActionLocationChange();
        actionDataLoader = new ActionDataLoader();
        actionUserSessionLoad = new ActionUserSessionLoad();
        actionDrawerMenuLoad = new ActionDrawerMenuLoad();
        actionNotificationLoad = new ActionNotificationLoad();
        actionOfflineDataSubmit = new ActionOfflineDataSubmit();
        actionOfflineDataListLoad = new ActionOfflineDataListLoad();
        actionSurveySubmit = new ActionSurveySubmit();
        actionSurveyLoad = new ActionSurveyLoad();
        actionViewModelLoad = new ActionViewModelLoad();
        actionRepositoryLoad = new ActionRepositoryLoad();

        hasInitialized = true;
    }

    /**
     * clear recreates every broadcaster rather than leaving them null.
     */
    public static void clear() {
        ActionHelpers.init(true);
    }

    public static ActionActivityLoad getActionActivityLoad() {
        return actionActivityLoad;
    }

    public static ActionApplicationLoad getActionApplicationLoad() {
        return actionApplicationLoad;
    }

    public static ActionInflaterMenuLoad getActionInflaterMenuLoad() {
        return actionInflaterMenuLoad;
    }

    public static ActionLocationChange getActionLocationChange() {
        return actionLocationChange;
    }

    /**
     * Returns the same instance as getActionDataLoader.
     */
    public static ActionDataLoader getActionDataDownload() {
        return actionDataLoader;
    }

    public static ActionUserSessionLoad getActionUserSessionLoad() {
        return actionUserSessionLoad;
    }

    public static ActionDrawerMenuLoad getActionDrawerMenuLoad() {
        return actionDrawerMenuLoad;
    }

    public static ActionNotificationLoad getActionNotificationLoad() {
        return actionNotificationLoad;
    }

    public static ActionOfflineDataSubmit getActionOfflineDataSubmit() {
        return actionOfflineDataSubmit;
    }

    public static ActionOfflineDataListLoad getActionOfflineDataListLoad() {
        return actionOfflineDataListLoad;
    }

    public static ActionSurveySubmit getActionSurveySubmit() {
        return actionSurveySubmit;
    }

    public static ActionSurveyLoad getActionSurveyLoad() {
        return actionSurveyLoad;
    }

    public static ActionViewModelLoad getActionViewModelLoad() {
        return actionViewModelLoad;
    }

    public static ActionDataLoader getActionDataLoader() { return actionDataLoader; }

    /**
     * Creates its broadcaster lazily when called before init; a later init still replaces it with
     * a new instance.
     */
    public static ActionRepositoryLoad getActionRepositoryLoad() {
        if(actionRepositoryLoad == null)
            actionRepositoryLoad = new ActionRepositoryLoad();
        return actionRepositoryLoad;
    }
}
