package com.nortatra.uwanjani;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app under Robolectric as Android does (the manifest's
 * application class, then its LAUNCHER activity, then each activity that the app starts), logs in
 * with -Duser and -Dpassword when given, and prints what each screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        AppDriver.freshProcess();
        AppDriver driver = new AppDriver();
        Activity screen = driver.launch();
        String user = System.getProperty("user", "agent@demo.test");
        String password = System.getProperty("password", "agent123");
        while (screen != null) {
            AppDriver.waitUntil(1000, () -> false);
            System.out.println(AppDriver.describe(screen));
            if (screen instanceof LoginActivity) AppDriver.logIn(screen, user, password);
            screen = driver.follow(15000);
        }
        System.out.println("last message: " + AppDriver.lastToast());
    }
}
