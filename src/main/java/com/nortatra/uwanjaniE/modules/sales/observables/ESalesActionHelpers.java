/*
 * Holds one shared dashboard-load action and one sale observable behind static getters. init
 * creates both only once; passing reset or calling deInit forces fresh instances, and each getter
 * creates its instance if none exists yet.
 */
package com.nortatra.uwanjaniE.modules.sales.observables;

public class ESalesActionHelpers {

    private static boolean hasInitialized;

    private static ESalesActionDashboardLoad actionDashboardLoad;
    private static ESalesActionSaleObservable actionSaleObservable;

    public static void init() {
        init(false);
    }

    public static void init(boolean reset) {
        if (reset)
            hasInitialized = false;

        if (hasInitialized) {
            return;
        }

        actionDashboardLoad = new ESalesActionDashboardLoad();
        actionSaleObservable = new ESalesActionSaleObservable();

        hasInitialized = true;
    }

    /**
     * Calls init(true), which replaces both instances with new ones and leaves the helper marked
     * initialized.
     */
    public static void deInit() {
        init(true);
    }

    public static ESalesActionDashboardLoad getActionDashboardLoad() {
        if (actionDashboardLoad == null)
            actionDashboardLoad = new ESalesActionDashboardLoad();

        return actionDashboardLoad;
    }

    public static ESalesActionSaleObservable getActionSaleObservable() {
        if (actionSaleObservable == null)
            actionSaleObservable = new ESalesActionSaleObservable();

        return actionSaleObservable;
    }
}
