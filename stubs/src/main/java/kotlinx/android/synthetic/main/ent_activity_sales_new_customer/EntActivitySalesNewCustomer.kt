// Stands for the Kotlin Android Extensions plugin's generated view properties of layout ent_activity_sales_new_customer.

package kotlinx.android.synthetic.main.ent_activity_sales_new_customer

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import com.beardedhen.androidbootstrap.BootstrapButton
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianFloatLabel
import com.nortatra.uwanjani.R

/**
 * Each read runs findViewById anew, while the Kotlin Android Extensions plugin caches views found
 * on an Activity, so repeated reads here cost a lookup each time.
 */
val Activity.sfl_CustomerName: SabianFloatLabel get() = findViewById(R.id.sfl_CustomerName)
val Activity.sfl_NewCustomerMobileContactPerson: SabianFloatLabel get() = findViewById(R.id.sfl_NewCustomerMobileContactPerson)
val Activity.sfl_NewCustomerMobileNumber: SabianFloatLabel get() = findViewById(R.id.sfl_NewCustomerMobileNumber)
val Activity.sfl_NewCustomerAlternativeMobileNumber: SabianFloatLabel get() = findViewById(R.id.sfl_NewCustomerAlternativeMobileNumber)
val Activity.sfl_NewCustomerEmailAddress: SabianFloatLabel get() = findViewById(R.id.sfl_NewCustomerEmailAddress)
val Activity.spn_NewCustomerType: Spinner get() = findViewById(R.id.spn_NewCustomerType)
val Activity.ll_NewCustomerTypeCategoryContainer: LinearLayout get() = findViewById(R.id.ll_NewCustomerTypeCategoryContainer)
val Activity.spn_NewCustomerTypeCategory: Spinner get() = findViewById(R.id.spn_NewCustomerTypeCategory)
val Activity.spn_NewCustomerPosition: Spinner get() = findViewById(R.id.spn_NewCustomerPosition)
val Activity.spn_NewCustomerRegion: Spinner get() = findViewById(R.id.spn_NewCustomerRegion)
val Activity.sct_CustomerLocationTitle: SabianCondensedText get() = findViewById(R.id.sct_CustomerLocationTitle)
val Activity.sbt_PickGPSCoordinates: SabianButtonText get() = findViewById(R.id.sbt_PickGPSCoordinates)
val Activity.sct_EditGPSCoordinates: SabianCondensedText get() = findViewById(R.id.sct_EditGPSCoordinates)
val Activity.ll_NewCustomerCaptureImage: LinearLayout get() = findViewById(R.id.ll_NewCustomerCaptureImage)
val Activity.img_NewCustomerImageButton: ImageView get() = findViewById(R.id.img_NewCustomerImageButton)
val Activity.img_NewCustomerImage: ImageView get() = findViewById(R.id.img_NewCustomerImage)
val Activity.ll_NewSalesCustomerExtraContainer: LinearLayout get() = findViewById(R.id.ll_NewSalesCustomerExtraContainer)
val Activity.btn_NewCustomerButton: BootstrapButton get() = findViewById(R.id.btn_NewCustomerButton)
