/*
 * Checks how a screen takes a photo through PhotoActivity.takePicture: the camera is launched for
 * a result with a FileProvider uri, and the camera's answer decides whether the callback gets a
 * file. Each test drains the activities already started for a result after log in and calls
 * takePicture with its own request code. It then inspects or answers the next started intent
 * through the shadow activity. setUp empties FileProvider's static path cache after
 * AppDriver.freshProcess.
 */
package com.nortatra.uwanjani.utilities.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjani.helpers.NortatraSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Taking a photo from a screen of the app (every screen is a PhotoActivity). */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
        // FileProvider keeps each authority's paths for the life of the process; Robolectric gives
        // every test new app folders in the same process.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private, so access is forced; it is read with a null receiver because the
        // cache is static, and emptying it makes the provider build its paths again from this
        // test's folders.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void cameraPhotoReachesTheScreen() {
        PhotoActivity home = (PhotoActivity) driver.loggedIn("agent@demo.test", "agent123");
        while (shadowOf(home).getNextStartedActivityForResult() != null) ;
        // A one-element array lets the lambda hand the file out, since a lambda may only capture
        // effectively final locals; the callback returns kotlin.Unit because takePicture takes a
        // Kotlin function.
        File[] taken = new File[1];
        home.takePicture(77, (uri, file) -> {
            taken[0] = file;
            return kotlin.Unit.INSTANCE;
        });

        // The camera request is the first activity started for a result after the drain above.
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.nortatra.uwanjani.provider", target.getAuthority());

        // The camera app answers OK once it has written the picture behind the uri.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        assertNotNull(taken[0]);
        // The file passed on lies in the app's photos directory and has a .jpg name; its path
        // serves as the failure message.
        assertTrue(taken[0].getPath(), taken[0].getPath().startsWith(NortatraSystem.getPhotosDirectory(home)));
        assertTrue(taken[0].getName().endsWith(".jpg"));
    }

    @Test
    public void cancelledCameraGivesNoPhoto() {
        PhotoActivity home = (PhotoActivity) driver.loggedIn("agent@demo.test", "agent123");
        while (shadowOf(home).getNextStartedActivityForResult() != null) ;
        File[] taken = new File[1];
        home.takePicture(78, (uri, file) -> {
            taken[0] = file;
            return kotlin.Unit.INSTANCE;
        });
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;

        // A cancelled result must leave the callback uncalled, so taken[0] stays null.
        shadowOf(home).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(taken[0]);
    }

    @Test
    public void withoutCameraPermissionItAsksFirst() {
        PhotoActivity home = (PhotoActivity) driver.loggedIn("agent@demo.test", "agent123");
        // Camera permission is denied after log in, so the denial is met by the check takePicture
        // makes.
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.CAMERA);
        while (shadowOf(home).getNextStartedActivityForResult() != null) ;
        home.takePicture(79, (uri, file) -> kotlin.Unit.INSTANCE);
        // The screen asks for the camera and opens no camera.
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        // The permission request goes out as an activity started for a result with this action,
        // and no camera intent follows it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.getAction());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }
}
