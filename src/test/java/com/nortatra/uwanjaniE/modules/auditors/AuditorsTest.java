package com.nortatra.uwanjaniE.modules.auditors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.nortatra.uwanjani.AppDriver;
import static com.nortatra.uwanjani.AppDriver.click;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: the auditor's stock take of a warehouse and a factory. */
@RunWith(RobolectricTestRunner.class)
public class AuditorsTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.useServer();
        AppDriver.freshProcess();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACTIVITY_RECOGNITION,
                Manifest.permission.CAMERA);

    }

    /** Scrolls the list until a row shows the text, and taps it. */
    static void tapRow(Activity a, androidx.recyclerview.widget.RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppDriver.waitUntil(300, () -> false);
            for (android.widget.TextView t : AppDriver.views(list, android.widget.TextView.class))
                if (text.contentEquals(t.getText())) { click(a, text); return; }
        }
        throw new AssertionError("no row " + text + "\n" + AppDriver.describe(a));
    }

    @Test
    public void explore() {
        Activity home = driver.loggedIn("auditor@demo.test", "auditor123");
        AppDriver.waitUntil(5000, () -> false);
        com.dorbevan.utilities.SabianUtilities.setIsLogActive(true);
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> { System.out.println("UNCAUGHT-MAIN " + t.getName()); e.printStackTrace(System.out); });
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("UNCAUGHT " + t.getName()); e.printStackTrace(System.out); });
        click(home, "Stock take and adjustments");
        Activity main = driver.follow(10000);
        assertNotNull(main);
        AppDriver.waitUntil(3000, () -> false);
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(com.nortatra.uwanjani.R.id.rcl_EntAuditorWarehouseList);
        tapRow(main, list, "Nairobi Central Depot");
        Activity wh = driver.follow(10000);
        AppDriver.waitUntil(5000, () -> false);
        System.out.println(AppDriver.describe(wh));
        System.out.println("TOAST " + AppDriver.lastToast());
        try {
            java.lang.reflect.Field f = com.nortatra.uwanjaniE.activities.EnterpriseActivity.class.getDeclaredField("productsViewModel");
            f.setAccessible(true);
            com.nortatra.uwanjaniE.viewModels.EProductsViewModel vm = (com.nortatra.uwanjaniE.viewModels.EProductsViewModel) f.get(wh);
            Object st = vm.getData().getValue();
            System.out.println("STATE " + (st == null ? null : ((com.nortatra.uwanjani.liveData.StateData<?>) st).getStatus()));
            Object ast = new androidx.lifecycle.ViewModelProvider((androidx.activity.ComponentActivity) wh).get(com.nortatra.uwanjaniE.modules.auditors.viewModels.AuditorStockViewModel.class).getData().getValue();
            System.out.println("AST " + (ast == null ? null : ((com.nortatra.uwanjani.liveData.StateData<?>) ast).getStatus() + " " + ((com.nortatra.uwanjani.liveData.StateData<?>) ast).getResponse()));
            for (androidx.recyclerview.widget.RecyclerView r : AppDriver.views(wh.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class))
                System.out.println("RV " + r.getAdapter() + " " + (r.getAdapter() == null ? -1 : r.getAdapter().getItemCount()) + " h=" + r.getHeight() + " children=" + r.getChildCount() + " vis=" + r.isShown());
            com.nortatra.uwanjaniE.modules.auditors.viewModels.AuditorStockViewModel avm = new androidx.lifecycle.ViewModelProvider((androidx.activity.ComponentActivity) wh).get(com.nortatra.uwanjaniE.modules.auditors.viewModels.AuditorStockViewModel.class);
            System.out.println("CONTENT " + avm.getContent().getValue() + " stock=" + avm.getStock().getValue());
            java.lang.reflect.Field sf = com.nortatra.uwanjaniE.viewModels.ProductStockViewModel.class.getDeclaredField("_stock");
            sf.setAccessible(true);
            System.out.println("_STOCK " + sf.get(avm));
            kotlinx.coroutines.Job scopeJob = (kotlinx.coroutines.Job) androidx.lifecycle.ViewModelKt.getViewModelScope(avm).getCoroutineContext().get(kotlinx.coroutines.Job.Key);
            System.out.println("SCOPE " + scopeJob);
            avm.init((java.util.List) sf.get(avm));
            AppDriver.waitUntil(2000, () -> false);
            System.out.println("CONTENT2 " + avm.getContent().getValue());
            kotlin.sequences.SequencesKt.forEach(scopeJob.getChildren(), c -> { System.out.println("CHILD " + c); return kotlin.Unit.INSTANCE; });
            for (String n : new String[]{"_content", "_allContent", "_selectedStock"}) {
                java.lang.reflect.Field cf = com.nortatra.uwanjaniE.viewModels.ProductStockViewModel.class.getDeclaredField(n);
                cf.setAccessible(true);
                System.out.println(n + " " + cf.get(avm));
            }
            for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                String trace = java.util.Arrays.toString(t.getValue());
                if (trace.contains("nortatra") || trace.contains("dorbevan")) System.out.println("THREAD " + t.getKey().getName() + " " + trace.replace(", ", "\n   "));
            }
            System.out.println("WH " + ((com.nortatra.uwanjaniE.modules.factory.activities.warehouse.WarehouseActivity) wh).getWarehouse());
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
