/*
 * Lets a subclassed activity take a photo with the camera or pick existing images, then hands the
 * result to a caller-supplied callback from onActivityResult. takePicture creates a timestamped
 * file, exposes it through a FileProvider URI, grants camera apps access and starts capture.
 * choosePicture configures the image picker library and stores one handler for its result. Both
 * methods check permissions first; if one is missing they request it and return without launching,
 * so the caller must call again after it is granted. When camera permission is refused,
 * onRequestPermissionsResult offers to open the app's settings screen.
 */
package com.nortatra.uwanjani.utilities.activities

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.esafirm.imagepicker.features.ImagePicker
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.operations.NortatraPermissions
import com.nortatra.uwanjani.utilities.scopes.SabianScopeActivity
import org.joda.time.DateTime
import java.io.File

abstract class PhotoActivity : SabianScopeActivity() {

    /**
     * These fields hold only the latest capture. A second takePicture before the first result
     * arrives replaces them for both requests.
     */
    private var pictureActionUri: Uri? = null
    private var pictureActionImageFile: File? = null

    /**
     * Callbacks are keyed by request code and never removed. Every later RESULT_OK carrying that
     * code calls the stored callback again.
     */
    private val pictureActions = HashMap<Int, (imageUri: Uri, imageFile: File) -> Unit>()

    /**
     * There is a single slot for this handler, so each choosePicture call replaces the previous
     * handler.
     */
    private var chooseImageActionHandler: ((imageUris: ArrayList<Uri>) -> Unit)? = null
    private var chooseImageWithMultiple = false

    fun takePicture(
        resCode: Int,
        picAction: (imageUri: Uri, imageFile: File) -> Unit
    ) {

        val permissionManager = NortatraPermissions(this)

        // Nothing is stored before this return, so a denied or pending permission leaves the
        // earlier capture state untouched.
        if (!permissionManager.checkPermissionForCamera()) {
            permissionManager.requestPermissionForCamera()
            return
        }

        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // The directory string is joined directly to the timestamp, so it must end with a
        // separator. The pattern gives millisecond precision, which keeps names distinct between
        // calls.
        val chosenFile = File(
            "${NortatraSystem.getPhotosDirectory(
                applicationContext
            )}${DateTime.now().toString("yyyy-MM-dd-HHmmssSSS")}.jpg"
        )
        pictureActionImageFile = chosenFile

        // This authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws.
        val mImageUri = FileProvider.getUriForFile(
            this, "com.nortatra.uwanjani.provider", chosenFile
        )
        pictureActionUri = mImageUri

        val resInfoList = packageManager.queryIntentActivities(
            cameraIntent, PackageManager.MATCH_DEFAULT_ONLY
        )

        // The app that will handle the capture is not known in advance, so every activity that can
        // handle it gets read and write access to the URI.
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName

            grantUriPermission(
                packageName,
                mImageUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri)
        // On these older versions, the grant flags on the intent reach the camera app only through
        // data or clip data. EXTRA_OUTPUT alone does not carry them.
        if (Build.VERSION.SDK_INT <= 21) {
            if (Build.VERSION.SDK_INT >= 16) {
                cameraIntent.clipData = ClipData.newRawUri("", mImageUri)
            }
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // The callback is stored before launching so that onActivityResult can look it up by
        // request code.
        pictureActions[resCode] = picAction

        startActivityForResult(cameraIntent, resCode)
    }

    @JvmOverloads
    fun choosePicture(
        picAction: (imageUris: ArrayList<Uri>) -> Unit,
        allowMultiple: Boolean = false,
        maximumPhotos: Int = 10,
        title: String = "Select Photo(s)"
    ) {

        val permissionManager = NortatraPermissions(this)

        // Each check can trigger at most one request per call. With neither permission granted,
        // the storage request waits for a later call.
        if (!permissionManager.checkPermissionForCamera()) {
            permissionManager.requestPermissionForCamera();
            return
        }

        if (!permissionManager.checkPermissionForExternalStorage()) {
            permissionManager.requestPermissionForExternalStorage()
            return
        }

        chooseImageActionHandler = picAction
        chooseImageWithMultiple = allowMultiple

        // limit caps the selection at maximumPhotos. The picker's own camera tile is hidden, so
        // capture goes through takePicture.
        val imagePicker =
            ImagePicker.create(this).folderMode(true).toolbarFolderTitle(title)
                .toolbarImageTitle("Tap to select").toolbarArrowColor(Color.WHITE).limit(maximumPhotos)
                .showCamera(false)
                .imageFullDirectory(NortatraSystem.getPhotosDirectory(applicationContext))
                .theme(R.style.UwanjaniImagePickerTheme).enableLog(false)

        if (allowMultiple) {
            imagePicker.multi()
        } else {
            imagePicker.single()
        }

        imagePicker.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (pictureActions.containsKey(requestCode)) {
            // A cancelled capture does not call the callback. The !! assumes takePicture has
            // already set both fields.
            if (resultCode == Activity.RESULT_OK) {
                pictureActions[requestCode]?.invoke(pictureActionUri!!, pictureActionImageFile!!)
            }
        }

        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            val chosenImages = ImagePicker.getImages(data)

            val images = ArrayList<Uri>()

            for (img in chosenImages) {
                // The picker returns file paths, which are turned into file URIs here.
                images.add(Uri.fromFile(File(img.path)))
            }

            chooseImageActionHandler?.invoke(images)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        // ignore request since no permissions were granted.
        if (grantResults.isEmpty()) {
            return
        }

        // result of the first requested permission
        val firstPermission = grantResults.first()

        // Only the camera request code is handled, and only the first grant result is examined.
        when (requestCode) {
            NortatraPermissions.CAMERA_PERMISSION_REQUEST -> // permission request for camera
                if (firstPermission != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            android.Manifest.permission.CAMERA
                        )
                        || ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        || ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    ) {
                        noCameraAccessHandler()
                    } else {
                        noCameraAccessHandler()
                    }
                }
        }
    }

    private fun noCameraAccessHandler() {
        // Enable opens the system app-details screen for the package name given, so the user can
        // grant the permission there.
        SabianUtilities.DisplayModal(this,
            getString(R.string.dev2018_camera_permission_title),
            getString(R.string.dev2018_camera_permission_description),
            "Enable",
            "Cancel", { _ ->
                val intent = Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.parse("package:com.nortatra.uwanjani")
                }
                startActivity(intent)
            }, null)
    }
}
