/*
 * Holds one shared customer broadcaster and one shared bottom-menu broadcaster in static fields,
 * so every caller observes and triggers the same objects. init creates both once. init(true)
 * replaces them with new instances, and observers registered on the old instances then stop
 * receiving triggers made through the getters. If init never ran, the getters create the instances
 * on first use.
 */
package com.nortatra.uwanjaniE.broadcasters;

public class EActionHelpers {

    private static EActionCustomerLoad actionCustomerLoad;
    private static EActionBottomMenuLoad actionBottomMenuLoad;
    private static boolean hasInitialized;


    public static void init(){ init(false); }

    public static void init(boolean override)
    {
        if(override) hasInitialized = false;
        if(hasInitialized) return;

        actionCustomerLoad = new EActionCustomerLoad();
        actionBottomMenuLoad = new EActionBottomMenuLoad();

        hasInitialized = true;
    }

    public static EActionCustomerLoad getActionCustomerLoad()
    {
        if(actionCustomerLoad == null)
        {
            actionCustomerLoad = new EActionCustomerLoad();
        }

        return actionCustomerLoad;
    }

    public static EActionBottomMenuLoad getActionBottomMenuLoad()
    {
        if(actionBottomMenuLoad == null)
        {
            actionBottomMenuLoad = new EActionBottomMenuLoad();
        }

        return actionBottomMenuLoad;
    }
}
