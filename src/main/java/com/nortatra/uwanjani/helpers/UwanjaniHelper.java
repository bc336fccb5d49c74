/*
 * Keeps process-wide static caches of reference data (outlet categories, roles, product
 * categories, outlets, competitors) and the end-of-day question list, loaded through OfflineData
 * and NortatraOptions. init sets up OfflineData and fills the caches once, and later getters
 * return the cached lists or load them lazily while they are null. The outlet cache can be changed
 * in place by the add and update methods. The setters replace a cache outright, and passing null
 * makes the next getter reload it.
 */
package com.nortatra.uwanjani.helpers;

import android.content.Context;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.helpers.offline.OfflineData;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianOutletCategory;
import com.nortatra.uwanjani.structures.SabianProductCategory;
import com.nortatra.uwanjani.structures.SabianRole;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitor;

import java.util.ArrayList;

public class UwanjaniHelper {
    /**
     * Set only at the end of init(Context), so a failure part-way through loading leaves it false
     * and the next init call starts over.
     */
    private static boolean hasInitialized = false;

    /**
     * In-memory copy of the end-of-day questions; null means the next getEODQuestions call reads
     * them from NortatraOptions.
     */
    private static String[] eodQuestions;
    public static final String EOD_QUESTIONS_KEY = "eodQs";

    private static ArrayList<SabianOutletCategory> outletCategories;
    private static ArrayList<SabianProductCategory> categories;
    private static ArrayList<SabianOutlet> outlets;
    private static ArrayList<SabianProductCompetitor> competitors;
    private static ArrayList<SabianRole> roles;

    /**
     * Returns a new list on every call, so callers may modify it without affecting other callers.
     */
    public static ArrayList<String> getProductDisplayOptions(){
        ArrayList<String> productOptions = new ArrayList<>();

        productOptions.add("Visible");
        productOptions.add("Not Visible");

        return productOptions;
    }

    public static ArrayList<String> getProductPricingOptions(){
        ArrayList<String> productOptions = new ArrayList<>();

        productOptions.add("High");
        productOptions.add("Recommended");
        productOptions.add("Low");

        return productOptions;
    }

    public static ArrayList<String> getProductAvailabilityOptions(){
        ArrayList<String> productOptions = new ArrayList<>();

        productOptions.add("Yes");
        productOptions.add("No");

        return productOptions;
    }

    /**
     * Returned by getEODQuestions whenever reading or parsing the stored questions throws.
     */
    public static final String[] defaultEodQuestions = {
            "Concentrates",
            "Water",
            "D.C/Cocoa",
            "Quencher Fruity",
            "Fruitful",
            "RTD",
            "Glucose",
            "Jelly Pop",
            "Racer",
            "Gofruit"
    };

    /**
     * Clearing the flag only lets init run again; it does not clear any cache itself.
     */
    public static void init(Context context, boolean reInitialize){
        if(reInitialize)
            hasInitialized = false;

        init(context);
    }

    public static void init(Context context){
        if(hasInitialized)
            return;

        // Must run before the loaders below, since each of them reads through OfflineData.
        OfflineData.init(context);

        // Categories and roles are reloaded with reloadFromDB true, but products and outlets are
        // fetched only while their caches are null, so a re-init keeps previously loaded products
        // and outlets unless they were cleared first.
        initOutletCategories(context);
        initRoles(context);
        initProducts(context);
        initOutlets(context);
        // Competitors are not loaded from storage here; the list starts empty until setCompetitors
        // replaces it.
        initCompetitors();

        hasInitialized = true;
    }

    private static void initCompetitors() {
        competitors = new ArrayList<>();


    }

    private static void initOutletCategories(Context context) {
        getOutletCategories(context, true);
    }

    private static void initRoles(Context context) {
        getRoles(context, true);
    }

    private static void initProducts(Context context){
        getCategories(context);
    }

    private static void initOutlets(Context context){
        getOutlets(context);
    }

    /**
     * With reloadFromDB false, a non-null cache is returned as is; true drops the cache and always
     * queries OfflineData.
     */
    public static ArrayList<SabianOutletCategory> getOutletCategories(Context context, boolean reloadFromDB) {

        if (reloadFromDB)
            outletCategories = null;

        if (outletCategories != null)
            return outletCategories;

        return outletCategories = OfflineData.getOutletCategories(context);
    }

    public static void setOutletCategories(ArrayList<SabianOutletCategory> outletCategories) {
        UwanjaniHelper.outletCategories = outletCategories;
    }

    public static ArrayList<SabianRole> getRoles(Context context, boolean reloadFromDB) {
        if (reloadFromDB) {
            // Reload from DB
            roles = null;
        }

        if (roles != null)
            return roles;

        return roles = OfflineData.getRoles(context);
    }

    public static void setRoles(ArrayList<SabianRole> roles) {
        UwanjaniHelper.roles = roles;
    }

    /**
     * Has no reload flag; call setCategories(null) to force the next call to query OfflineData.
     */
    public static ArrayList<SabianProductCategory> getCategories(Context context){
        if(categories != null)
            return categories;

        categories = OfflineData.getProducts(context);

        return categories;
    }

    public static ArrayList<SabianOutlet> getOutlets(Context context){
        if(outlets != null)
            return outlets;

        outlets = OfflineData.getOutlets(context, true, true);
        return outlets;
    }

