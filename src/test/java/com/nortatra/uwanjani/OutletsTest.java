/*
 * Exercises the outlet screens from a logged-in home activity. Each test places the device with
 * FieldSteps.deviceAt, logs in through the shared driver and taps through home, dialogs and the
 * activities that driver.follow returns. It then checks toasts, activity results and the server's
 * history, with counts taken before an action so the checks are relative. The map tests read the
 * map activities' private marker and circle fields by reflection, so those field names must match
 * the activities. One test turns the outlet geo-fence on in the settings object and turns it off
 * again in a finally block, so later tests see the seeded setting.
 */
package com.nortatra.uwanjani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.dorbevan.controls.SabianFloatLabel;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.nortatra.uwanjani.helpers.UwanjaniSettings;
import com.nortatra.uwanjani.maps.OutletMapActivity;
import com.nortatra.uwanjani.maps.RegionMapActivity;
import com.nortatra.uwanjani.maps.SelectMapActivity;
import com.nortatra.uwanjani.outlets.NewOutletActivity;
import com.nortatra.uwanjani.outlets.OutletAttendanceActivity;
import com.nortatra.uwanjani.outlets.SingleOutletActivity;
import com.nortatra.uwanjani.structures.SabianAppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Outlets (check in and out, add and update, one outlet's page, the outlet maps). */
@RunWith(RobolectricTestRunner.class)
public class OutletsTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Each test places the device itself after this, because the tests need different
        // positions: one outside the region, and one away from an outlet.
        AppDriver.freshProcess();
        // A spinner's selection reaches its listener after layout, as on Android (Robolectric
        // otherwise calls it at once without the selected view).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @Test
    public void checkInAndOutOfAnOutletFromHome() {
        FieldSteps.deviceAt(-1.2860, 36.8170);
        Activity home = driver.loggedIn("agent@demo.test", "agent123");
        // The server's check-in total before the check-in, so the +1 checked later is relative.
        int checkIns = FieldSteps.serverHistory().get("totalCheckIns").getAsInt();

        FieldSteps.tapOutlet(home, "Mama Njeri Shop");
        // follow waits up to 5000 ms for the next activity. A null result means nothing started,
        // and the message then includes what FieldSteps.lastDialog() reports.
        Activity outlet = driver.follow(5000);
        assertNotNull("the outlet's page did not open: " + FieldSteps.lastDialog(), outlet);
        assertEquals(SingleOutletActivity.class, outlet.getClass());

        // Check In is tapped twice. The outlet page's button opens a dialog, and that dialog's own
        // Check In button confirms.
        FieldSteps.button(outlet.getWindow().getDecorView(), "Check In").performClick();
        Dialog checkIn = FieldSteps.dialog();
        FieldSteps.button(checkIn.getWindow().getDecorView(), "Check In").performClick();
        // The last toast is the assertion message, so a timeout shows the message the app last
        // gave.
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, () -> AppDriver.lastToast().equals("Checked in")));
        assertEquals(checkIns + 1, FieldSteps.serverHistory().get("totalCheckIns").getAsInt());

        FieldSteps.button(outlet.getWindow().getDecorView(), "Check Out").performClick();
        Dialog checkOut = FieldSteps.dialog();
        FieldSteps.button(checkOut.getWindow().getDecorView(), "Check Out").performClick();
        // Check-out ends the outlet page, so the test waits for isFinishing rather than for a
        // toast.
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, outlet::isFinishing));
        ShadowActivity shadow = shadowOf(outlet);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result intent carries the checked-out outlet's id, 1 here. The -1 default would show
        // that the extra was missing.
        assertEquals(1L, shadow.getResultIntent().getLongExtra(OutletAttendanceActivity.INTENT_OUTLET_ID_CHECKED_OUT, -1));
    }

    @Test
    public void newOutletFromHomeIsAddedThenUpdatedFromTheList() {
        FieldSteps.deviceAt(-1.2860, 36.8170);
        Activity home = driver.loggedIn("agent@demo.test", "agent123");
        int outlets = FieldSteps.serverHistory().get("totalOutlets").getAsInt();

        home.findViewById(R.id.btn_HomeContentAdd).performClick();
        Activity form = driver.follow(5000);
        assertNotNull("the new-outlet form did not open:\n" + AppDriver.lastToast(), form);
        assertEquals(NewOutletActivity.class, form.getClass());

        // A name is required: nothing is sent without one.
        form.findViewById(R.id.btn_AssignOutletButton).performClick();
        // The form checks its required fields in order before anything is sent, so the message is
        // there without waiting.
        assertEquals("Please fill in outlet name", AppDriver.lastToast());

        ((SabianFloatLabel) form.findViewById(R.id.sfl_OutletName)).setText("Kona Kiosk");
        form.findViewById(R.id.btn_AssignOutletButton).performClick();
        // Once a name is set, the next missing field is reported: the contact person.
        assertEquals("Please fill in contact person", AppDriver.lastToast());
        ((SabianFloatLabel) form.findViewById(R.id.sfl_AssignOutletContactName)).setText("Wanjiku");
        ((SabianFloatLabel) form.findViewById(R.id.sfl_AssignOutletMobileNumber)).setText("0722000111");
        // With name, contact and mobile number set, the form sends the outlet and finishes with
        // RESULT_OK.
        form.findViewById(R.id.btn_AssignOutletButton).performClick();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000, form::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(outlets + 1, FieldSteps.serverHistory().get("totalOutlets").getAsInt());

        // Home puts the new outlet in its list; its edit action updates it on the server.
        ((Home) home).onActivityResult(1002, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // This tap relies on the onActivityResult call above having put the new outlet into home's
        // list.
        FieldSteps.tapOutletAction(home, "Kona Kiosk", R.id.btn_EntHolderSalesCustomerEdit);
        Dialog edit = FieldSteps.dialog();
        ((SabianFloatLabel) edit.findViewById(R.id.sfl_ModalEditOutletName)).setText("Kona Kiosk Two");
        edit.findViewById(R.id.btn_ModalEditOutletUpdate).performClick();
        assertTrue(AppDriver.lastToast(), AppDriver.waitUntil(10000,
                () -> AppDriver.lastToast().equals("Customer updated successfully")));
        // The server's stored outlets are checked as JSON text for the renamed outlet.
        assertTrue(FieldSteps.serverHistory().get("outlets").toString().contains("Kona Kiosk Two"));
    }

    @Test
    public void outletsDoNotOpenOutsideTheRegion() {
        // A position away from the one the other tests use. Tapping an outlet from here gives an
        // "Out of" dialog instead of the outlet page.
        FieldSteps.deviceAt(0.5143, 35.2698);
        Activity home = driver.loggedIn("agent@demo.test", "agent123");
        FieldSteps.tapOutlet(home, "Mama Njeri Shop");
        assertTrue(FieldSteps.texts(FieldSteps.dialog().getWindow().getDecorView()).contains("Out of"));
        // A null result from follow within 1000 ms shows that no outlet page started.
        assertNull(driver.follow(1000));
    }

    @Test
    public void outletLocationIsPickedOnTheMap() {
        FieldSteps.deviceAt(-1.2860, 36.8170);
        Activity home = driver.loggedIn("agent@demo.test", "agent123");
        home.findViewById(R.id.btn_HomeContentAdd).performClick();
        Activity form = driver.follow(5000);
        // The map row of the new-outlet form opens the location picker.
        form.findViewById(R.id.ll_AssignOutletMap).performClick();
        Activity map = driver.follow(5000);
        assertEquals(SelectMapActivity.class, map.getClass());
        // Saving without moving the map returns the position set by deviceAt, as the two checks
        // below confirm to within 1e-6.
        FieldSteps.button(map.getWindow().getDecorView(), "Save Location").performClick();
        assertTrue(map.isFinishing());
        android.content.Intent picked = shadowOf(map).getResultIntent();
        assertEquals(-1.2860, picked.getDoubleExtra(SelectMapActivity.INTENT_MAP_LATITUDE, 0), 1e-6);
        assertEquals(36.8170, picked.getDoubleExtra(SelectMapActivity.INTENT_MAP_LONGITUDE, 0), 1e-6);
    }

    @Test
    public void mapKeepsTheLocationNameItIsOpenedWith() {
        FieldSteps.deviceAt(-1.2860, 36.8170);
        driver.loggedIn("agent@demo.test", "agent123");
        // The picker is started directly with an intent, so the test sets the coordinates and
        // location name it opens with.
        Activity map = driver.start(new android.content.Intent(AppDriver.app(), SelectMapActivity.class)
                .putExtra(SelectMapActivity.INTENT_MAP_LATITUDE, -1.2870).putExtra(SelectMapActivity.INTENT_MAP_LONGITUDE, 36.8180)
                .putExtra(SelectMapActivity.INTENT_MAP_LOCATION, "Tom Mboya Street"));
        // The condition never holds, so this just lets the map activity run for the full 2000 ms
        // before saving.
        AppDriver.waitUntil(2000, () -> false);
        FieldSteps.button(map.getWindow().getDecorView(), "Save Location").performClick();
        // The location name given on opening comes back unchanged in the result.
        assertEquals("Tom Mboya Street", shadowOf(map).getResultIntent().getStringExtra(SelectMapActivity.INTENT_MAP_LOCATION));
    }

    @Test
    public void regionMapOpensFromTheDrawer() {
        FieldSteps.deviceAt(-1.2860, 36.8170);
        Activity home = driver.loggedIn("agent@demo.test", "agent123");
        UiSteps.drawer(home, "Region map");
        Activity map = driver.follow(5000);
        assertNotNull(map);
        assertEquals(RegionMapActivity.class, map.getClass());
        assertTrue(!map.isFinishing());
        // The user's marker and the region's cover around its centre.
        AppDriver.waitUntil(1000, () -> ReflectionHelpers.getField(map, "mapMarker") != null);
        // The user's marker sits at the device latitude passed to deviceAt.
        assertEquals(-1.2860, ((Marker) ReflectionHelpers.getField(map, "mapMarker")).getPosition().latitude, 1e-6);
        Circle region = ReflectionHelpers.getField(map, "mCircle");
        // The region circle is checked at a latitude different from the device's, so it is not
        // drawn around the user's position.
        assertEquals(-1.2864, region.getCenter().latitude, 1e-6);
        assertTrue(region.getRadius() > 0);
    }

    @Test
    public void outletOutsideItsGeoFenceOffersItsLocationOnTheMap() {
        // A device position away from the outlet's own, so with the geo-fence on the agent is
        // outside it.
        FieldSteps.deviceAt(-1.2950, 36.8180);
        Activity home = driver.loggedIn("agent@demo.test", "agent123");
        FieldSteps.waitForOutlets(home);
        // A company with its outlets' geo-fence on (the seeded one has it off).
        SabianAppSettings settings = UwanjaniSettings.getSettings(home, false);
        // The flag is put back to false in the finally block even when an assertion fails.
        settings.outlet.isGeoFenceActive = true;
        try {
            FieldSteps.tapOutlet(home, "City Supermarket");
            assertTrue(FieldSteps.lastDialog(), FieldSteps.texts(FieldSteps.dialog().getWindow().getDecorView()).contains("City Supermarket"));
            // Only the dialog naming the outlet shows; the outlet page does not open within 500
            // ms.
            assertNull(driver.follow(500));
            // The dialog's Options button opens a list modal, and its View Customer Location entry
            // opens the outlet map.
            UiSteps.answer("Options");
            UiSteps.pick("View Customer Location");
            Activity map = driver.follow(5000);
            assertEquals(OutletMapActivity.class, map.getClass());
            AppDriver.waitUntil(1000, () -> ReflectionHelpers.getField(map, "regionMarker") != null);
            Marker outlet = ReflectionHelpers.getField(map, "regionMarker");
            assertEquals("City Supermarket is here", outlet.getTitle());
            // The outlet marker sits at the outlet's latitude, -1.287, while the user marker below
            // stays at the device's -1.2950.
            assertEquals(-1.287, outlet.getPosition().latitude, 1e-6);
            Marker me = ReflectionHelpers.getField(map, "mapMarker");
            assertEquals(-1.2950, me.getPosition().latitude, 1e-6);
            // The fence circle has a radius of 100; Circle.getRadius gives metres.
            assertEquals(100, ((Circle) ReflectionHelpers.getField(map, "circle")).getRadius(), 1e-6);
            // Tapping the button that centres on the user opens the user marker's info window.
            map.findViewById(R.id.btn_MeArea).performClick();
            assertTrue(me.isInfoWindowShown());
        } finally {
            settings.outlet.isGeoFenceActive = false;
        }
    }
}
