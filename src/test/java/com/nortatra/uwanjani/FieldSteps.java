package com.nortatra.uwanjani;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.helpers.NortatraLocationHelper;
import com.nortatra.uwanjani.structures.SabianOutlet;

import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Steps a field agent takes on Home and its screens, shared by the outlet, audit and report tests. */
final class FieldSteps {
    private FieldSteps() {
    }

    /** The device's location as the app stores it from its location service. */
    static void deviceAt(double latitude, double longitude) {
        NortatraLocationHelper.storeCurrentCoordinatesAsync(AppDriver.app(), latitude, longitude);
        assertTrue("location not stored", AppDriver.waitUntil(5000, () -> {
            Map<String, Double> c = NortatraLocationHelper.getCurrentCoordinates(AppDriver.app(), true);
            return c != null && c.get("latitude") == latitude && c.get("longitude") == longitude;
        }));
    }

    /** Waits until Home's outlet list has been loaded from the server. */
    static void waitForOutlets(Activity home) {
        tapOutletAction(home, "Mama Njeri Shop", 0);
    }

    /** Taps the row of Home's outlet list that shows the outlet's name. */
    static void tapOutlet(Activity home, String name) {
        tapOutletAction(home, name, R.id.rll_EntHolderSalesCustomerContainer);
    }

    /** Taps the view with this id on the row of Home's outlet list that shows the outlet's name. */
    static void tapOutletAction(Activity home, String name, int action) {
        RecyclerView list = home.findViewById(R.id.rcl_HomeContentList);
        if (list == null) throw new AssertionError("no outlet list: " + AppDriver.lastToast() + "\n" + AppDriver.describe(home)
                + (ShadowDialog.getLatestDialog() == null ? "" : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())));
        View[] row = new View[1];
        assertTrue("outlet " + name + " not listed:\n" + AppDriver.describe(home), AppDriver.waitUntil(15000, () -> {
            java.util.List<?> items = ((androidx.recyclerview.widget.ListAdapter<?, ?>) list.getAdapter()).getCurrentList();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof SabianOutlet && name.equals(((SabianOutlet) items.get(i)).name)) {
                    list.scrollToPosition(i);
                }
            }
            for (TextView t : AppDriver.views(list, TextView.class)) {
                if (name.contentEquals(t.getText())) {
                    row[0] = containerOf(t);
                    return row[0] != null;
                }
            }
            return false;
        }));
        if (action == 0) return;
        View target = row[0].getId() == action ? row[0] : ((View) row[0].getParent()).findViewById(action);
        if (!target.performClick()) throw new AssertionError("row of " + name + " takes no tap");
    }

    private static View containerOf(View v) {
        while (v != null && v.getId() != R.id.rll_EntHolderSalesCustomerContainer) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    static Button button(View root, String text) {
        for (Button b : AppDriver.views(root, Button.class)) {
            if (text.contentEquals(b.getText()) && b.isShown()) return b;
        }
        throw new AssertionError("no button " + text);
    }

    /** The dialog shown last, once it is showing. */
    static Dialog dialog() {
        AppDriver.waitUntil(3000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", d != null && d.isShowing());
        return d;
    }

    /** What the server holds for the logged-in user (its history read, as the app's report screen reads it). */
    static com.google.gson.JsonObject serverHistory() {
        String token = com.nortatra.uwanjani.helpers.NortatraHelper.getCurrentUser().Token;
        try {
            java.net.URL url = new java.net.URL(System.getProperty("uwanjani.server") + "/uwanjani/api/v1/report?apiToken=" + token);
            try (java.io.InputStream in = url.openStream()) {
                String body = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                return com.google.gson.JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("report");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the dialog shown last, for failure messages. */
    static String lastDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "no dialog" : (d.isShowing() ? "" : "(closed) ") + texts(d.getWindow().getDecorView());
    }

    static String texts(View root) {
        StringBuilder out = new StringBuilder();
        for (TextView t : AppDriver.views(root, TextView.class)) out.append(t.getText()).append('\n');
        return out.toString();
    }
}
