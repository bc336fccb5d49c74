/*
 * Feeds a decoded EAN-13 result straight into BarcodeScannerActivity.handleResult, bypassing the
 * camera, and answers the prompt that follows. Choosing to use the code finishes the scanner with
 * RESULT_OK and the code in the result intent, while retrying leaves it open.
 */
package com.nortatra.uwanjaniE.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.nortatra.uwanjani.AppDriver;
import com.nortatra.uwanjani.UiSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The barcode scanner hands a decoded code back to the screen that asked for it. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
    }

    private BarcodeScannerActivity scanner() {
        // The scanner is opened only after an agent has logged in.
        driver.loggedIn("agent@demo.test", "agent123");
        return (BarcodeScannerActivity) driver.start(new Intent(AppDriver.app(), BarcodeScannerActivity.class));
    }

    @Test
    public void usingAScannedCodeReturnsIt() {
        BarcodeScannerActivity scanner = scanner();
        // The Result carries only the text and the format; the raw bytes and result points are
        // null.
        scanner.handleResult(new Result("6161100000012", null, null, BarcodeFormat.EAN_13));

        UiSteps.answer("Use Code");
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The code comes back under INTENT_BARCODE_KEY exactly as it was decoded.
        assertEquals("6161100000012", shadowOf(scanner).getResultIntent().getStringExtra(BarcodeScannerActivity.INTENT_BARCODE_KEY));
    }

    @Test
    public void retryKeepsScanning() {
        BarcodeScannerActivity scanner = scanner();
        scanner.handleResult(new Result("6161100000029", null, null, BarcodeFormat.EAN_13));

        UiSteps.answer("Retry");
        assertTrue(!scanner.isFinishing());
    }
}
