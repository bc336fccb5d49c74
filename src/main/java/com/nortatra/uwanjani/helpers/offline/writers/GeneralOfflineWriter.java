/*
 * Gathers pending offline actions into a map of named record arrays for sync. The keys are
 * currentUser, outlets, checkins, audits, orders, checkouts, regionCheckOuts and eods. write must
 * initialise UwanjaniOfflineHelper before reading anything. Each action type is then read with
 * getOfflineActionData. Where records keep media locally, that media is read back as Base64 and
 * attached to the record before the array goes into the map.
 */
package com.nortatra.uwanjani.helpers.offline.writers;

import android.content.Context;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper;
import com.nortatra.uwanjani.structures.SabianAttendance;
import com.nortatra.uwanjani.structures.SabianAudit;
import com.nortatra.uwanjani.structures.SabianBase;
import com.nortatra.uwanjani.structures.SabianEODReport;
import com.nortatra.uwanjani.structures.SabianOrder;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianRegionAttendance;
import com.nortatra.uwanjani.structures.SabianUser;

import java.util.HashMap;
import java.util.Map;

public class GeneralOfflineWriter implements IOfflineWriter {

    @Override
    public Map<String, SabianBase[]> write(Context context) {

        // Keys are fixed strings, and each key maps to the array for one action type.
        Map<String, SabianBase[]> writes = new HashMap<>();

        SabianUtilities.WriteLog("Writing sync data");

        //init base offline helper that shall be used to get offline data
        UwanjaniOfflineHelper.init(context);

        // A failure to read the current user is logged and skipped so the remaining data is still
        // gathered, and a null user leaves the key out.
        try {
            SabianUser currentUser = NortatraHelper.getCurrentUser(context);
            if(currentUser != null) {
                writes.put("currentUser", new SabianBase[]{currentUser.shallowClone()});
            }
        } catch (Exception e) {
            SabianUtilities.WriteLog("Could not write current user " + e.getMessage());
            e.printStackTrace();
        }

        //pick new outlet items
        SabianOutlet[] outlets = UwanjaniOfflineHelper
                .getOfflineActionData(
                        "NewOutlet",
                        null,
                        SabianOutlet[].class);

        // Only outlets whose media yields a Base64 string get an image set; the others are stored
        // unchanged.
        for (SabianOutlet outlet : outlets) {
            String imageBase64 = outlet.getBase64ImageFromMedia();
            if (imageBase64 != null) {
                outlet.setImage(imageBase64);
            }
        }

        writes.put("outlets", outlets);

        //Picking checkins
        SabianAttendance[] attendances = UwanjaniOfflineHelper.getOfflineActionData(
                "CheckIn",
                null,
                SabianAttendance[].class
        );


        // Each check-in with local media gets its photo as Base64, and the others are left as they
        // are.
        for (SabianAttendance attendance : attendances) {
            String photo = attendance.getBase64ImageFromMedia();
            if (photo != null) {
                attendance.setPhoto(
                        photo
                );
            }
        }

        writes.put("checkins", attendances);

        //Picking audits
        SabianAudit[] audits = UwanjaniOfflineHelper.getOfflineActionData(
                "Audit",
                null,
                SabianAudit[].class
        );

        writes.put("audits", audits);

        //pick orders
        SabianOrder[] orders = UwanjaniOfflineHelper.getOfflineActionData(
                "Order",
                null,
                SabianOrder[].class
        );

        // Orders take an array of Base64 images read from their market information media,
        // replacing the images only when one was found.
        for (SabianOrder order : orders) {
            String[] imageBase64 = order.getMarketInfoBase64ImageCollectionFromMedia();
            if (imageBase64 != null) {
                order.setImages(imageBase64);
            }
        }

        writes.put("orders", orders);

        //pick check out attendance items
        attendances = UwanjaniOfflineHelper.getOfflineActionData(
                "CheckOut",
                null,
                SabianAttendance[].class
        );

        for (SabianAttendance attendance : attendances) {
            String photo = attendance.getBase64ImageFromMedia();
            if (photo != null) {
                attendance.setPhoto(
                        photo
                );
            }
        }

        writes.put("checkouts", attendances);

        //pick region check out attendance
        SabianRegionAttendance[] regionAttendances = UwanjaniOfflineHelper.getOfflineActionData(
                "RegionCheckOut",
                null,
                SabianRegionAttendance[].class
        );

        // Region check-outs are stored without any media lookup.
        writes.put("regionCheckOuts", regionAttendances);

        //pick EOD Reports
        SabianEODReport[] reports = UwanjaniOfflineHelper.getOfflineActionData(
                "EndOfDayReport",
                null,
                SabianEODReport[].class
        );

        for (SabianEODReport report : reports) {
            String[] imageBase64 = report.getBase64ImageCollectionFromMedia();

            if (imageBase64 != null) {
                // Photos becomes a JSON array string, so two images "a" and "b" give ["a","b"].
                report.Photos = SabianUtilities.GetStandardGson().toJson(imageBase64);
            }
        }

        writes.put("eods", reports);

        return writes;
    }
}
