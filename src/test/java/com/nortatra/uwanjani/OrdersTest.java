/*
 * Drives the order view model end to end. setUp starts a fresh process, places the device and logs
 * the agent in, then waits for outlets so the tests can read outlets 2 and 3 from the cache. Each
 * test builds a one-line order for a cached outlet and posts it through the view model. post
 * watches the model's LiveData until the status reaches CREATED or ERROR. The online test checks
 * that the server's history grew by exactly that order. The offline test clears the network and
 * checks that the order was counted as an offline action while the server total stayed the same.
 */
package com.nortatra.uwanjani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.nortatra.uwanjani.helpers.UwanjaniAuditHelper;
import com.nortatra.uwanjani.helpers.UwanjaniHelper;
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper;
import com.nortatra.uwanjani.liveData.StateData;
import com.nortatra.uwanjani.structures.SabianOrder;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianProductOrder;
import com.nortatra.uwanjani.viewModels.OrderViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** An outlet's order, sent to the server or, without a network, kept for the offline sync. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
        FieldSteps.deviceAt(-1.2860, 36.8170);
        FieldSteps.waitForOutlets(driver.loggedIn("agent@demo.test", "agent123"));
    }

    /** The order the order tabs collect for an outlet: one line of 6 bottles of the 500ml juice. */
    private SabianOrder orderFor(SabianOutlet outlet) {
        SabianProductOrder line = new SabianProductOrder();
        line.setProductID(1).setSKUID(1).setOutlet(outlet);
        // The online test looks for this 6 as "Quantity":6 in the JSON the server received.
        line.quantity = 6;
        ArrayList<SabianProductOrder> lines = new ArrayList<>();
        lines.add(line);
        SabianOrder order = new SabianOrder().setOrderList(lines);
        order.outlet = outlet;
        order.PaymentMode = "Cash";
        return order;
    }

    private StateData.DataStatus post(SabianOrder order) {
        OrderViewModel model = new OrderViewModel(AppDriver.app());
        // A one-element array lets the observer lambda write the latest status, because a captured
        // local variable must be effectively final.
        StateData.DataStatus[] last = new StateData.DataStatus[1];
        // The observer is registered before post runs, so no status emitted during the post is
        // missed.
        model.getData().observeForever(d -> last[0] = d.getStatus());
        model.post(order, new HashMap<>());
        // The wait's result is ignored. If neither final status comes within 10000 ms, the method
        // returns whatever status was last seen, possibly null, and the caller's assertEquals
        // fails on that.
        AppDriver.waitUntil(10000, () -> last[0] == StateData.DataStatus.CREATED || last[0] == StateData.DataStatus.ERROR);
        return last[0];
    }

    @Test
    public void orderIsSentForTheOutlet() {
        SabianOutlet outlet = UwanjaniHelper.getOutletFromCache(AppDriver.app(), 2L);
        // The total is read before posting, so the check afterwards is relative and does not
        // depend on orders already on the server.
        int orders = FieldSteps.serverHistory().get("totalOrders").getAsInt();
        assertEquals(StateData.DataStatus.CREATED, post(orderFor(outlet)));
        assertEquals(orders + 1, FieldSteps.serverHistory().get("totalOrders").getAsInt());
        // The new order sits at index orders, just after the orders counted before. With 4 orders
        // before, get(4) is the fifth order, the one just posted.
        String sent = FieldSteps.serverHistory().get("orders").getAsJsonArray().get(orders).toString();
        // The whole sent order is the assertion message, so a failure shows what was actually
        // sent.
        assertTrue(sent, sent.contains("\"OutletID\":2") && sent.contains("\"Quantity\":6") && sent.contains("\"OrdersCount\":1"));
    }

    @Test
    public void orderWithoutNetworkIsKeptOffline() {
        SabianOutlet outlet = UwanjaniHelper.getOutletFromCache(AppDriver.app(), 3L);
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection while posting.
        shadowOf(cm).setActiveNetworkInfo(null);
        int orders = FieldSteps.serverHistory().get("totalOrders").getAsInt();
        // The outlet's offline Order actions are counted before posting, so the check below is
        // relative.
        long before = UwanjaniOfflineHelper.getOfflineActionCount("Order", outlet);

        // Offline, the caller still gets CREATED, the same status as a sent order.
        assertEquals(StateData.DataStatus.CREATED, post(orderFor(outlet)));
        assertEquals(before + 1, UwanjaniOfflineHelper.getOfflineActionCount("Order", outlet));
        // The outlet is read from the cache again, so the check sees the cached state after the
        // post and not the object built before it.
        assertTrue(UwanjaniAuditHelper.isOrderDoneToday(UwanjaniHelper.getOutletFromCache(AppDriver.app(), 3L)));
        // An unchanged server total shows that the order did not reach the server.
        assertEquals(orders, FieldSteps.serverHistory().get("totalOrders").getAsInt());
    }
}
