/*
 * Full-screen barcode scanner that returns the scanned text to its caller. onCreate builds a
 * ZXingScannerView, configures it and adds it to the layout. onResume attaches this activity as
 * the result handler and starts the camera, and onPause stops it. Each scan opens a modal:
 * accepting returns the code and timestamp through setResult and finishes, while retrying resumes
 * the preview. The menu toggles the flash, and the flash field keeps the icon and the scanner in
 * step.
 */
package com.nortatra.uwanjaniE.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity

import me.dm7.barcodescanner.zxing.ZXingScannerView

class BarcodeScannerActivity : SabianActivity(), ZXingScannerView.ResultHandler {

    private lateinit var scannerView: ZXingScannerView
    /**
     * Starts on, so the scanner is created with the flash lit and the menu shows the on icon.
     */
    private var flash : Boolean = true
    private var flashMenuItem : MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_scanner_activity)
        initMenu()
        scannerView = ZXingScannerView(this)
        initScannerSettings()
        val layout = findViewById<FrameLayout>(R.id.frl_FactoryScanner)
        layout.addView(scannerView)
    }

    private fun initScannerSettings(){
        scannerView.setAutoFocus(true)
        scannerView.flash = flash
        scannerView.setAspectTolerance(.5f)
        // Only EAN-13 and QR codes are decoded; other symbologies are ignored.
        val formats = ArrayList<BarcodeFormat>()
        formats.add(BarcodeFormat.EAN_13)
        formats.add(BarcodeFormat.QR_CODE)
        scannerView.setFormats(formats)

    }

    override fun onResume() {
        super.onResume()
        // The handler is set on every resume, before startCamera, so results keep arriving after
        // the activity returns from the background.
        scannerView.setResultHandler(this)
        scannerView.startCamera()
    }

    override fun onPause() {
        super.onPause()
        scannerView.stopCamera()
    }

    override fun handleResult(res: Result?) {


        // res is nullable, so a null result shows "Code : null" in the modal.
        SabianUtilities.DisplayModal(this,"Barcode Obtained","Code : " + res?.text,"Use Code","Retry",View.OnClickListener{ view ->

            scannerView.stopCamera()
            // Accepting stops the camera and returns the text and timestamp under the companion
            // keys with RESULT_OK.
            val i = Intent()
            i.putExtra(INTENT_BARCODE_KEY,res?.text)
            i.putExtra(INTENT_BARCODE_DATE_KEY,res?.timestamp)
            this.setResult(Activity.RESULT_OK,i)
            finish()
        },View.OnClickListener{ view ->

            scannerView.resumeCameraPreview(this)
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_scanner,menu)
        // The icon is picked from the current flash state, so it matches after the menu is
        // recreated.
        val drawable = VectorDrawableCompat.create(resources, if (flash) R.drawable.vc_flash_on_24dp else R.drawable.vc_flash_off_24dp,null)

        flashMenuItem = menu.findItem(R.id.action_factory_scanner_flash)
        flashMenuItem?.setIcon(drawable)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
       return when(item.itemId){
            R.id.action_factory_scanner_flash ->{
                // The field, the icon and scannerView.flash are changed together so all three stay
                // in step.
                if(flash){
                        flash = false
                        item.setIcon(VectorDrawableCompat.create(resources, R.drawable.vc_flash_off_24dp,null))
                } else{
                    flash = true
                    item.setIcon(VectorDrawableCompat.create(resources, R.drawable.vc_flash_on_24dp,null))

                }
                scannerView.flash = flash
               true
            } else -> super.onOptionsItemSelected(item)
        }
    }

    companion object{
        const val INTENT_CAPTURE_SCAN = 1000
        /**
         * Callers read the result intent with these keys: the scanned text under
         * INTENT_BARCODE_KEY and the scan timestamp under INTENT_BARCODE_DATE_KEY.
         */
        const val INTENT_BARCODE_KEY = "BarCode"
        const val INTENT_BARCODE_DATE_KEY = "BarCodeDate"
    }
}