    public static SabianOutlet getOutletFromCache(Context context, long OutletID){
        ArrayList<SabianOutlet> outlets = getOutlets(context);
        // Builds a probe outlet carrying only the ID, so the match depends on how
        // SabianOutlet.equals compares outlets.
        SabianOutlet outlet = new SabianOutlet().setOutletID(OutletID);
        int foundIdx = outlets.indexOf(outlet);
        // indexOf returns -1 when absent, which maps to a null result.
        if(foundIdx <= -1)
            return null;

        return outlets.get(foundIdx);
    }

    public static boolean outletExistsInCache(Context context, SabianOutlet outlet){
        ArrayList<SabianOutlet> outlets = getOutlets(context);
        int foundIdx = outlets.indexOf(outlet);
        return foundIdx > -1;
    }

    public static int getOutletIndexFromCache(Context context, SabianOutlet outlet){
        ArrayList<SabianOutlet> outlets = getOutlets(context);
        int foundIdx = outlets.indexOf(outlet);
        return foundIdx;
    }

    /**
     * Replaces the cached entry equal to the given outlet, and returns false without changing the
     * cache when there is none.
     */
    public static boolean updateOutletToCache(Context context, SabianOutlet outlet){
        int foundIdx = getOutletIndexFromCache(context, outlet);
        if(foundIdx <=-1){
            SabianUtilities.WriteLog("This outlet with idx "+foundIdx+" doesnt exist");
            return false;
        }

        ArrayList<SabianOutlet> outlets = getOutlets(context);
        // Update the current
        outlets.set(foundIdx, outlet);

        return true;
    }

    public static boolean addOutletToCache(Context context, SabianOutlet outlet, boolean overWrite){
        int foundIdx = getOutletIndexFromCache(context, outlet);
        // An equal outlet is already cached: with overWrite it is replaced through
        // updateOutletToCache, otherwise the cache is left alone and false returned.
        if(foundIdx > -1){
            if(overWrite){

                return updateOutletToCache(context, outlet);
            }

            return false;
        }

        ArrayList<SabianOutlet> outlets = getOutlets(context);
        outlets.add(outlet);

        return true;
    }

    /**
     * Defaults to overwriting an existing equal outlet.
     */
    public static boolean addOutletToCache(Context context, SabianOutlet outlet){
        return addOutletToCache(context, outlet, true);
    }

    /**
     * Negates the current timestamp so locally created outlets get negative IDs, apart from
     * positive stored IDs; for example a timestamp of 1500 gives -1500.
     */
    public static long getNextLocalOutletID(){
        long newLocalID = SabianUtilities.GetCurrentTimestamp();
        newLocalID *= -1;

        return newLocalID;
    }

    /**
     * The next getOutlets call reloads outlets from OfflineData.
     */
    public static void clearOutlets(){
        setOutlets(null);
    }

    public static void setOutlets(ArrayList<SabianOutlet> outlets){
        UwanjaniHelper.outlets = outlets;
    }

    public static void setCategories(ArrayList<SabianProductCategory> categories) {
        UwanjaniHelper.categories = categories;
    }

    public static void storeEODQuestions(Context context, String[] questions){
        try{
            // The cache is set before persisting, so it holds the new questions even if saving
            // throws below.
            eodQuestions = questions;

            NortatraOptions.init(context);
            // Stored as a JSON string array under EOD_QUESTIONS_KEY, the same form getEODQuestions
            // parses.
            NortatraOptions.addOption(EOD_QUESTIONS_KEY, SabianUtilities.GetStandardGson().toJson(questions));
            SabianUtilities.WriteLog("EOD_ Stored "+questions.length+" eod questions");

        }catch (Exception ex){
            SabianUtilities.WriteLog("EODError_ Could not store eods "+ex.getMessage());
            ex.printStackTrace();

        }
    }

    public static String[] getEODQuestions(Context context){
        try{
            NortatraOptions.init(context);

            // Once cached, stored questions are not read again until storeEODQuestions replaces
            // the cache.
            if(eodQuestions != null){
                SabianUtilities.WriteLog("EOD_ Retrieved "+eodQuestions.length+" eod questions from cache");
                return eodQuestions;
            }

            String json = NortatraOptions.getOption(EOD_QUESTIONS_KEY);
            String[] eodQs = SabianUtilities.GetStandardGson().fromJson(json, String[].class);

            // If the parsed array is null, the length in the log line below throws, the catch
            // returns defaultEodQuestions, and eodQuestions stays null so the next call reads
            // storage again.
            eodQuestions = eodQs;

            SabianUtilities.WriteLog("EOD_ Retrieved "+eodQuestions.length+" eod questions");

            return eodQs;

        }catch (Exception ex){
            SabianUtilities.WriteLog("EODError_ Could not get eods "+ex.getMessage());
            ex.printStackTrace();

            return defaultEodQuestions;
        }
    }

    /**
     * Returns the shared list itself, so callers' changes affect every later caller.
     */
    public static ArrayList<SabianProductCompetitor> getCompetitors() {
        return competitors;
    }

    public static void setCompetitors(ArrayList<SabianProductCompetitor> competitors) {
        UwanjaniHelper.competitors = competitors;
    }
}
