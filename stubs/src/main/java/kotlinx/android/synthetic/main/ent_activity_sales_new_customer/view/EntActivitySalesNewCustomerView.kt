// Stands for the Kotlin Android Extensions plugin's generated view properties of layout ent_activity_sales_new_customer.

package kotlinx.android.synthetic.main.ent_activity_sales_new_customer.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import com.beardedhen.androidbootstrap.BootstrapButton
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianFloatLabel
import com.nortatra.uwanjani.R

/**
 * Each getter returns a non-null type, so where the id isn't under this view Kotlin throws
 * NullPointerException, while the plugin's generated properties give null.
 */
val View.sfl_CustomerName: SabianFloatLabel get() = findViewById(R.id.sfl_CustomerName)
val View.sfl_NewCustomerMobileContactPerson: SabianFloatLabel get() = findViewById(R.id.sfl_NewCustomerMobileContactPerson)
val View.sfl_NewCustomerMobileNumber: SabianFloatLabel get() = findViewById(R.id.sfl_NewCustomerMobileNumber)
val View.sfl_NewCustomerAlternativeMobileNumber: SabianFloatLabel get() = findViewById(R.id.sfl_NewCustomerAlternativeMobileNumber)
val View.sfl_NewCustomerEmailAddress: SabianFloatLabel get() = findViewById(R.id.sfl_NewCustomerEmailAddress)
val View.spn_NewCustomerType: Spinner get() = findViewById(R.id.spn_NewCustomerType)
val View.ll_NewCustomerTypeCategoryContainer: LinearLayout get() = findViewById(R.id.ll_NewCustomerTypeCategoryContainer)
val View.spn_NewCustomerTypeCategory: Spinner get() = findViewById(R.id.spn_NewCustomerTypeCategory)
val View.spn_NewCustomerPosition: Spinner get() = findViewById(R.id.spn_NewCustomerPosition)
val View.spn_NewCustomerRegion: Spinner get() = findViewById(R.id.spn_NewCustomerRegion)
val View.sct_CustomerLocationTitle: SabianCondensedText get() = findViewById(R.id.sct_CustomerLocationTitle)
val View.sbt_PickGPSCoordinates: SabianButtonText get() = findViewById(R.id.sbt_PickGPSCoordinates)
val View.sct_EditGPSCoordinates: SabianCondensedText get() = findViewById(R.id.sct_EditGPSCoordinates)
val View.ll_NewCustomerCaptureImage: LinearLayout get() = findViewById(R.id.ll_NewCustomerCaptureImage)
val View.img_NewCustomerImageButton: ImageView get() = findViewById(R.id.img_NewCustomerImageButton)
val View.img_NewCustomerImage: ImageView get() = findViewById(R.id.img_NewCustomerImage)
val View.ll_NewSalesCustomerExtraContainer: LinearLayout get() = findViewById(R.id.ll_NewSalesCustomerExtraContainer)
val View.btn_NewCustomerButton: BootstrapButton get() = findViewById(R.id.btn_NewCustomerButton)
