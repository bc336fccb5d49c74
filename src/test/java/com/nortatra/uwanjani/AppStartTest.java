/*
 * Runs the app under Robolectric against the server replacement and checks where each demo account
 * lands after log in: a plain agent on Home, an admin on AdminHomeActivity, a sales user on the
 * enterprise Home. Each test starts from AppDriver.freshProcess, opens the launcher activity,
 * follows it to LoginActivity, fills the form and follows the next started activity. A wrong
 * password must leave no new screen and no logged-in user, and the Volley network threads must
 * stay within one queue's worth.
 */
package com.nortatra.uwanjani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nortatra.uwanjani.admin.AdminHomeActivity;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.features.UserFeatureHelper;
import com.nortatra.uwanjani.operations.NortatraApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start, log in for each kind of user, a refused password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own driver and its own
     * list of started activities.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
    }

    private Activity loginScreen() {
        assertTrue(AppDriver.app() instanceof NortatraApplication);
        Activity launcher = driver.launch();
        assertEquals(Launcher.class, launcher.getClass());
        // follow runs the main looper for up to 15 s, catching the activity the Launcher asks to
        // start and building it; null means none was started.
        Activity login = driver.follow(15000);
        assertNotNull("the Launcher opens no screen", login);
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    @Test
    public void plainUserLogsInToHome() {
        Activity login = loginScreen();
        AppDriver.logIn(login, "agent@demo.test", "agent123");
        Activity home = driver.follow(15000);
        assertNotNull("no screen after log in: " + AppDriver.lastToast(), home);
        assertEquals(Home.class, home.getClass());
        assertTrue(NortatraHelper.isUserLoggedIn());
        // The user's stored features do not include the enterprise one.
        assertFalse(UserFeatureHelper.isModuleActive(UserFeatureHelper.FEATURE_ENTERPRISE));
    }

    @Test
    public void requestsShareOneVolleyQueue() {
        Activity login = loginScreen();
        AppDriver.logIn(login, "agent@demo.test", "agent123");
        assertNotNull(driver.follow(15000));
        long dispatchers = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
        // A Volley RequestQueue starts four NetworkDispatcher threads by default, so more than
        // four live ones across the JVM would mean a second queue was created.
        assertTrue("network dispatcher threads: " + dispatchers, dispatchers <= 4);
    }

    @Test
    public void adminLogsInToAdminHome() {
        Activity login = loginScreen();
        AppDriver.logIn(login, "admin@demo.test", "admin123");
        Activity home = driver.follow(15000);
        assertNotNull("no screen after log in: " + AppDriver.lastToast(), home);
        assertEquals(AdminHomeActivity.class, home.getClass());
    }

    @Test
    public void enterpriseUserLogsInToEnterpriseHome() {
        Activity login = loginScreen();
        AppDriver.logIn(login, "sales@demo.test", "sales123");
        Activity home = driver.follow(15000);
        assertNotNull("no screen after log in: " + AppDriver.lastToast(), home);
        // Compared by name because this Home lives in a different package from the Home class the
        // plain-user test imports.
        assertEquals("com.nortatra.uwanjaniE.activities.Home", home.getClass().getName());
        assertTrue(UserFeatureHelper.isModuleActive(UserFeatureHelper.FEATURE_ENTERPRISE));
    }

    @Test
    public void wrongPasswordIsRefusedAndStays() {
        Activity login = loginScreen();
        AppDriver.logIn(login, "agent@demo.test", "not-the-password");
        AppDriver.waitUntil(5000, () -> !AppDriver.lastToast().isEmpty());
        // Once the refusal toast is up, one more second with no activity started shows the app
        // stayed on LoginActivity.
        assertNull(driver.follow(1000));
        assertTrue(AppDriver.lastToast(), !AppDriver.lastToast().isEmpty());
        assertTrue(!NortatraHelper.isUserLoggedIn());
    }
}
