/*
 * Extends a user with assigned warehouses, distributors, stock and sales targets. Targets are read
 * from the SalesTargets table for the user's UserID and cached in the targets field. The label
 * lookups search only that cache, so getTargets must run first. clearAndCreateTargets replaces the
 * stored rows with the cached array. fromUser builds a sales person from a plain user's profile
 * fields.
 */
package com.nortatra.uwanjaniE.structures;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.database.NortatraDatabase;
import com.nortatra.uwanjani.structures.SabianDistributor;
import com.nortatra.uwanjani.structures.SabianException;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.structures.SalesTarget;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SalesPerson extends SabianUser {
    @SerializedName("warehouses")
    public WareHouse[] assignedWarehouses;
    @SerializedName("distributors")
    public SabianDistributor[] assignedDistributors;
    @SerializedName("targets")
    public SalesTarget[] targets;
    public ProductStock[] currentStock;
    /**
     * Marked transient, so the listener is left out of serialization.
     */
    public transient OnSalesPersonSelectedListener onSalesPersonSelectedListener;
    public boolean isChecked;

    /**
     * Returns the cache unless forceRead clears it. A null sdb falls back to the shared
     * NortatraDatabase's writable database. A query with no rows still caches an empty array, so
     * later calls without forceRead do not query again.
     */
    public SalesTarget[] getTargets(Context context, boolean forceRead, SQLiteDatabase sdb){
        if(forceRead){
            this.targets = null;
        }

        if(this.targets != null){
            return this.targets;
        }

        sdb = sdb == null ? NortatraDatabase.getInstance(context).getWritableDatabase() : sdb;

        ArrayList<SalesTarget> targets = new ArrayList<>();

        Cursor salesTargetCursor = sdb.query("SalesTargets", null,
                "UserID = ?", new String[]{"" + this.UserID}, null, null, null);

        while (salesTargetCursor.moveToNext()){
            SalesTarget salesTarget = new SalesTarget();

            salesTarget.getDetails(salesTargetCursor);

            targets.add(salesTarget);
        }

        salesTargetCursor.close();

        // Caches the loaded array as it returns it.
        return this.targets = targets.toArray(new SalesTarget[targets.size()]);
    }

    /**
     * Works only on targets already loaded, returning null if none were. A target matches when its
     * trimmed title occurs anywhere in the label, ignoring case: a title "Amount" matches the
     * label "amount", while a title "Amount Sold" does not. When several targets match, the last
     * one wins. Each target's targetMode must be non-null.
     */
    public SalesTarget getTarget(String targetLabel){
        if(this.targets == null)
            return null;

        SalesTarget target = null;

        for(SalesTarget salesTarget: this.targets){
            if(!SabianUtilities.IsStringEmpty(salesTarget.targetMode.getTitle())){
                String title = salesTarget.targetMode.getTitle().trim();

                boolean match = false;

                // Loops over an array holding only the given label.
                for(String targetLabelChoice: new String[]{targetLabel}){
                    // The trimmed title is quoted in the pattern, so characters such as '.' or '('
                    // match literally.
                    if(Pattern.compile(".*" + Pattern.quote(title) + ".*", Pattern.CASE_INSENSITIVE).matcher(targetLabelChoice).matches()){
                        if(!match)
                            match = true;
                    }
                }

                if(match)
                    target = salesTarget;
            }
        }

        return target;
    }

    public SalesTarget getAmountsTarget(){
        return getTarget("amount");
    }

    public SalesTarget getProductsTarget(){
        return getTarget("products");
    }

    public void clearAndCreateTargets() throws SabianException {
        clearAndCreateTargets(null);
    }

    /**
     * initElements runs before this.sdb is used for the fallback database. All stored rows for
     * this UserID are deleted first, so a null or empty targets array just clears them. Otherwise
     * each cached target is inserted afterwards.
     */
    public void clearAndCreateTargets(SQLiteDatabase sdb) throws SabianException {
        initElements();

        sdb = sdb == null ? this.sdb.getWritableDatabase() : sdb;

        sdb.delete("SalesTargets", "UserID = ?",
                new String[]{"" + this.UserID});

        if(this.targets == null || this.targets.length <= 0){
            return;
        }

        for(SalesTarget salesTarget: this.targets){
            salesTarget.insert(sdb);
        }
    }

    public SalesPerson setOnSalesPersonSelectedListener(OnSalesPersonSelectedListener onSalesPersonSelectedListener) {
        this.onSalesPersonSelectedListener = onSalesPersonSelectedListener;
        return this;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Copies only the user's identity, contact, photo, route, role and module fields. Targets,
     * warehouses, distributors and stock are left null.
     */
    public static SalesPerson fromUser(SabianUser sabianUser){
        SalesPerson salesPerson = new SalesPerson();

        salesPerson.companyID = sabianUser.companyID;
        salesPerson.firstname = sabianUser.firstname;
        salesPerson.lastname = sabianUser.lastname;
        salesPerson.UserID = sabianUser.UserID;
        salesPerson.email = sabianUser.email;
        salesPerson.idnumber = sabianUser.idnumber;
        salesPerson.DBID = sabianUser.DBID;

        salesPerson.photo = sabianUser.photo;
        salesPerson.photoUrl = sabianUser.photoUrl;
        salesPerson.photoUri = sabianUser.photoUri;

        salesPerson.names = sabianUser.names;
        salesPerson.routes = sabianUser.routes;
        salesPerson.role = sabianUser.role;

        salesPerson.isAdmin = sabianUser.isAdmin;
        salesPerson.photoUriString = sabianUser.photoUriString;
        salesPerson.phone = sabianUser.phone;
        salesPerson.Token = sabianUser.Token;
        salesPerson.modules = sabianUser.modules;

        return salesPerson;
    }

    /**
     * Called with the chosen sales person and its position.
     */
    public interface OnSalesPersonSelectedListener {
        void onSalesPersonSelect(SalesPerson salesPerson, int position);
    }
}
