// Stands for the Kotlin Android Extensions plugin's generated view properties of layout admin_filter_option_date.

package kotlinx.android.synthetic.main.admin_filter_option_date

import android.app.Activity
import com.beardedhen.androidbootstrap.BootstrapButton
import com.nortatra.uwanjani.R

val Activity.btn_AdminFilterOptionDateFrom: BootstrapButton get() = findViewById(R.id.btn_AdminFilterOptionDateFrom)
val Activity.btn_AdminFilterOptionDateTo: BootstrapButton get() = findViewById(R.id.btn_AdminFilterOptionDateTo)
